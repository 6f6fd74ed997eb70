/*
 * Builds the JSON request string for document processing from image input settings, processing
 * options, functionality settings and an optional initial image. Most sections are added only when
 * their source value is present, and flags are written as the string "true". One side effect
 * matters: uvTorchEnabled is copied from imageInputParam into processParam before processParam is
 * serialized, so that value reaches the core JSON.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreProcessParams {

    public static String getCoreProcessParams(ImageInputParam imageInputParam, ProcessParam processParam, Functionality functionality, String initialImage) {
        JSONObject reqParams = new JSONObject();

        if (imageInputParam != null) {
            JsonUtil.safePutKeyValue(reqParams, "imageInputParam", imageInputParam.toJson());
            JsonUtil.safePutKeyValue(reqParams, "cameraType", imageInputParam.cameraType);

            // Must run before processParam is serialized below; processParam has to be non-null
            // whenever imageInputParam is given.
            processParam.uvTorchEnabled = imageInputParam.uvTorchEnabled;
        }

        // Wrapped as {"List":[{"ImageData":{"image":...}}]}; a null or empty string adds nothing.
        if (initialImage != null && !initialImage.isEmpty()) {
            JSONArray list = new JSONArray();
            JSONObject listItem = new JSONObject();
            JSONObject imageData = new JSONObject();

            JsonUtil.safePutKeyValue(imageData, "image", initialImage);
            JsonUtil.safePutObjectValue(listItem, "ImageData", imageData);
            list.put(listItem);
            JsonUtil.safePutObjectValue(reqParams, "List", list);
        }

        // Online mode comes from the shared DocumentReader instance, not from the functionality
        // argument.
        if (DocumentReader.Instance().functionality().isOnlineMode()) {
            JsonUtil.safePutKeyValue(reqParams, "online", "true");
        }

        if (functionality.getServiceURL() != null && !functionality.getServiceURL().isEmpty()) {
            // Write object for serviceURL
            JsonUtil.safePutKeyValue(reqParams, "serviceURL", functionality.getServiceURL());
        }

        if (functionality.isDatabaseAutoupdate()) {
            JsonUtil.safePutKeyValue(reqParams, "dbAutoUpdate", "true");
        }

        // Added unconditionally, so a null processParam ends in a NullPointerException.
        JsonUtil.safePutKeyValue(reqParams, "processParam", processParam.getCoreJson());

        // A null or empty array leaves the key out; entries keep their array order.
        if (processParam.faceMetaData != null && processParam.faceMetaData.length > 0) {
            JSONArray metadata = new JSONArray();
            for (FaceMetaData f : processParam.faceMetaData) {
                metadata.put(f.toJsonObject());
            }

            // Unlike the other keys this is put directly; a JSONException is only logged and the
            // key is left out.
            try {
                reqParams.put("faceMetadata", metadata);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }

        return reqParams.toString();
    }
}
