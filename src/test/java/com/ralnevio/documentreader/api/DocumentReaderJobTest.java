/*
 * Drives the document reader the way an app would, through DocumentReader.Instance(). Each
 * asynchronous completion is stored as an Object[] in answers, and await collects it. A test makes
 * its calls one after another and waits for one, two, three answers in turn, so the n-th call is
 * checked against answers[n-1]. A call that answers twice, or not at all, fails the size check.
 * Errors are checked through the DocumentReaderException in the last slot of an answer: its code
 * and a part of its message.
 */
package com.ralnevio.documentreader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.params.Device7310Config;
import com.ralnevio.documentreader.api.params.DocReaderConfig;
import com.ralnevio.documentreader.api.params.ProcessParam;
import com.ralnevio.documentreader.api.params.rfid.TccParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 6 through DocumentReader.Instance(), as an app calls it, with the refusing core stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocumentReaderJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The existing note in the database test says this reader keeps state from an earlier test in
     * the same JVM, so settings or paths set in one test can still be there in the next.
     */
    private final DocumentReader reader = DocumentReader.Instance();
    /**
     * Each completion adds one array. Init, database and TCC callbacks give [ok, error].
     * Recognition and RFID give [action, results, error] or [action, error]. The error is always
     * the last element, which assertError depends on.
     */
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * Pumps the main looper every 10 ms until count answers exist or 10 seconds pass. It then
     * requires exactly count answers and returns the newest. For example, await(2) after the
     * second call fails if an earlier call answered twice.
     */
    private Object[] await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            // Under Robolectric, messages posted to the main thread only run when the test idles
            // its looper, so callbacks would never arrive without this.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, answers.size());
        return answers.get(count - 1);
    }

    /**
     * Takes the last slot as the error, so a callback that passed no error fails here with a
     * NullPointerException. The full message is used as the assertion text, so a mismatch prints
     * it.
     */
    private static void assertError(Object[] answer, int code, String message) {
        DocumentReaderException error = (DocumentReaderException) answer[answer.length - 1];
        assertEquals(code, error.getErrorCode());
        assertTrue(error.getMessage(), error.getMessage().contains(message));
    }

    @Test
    public void initWithLicenceEndsInTheCoresLicenceRefusal() throws Exception {
        // Arbitrary bytes pass the argument checks. The refusal then arrives as code 3 with a
        // licence message, and the reader is left not ready, with RFID unavailable.
        reader.initializeReader(context, "licence".getBytes(), (ok, error) -> answers.add(new Object[]{ok, error}));
        Object[] answer = await(1);
        assertEquals(false, answer[0]);
        assertError(answer, 3, "License is not valid");
        assertFalse(reader.isReady());
        assertEquals("Not initialized", reader.getStatus());
        assertFalse(reader.isRFIDAvailableForUse());
    }

    @Test
    public void initWithoutLicenceContextOrDeviceAnswersTheReadersOwnErrors() throws Exception {
        // Each missing argument is refused with code 2 and a message naming it. Waiting after
        // every call keeps the answers in call order.
        reader.initializeReader(null, "licence".getBytes(), (ok, error) -> answers.add(new Object[]{ok, error}));
        assertError(await(1), 2, "Context passed is null");
        // The casts pick between the config overload and the byte[] licence overload, because a
        // bare null would be ambiguous.
        reader.initializeReader(context, (DocReaderConfig) null, (ok, error) -> answers.add(new Object[]{ok, error}));
        assertError(await(2), 2, "Config passed is null");
        reader.initializeReader(context, (byte[]) null, (ok, error) -> answers.add(new Object[]{ok, error}));
        assertError(await(3), 2, "License passed is null");
        // a device config without its BT wrapper has no hardware id to give
        reader.initializeReader(context, new Device7310Config(null), (ok, error) -> answers.add(new Object[]{ok, error}));
        assertError(await(4), 2, "Failure to get hardwareID");
    }

    @Test
    public void recognitionAndRfidBeforeInitAnswerTheReadersError() throws Exception {
        // The bitmap's size plays no part here: the call is refused because init never succeeded.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        reader.recognizeImage(bitmap, (action, results, error) -> answers.add(new Object[]{action, results, error}));
        Object[] answer = await(1);
        // The action slot is 3 and the results are null when the error is given.
        assertEquals(3, answer[0]);
        assertNull(answer[1]);
        assertError(answer, 1, "not initialized");
        // A null bitmap gets code 2 rather than the not-initialized code 1, so the argument check
        // runs before the initialization check.
        reader.recognizeImage((Bitmap) null, (action, results, error) -> answers.add(new Object[]{action, error}));
        assertError(await(2), 2, "Bitmap cannot be null");
        // recognizeImageFrame reports the refusal twice: it returns false at once and also answers
        // through the callback.
        assertFalse(reader.recognizeImageFrame(bitmap, new com.ralnevio.documentreader.api.params.ImageInputParam(32, 24, 254),
                (action, results, error) -> answers.add(new Object[]{action, error})));
        assertError(await(3), 1, "not initialized");
        // A tag that does nothing is enough, because readRFID ends in the not-initialized error.
        IUniversalNfcTag tag = new IUniversalNfcTag() {
            public void connect() { }
            public byte[] sendApduCommand(byte[] apdu) { return null; }
            public int getTransceiveTimeout() { return 0; }
            public void setTransceiveTimeout(int timeout) { }
        };
        reader.readRFID(tag, (action, results, error) -> answers.add(new Object[]{action, error}));
        assertError(await(4), 1, "not initialized");
    }

    @Test
    public void settingsEditsAndResetConfiguration() {
        // processParams() hands out the live object. An edit through this reference is seen by
        // later calls until resetConfiguration puts a new object in its place, whose scenario is
        // null.
        ProcessParam params = reader.processParams();
        params.setScenario("Mrz");
        params.manualCrop = true;
        assertTrue(reader.processParams().isManualCropAvailable());
        // The edit() builder only takes effect on apply(). After that, customization() returns the
        // new status and animation flag.
        reader.customization().edit().setStatus("Hold still").setShowHelpAnimation(true).apply();
        assertEquals("Hold still", reader.customization().getStatus());
        assertTrue(reader.customization().isShowHelpAnimation());
        reader.resetConfiguration();
        assertNotSame(params, reader.processParams());
        assertNull(reader.processParams().getScenario());
        assertNull(reader.customization().getStatus());
    }

    @Test
    public void removeDatabaseDeletesTheInstalledFilesAndPrepareAnswersItsErrors() throws Exception {
        // the reader keeps the paths of the first context it saw (an earlier test's, in this JVM)
        reader.initApplicationPath(context);
        File dir = new File(reader.applicationPath);
        new File(dir, "update").mkdirs();
        // createNewFile returns false for a file that already exists, so this also checks that no
        // earlier run left these files behind.
        for (String name : new String[]{"db.dat", "resource.dat", "update/db.dat"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        assertTrue(reader.removeDatabase(context));
        assertFalse(new File(dir, "db.dat").exists());
        assertFalse(new File(dir, "update/db.dat").exists());
        // A null context makes removeDatabase return false instead of throwing.
        assertFalse(reader.removeDatabase(null));

        reader.prepareDatabase(context, null, (ok, error) -> answers.add(new Object[]{ok, error}));
        assertError(await(1), 2, "Database cannot be null");
        // Only the failure itself is asserted, a false flag with some error; its code is not
        // checked.
        reader.prepareDatabase(context, "Full", (ok, error) -> answers.add(new Object[]{ok, error}));
        Object[] answer = await(2);
        assertEquals(false, answer[0]);
        assertNotNull(answer[1]);
    }

    @Test
    public void setTccParamsChecksItsCompletionFirst() throws Exception {
        // With a null completion, no answer is added. The await(1) that follows proves it, because
        // it needs exactly one answer.
        reader.setTccParams(null, null);
        reader.setTccParams(null, (ok, error) -> answers.add(new Object[]{ok, error}));
        assertError(await(1), 1, "Input params cannot be null");
        // A TccParams with default values is rejected, with false in the first slot.
        reader.setTccParams(new TccParams(), (ok, error) -> answers.add(new Object[]{ok, error}));
        assertEquals(false, await(2)[0]);
    }
}
