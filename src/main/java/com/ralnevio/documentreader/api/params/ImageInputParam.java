package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * Frame description sent as a JSON string; toJson decides which of these fields are written and
 * under which keys.
 */
public class ImageInputParam {

    public int width;
    public int height;
    public int type;
    /**
     * image rotation
     */
    public int rotation;

    public int frameLeft;
    public int frameBottom;
    public int frameRight;
    public int frameTop;

    /*
     * Exposure Time
     * -1 for undefined
     * */
    public double exposureTime;
    /*
     * Frame Duration
     * -1 for undefined
     * */
    public double frameDuration;
    /*
     * Sensor Sensitivity
     * -1 for undefined
     * */
    public int sensorSensitivity;

    /**
     * set the camera type
     * "back" by default
     */
    public String cameraType;

    /** set the resolution type
     * 0 by default
     */
    public int resolutionType;

    /**
     * Set the light source, passed as "light"
     */
    public int lightType = 0x6;

    public int format;

    /**
     * true if the image was captured with the UV torch on;
     * false otherwise
     */
    public boolean uvTorchEnabled;

    /** custom pixels per mm resolution, passed only when set */
    public Integer ppmIn;

    /**
     * creates ImageInputParam object
     * @param width image width
     * @param height image height
     * @param type image type
     */
    public ImageInputParam(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
        // -1 marks these three values as undefined, which makes toJson leave their keys out.
        exposureTime = -1;
        frameDuration = -1;
        sensorSensitivity = -1;
        cameraType = "back";
        resolutionType = 0;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("rotation", rotation);
            object.put("frameLeft", frameLeft);
            object.put("frameBottom", frameBottom);
            object.put("frameRight", frameRight);
            object.put("frameTop", frameTop);
            object.put("type", type);
            object.put("height", height);
            object.put("width", width);
            // Only values above -1 are written, so the default -1 drops the key while 0 is still
            // sent.
            if (exposureTime > -1) {
                object.put("exposureTime", exposureTime);
            }
            if (frameDuration > -1) {
                object.put("frameDuration", frameDuration);
            }
            // For an int, >= 0 is the same test as the > -1 used for the doubles above.
            if (sensorSensitivity >= 0) {
                object.put("sensorSensitivity", sensorSensitivity);
            }
            object.put("resolutionType", resolutionType);
            object.put("light", lightType);

            if(ppmIn != null)
                object.put("ppmIn", ppmIn);

        } catch (Exception e ) {
            RegulaLog.d(e);
            // On any failure the result is an empty string, not null, so callers must check for
            // that before parsing.
            return "";
        }
        return object.toString();
    }
}
