/*
 * Writes one face's index, roll angle and rectangle into a JSON object, with the rectangle nested
 * under "bounds" as x, y, width and height.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One face found on a frame: its index, its rectangle on the frame and its roll angle.
 */
public class FaceMetaData {
    public int ID;
    public int rollAngle;
    /**
     * Starts as a zeroed rect, so a face whose bounds were never set is written with x, y, width
     * and height of 0.
     */
    public Bounds bounds = new Bounds();

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("ID", ID);
            object.put("rollAngle", rollAngle);
            JSONObject rect = new JSONObject();
            rect.put("x", bounds.x);
            rect.put("y", bounds.y);
            rect.put("width", bounds.width);
            rect.put("height", bounds.height);
            object.put("bounds", rect);
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        return object;
    }

    public static class Bounds {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
