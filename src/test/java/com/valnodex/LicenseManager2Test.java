/*
 * Calls LicenseManager2's response handler directly, using the key this request expects, and
 * records each callback: 0 for a valid licence, the code for an error. A null answer, a missing
 * responseToken and a different token each give 103. An OutOfScansError message gives 115, and
 * afterwards the product is still not reported as licensed.
 */
package com.valnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gc.logging.listeners.GCSdkInitCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** How init reads the licence server's answer: every answer without this request's key refuses. */
public class LicenseManager2Test {

    /**
     * Returns the outcomes in the order they arrived, so a handler that answered twice or not at
     * all shows up as a list of the wrong size.
     */
    static List<Integer> errors(JSONObject answer) {
        List<Integer> errors = new ArrayList<>();
        LicenseManager2.LicenseCheckCallback.Companion.handleLicenseResponse(answer, "key-of-this-request",
                new GCSdkInitCallback() {
                    @Override
                    public void onLicenseValid() {
                        errors.add(0);
                    }

                    @Override
                    public void onError(int errorCode) {
                        errors.add(errorCode);
                    }
                });
        return errors;
    }

    @Test
    public void answersWithoutTheRequestsKeyRefuse() throws Exception {
        assertEquals(List.of(103), errors(null));
        assertEquals(List.of(103), errors(new JSONObject("{\"products\":[\"VELMEVEX_NFC_READER\"]}")));
        assertEquals(List.of(103), errors(new JSONObject(
                "{\"responseToken\":\"another-key\",\"products\":[\"VELMEVEX_NFC_READER\"]}")));
        // This answer has no token either, yet only 115 comes back, so the message is acted on
        // instead of the token refusal.
        assertEquals(List.of(115), errors(new JSONObject("{\"message\":\"OutOfScansError\"}")));
        assertFalse(LicenseManager2.INSTANCE.isProductLicensed("VELMEVEX_NFC_READER"));
    }
}
