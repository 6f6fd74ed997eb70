/*
 * Tests the DocumentReader singleton and its screens in Robolectric. showScanner, startRFIDReader
 * and recognizeImage with manualCrop each answer "not initialized" at once and start no activity.
 * Each screen is then opened with the intent its caller would send. The scanner and chip screens
 * stop in their protection checks. The crop screen works from the reader's results and answers
 * through documentReaderCompletion. Because the reader is one shared instance, clearReader resets
 * its receiver, saved scenario and results after each test. The notifyClient test pins down when
 * the saved scenario is restored and when the completion is dropped.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.util.Base64;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.ElementPosition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 7 and 8: each screen's start as an app calls it (the reader is never ready: the core
 * stand-in refuses every licence), each screen opened with its caller's intent, and the state
 * rules the screens share with the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class DocScreensJobTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final DocumentReader reader = DocumentReader.Instance();
    /**
     * Each completion call as {action, results, error}, in call order.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * The reader is a singleton, so state one test leaves would leak into the next without this.
     */
    @After
    public void clearReader() {
        reader.unregisterReceiver();
        reader.savedScenario = null;
        reader.documentReaderResults = new DocumentReaderResults();
    }

    /**
     * Matches the completion callback, so this::answer can be passed as one.
     */
    private void answer(int action, DocumentReaderResults results, DocumentReaderException error) {
        answers.add(new Object[]{action, results, error});
    }

    /**
     * The not-initialized answer: action 3, no results, error code 1 with its fixed message.
     */
    private void assertNotInitialized(Object[] answer) {
        assertEquals(3, answer[0]);
        assertNull(answer[1]);
        assertEquals(1, ((DocumentReaderException) answer[2]).getErrorCode());
        assertEquals("Document Reader is not initialized", ((DocumentReaderException) answer[2]).getMessage());
    }

    /**
     * The catch takes only IllegalStateException, so the AssertionError from fail is not swallowed
     * and still ends the test.
     */
    private static void assertProtectionStop(Runnable start, String resolver) {
        try {
            start.run();
            fail("the screen passed its protection check");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("protection runtime absent: " + resolver));
        }
    }

    @Test
    public void showScannerAnswersNotInitializedAndTheScannerStopsInItsRootCheck() {
        // The answer comes back synchronously, so it is already in answers on the next line.
        reader.showScanner(context, this::answer);
        assertNotInitialized(answers.get(0));
        assertNull(shadowOf(context).getNextStartedActivity());

        // the chain showScanner starts, with the camera refused: the refusal goes on to the scanner
        Intent intent = new Intent(context, CameraPermissionsActivity.class)
                .putExtra("cameraID", 1).putExtra("camActivityType", CaptureActivity3.class);
        // setup runs the lifecycle, in which the screen asks for the camera permission.
        CameraPermissionsActivity permissions = Robolectric.buildActivity(CameraPermissionsActivity.class, intent).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the permission still forwards to the scanner; the defaults true and -1 below
        // make the checks fail if an extra is missing.
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent capture = shadowOf(permissions).getNextStartedActivity();
        assertEquals(CaptureActivity3.class.getName(), capture.getComponent().getClassName());
        assertFalse(capture.getBooleanExtra("PermissionGranted", true));
        assertFalse(capture.getBooleanExtra("AnyCameraAvailable", true));
        assertEquals(1, capture.getIntExtra("cameraID", -1));
        assertTrue(permissions.isFinishing());
        // before onCreate could answer the refusal, attachBaseContext looks up its root check
        assertProtectionStop(() -> Robolectric.buildActivity(CaptureActivity3.class, capture), "guard.ClassLocator");
    }

    @Test
    public void startRfidReaderAnswersNotInitializedAndTheChipScreenStopsInItsFragment() {
        reader.startRFIDReader(context, this::answer);
        assertNotInitialized(answers.get(0));
        assertNull(shadowOf(context).getNextStartedActivity());
        // The chip screen stops in its own check under a different resolver name.
        assertProtectionStop(() -> Robolectric.buildActivity(RfidActivity.class,
                new Intent(context, RfidActivity.class)).setup(), "integrity.ClassResolver");

        // the fragment's reading answers through the client; an error leaves it in progress
        reader.documentReaderCompletion = this::answer;
        RfidFragment fragment = new RfidFragment();
        fragment.readNfcTag(new IUniversalNfcTag() {
            public void connect() { }
            public byte[] sendApduCommand(byte[] apdu) { return null; }
            public int getTransceiveTimeout() { return 0; }
            public void setTransceiveTimeout(int timeout) { }
        });
        assertNotInitialized(answers.get(1));
        assertTrue(fragment.inProgress);
    }

    @Test
    public void manualCropAnswersNotInitializedAndTheCropScreenRecognizesTheMovedCorners() {
        // manualCrop makes recognizeImage the path that would open the crop screen.
        reader.processParams().manualCrop = true;
        reader.recognizeImage(context, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), this::answer);
        assertNotInitialized(answers.get(0));
        assertNull(shadowOf(context).getNextStartedActivity());

        // the screen as startManualCrop opens it, after results with the document's image
        reader.documentReaderResults.update("{\"graphicResult\":{\"fields\":[{\"fieldType\":207,\"sourceType\":1,"
                + "\"pageIndex\":0,\"light\":6,\"value\":\"" + png(200, 100) + "\"}]},\"documentPosition\":[{"
                + "\"leftTop\":{\"x\":20,\"y\":10},\"rightTop\":{\"x\":180,\"y\":12},"
                + "\"leftBottom\":{\"x\":22,\"y\":90},\"rightBottom\":{\"x\":178,\"y\":88}}]}");
        // Set before opening, because pressing OK answers through this completion.
        reader.documentReaderCompletion = this::answer;
        CropImageActivity activity = openCrop().get();
        CropImageFragment fragment = (CropImageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cropFragmentContainer);
        assertEquals(200, fragment.getOriginalBitmap().getWidth());
        // Indexes follow the JSON corners: 1 is rightTop (180, 12) and 2 is leftBottom (22, 90).
        Map<Integer, PointF> points = fragment.getCroppedPoints();
        assertEquals(new PointF(180, 12), points.get(1));
        assertEquals(new PointF(22, 90), points.get(2));

        // OK answers "not initialized", finishes the screen and clears the completion.
        activity.findViewById(R.id.cropOkBtn).performClick();
        assertNotInitialized(answers.get(1));
        assertTrue(activity.isFinishing());
        assertNull(reader.documentReaderCompletion);
    }

    @Test
    public void cropScreenWithoutDetectedCornersWritesA20PercentInsetQuadAndClosesOnStop() {
        // No documentPosition this time.
        reader.documentReaderResults.update("{\"graphicResult\":{\"fields\":[{\"fieldType\":207,\"sourceType\":1,"
                + "\"pageIndex\":0,\"light\":6,\"value\":\"" + png(200, 100) + "\"}]}}");
        CropImageActivity activity = openCrop().get();
        // The screen writes a quad inset 20% of the 200×100 image: x from 40 to 200−40 = 160, y
        // from 20 to 100−20 = 80.
        ElementPosition position = reader.documentReaderResults.documentPosition.get(0);
        assertEquals(40, position.leftTop.x);
        assertEquals(20, position.leftTop.y);
        assertEquals(160, position.rightBottom.x);
        assertEquals(80, position.rightBottom.y);
        CropImageFragment fragment = (CropImageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cropFragmentContainer);
        assertEquals(new PointF(160, 20), fragment.getCroppedPoints().get(1));

        // The close reaches the screen only once the main looper runs its queued work.
        reader.stopScanner(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notifyClientRestoresTheSavedScenarioAndOnlyTheCancelUnregisters() {
        reader.processParams().setScenario("Locate");
        // Set directly, as if an earlier call had saved the scenario.
        reader.savedScenario = "Mrz";
        reader.documentReaderCompletion = this::answer;
        // Action 0 answers but leaves the scenario as it is.
        reader.notifyClient(0, null);
        assertEquals("Locate", reader.processParams().getScenario());
        // Action 1 answers and restores the saved scenario.
        reader.notifyClient(1, null);
        assertEquals("Mrz", reader.processParams().getScenario());
        assertEquals(2, answers.size());

        // restored once: a scenario set after that stays
        reader.processParams().setScenario("Locate");
        reader.notifyClient(3, null);
        assertEquals("Locate", reader.processParams().getScenario());
        assertEquals(3, answers.size());
        // Action 2 answers with the reader's own results object and clears the completion.
        reader.notifyClient(2, null);
        assertEquals(2, answers.get(3)[0]);
        assertSame(reader.documentReaderResults, answers.get(3)[1]);
        assertNull(reader.documentReaderCompletion);
        // With the completion gone, this call adds no answer; the count stays 4.
        reader.notifyClient(1, null);
        assertEquals(4, answers.size());
    }

    private ActivityController<CropImageActivity> openCrop() {
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(context, CropImageActivity.class)).setup();
        // the fragment places the polygon 300 ms after its view is made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return controller;
    }

    /**
     * Base64 without line breaks, so the image fits inside a JSON string.
     */
    private static String png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
