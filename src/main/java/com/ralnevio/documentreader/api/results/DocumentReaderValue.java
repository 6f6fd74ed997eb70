package com.ralnevio.documentreader.api.results;

import org.json.JSONObject;

/**
 * One reading of a text field; sourceType tells where it was read (for example 3 the MRZ).
 */
public class DocumentReaderValue {
    public int sourceType;
    public String value;

    public static DocumentReaderValue fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocumentReaderValue value = new DocumentReaderValue();
        value.sourceType = json.optInt("sourceType");
        value.value = json.optString("value", null);
        return value;
    }
}
