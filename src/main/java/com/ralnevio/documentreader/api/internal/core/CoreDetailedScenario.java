package com.ralnevio.documentreader.api.internal.core;

import org.json.JSONObject;

/**
 * A scenario as the core describes it at initialization, with what the scanner needs to run it.
 */
public class CoreDetailedScenario {
    public String name;
    public String caption;
    public String description;
    /** frame shape of the document (for example "id1"), null for the scanner's default */
    public String frame;
    /** 0 any, 1 portrait, 2 landscape, 3 and 4 the turned forms */
    public int frameOrientation;
    public boolean uvTorch;
    public boolean seriesProcessMode;
    public boolean faceExt;
    public int multiPageOff;

    public static CoreDetailedScenario fromJson(JSONObject json) {
        if (json == null || json.optString("name", null) == null) {
            return null;
        }
        CoreDetailedScenario scenario = new CoreDetailedScenario();
        scenario.name = json.optString("name");
        scenario.caption = json.optString("caption", null);
        scenario.description = json.optString("description", null);
        scenario.frame = json.optString("frame", null);
        scenario.frameOrientation = json.optInt("frameOrientation");
        scenario.uvTorch = json.optBoolean("uvTorch");
        scenario.seriesProcessMode = json.optBoolean("seriesProcessMode");
        scenario.faceExt = json.optBoolean("faceExt");
        scenario.multiPageOff = json.optInt("multiPageOff");
        return scenario;
    }
}
