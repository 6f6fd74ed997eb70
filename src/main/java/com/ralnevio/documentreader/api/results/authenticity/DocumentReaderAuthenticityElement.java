package com.ralnevio.documentreader.api.results.authenticity;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every authenticity check reports: its status (0 failed, 1 passed, 2 not done), the
 * element's type and the diagnosis code.
 */
public class DocumentReaderAuthenticityElement {
    public int status;
    public int elementType;
    public int elementDiagnose;

    /** null for a null object */
    public static DocumentReaderAuthenticityElement fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocumentReaderAuthenticityElement element = new DocumentReaderAuthenticityElement();
        element.status = json.optInt("Status");
        element.elementType = json.optInt("ElementType");
        element.elementDiagnose = json.optInt("ElementDiagnose");
        return element;
    }

    /** null when the element cannot be written */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("Status", status);
            object.put("ElementType", elementType);
            object.put("ElementDiagnose", elementDiagnose);
            return object.toString();
        } catch (JSONException e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
