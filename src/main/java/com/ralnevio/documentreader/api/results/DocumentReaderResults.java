package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.utils.DocReaderBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of the current session, as the core reports them after each processing step.
 */
public class DocumentReaderResults {
    /** set by the reader when processing video is recorded for the session */
    public String videoCaptureSessionId;
    public DocumentReaderTextResult textResult;
    public List<ElementPosition> documentPosition = new ArrayList<>();
    public List<ImageQuality> imageQuality = new ArrayList<>();
    /** the images the core cut out of the pages (document, portrait, signature, ...) */
    public List<GraphicField> graphicFields = new ArrayList<>();
    public int hologramTiltType;
    public boolean highResolution;
    /** number of pages still to show; 0 when the document is complete */
    public int morePagesAvailable;
    public Integer ppmIn;
    public int irElapsedTime;
    /** overall result of the chip reading: 0 failed, 1 passed, 2 not done */
    public int rfidResult = 2;
    public DocumentReaderNotification documentReaderNotification;
    /** the core's report as it came */
    public String rawResult;

    /**
     * Empties the results in place, keeping the session id.
     */
    public void clear() {
        textResult = null;
        documentPosition.clear();
        imageQuality.clear();
        graphicFields.clear();
        hologramTiltType = 0;
        highResolution = false;
        morePagesAvailable = 0;
        ppmIn = null;
        irElapsedTime = 0;
        rfidResult = 2;
        documentReaderNotification = null;
        rawResult = null;
    }

    /**
     * Result of the quality check of the given type on the given page: 0 failed, 1 passed, 2 not
     * checked. featureType -1 takes any feature; otherwise the first check with that feature.
     */
    public int getQualityResult(int checkType, int featureType, int pageIndex) {
        for (ImageQuality quality : imageQuality) {
            if (quality.type == checkType && quality.pageIndex == pageIndex
                    && (featureType == -1 || quality.featureType == featureType)) {
                return quality.result;
            }
        }
        return 2;
    }

    /**
     * The image of the given field type, source, page and light, decoded; null when the results
     * hold none or it does not decode.
     */
    public DocReaderBitmap getGraphicFieldByType(int fieldType, int sourceType, int pageIndex, int light) {
        for (GraphicField field : graphicFields) {
            if (field.fieldType == fieldType && field.sourceType == sourceType
                    && field.pageIndex == pageIndex && field.light == light) {
                try {
                    byte[] data = Base64.decode(field.value, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    return bitmap != null ? new DocReaderBitmap(bitmap) : null;
                } catch (IllegalArgumentException e) {
                    RegulaLog.d(e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Reads the core's report into these results; keys not in the report leave their fields as
     * they are. Returns false when the report is not JSON.
     */
    public boolean update(String rawResult) {
        JSONObject json;
        try {
            json = new JSONObject(rawResult);
        } catch (JSONException | NullPointerException e) {
            RegulaLog.d(e);
            return false;
        }
        this.rawResult = rawResult;
        if (json.has("textResult")) {
            textResult = DocumentReaderTextResult.fromJson(json.optJSONObject("textResult"));
        }
        JSONArray positions = json.optJSONArray("documentPosition");
        if (positions != null) {
            documentPosition.clear();
            for (int i = 0; i < positions.length(); i++) {
                ElementPosition position = ElementPosition.fromJson(positions.optJSONObject(i));
                if (position != null) documentPosition.add(position);
            }
        }
        JSONArray qualities = json.optJSONArray("imageQuality");
        if (qualities != null) {
            imageQuality.clear();
            for (int i = 0; i < qualities.length(); i++) {
                JSONObject item = qualities.optJSONObject(i);
                if (item != null) imageQuality.add(new ImageQuality(item.optInt("type"),
                        item.optInt("featureType", -1), item.optInt("result", 2), item.optInt("pageIndex")));
            }
        }
        JSONObject graphicResult = json.optJSONObject("graphicResult");
        JSONArray graphics = graphicResult != null ? graphicResult.optJSONArray("fields") : null;
        if (graphics != null) {
            graphicFields.clear();
            for (int i = 0; i < graphics.length(); i++) {
                JSONObject item = graphics.optJSONObject(i);
                if (item != null) graphicFields.add(new GraphicField(item.optInt("fieldType"),
                        item.optInt("sourceType"), item.optInt("pageIndex"), item.optInt("light"), item.optString("value")));
            }
        }
        hologramTiltType = json.optInt("hologramTiltType", hologramTiltType);
        highResolution = json.optBoolean("highResolution", highResolution);
        morePagesAvailable = json.optInt("morePagesAvailable", morePagesAvailable);
        if (json.has("ppmIn")) {
            ppmIn = json.optInt("ppmIn");
        }
        rfidResult = json.optInt("rfidResult", rfidResult);
        if (json.has("notification")) {
            documentReaderNotification = DocumentReaderNotification.fromJson(json.optJSONObject("notification"));
        }
        return true;
    }

    /**
     * New results from a core report, or null when it is not JSON.
     */
    public static DocumentReaderResults fromRawResults(String rawResult) {
        DocumentReaderResults results = new DocumentReaderResults();
        return results.update(rawResult) ? results : null;
    }

    /** One image quality check as the core reports it. */
    public static class ImageQuality {
        public final int type;
        public final int featureType;
        public final int result;
        public final int pageIndex;

        ImageQuality(int type, int featureType, int result, int pageIndex) {
            this.type = type;
            this.featureType = featureType;
            this.result = result;
            this.pageIndex = pageIndex;
        }
    }

    /** One image of the results as the core reports it: the picture as base64 (JPEG or PNG). */
    public static class GraphicField {
        public final int fieldType;
        public final int sourceType;
        public final int pageIndex;
        public final int light;
        public final String value;

        GraphicField(int fieldType, int sourceType, int pageIndex, int light, String value) {
            this.fieldType = fieldType;
            this.sourceType = sourceType;
            this.pageIndex = pageIndex;
            this.light = light;
            this.value = value;
        }
    }
}
