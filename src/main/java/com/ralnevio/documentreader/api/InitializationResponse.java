package com.ralnevio.documentreader.api;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core's answer to the initialization: whether it accepted the licence and started, why not,
 * and whether its RFID part is there.
 */
class InitializationResponse {
    private boolean status;
    private int errorCode;
    private String message;
    private boolean rfidAvailable;
    private JSONObject json;

    boolean isStatus() {
        return status;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getMessage() {
        return message;
    }

    boolean isRfidAvailable() {
        return rfidAvailable;
    }

    /** the whole answer, for the licence, scenarios and version it carries */
    JSONObject getJson() {
        return json;
    }

    /**
     * A missing answer or one that is not JSON gives a failed response with code 1.
     */
    static InitializationResponse fromCoreAnswer(String answer) {
        InitializationResponse response = new InitializationResponse();
        if (answer == null) {
            response.errorCode = 1;
            response.message = "Core gave no answer to the initialization";
            return response;
        }
        try {
            JSONObject json = new JSONObject(answer);
            response.json = json;
            response.status = json.optBoolean("status");
            response.errorCode = json.optInt("errorCode", response.status ? 0 : 1);
            response.message = json.optString("message", response.status ? "Ready" : "Initialization failed");
            response.rfidAvailable = json.optBoolean("rfidAvailable");
        } catch (JSONException e) {
            RegulaLog.d(e);
            response.errorCode = 1;
            response.message = "Core answer cannot be read: " + e.getMessage();
        }
        return response;
    }
}
