package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calnevia.live.R;
import com.calnevia.live.core.IxdaVexLivenessSDK;
import com.calnevia.live.screens.LivenessActivity;
import com.calnevia.live.security.model.LicensePayload;
import com.calnevia.live.security.model.LicenseSource;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.Consumer;

/**
 * Job 4 as a caller of the liveness SDK does it, under Robolectric: init, createStartIntent(actions),
 * the screen started for a result from the caller's Activity, the answer read with
 * getResultFromIntent and getErrorFromIntent. Once with the camera permission (the screen runs to
 * the licence check), once closed by the user while it asks for the camera. Run with
 * {@code mvn -q test-compile exec:exec@livescreen}.
 */
public final class LivenessScreenExample {

    public static void main(String[] argv) {
        org.junit.runner.Result result = new JUnitCore().run(Request.aClass(Run.class));
        for (Failure f : result.getFailures()) f.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's sandbox for the example (Robolectric starts through JUnit). */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            IxdaVexLivenessSDK sdk = IxdaVexLivenessSDK.INSTANCE;
            // No licence ships with the project, so init answers with the SDK's refusal.
            LivenessExample.Answer<LicensePayload> licence = new LivenessExample.Answer<>("init");
            sdk.init(app, List.of(new LicenseSource.LicenseFilePath("examples/liveness.license")), licence);
            licence.await();
            Intent start = sdk.createStartIntent(List.of(IxdaVexLivenessSDK.IxdaVexAction.Smile,
                    IxdaVexLivenessSDK.IxdaVexAction.Blank));

            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            System.out.println("screen started with the camera permission:");
            startForResult(start, null);

            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
            System.out.println("screen started without it, closed while it asks for the camera:");
            startForResult(start, screen -> screen.findViewById(R.id.close).performClick());
        }
    }

    /** Starts INTENT from the caller, lets the user do USER on the screen, hands the result back. */
    static void startForResult(Intent intent, Consumer<Activity> user) {
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        caller.startActivityForResult(intent, Caller.LIVENESS);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<LivenessActivity> screen = Robolectric.buildActivity(LivenessActivity.class, started.intent).setup();
        if (user != null && !screen.get().isFinishing()) user.accept(screen.get());
        LivenessExample.waitFor(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
    }

    /** The caller's Activity: reads the screen's answer as the SDK's documentation says. */
    public static class Caller extends Activity {
        static final int LIVENESS = 4;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LIVENESS) return;
            IxdaVexLivenessSDK sdk = IxdaVexLivenessSDK.INSTANCE;
            System.out.println("  result code " + resultCode + ", media " + sdk.getResultFromIntent(data)
                    + ", error " + sdk.getErrorFromIntent(data));
        }
    }
}
