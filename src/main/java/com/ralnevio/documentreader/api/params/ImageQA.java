package com.ralnevio.documentreader.api.params;

import com.ralnevio.documentreader.api.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The class specifies image quality check settings. */
public class ImageQA {

    /** dpi threshold
     * set the threshold for dpi parameter of image quality check */
    public Integer dpiThreshold;

    /** viewing angle threshold
     * set the threshold for angle parameter of image quality check */
    public Integer angleThreshold;

    /** focus check
     * is focus check needed */
    public Boolean focusCheck;

    /** glares check
     * is glares check needed */
    public Boolean glaresCheck;

    /** colorness check
     * is colorness check needed */
    public Boolean colornessCheck;

    /** moire check
     * is moire check needed */
    public Boolean moireCheck;

    /** specifies a list of image quality checks expected to pass;
    each element of the array is an eImageQualityCheckType value */
    public int[] expectedPass;

    /**
     * The boxed fields let an unset value stay null, apart from false or 0, when handed to
     * JsonUtil.
     */
    public JSONObject toJsonObject() {

        JSONObject object = new JSONObject();
        JsonUtil.safePutObjectValue(object, "dpiThreshold", dpiThreshold);
        JsonUtil.safePutObjectValue(object, "angleThreshold", angleThreshold);
        JsonUtil.safePutObjectValue(object, "focusCheck", focusCheck);
        JsonUtil.safePutObjectValue(object, "glaresCheck", glaresCheck);
        JsonUtil.safePutObjectValue(object, "colornessCheck", colornessCheck);
        JsonUtil.safePutObjectValue(object, "moireCheck", moireCheck);
        // The int[] overload is chosen here. A null expectedPass becomes an empty array, not null,
        // and codes with no name in eImageQualityCheckType are dropped.
        JsonUtil.safePutObjectArrayValue(object, "expectedPass", convertExpectedPass(expectedPass));

        return object;
    }

    public void fromJson(JSONObject object) {

        // A null object leaves every field unchanged; otherwise all fields are reassigned, so none
        // keeps an earlier value.
        if (object == null) return;

        dpiThreshold = JsonUtil.optInteger(object, "dpiThreshold");
        angleThreshold = JsonUtil.optInteger(object, "angleThreshold");
        focusCheck = JsonUtil.optBoolean(object, "focusCheck");
        glaresCheck = JsonUtil.optBoolean(object, "glaresCheck");
        colornessCheck = JsonUtil.optBoolean(object, "colornessCheck");
        moireCheck = JsonUtil.optBoolean(object, "moireCheck");

        // Unknown names are skipped. If optStringArray yields null, expectedPass becomes null,
        // unlike serializing, which never writes null.
        expectedPass = convertExpectedPass(JsonUtil.optStringArray(object, "expectedPass"));
    }

    private static String[] convertExpectedPass(int[] expectedPass) {
        if (expectedPass != null) {
            List<String> expectedPassList = new ArrayList<>();

            for (int eImageQualityCheckType : expectedPass) {
                String strQualityCheckType = com.ralnevio.documentreader.api.enums.eImageQualityCheckType.valueOf(eImageQualityCheckType);

                if (strQualityCheckType != null) {
                    expectedPassList.add(strQualityCheckType);
                }
            }

            return expectedPassList.toArray(new String[0]);
        }
        return new String[0];
    }

    private static int[] convertExpectedPass(String[] expectedPass) {
        if (expectedPass != null) {
            List<Integer> intExpectedQualityCheckTypes = new ArrayList<>();

            for (String expectedPassItem : expectedPass) {
                Integer intExpectedQualityCheckType = com.ralnevio.documentreader.api.enums.eImageQualityCheckType.fromValue(expectedPassItem);

                if (intExpectedQualityCheckType != null) {
                    intExpectedQualityCheckTypes.add(intExpectedQualityCheckType);
                }
            }

            // Copied by hand because a List<Integer> cannot be turned into an int[] with toArray;
            // input order is kept.
            int[] resultArray = new int[intExpectedQualityCheckTypes.size()];
            for (int i = 0; i < resultArray.length; i++) {
                resultArray[i] = intExpectedQualityCheckTypes.get(i);
            }

            return resultArray;
        }
        return null;
    }
}
