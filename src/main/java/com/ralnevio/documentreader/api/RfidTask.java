/*
 * Reads the chip off the main thread with AsyncTask. doInBackground connects the tag, sends the
 * processing parameters and the RFID scenario as one JSON request to CoreWrapper.ReadRFID, and
 * catches any exception into the result map. onPostExecute, on the main thread, checks in order
 * for a caught exception, a session invalidated during the reading
 * (SharedObject.rfidSessionWasInvalidated), and a missing answer or non-zero errorCode. Only when
 * none of these holds are the results updated.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the chip: connects the tag and lets the core run its session, which talks to the chip
 * through the reader's data transceiver. The results join the session's results; the completion
 * gets 1 and the results, or 3 and the error.
 */
class RfidTask extends AsyncTask<Object, Object, Map<String, Object>> {
    private static final String KEY_ANSWER = "answer";
    private static final String KEY_ERROR = "error";

    private final IUniversalNfcTag nfcTag;
    private final IDocumentReaderCompletion completion;

    RfidTask(IUniversalNfcTag nfcTag, IDocumentReaderCompletion completion) {
        this.nfcTag = nfcTag;
        this.completion = completion;
    }

    @Override
    protected Map<String, Object> doInBackground(Object... objects) {
        // Holds either the answer or the caught exception, passing them from the worker thread to
        // onPostExecute.
        Map<String, Object> result = new HashMap<>();
        try {
            // Connecting comes first; if it throws, the core is never called.
            nfcTag.connect();
            DocumentReader reader = DocumentReader.Instance();
            JSONObject params = new JSONObject();
            params.put("processParam", new JSONObject(reader.processParams().getCoreJson()));
            params.put("rfidScenario", new JSONObject(reader.rfidScenario().toJson()));
            result.put(KEY_ANSWER, CoreWrapper.getInstance().ReadRFID(params.toString()));
        } catch (Exception e) {
            RegulaLog.d(e);
            result.put(KEY_ERROR, e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        if (result.get(KEY_ERROR) != null) {
            completion.onCompleted(3, null, new DocumentReaderException((Exception) result.get(KEY_ERROR)));
            return;
        }
        String answer = (String) result.get(KEY_ANSWER);
        JSONObject json;
        try {
            // An unreadable answer is treated like a missing one and reaches the failure branch
            // below.
            json = answer == null ? null : new JSONObject(answer);
        } catch (JSONException e) {
            json = null;
        }
        // Checked before errorCode, so a chip lost during the reading is reported as such even if
        // the core returned an answer.
        if (SharedObject.rfidSessionWasInvalidated) {
            completion.onCompleted(3, null, new DocumentReaderException(1, "The chip was lost during the reading"));
            return;
        }
        if (json == null || json.optInt("errorCode") != 0) {
            // coreError is given the parsed answer or null, with a fallback message.
            completion.onCompleted(3, null, CoreExecutor.coreError(json, "RFID reading failed"));
            return;
        }
        DocumentReader reader = DocumentReader.Instance();
        if (reader.documentReaderResults == null) {
            // Created when the chip is read without an earlier scan, so update has an object to
            // merge into.
            reader.documentReaderResults = new DocumentReaderResults();
        }
        // Merges the raw answer into the results, which may already hold the scan's results; that
        // same object goes to the completion.
        reader.documentReaderResults.update(answer);
        completion.onCompleted(1, reader.documentReaderResults, null);
    }
}
