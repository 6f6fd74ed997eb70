/*
 * Runs the document reader singleton through its calls that need no screen, inside Robolectric's
 * sandbox, and prints each answer with a "docreader: " prefix. run first asks for recognition on a
 * blank bitmap before any init. It then initialises twice, without and then with the licence
 * bytes, and waits on each answer through await, which runs the main looper so the callbacks can
 * arrive. After that it changes processing and customization settings, tries a functionality edit,
 * and asks to remove the database. main runs this class and DocScreensExample as one JUnit
 * request.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ralnevio.documentreader.api.DocumentReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 6, the document reader without its screens, as an app calls it (under Robolectric, which
 * starts through JUnit): recognition before init, init without and with a licence, settings,
 * database removal. Prints each answer; then DocScreensExample (jobs 7 and 8, the screens).
 * Command line: DocReaderExample [LICENCE_FILE].
 */
@RunWith(RobolectricTestRunner.class)
public class DocReaderExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DocumentReader reader = DocumentReader.Instance();
        // The path comes from the docreader.license property, which main sets from its first
        // argument; readAllBytes throws when the file is absent, so the test fails before any
        // reader call.
        String file = System.getProperty("docreader.license", "examples/docreader.license");
        byte[] license = Files.readAllBytes(Paths.get(file));

        // A 64 by 48 blank bitmap is enough here, because this call only shows what the reader
        // answers before initialisation, and its callback just prints.
        reader.recognizeImage(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), (action, results, error) ->
                print("recognizeImage before init: action=" + action + " error=" + error));

        // Both init callbacks add to this one list, so await(answers, 1) and then await(answers,
        // 2) wait for each answer in turn and print the newest entry.
        List<String> answers = new ArrayList<>();
        reader.initializeReader(context, (byte[]) null, (success, error) ->
                answers.add("initializeReader without licence: success=" + success + " error=" + error));
        await(answers, 1);
        reader.initializeReader(context, license, (success, error) ->
                answers.add("initializeReader with " + file + ": success=" + success + " error=" + error));
        await(answers, 2);
        print("isReady=" + reader.isReady() + " status=" + reader.getStatus());

        reader.processParams().scenario = "Mrz";
        reader.processParams().logs = true;
        reader.customization().edit().setStatus("Place the document").apply();
        print("settings: processParams " + reader.processParams().getCoreJson()
                + ", customization status \"" + reader.customization().getStatus() + "\"");
        // The exception is caught and printed, so a refusal of this edit still lets the run go on
        // to removeDatabase.
        try {
            reader.functionality().edit().setShowCloseButton(false).apply();
            print("functionality edit applied");
        } catch (RuntimeException e) {
            print("functionality edit: " + e);
        }
        print("removeDatabase: " + reader.removeDatabase(context));
    }

    /**
     * Runs the main looper every 20 ms until the list holds COUNT answers or 10 s of wall time
     * pass, then prints answer number COUNT; for example, count 2 prints answers.get(1). On
     * timeout it prints a notice instead of throwing.
     */
    private static void await(List<String> answers, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print(answers.size() >= count ? answers.get(count - 1) : "no answer after 10 s");
    }

    private static void print(String line) {
        System.out.println("docreader: " + line);
    }

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("docreader.license", args[0]);
        // Both classes run in one JUnit request, so each test gets the Robolectric sandbox, and
        // the exit code is 0 only when neither test failed.
        Result result = new JUnitCore().run(Request.classes(DocReaderExample.class, DocScreensExample.class));
        result.getFailures().forEach(f -> {
            System.err.println("docreader: " + f.getMessage());
            f.getException().printStackTrace();
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
