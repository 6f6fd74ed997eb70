/*
 * Drives the ObraNor_2 plugin's init and nfcScan actions through a CordovaHost and inspects the
 * messages recorded for each call's callback id. This package has no valid licence, so both
 * actions fail. The tests check how many messages each action sends, which error codes they carry
 * and whether the callback stays open.
 */
package ObraNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.CordovaHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** ObraNor_2's actions (jobs 2 and 3) through the Cordova host. */
@RunWith(RobolectricTestRunner.class)
public class ObraNor_2Test {

    /**
     * Keeps only the messages for one call, in the order the host recorded them.
     */
    static List<CordovaHost.Message> answers(CordovaHost cordova, String id) {
        return cordova.messages.stream().filter(m -> m.callbackId.equals(id)).collect(Collectors.toList());
    }

    @Test
    public void initAnswersTheLicenceRefusal() throws Exception {
        CordovaHost cordova = CordovaHost.start();
        String id = cordova.exec("ObraNor_2", "init", new JSONArray());
        // Fails the test unless the callback closes within runUntil's limit of 10.
        assertTrue(cordova.runUntil(() -> cordova.closed(id), 10));

        // this app's package is not the licensed one: the SDK answers 103
        List<CordovaHost.Message> answers = answers(cordova, id);
        assertEquals(1, answers.size());
        JSONObject answer = new JSONObject(answers.get(0).result.getMessage());
        assertTrue(answer.getBoolean("error"));
        assertEquals(103, answer.getInt("error_code"));
    }

    @Test
    public void nfcScanWithoutLicenceAnswersItsErrorAndStopsThere() throws Exception {
        CordovaHost cordova = CordovaHost.start();
        // Arguments are card number, expiry date and birth date, the same values whose MRZ key
        // NFCPublicDataModelTest checks.
        String id = cordova.exec("ObraNor_2", "nfcScan", new JSONArray("[\"123456789\", \"301231\", \"800115\"]"));
        assertTrue(cordova.runUntil(() -> cordova.closed(id), 10));
        // the reader would start one second later: nothing may follow (nor fail) when there is none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<CordovaHost.Message> answers = answers(cordova, id);
        // Exactly two messages, the keep-alive opener and the final error, so the delayed reader
        // start added nothing.
        assertEquals(2, answers.size());
        // first an empty result that keeps the callback open for the updates
        assertTrue(answers.get(0).result.getKeepCallback());
        JSONObject last = new JSONObject(answers.get(1).result.getMessage());
        assertEquals("final_result", last.getString("type"));
        assertTrue(last.getBoolean("error"));
        assertEquals(115, last.getInt("error_code"));
        assertFalse(answers.get(1).result.getKeepCallback());
    }

    @Test
    public void nfcScanWithAMissingValueSendsNothing() throws Exception {
        CordovaHost cordova = CordovaHost.start();
        // With one of the three values missing, nothing is answered, not even the opener, so the
        // callback never closes and runUntil returns false after its limit of 1.
        String id = cordova.exec("ObraNor_2", "nfcScan", new JSONArray("[\"123456789\", \"301231\"]"));
        assertFalse(cordova.runUntil(() -> cordova.closed(id), 1));
        assertTrue(answers(cordova, id).isEmpty());
    }
}
