/*
 * Reads a rect's four edges from a JSON object and writes them back as a JSON string under the
 * same four keys, so fromJson applied to toJson's output gives the same values.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rectangle on the document image, in pixels.
 */
public class DocReaderFieldRect {
    /**
     * Edges are stored exactly as read or set; nothing here orders or clamps them.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;

    /** null for a null object */
    public static DocReaderFieldRect fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocReaderFieldRect rect = new DocReaderFieldRect();
        // A missing key reads as 0, so {"left":10,"right":50} gives left 10, top 0, right 50,
        // bottom 0.
        rect.left = json.optInt("left");
        rect.top = json.optInt("top");
        rect.right = json.optInt("right");
        rect.bottom = json.optInt("bottom");
        return rect;
    }

    /** null when the rect cannot be written */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("left", left);
            object.put("top", top);
            object.put("right", right);
            object.put("bottom", bottom);
            return object.toString();
        } catch (JSONException e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
