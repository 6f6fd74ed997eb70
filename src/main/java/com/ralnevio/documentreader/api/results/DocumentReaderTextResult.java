/*
 * Builds the text result from JSON by parsing each entry of "fields" with
 * DocumentReaderTextField.fromJson, keeping the array's order.
 */
package com.ralnevio.documentreader.api.results;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DocumentReaderTextResult {
    public List<DocumentReaderTextField> fields = new ArrayList<>();

    public static DocumentReaderTextResult fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocumentReaderTextResult result = new DocumentReaderTextResult();
        JSONArray fields = json.optJSONArray("fields");
        // Without a "fields" array the result still exists, with an empty list.
        if (fields != null) {
            for (int i = 0; i < fields.length(); i++) {
                DocumentReaderTextField field = DocumentReaderTextField.fromJson(fields.optJSONObject(i));
                // Non-object entries parse to null and are dropped.
                if (field != null) result.fields.add(field);
            }
        }
        return result;
    }
}
