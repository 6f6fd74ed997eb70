/*
 * Writes the four service and certificate settings into a JSON string, under keys named like the
 * fields.
 */
package com.ralnevio.documentreader.api.params.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the core gets the terminal certificate (TCC) for terminal and passive authentication.
 */
public class TccParams {
    public String serviceUrlTA;
    public String serviceUrlPA;
    public String pfxCertUrl;
    public String pfxPassPhrase;

    /**
     * A field left null is not written, since org.json's put drops the key for a null value; a
     * failed put is logged and the keys written before it stay.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("serviceUrlTA", serviceUrlTA);
            object.put("serviceUrlPA", serviceUrlPA);
            object.put("pfxCertUrl", pfxCertUrl);
            object.put("pfxPassPhrase", pfxPassPhrase);
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        return object.toString();
    }
}
