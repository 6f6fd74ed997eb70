/*
 * Walks three screens on a 360 by 740 dp configuration, using native graphics so that views get a
 * real layout. The screens are the scan's ProcessActivity opened through the Cordova host, the
 * liveness capture screen with its debug log, and the manual crop screen. assertOnScreen requires
 * a control to be fully visible inside the screen's bounds. touch sends a down and up pair at the
 * control's centre through the window and requires that the control itself sees the up event.
 */
package cordova.plugin.emiratesCardReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnevia.live.R;
import com.calnevia.live.core.IxdaVexLivenessSDK;
import com.calnevia.live.core.StatusListener;
import com.calnevia.live.core.exceptions.IxdaVexException;
import com.calnevia.live.screens.LivenessActivity;
import com.calnevia.live.security.model.LicensePayload;
import com.ralnevio.documentreader.api.CropImageActivity;

import cordova.plugin.emiratesCardReader.presentation.ProcessActivity;

import host.CordovaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * On a phone of 360 by 740 dp: from the host, each screen a job opens, and every control on it
 * whole on the screen and answering a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensWalkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyScreenFitsThePhoneAndItsControlsAnswerATouch() throws Exception {
        // job 1: the scan's screen, over the host
        CordovaHost cordova = CordovaHost.start();
        // A configuration string that is not signed still opens ProcessActivity; only the screen
        // is looked at here.
        cordova.exec("EmiratesCardReader", "scan", ScanTest.args("unverified", "http://127.0.0.1:9/"));
        assertTrue(cordova.runUntil(() -> cordova.top() instanceof ProcessActivity, 5));
        shadowOf(Looper.getMainLooper()).idle();
        View mfl = cordova.top().findViewById(com.velmevex.cbx.R.id.mflView);
        assertOnScreen(mfl);
        // At the default density one dp is one pixel, so the face view fills the whole screen.
        assertEquals(360, mfl.getWidth());
        assertEquals(740, mfl.getHeight());

        // job 4: the capture screen with its debug log, kept open by the camera question
        IxdaVexLivenessSDK.INSTANCE.init(app, List.of(), new StatusListener<LicensePayload>() {
            @Override public void onSuccess(LicensePayload result) {}
            @Override public void onError(IxdaVexException error) {}
        });
        // Debug visualization is switched off again before the activity is built. The log controls
        // below can therefore only come from what createStartIntent put into the intent.
        IxdaVexLivenessSDK.INSTANCE.getConfig().setAllowDebugVisualization(true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent start = IxdaVexLivenessSDK.INSTANCE.createStartIntent(List.of(IxdaVexLivenessSDK.IxdaVexAction.Smile));
        IxdaVexLivenessSDK.INSTANCE.getConfig().setAllowDebugVisualization(false);
        LivenessActivity capture = Robolectric.buildActivity(LivenessActivity.class, start).setup().get();
        assertOnScreen(capture.findViewById(R.id.versionText));
        touch(capture, R.id.viewLog);
        TextView log = capture.findViewById(R.id.scrollView).findViewById(R.id.logText);
        // Copy puts exactly the log's current text into the clipboard's primary clip.
        touch(capture, R.id.copyButton);
        assertEquals(log.getText().toString(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        touch(capture, R.id.clearButton);
        assertEquals("", log.getText().toString());
        // After back, close is still on screen and can be touched, and it is close that finishes
        // the screen with result code 7.
        capture.onBackPressed();
        touch(capture, R.id.close);
        assertTrue(capture.isFinishing());
        assertEquals(7, shadowOf(capture).getResultCode());

        // job 8: the manual crop screen
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(app, CropImageActivity.class)).setup().get();
        assertOnScreen(crop.findViewById(com.velmevex.cbx.R.id.cropOkBtn));
        touch(crop, com.velmevex.cbx.R.id.cropCancelBtn);
        assertTrue(crop.isFinishing());
    }

    /**
     * Three checks. The view is shown and has a visible rectangle. Its visible area equals its
     * full area, so a 100 by 50 view clipped to 100 by 40 fails with 4000 against 5000. And the
     * rectangle lies inside 0..360 by 0..740 pixels.
     */
    private static void assertOnScreen(View view) {
        Rect box = new Rect();
        assertTrue(view + " is not shown", view.isShown() && view.getGlobalVisibleRect(box));
        assertEquals(view + " is cut or off the screen", view.getWidth() * view.getHeight(), box.width() * box.height());
        assertTrue(view + " lies off the screen", box.left >= 0 && box.top >= 0 && box.right <= 360 && box.bottom <= 740);
    }

    /** A finger's tap at the control's centre, given to the window as Android gives it. */
    private static void touch(Activity screen, int id) {
        // Idling first lets pending layout and posted work finish, so the view's position is
        // final.
        shadowOf(Looper.getMainLooper()).idle();
        View view = screen.findViewById(id);
        assertOnScreen(view);
        boolean[] clicked = new boolean[1];
        // The listener only records whether ACTION_UP reached this view. It returns false, so the
        // view still handles the touch and its own click runs.
        view.setOnTouchListener((v, event) -> {
            clicked[0] |= event.getActionMasked() == MotionEvent.ACTION_UP;
            return false;
        });
        Rect box = new Rect();
        view.getGlobalVisibleRect(box);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the same down time and the centre coordinates, as a tap without
            // movement would.
            MotionEvent event = MotionEvent.obtain(now, now, action, box.exactCenterX(), box.exactCenterY(), 0);
            // Dispatching through the activity lets hit-testing choose the target, so a view lying
            // on top takes the touch, and the check below then fails.
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is covered: the touch went elsewhere", clicked[0]);
    }
}
