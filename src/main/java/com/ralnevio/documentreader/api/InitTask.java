/*
 * Starts the core with the licence on an AsyncTask worker thread and keeps the answer as an
 * InitializationResponse. On the main thread, onPostExecute stores that response on DocumentReader
 * and, on refusal, reports the core's code and message. On acceptance it copies the licence,
 * version and scenarios into the reader, records whether the device has NFC, and registers a fresh
 * UniversalDataTransceiver as the core's sender before reporting success. The task is started
 * once, and setNewCompletion lets a later caller wait for the same outcome.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.internal.core.CoreDetailedScenario;
import com.ralnevio.documentreader.api.internal.core.CoreScenarioUtil;
import com.ralnevio.documentreader.api.params.BaseDocReaderConfig;
import com.ralnevio.documentreader.api.params.Device7310Config;
import com.ralnevio.documentreader.api.params.DocReaderConfig;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the licence to the core and, when the core accepts it, takes over what the core reports
 * (licence, scenarios, version) and opens the core's channel to the chip. The completion learns
 * the outcome on the main thread; a refusal comes with the core's code and message.
 */
class InitTask extends AsyncTask<Void, Object, Void> {
    private final Context context;
    private final BaseDocReaderConfig config;
    private IDocumentReaderInitCompletion completion;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the main thread.
     */
    private InitializationResponse response;

    InitTask(Context context, BaseDocReaderConfig config, IDocumentReaderInitCompletion completion) {
        // The application context outlives any Activity, so the running task does not hold one.
        this.context = context.getApplicationContext();
        this.config = config;
        this.completion = completion;
    }

    /** A second initialization while this one runs is answered when this one ends. */
    void setNewCompletion(IDocumentReaderInitCompletion completion) {
        // The replaced completion is never called.
        this.completion = completion;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Only DocReaderConfig carries a licence; other configs start the core with null.
        byte[] license = config instanceof DocReaderConfig ? ((DocReaderConfig) config).getLicense() : null;
        String answer = null;
        try {
            answer = CoreWrapper.getInstance().Process(context, CoreExecutor.CMD_INIT, license, initParams());
        } catch (Exception e) {
            // Any exception, including a JSONException from initParams, leaves answer null, which
            // fromCoreAnswer turns into a failed response with code 1.
            RegulaLog.d(e);
        }
        response = InitializationResponse.fromCoreAnswer(answer);
        return null;
    }

    private String initParams() throws JSONException {
        DocumentReader reader = DocumentReader.Instance();
        JSONObject params = new JSONObject();
        params.put("applicationPath", reader.applicationPath);
        params.put("storagePath", reader.storagePath);
        // Only Device7310Config adds a hardwareId, taken from its BLE wrapper.
        if (config instanceof Device7310Config) {
            params.put("hardwareId", ((Device7310Config) config).getBleWrapper().getHardwareId());
        }
        return params.toString();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        DocumentReader reader = DocumentReader.Instance();
        // Stored before the status check, so a refusal also replaces any earlier response.
        reader.initializationResponse = response;
        if (!response.isStatus()) {
            RegulaLog.d("Initialization refused: " + response.getMessage());
            completion.onInitCompleted(false, new DocumentReaderException(response.getErrorCode(), response.getMessage()));
            return;
        }

        JSONObject json = response.getJson();
        reader.license = License.fromJson(json.optJSONObject("license"));
        reader.version = DocReaderVersion.fromJson(json.optJSONObject("version"));
        List<CoreDetailedScenario> scenarios = new ArrayList<>();
        List<DocumentReaderScenario> available = new ArrayList<>();
        JSONArray list = json.optJSONArray("scenarios");
        // A missing scenarios array gives empty lists; entries that fromJson cannot read are
        // skipped in both lists, which stay in step.
        for (int i = 0; list != null && i < list.length(); i++) {
            CoreDetailedScenario scenario = CoreDetailedScenario.fromJson(list.optJSONObject(i));
            if (scenario != null) {
                scenarios.add(scenario);
                available.add(new DocumentReaderScenario(scenario.name, scenario.caption, scenario.description));
            }
        }
        CoreScenarioUtil.setScenarios(scenarios);
        reader.availableScenarios = available;

        // getDefaultAdapter returns null on devices without NFC hardware.
        SharedObject.isNativeNfcAvailable = NfcAdapter.getDefaultAdapter(context) != null;
        UniversalDataTransceiver transceiver = new UniversalDataTransceiver();
        reader.universalDataTransceiver = transceiver;
        // A failed SetSender is only logged; initialization still reports success.
        try {
            CoreWrapper.getInstance().SetSender(transceiver);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        completion.onInitCompleted(true, null);
    }
}
