package com.ralnevio.documentreader.api.results;

import org.json.JSONObject;

/**
 * Where the document lies on the image: its four corners, its tilt from the frame (degrees) and
 * the part of the image it covers.
 */
public class ElementPosition {
    public Coordinate leftTop;
    public Coordinate rightTop;
    public Coordinate leftBottom;
    public Coordinate rightBottom;
    public int objIntAngleDev;
    public float objArea;

    public static ElementPosition fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ElementPosition position = new ElementPosition();
        position.leftTop = Coordinate.fromJson(json.optJSONObject("leftTop"));
        position.rightTop = Coordinate.fromJson(json.optJSONObject("rightTop"));
        position.leftBottom = Coordinate.fromJson(json.optJSONObject("leftBottom"));
        position.rightBottom = Coordinate.fromJson(json.optJSONObject("rightBottom"));
        position.objIntAngleDev = json.optInt("objIntAngleDev");
        position.objArea = (float) json.optDouble("objArea", 0);
        return position;
    }
}
