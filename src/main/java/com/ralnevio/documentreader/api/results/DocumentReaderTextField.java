/*
 * Builds one text field from JSON: its type, and the readings under "values", each parsed by
 * DocumentReaderValue.fromJson in array order.
 */
package com.ralnevio.documentreader.api.results;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DocumentReaderTextField {
    public int fieldType;
    public List<DocumentReaderValue> values = new ArrayList<>();

    public static DocumentReaderTextField fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocumentReaderTextField field = new DocumentReaderTextField();
        field.fieldType = json.optInt("fieldType");
        // A missing or non-array "values" leaves the list empty rather than null.
        JSONArray values = json.optJSONArray("values");
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                DocumentReaderValue value = DocumentReaderValue.fromJson(values.optJSONObject(i));
                // Entries that are not JSON objects come back null and are skipped, so the list
                // can be shorter than the array.
                if (value != null) field.values.add(value);
            }
        }
        return field;
    }
}
