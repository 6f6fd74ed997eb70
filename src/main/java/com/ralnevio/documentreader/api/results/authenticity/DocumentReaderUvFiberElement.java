/*
 * Converts one UV-fiber authenticity result to JSON and back. Besides the base authenticity
 * fields, it holds a list of rectangles, four parallel integer arrays (width, length, area, color
 * values) and the rectangle and expected counts. Parsing copies the base fields from the
 * base-class parse and reads each array from its own key. Serialization extends the base JSON with
 * the same keys.
 */
package com.ralnevio.documentreader.api.results.authenticity;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocReaderFieldRect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderUvFiberElement  extends DocumentReaderAuthenticityElement{

    /**
     * Read from and written to "RectCount" as given; neither direction checks it against the size
     * of rectArray.
     */
    public int rectCount;
    public int expectedCount;
    public List<DocReaderFieldRect> rectArray = new ArrayList<>();
    /**
     * Stays null unless a non-empty "Width" array was parsed; the same holds for length, area and
     * colorValues.
     */
    public int width[];
    public int length[];
    public int area[];
    public int colorValues[];

    /**
     * Null or empty input and unparseable text give null; parse errors are logged.
     */
    public static DocumentReaderUvFiberElement fromJson(String json){
        if(json != null && !json.isEmpty())
        {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return fromJson(jsonObject);
            }
            catch (JSONException exception) {
                RegulaLog.d(exception);
                return null;
            }
        }
        return null;
    }

    public static DocumentReaderUvFiberElement fromJson(JSONObject json){
        if(json != null){
            DocumentReaderAuthenticityElement auth = DocumentReaderAuthenticityElement.fromJson(json);

            DocumentReaderUvFiberElement check = new DocumentReaderUvFiberElement();
            // If the base parse returns null, the base fields keep their defaults and parsing of
            // this element still goes on.
            if(auth != null) {
                check.status= auth.status;
                check.elementType= auth.elementType;
                check.elementDiagnose= auth.elementDiagnose;
            }

            JSONArray tempArray = json.optJSONArray("RectArray");
            if(tempArray != null){
                for(int i = 0 ; i< tempArray.length() ; i++){
                    // Entries the rectangle parser returns as null, such as non-object items, are
                    // skipped, so the list can be shorter than the JSON array.
                    DocReaderFieldRect rect = DocReaderFieldRect.fromJson( tempArray.optJSONObject(i) );
                    if(rect != null)
                        check.rectArray.add(rect);
                }
            }

            tempArray = json.optJSONArray("Width");
            if(tempArray != null) {
                // For an empty JSON array no int array is allocated and the loop runs zero times,
                // so the field stays null. Non-numeric items become 0 through optInt.
                if(tempArray.length() > 0)
                    check.width = new int[tempArray.length()];
                for(int i =0 ; i< tempArray.length(); i++) {
                    int width = tempArray.optInt(i);
                    check.width[i] = width;
                }
            }



            tempArray = json.optJSONArray("Length");
            if(tempArray != null) {
                if(tempArray.length() > 0)
                    check.length = new int[tempArray.length()];
                for(int i =0 ; i< tempArray.length(); i++) {
                    int value = tempArray.optInt(i);
                    check.length[i] = value;
                }
            }


            tempArray = json.optJSONArray("Area");
            if(tempArray != null) {
                if(tempArray.length() > 0)
                    check.area = new int[tempArray.length()];
                for(int i =0 ; i< tempArray.length(); i++) {
                    int value = tempArray.optInt(i);
                    check.area[i] = value;
                }
            }

            tempArray = json.optJSONArray("ColorValues");
            if(tempArray != null) {
                if(tempArray.length() > 0)
                    check.colorValues = new int[tempArray.length()];
                for(int i =0 ; i< tempArray.length(); i++) {
                    int value = tempArray.optInt(i);
                    check.colorValues[i] = value;
                }
            }


            // Both counts default to 0 when their keys are absent.
            check.expectedCount = json.optInt("ExpectedCount");
            check.rectCount = json.optInt("RectCount");

            return check;
        }
        return null;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject;
        String superJson = super.toJson();
        if(superJson != null && !superJson.isEmpty())
        {
            try {
                jsonObject = new JSONObject(superJson);

                // Both counts are always written, even when they are 0.
                jsonObject.put("RectCount" , rectCount);
                jsonObject.put("ExpectedCount", expectedCount);

                JSONArray array = new JSONArray();
                JSONObject buffer;
                for (DocReaderFieldRect rect : rectArray) {
                    buffer = null;
                    try {
                        // A rectangle whose JSON cannot be parsed is printed and skipped, so the
                        // output array can hold fewer rectangles than rectArray.
                        buffer = new JSONObject(rect.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (buffer != null) {
                        array.put(buffer);
                    }
                }

                // "RectArray" is always present in the output, as an empty array when there are no
                // rectangles.
                jsonObject.put("RectArray", array);

                // Null and empty arrays are both omitted. After a round trip, an empty array comes
                // back as null, because parsing never allocates for zero items.
                if(width != null && width.length > 0){
                    array = new JSONArray();
                    for(int d: width){
                        array.put(d);
                    }
                    jsonObject.put("Width", array);
                }

                if(length != null && length.length > 0){
                    array = new JSONArray();
                    for(int d: length){
                        array.put(d);
                    }
                    jsonObject.put("Length", array);
                }

                if(area != null && area.length > 0){
                    array = new JSONArray();
                    for(int d: area){
                        array.put(d);
                    }
                    jsonObject.put("Area", array);
                }

                if(colorValues != null && colorValues.length > 0){
                    array = new JSONArray();
                    for(int d: colorValues){
                        array.put(d);
                    }
                    jsonObject.put("ColorValues", array);
                }

            }
            catch (Exception exception) {
                RegulaLog.d(exception);
                return null;
            }
        }
        else
            return null;

        return jsonObject.toString();

    }


}
