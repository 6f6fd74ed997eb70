package com.ralnevio.documentreader.api.results;

import org.json.JSONObject;

/**
 * Versions the core reports at initialization: its own, and the database it loaded.
 */
public class DocReaderVersion {
    public String core;
    public String databaseID;
    public String databaseVersion;

    public static DocReaderVersion fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocReaderVersion version = new DocReaderVersion();
        version.core = json.optString("core", null);
        version.databaseID = json.optString("databaseID", null);
        version.databaseVersion = json.optString("databaseVersion", null);
        return version;
    }
}
