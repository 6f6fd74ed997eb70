package com.ralnevio.documentreader.api;

import org.json.JSONObject;

/**
 * What the licence the core accepted allows. Empty (nothing allowed) until an initialization
 * succeeds.
 */
public class License {
    private boolean rfidAvailable;

    public boolean isRfidAvailable() {
        return rfidAvailable;
    }

    static License fromJson(JSONObject json) {
        License license = new License();
        if (json != null) {
            license.rfidAvailable = json.optBoolean("rfidAvailable");
        }
        return license;
    }
}
