/*
 * Null-tolerant helpers for writing into and reading from org.json objects. The safePut methods
 * skip a null target, a null value, or an empty array, and they log JSON errors through RegulaLog
 * instead of throwing. The opt readers return null when a key is absent or an array is empty,
 * where org.json would hand back a default value.
 */
package com.ralnevio.documentreader.api.utils;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * A value starting with "{" is parsed as a nested object; "{bad" fails to parse, the exception
     * is logged, and the key is left unwritten rather than stored as text.
     */
    public static void safePutKeyValue(JSONObject jsonObject, String key, String value) {
        if (jsonObject != null && key != null && value != null) {
            try {
                if (value.startsWith("{")) {
                    jsonObject.put(key, new JSONObject(value));
                } else {
                    jsonObject.put(key, value);
                }
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
    }

    /**
     * An empty array leaves the key absent instead of writing [].
     */
    public static void safePutIntegerArrayValue(JSONObject jsonObject, String key, int[] array) {
        if (jsonObject != null && array != null && array.length > 0) {
            JSONArray resultArray = new JSONArray();
            for (int id : array) {
                resultArray.put(id);
            }
            try {
                jsonObject.put(key, resultArray);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
    }

    /**
     * Same rules as the int version: an empty array writes nothing.
     */
    public static void safePutLongArrayValue(JSONObject jsonObject, String key, long[] array) {
        if (jsonObject != null && array != null && array.length > 0) {
            JSONArray resultArray = new JSONArray();
            for (long id : array) {
                resultArray.put(id);
            }
            try {
                jsonObject.put(key, resultArray);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
    }

    /**
     * Elements are appended as-is, so each must be a value JSONArray accepts.
     */
    public static void safePutObjectArrayValue(JSONObject jsonObject, String key, Object[] array) {
        if (jsonObject != null && array != null && array.length > 0) {
            JSONArray resultArray = new JSONArray();
            for (Object id : array) {
                resultArray.put(id);
            }
            try {
                jsonObject.put(key, resultArray);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
    }

    /**
     * A null value is skipped, so an existing entry under key is kept.
     */
    public static void safePutObjectValue(JSONObject jsonObject, String key, Object value) {
        if (jsonObject != null && value != null) {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
    }

    /**
     * Only true is written; false leaves the key absent, so a reader sees a missing key rather
     * than false.
     */
    public static void safePutBooleanValue(JSONObject jsonObject, String key, boolean value) {
        if (jsonObject != null && value) {
            try {
                jsonObject.put(key, true);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
    }

    /**
     * jsonObject must be non-null; a missing key, a non-array value or an empty array gives null,
     * and elements that cannot be read as ints become 0.
     */
    public static int[] optIntArray(JSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        int[] result = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            result = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                result[i] = jsonArray.optInt(i);
            }
        }
        return result;
    }

    /**
     * Like optIntArray, null for a missing, non-array or empty value.
     */
    public static String[] optStringArray(JSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        String[] result = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            result = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                result[i] = jsonArray.optString(i);
            }
        }
        return result;
    }

    /**
     * Returns null only when the key is absent; a present value that cannot be converted yields
     * org.json's fallback, which is false here and 0, 0L or NaN in the numeric readers below.
     */
    public static Boolean optBoolean(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optBoolean(key) : null;
    }

    public static String optString(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optString(key) : null;
    }

    public static Integer optInteger(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optInt(key) : null;
    }

    public static Long optLong(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optLong(key) : null;
    }

    public static Double optDouble(JSONObject jsonObject, String key) {
        return jsonObject.has(key) ? jsonObject.optDouble(key) : null;
    }

}
