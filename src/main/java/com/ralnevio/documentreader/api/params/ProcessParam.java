package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processing settings sent to the core with every request. A Boolean left null is not sent, so
 * the core keeps its own default for it.
 */
public class ProcessParam {
    /** name of the scenario to run, one of the scenarios the core reported at init */
    public String scenario;
    /** scenario used for a picture taken with the capture button; null uses scenario */
    public String captureButtonScenario;
    public Boolean logs;
    public Boolean manualCrop;
    public boolean doublePageSpread;
    public Boolean checkHologram;
    public Boolean multipageProcessing;
    /** set per frame from ImageInputParam by CoreProcessParams */
    public boolean uvTorchEnabled;
    /** faces found on the frame; sent beside these settings as "faceMetadata" */
    public FaceMetaData[] faceMetaData;

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public boolean isLogEnable() {
        return logs != null && logs;
    }

    public boolean isManualCropAvailable() {
        return manualCrop != null && manualCrop;
    }

    /**
     * The settings as the core reads them; "" when they cannot be written.
     */
    public String getCoreJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("scenario", scenario);
            object.put("captureButtonScenario", captureButtonScenario);
            object.put("logs", logs);
            object.put("manualCrop", manualCrop);
            object.put("doublePageSpread", doublePageSpread);
            object.put("checkHologram", checkHologram);
            object.put("multipageProcessing", multipageProcessing);
            object.put("uvTorchEnabled", uvTorchEnabled);
        } catch (JSONException e) {
            RegulaLog.d(e);
            return "";
        }
        return object.toString();
    }
}
