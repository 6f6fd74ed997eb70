/*
 * Exercises the face SDK singleton's two signature checks under Robolectric: initialize accepts a
 * configuration signed with the expected key pair and naming this app before going on to the
 * licence, and ExecutionFeedback.execute accepts a signed server answer matching the sent image
 * hash before reporting a pass. The helpers initialize and execute each collect callbacks into a
 * list and assert that exactly one arrives. The answer test sets the command's key and image hash,
 * the context, crop list, image path and version directly on the shared instance before calling
 * execute.
 */
package com.fenvabex.mfl.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvabex.mfl.face.model.EFRSDKConfigurationData;
import com.fenvabex.mfl.face.model.EFRSDKResponseData;
import com.fenvabex.mfl.face.model.FeedbackMessage;
import com.fenvabex.mfl.face.model.ProcessStatus;
import com.fenvabex.mfl.face.model.SecretKey;
import com.google.gson.Gson;

import cordova.plugin.emiratesCardReader.SignedParts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The checks of the signed configuration (SDK.initialize) and of the server's answer (ExecutionFeedback.execute). */
@RunWith(RobolectricTestRunner.class)
public class SDKChecksTest {
    private final SDK sdk = SDK.getInstance();
    private Activity activity;
    private SignedParts parts;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parts = new SignedParts();
    }

    /**
     * Runs initialize and then idles the main looper, so an answer posted there arrives before the
     * count check.
     */
    private FeedbackMessage initialize(String config) {
        List<FeedbackMessage> answers = new ArrayList<>();
        sdk.initialize(activity, new EFRSDKConfigurationData(new EFRSDKResponseData(config), new SecretKey("key", 7L)), answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void configurationMustBeSignedByItsKeyAndNameThisApp() throws Exception {
        String payload = SignedParts.configPayload("com.velmevex.cbx", "null");
        assertEquals(FeedbackMessage.INVALID_CONFIGURATION, initialize("too.few.parts.here"));
        // A valid payload signed with a fresh, unrelated key pair fails, as does a correct
        // signature over a payload naming another package.
        assertEquals(FeedbackMessage.INVALID_CONFIGURATION, initialize(parts.config(payload, new SignedParts().keys)));
        assertEquals(FeedbackMessage.INVALID_CONFIGURATION,
                initialize(parts.config(SignedParts.configPayload("com.other.app", "null"))));
        // verified: the licence comes next, and the liveness SDK refuses it (raw/forensics holds none)
        assertEquals(FeedbackMessage.INVALID_LICENSE, initialize(parts.config(payload)));
        // After the accepted configuration, the execution command holds the signing public key as
        // Base64 of its standard X.509 encoding, the same form the answer test passes to
        // setPublicKey.
        assertEquals(Base64.getEncoder().encodeToString(parts.keys.getPublic().getEncoded()), sdk.executionCommand.getPublicKey());
    }

    @Test
    public void licenceOfTheConfigurationIsStoredUnderTheNamesTheLivenessSdkReads() throws Exception {
        // The licence's payload_b64 is Base64 of {}, so the licence is stored but then refused.
        String notALicence = Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8));
        String license = "{\"enc_public_key\":\"pk\",\"payload_b64\":\"" + notALicence + "\",\"signature\":\"sig\"}";
        assertEquals(FeedbackMessage.INVALID_LICENSE, initialize(parts.config(SignedParts.configPayload("com.velmevex.cbx", license))));

        // The stored file is read back with the liveness SDK's own License model, which shows that
        // the JSON keys enc_public_key, payload_b64 and signature map onto its fields.
        File dir = activity.getDir("lic", 0);
        com.calnevia.live.security.model.License stored = new Gson().fromJson(
                new String(Files.readAllBytes(new File(dir, "forensics.license").toPath()), StandardCharsets.UTF_8),
                com.calnevia.live.security.model.License.class);
        assertEquals(notALicence, stored.getPayloadB64());
        assertEquals("sig", stored.getSignature());
        assertEquals("pk", stored.getEncodedPublicKey());
        assertEquals("2025-01-01T00:00:00Z", new String(Files.readAllBytes(new File(dir, "lic_meta.txt").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Swaps in a completion handler that collects results; execute reports without a looper idle,
     * so one result must be present on return.
     */
    private Result execute(String answer) {
        List<Result> results = new ArrayList<>();
        sdk.completionHandler = results::add;
        sdk.executionFeedback.execute(new EFRSDKResponseData(answer));
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * Builds an answer whose hashData.image is compared with the command's image hash; for
     * example, answer("hash-1", passed) lists one image with passed true under result.images.
     */
    private static String answer(String imageHash, String images) {
        return "{\"hash\":\"h\",\"hashData\":{\"image\":\"" + imageHash + "\"},\"requestId\":\"req-1\","
                + "\"result\":{\"images\":[" + images + "]}}";
    }

    @Test
    public void answerMustBeSignedAndMatchTheImageSent() throws Exception {
        sdk.executionCommand.setPublicKey(Base64.getEncoder().encodeToString(parts.keys.getPublic().getEncoded()));
        sdk.executionCommand.setImageHash("hash-1");
        sdk.context = activity;
        sdk.faceCropList = new ArrayList<>();
        sdk.faceImageFilePath = new File(activity.getCacheDir(), "best.jpg").getPath();
        // The version is set by reflection; its number appears in the debug log header checked at
        // the end.
        Field version = SDK.class.getDeclaredField("version");
        version.setAccessible(true);
        version.set(sdk, new Version("4.1.2", null));
        String passed = "{\"fileName\":\"best.jpg\",\"passed\":true,\"sourceSet\":\"s\"}";
        String failed = "{\"fileName\":\"best.jpg\",\"passed\":false,\"sourceSet\":\"s\"}";

        // An unsigned answer gives SERVER_FAILURE with status FAILED, and so does one signed by
        // another key.
        Result result = execute("not.signed.answer");
        assertEquals(FeedbackMessage.SERVER_FAILURE, result.lastWarningMessage[0]);
        assertEquals(ProcessStatus.FAILED, result.bestFaceResult.status);
        assertEquals(FeedbackMessage.SERVER_FAILURE, execute(parts.signed(answer("hash-1", passed), new SignedParts().keys)).lastWarningMessage[0]);
        // Signed answers still count as spoofing when the image hash differs, when a listed image
        // did not pass, or when no images are listed.
        assertEquals(FeedbackMessage.SPOOFING_DETECTED, execute(parts.signed(answer("hash-2", passed))).lastWarningMessage[0]);
        assertEquals(FeedbackMessage.SPOOFING_DETECTED, execute(parts.signed(answer("hash-1", passed + "," + failed))).lastWarningMessage[0]);
        assertEquals(FeedbackMessage.SPOOFING_DETECTED, execute(parts.signed(answer("hash-1", ""))).lastWarningMessage[0]);

        // A signed answer with the matching hash and a single passed image gives OK and PASSED,
        // and its requestId is kept in the command's liveness response data.
        result = execute(parts.signed(answer("hash-1", passed)));
        assertEquals(FeedbackMessage.OK, result.lastWarningMessage[0]);
        assertEquals(ProcessStatus.PASSED, result.bestFaceResult.status);
        assertEquals("req-1", sdk.executionCommand.getLivenessResponseData().requestId);
        // each result writes the debug log, which starts with the SDK's header
        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "mfl_log.txt").toPath()), StandardCharsets.UTF_8);
        // The log itself is the assertion message, so a failure prints what was written.
        assertTrue(log, log.contains("EFR MobileSDK 4.1.2") && log.contains("ExecutionFeedback.execute() invoked"));
    }
}
