package com.ralnevio.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for the document reader's native core, which the tree reaches only by reflection
 * (CoreWrapper) and does not contain. It is no engine: it holds no licence key, checks nothing and
 * refuses every licence, so every command (the initialization with or without licence bytes,
 * recognition, database, RFID) answers with the same refusal:
 * {"status":false,"errorCode":3,"message":"..."}. It keeps what it is handed (log flag, sender,
 * certificates) and nothing else.
 */
public class NativeWrapper {
    /** error code of the refusal: the licence was not accepted */
    public static final int ERROR_LICENSE_REFUSED = 3;

    private static NativeWrapper nativeWrapper;

    private boolean logs;
    private Object sender;
    private final List<PKDCertificate> certificates = new ArrayList<>();

    public static synchronized NativeWrapper initNativeWrapper() {
        if (nativeWrapper == null) {
            nativeWrapper = new NativeWrapper();
        }
        return nativeWrapper;
    }

    public static synchronized NativeWrapper getNativeWrapper() {
        return nativeWrapper;
    }

    public void setEnableLogs(boolean logs) {
        this.logs = logs;
    }

    public String Process(Context context, int command, byte[] data, String params) {
        return refusal();
    }

    public String Process(Context context, int command, ImageResult[] images, String params, byte[] password) {
        return refusal();
    }

    public String ReadRFID(String params) {
        return refusal();
    }

    public void SetSender(Object sender) {
        this.sender = sender;
    }

    public void AddPKDCertificates(PKDCertificate[] list) {
        certificates.addAll(Arrays.asList(list));
    }

    public void ClearPKDCertificates() {
        certificates.clear();
    }

    private static String refusal() {
        try {
            return new JSONObject()
                    .put("status", false)
                    .put("errorCode", ERROR_LICENSE_REFUSED)
                    .put("message", "License is not valid: the core stand-in accepts no licence")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
