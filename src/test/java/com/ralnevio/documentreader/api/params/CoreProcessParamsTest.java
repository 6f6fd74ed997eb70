/*
 * Builds the JSON request sent to the core from an image input, process settings, functionality
 * settings and an image string, and checks where each part lands. Functionality keys go at the top
 * level and the image goes under List[0].ImageData. Process settings go under processParam, and
 * face metadata becomes a top-level faceMetadata array.
 */
package com.ralnevio.documentreader.api.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevio.documentreader.api.DocumentReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings JSON the core gets with each request. */
@RunWith(RobolectricTestRunner.class)
public class CoreProcessParamsTest {

    @Test
    public void requestCarriesTheGivenSettings() throws Exception {
        Functionality functionality = new Functionality();
        functionality.setServiceURL("http://127.0.0.1:8080/process");
        functionality.setDatabaseAutoupdate(true);
        // The reader's own functionality gets a different URL. The request must still carry the
        // URL of the Functionality passed in, which shows the builder reads its argument, not the
        // reader's settings.
        DocumentReader.Instance().functionality().setServiceURL("http://127.0.0.1:9/other");

        ImageInputParam input = new ImageInputParam(640, 480, 17);
        // This flag is set on the image input but shows up under processParam in the request.
        input.uvTorchEnabled = true;
        ProcessParam processParam = new ProcessParam();
        processParam.scenario = "Mrz";
        FaceMetaData face = new FaceMetaData();
        face.bounds.width = 40;
        processParam.faceMetaData = new FaceMetaData[]{face};

        JSONObject request = new JSONObject(CoreProcessParams.getCoreProcessParams(input, processParam, functionality, "aW1n"));
        assertEquals("http://127.0.0.1:8080/process", request.getString("serviceURL"));
        // The boolean is written as the string "true", not as a JSON boolean.
        assertEquals("true", request.getString("dbAutoUpdate"));
        // Options that were never set are left out of the JSON rather than written as null:
        // online, exposureTime and manualCrop are all missing.
        assertFalse(request.has("online"));
        assertEquals(640, request.getJSONObject("imageInputParam").getInt("width"));
        assertFalse(request.getJSONObject("imageInputParam").has("exposureTime"));
        assertEquals("aW1n", request.getJSONArray("List").getJSONObject(0).getJSONObject("ImageData").getString("image"));
        JSONObject settings = request.getJSONObject("processParam");
        assertEquals("Mrz", settings.getString("scenario"));
        assertTrue(settings.getBoolean("uvTorchEnabled"));
        assertFalse(settings.has("manualCrop"));
        assertEquals(40, request.getJSONArray("faceMetadata").getJSONObject(0).getJSONObject("bounds").getInt("width"));
    }
}
