/*
 * Asks the core, on an AsyncTask worker thread, to download the database with the given id or
 * update the installed one, using CoreExecutor's update-database command. It then reports success,
 * or the core's error, to the completion on the main thread. The completion can be swapped while
 * the download runs, and only the one set last is called.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the core fetch and install the database with the given id (an update of the installed one
 * when isUpdate), and tells the completion on the main thread.
 */
class DbDownloadTask extends AsyncTask<Void, Object, DbDownloadTask.DbDownloadTaskResult> {
    private final String databaseId;
    private final boolean isUpdate;
    /**
     * Not final, because setNewCompletion may replace it; a replaced completion is never called.
     */
    private IDocumentReaderPrepareCompletion completion;

    DbDownloadTask(String databaseId, IDocumentReaderPrepareCompletion completion, boolean isUpdate) {
        this.databaseId = databaseId;
        this.completion = completion;
        this.isUpdate = isUpdate;
    }

    /** A second request while this download runs is answered when it ends. */
    void setNewCompletion(IDocumentReaderPrepareCompletion completion) {
        this.completion = completion;
    }

    @Override
    protected DbDownloadTaskResult doInBackground(Void... voids) {
        // The request is {"dbID": id, "update": isUpdate}.
        JSONObject params = new JSONObject();
        try {
            params.put("dbID", databaseId);
            params.put("update", isUpdate);
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        JSONObject answer = CoreExecutor.runForAnswer(CoreExecutor.CMD_UPDATE_DATABASE, params.toString());
        // Only an explicit true status counts as success; a null or unreadable answer fails with
        // the fallback text and code 1.
        if (answer != null && answer.optBoolean("status")) {
            return new DbDownloadTaskResult(true, null);
        }
        return new DbDownloadTaskResult(false, CoreExecutor.coreError(answer, "Database was not downloaded"));
    }

    @Override
    protected void onPostExecute(DbDownloadTaskResult result) {
        // Runs on the main thread and calls only the completion set last.
        completion.onPrepareCompleted(result.success, result.error);
    }

    static class DbDownloadTaskResult {
        final boolean success;
        final DocumentReaderException error;

        DbDownloadTaskResult(boolean success, DocumentReaderException error) {
            this.success = success;
            this.error = error;
        }
    }
}
