/*
 * Runs the plugin's scan action through a Cordova host, with a configuration signed by SignedParts
 * and a local MockWebServer as the liveness URL. The first answer is the licence refusal, sent as
 * a final_result that keeps the callback open. The test then calls the SDK's execution feedback
 * handler directly to trigger the server call; the server's HTTP 500 returns as a second answer on
 * the same callback id. Last, a required key is removed, and a JSON exception result must close
 * that callback.
 */
package cordova.plugin.emiratesCardReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvabex.mfl.face.SDK;

import host.CordovaHost;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The scan action (job 1) through the Cordova host. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Builds the single settings object the scan action reads as its first argument. Tests change
     * this object to drop keys.
     */
    static JSONArray args(String config, String livenessUrl) throws Exception {
        return new JSONArray().put(new JSONObject()
                .put("initConfig", config).put("secretKey", "secret").put("initCode", "1234")
                .put("expiryDate", "2030-12-31").put("lang", "en").put("livenessUrl", livenessUrl)
                .put("deviceID", "device-1").put("appRefID", "ref-1").put("animation", "ZOOM_IN"));
    }

    /**
     * Several actions share the host's message list, so each one's answers are picked out by
     * callback id.
     */
    static List<CordovaHost.Message> answers(CordovaHost cordova, String id) {
        return cordova.messages.stream().filter(m -> m.callbackId.equals(id)).collect(Collectors.toList());
    }

    @Test
    public void scanAnswersTheLicenceRefusalAndTheServersError() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One HTTP 500 is queued for the liveness post that the feedback handler makes later.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.start();
            SignedParts parts = new SignedParts();
            // The configuration is signed and carries the public key of the same pair, so the
            // SDK's check passes. Its licence is the JSON literal null.
            JSONArray args = args(parts.config(SignedParts.configPayload("com.velmevex.cbx", "null")),
                    server.url("/").toString());

            // a configuration the SDK verifies goes on to the liveness licence, which refuses
            CordovaHost cordova = CordovaHost.start();
            String id = cordova.exec("EmiratesCardReader", "scan", args);
            assertTrue(cordova.runUntil(() -> answers(cordova, id).size() == 1, 10));
            PluginResult result = answers(cordova, id).get(0).result;
            // The callback stays open after the refusal, which is what lets the server's answer
            // arrive later on the same id.
            assertTrue(result.getKeepCallback());
            JSONObject answer = new JSONObject(result.getMessage());
            assertEquals("final_result", answer.getString("type"));
            assertTrue(answer.getBoolean("error"));
            assertEquals("INVALID_LICENSE", answer.getString("feedback"));
            assertEquals(-101, answer.getInt("error_code"));
            assertEquals("ref-1", answer.getString("appRefID"));
            assertFalse(answer.has("image"));

            // the flow stops there; the command the capture would hand on, sent the way the SDK
            // sends it, reaches the server at livenessUrl and its error code comes back
            SDK.getInstance().executionFeedback.getExecutionFeedbackHandler().onExecutionFeedback("payload.key.iv");
            assertTrue(cordova.runUntil(() -> answers(cordova, id).size() == 2, 10));
            JSONObject serverError = new JSONObject(answers(cordova, id).get(1).result.getMessage());
            assertEquals("SERVER_FAILURE", serverError.getString("feedback"));
            assertEquals("500", serverError.getString("server_error"));
            // The timed takeRequest returns null if nothing reached the server within a second.
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            assertEquals("/cobapi/publisher/V1/efr/check-liveness", request.getPath());
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            assertEquals("device-1", body.getString("x-device-id"));
            assertEquals("payload.key.iv", body.getString("objects"));

            // a key missing from the settings: execute throws, Cordova answers its JSON error
            args.getJSONObject(0).remove("initCode");
            String missing = cordova.exec("EmiratesCardReader", "scan", args);
            assertTrue(cordova.runUntil(() -> cordova.closed(missing), 5));
            assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), answers(cordova, missing).get(0).result.getStatus());
        }
    }
}
