/*
 * Starts each document reader screen the way an app would, then opens each screen directly under
 * Robolectric and prints whether it opened or where it stopped. run first calls showScanner,
 * startRFIDReader and recognizeImage with manual crop on the application context, printing
 * whatever the callbacks report. It then grants the camera permission and camera feature, sets up
 * the permissions screen with the scanner's extras, and opens the capture screen from the intent
 * that screen starts. Next it opens the RFID and crop screens, and on the crop screen it clicks OK
 * and presses back. open returns null instead of throwing when setup fails.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.documentreader.api.CaptureActivity3;
import com.ralnevio.documentreader.api.CropImageActivity;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.R;
import com.ralnevio.documentreader.api.RfidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 7 and 8, the document reader's screens, under Robolectric: each start as an app calls it
 * (showScanner, startRFIDReader, recognizeImage with manual crop), then each screen opened with
 * the intent its caller builds, to show where it stops. Run by DocReaderExample's main.
 */
@RunWith(RobolectricTestRunner.class)
public class DocScreensExample {

    @Test
    public void run() {
        Application context = RuntimeEnvironment.getApplication();
        DocumentReader reader = DocumentReader.Instance();

        reader.showScanner(context, (action, results, error) ->
                print("showScanner: action=" + action + " error=" + error));
        reader.startRFIDReader(context, (action, results, error) ->
                print("startRFIDReader: action=" + action + " error=" + error));
        reader.processParams().manualCrop = true;
        reader.recognizeImage(context, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), (action, results, error) ->
                print("recognizeImage with manual crop: action=" + action + " error=" + error));

        // the scanner's chain, with the intent showScanner builds and the camera permission granted
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission and reporting a camera feature means the printed
        // PermissionGranted and AnyCameraAvailable extras show what the permissions screen decides
        // when both hold.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intent permissions = new Intent(context, CameraPermissionsActivity.class)
                .putExtra("cameraID", -1).putExtra("camActivityType", CaptureActivity3.class);
        // setup drives the screen to resumed, and Robolectric records any activity it starts on
        // its shadow; getNextStartedActivity returns that intent, or null if none was started, in
        // which case the print below throws.
        Activity permissionsActivity = Robolectric.buildActivity(CameraPermissionsActivity.class, permissions).setup().get();
        Intent capture = shadowOf(permissionsActivity).getNextStartedActivity();
        print("CameraPermissionsActivity starts " + capture.getComponent().getShortClassName()
                + " PermissionGranted=" + capture.getBooleanExtra("PermissionGranted", false)
                + " AnyCameraAvailable=" + capture.getBooleanExtra("AnyCameraAvailable", false)
                + " cameraID=" + capture.getIntExtra("cameraID", 0)
                + ", finishing=" + permissionsActivity.isFinishing());
        // The capture screen is opened with the exact intent the permissions screen started,
        // extras included, so it sees what that screen passed on.
        open(CaptureActivity3.class, capture);

        open(RfidActivity.class, new Intent(context, RfidActivity.class));

        // no results came from the core, so the crop screen has no image to show
        ActivityController<CropImageActivity> crop = open(CropImageActivity.class, new Intent(context, CropImageActivity.class));
        // Moves the looper clock 400 ms ahead and runs what came due, so work the crop screen
        // posted during setup is done before the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // crop is null when open caught a setup failure, so these steps depend on the crop screen
        // having opened.
        crop.get().findViewById(R.id.cropOkBtn).performClick();
        // getLatestDialog returns the last dialog shown, and the cast depends on the OK click
        // having shown an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        print("CropImageActivity OK without an image: dialog \"" + shadowOf(dialog).getMessage() + "\"");
        // The isFinishing value printed next shows whether the back press finished the screen.
        crop.get().onBackPressed();
        print("CropImageActivity back: finishing=" + crop.get().isFinishing());
    }

    /**
     * Builds and sets up TYPE with INTENT. A RuntimeException from setup is reported with the
     * second frame of its stack trace (index 1, the caller of the method that threw), and the
     * regex cuts the class name to its last part, so a.b.C prints as C.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        try {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            print(type.getSimpleName() + " opened");
            return controller;
        } catch (RuntimeException e) {
            StackTraceElement where = e.getStackTrace()[1];
            print(type.getSimpleName() + " stops in " + where.getClassName().replaceAll(".*\\.", "") + "."
                    + where.getMethodName() + ": " + e);
            return null;
        }
    }

    private static void print(String line) {
        System.out.println("docscreens: " + line);
    }
}
