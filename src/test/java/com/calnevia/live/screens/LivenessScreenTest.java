/*
 * Launches the liveness screen under Robolectric with the start intent the SDK builds, once with
 * the camera permission granted and once denied, and reads the outcome back through the SDK's own
 * result and error decoders; setUp calls init before createStartIntent on the shared SDK instance.
 */
package com.calnevia.live.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.calnevia.live.R;
import com.calnevia.live.core.IxdaVexLivenessSDK;
import com.calnevia.live.core.StatusListener;
import com.calnevia.live.core.exceptions.IxdaVexException;
import com.calnevia.live.security.model.LicensePayload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * Job 4: the screen started with the SDK's start intent, as its caller does it. No licence ships,
 * so the presenter's licence check ends the run; closing the screen gives the cancel code.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessScreenTest {

    private final IxdaVexLivenessSDK sdk = IxdaVexLivenessSDK.INSTANCE;
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent start;

    @Before
    public void setUp() {
        // An empty licence list and a listener that ignores both outcomes: the tests judge only
        // what the screen returns, not the init callback.
        sdk.init(app, List.of(), new StatusListener<LicensePayload>() {
            @Override public void onSuccess(LicensePayload result) {}
            @Override public void onError(IxdaVexException error) {}
        });
        start = sdk.createStartIntent(List.of(IxdaVexLivenessSDK.IxdaVexAction.Smile, IxdaVexLivenessSDK.IxdaVexAction.Blank));
    }

    @Test
    public void theScreenRunsToTheLicenceCheckAndAnswersWithTheLicenceError() {
        // The actions travel as their names, in the order given to createStartIntent.
        assertArrayEquals(new String[]{"Smile", "Blank"}, start.getStringArrayExtra(IxdaVexLivenessSDK.Extra.EXTRA_ACTIONS));
        // With the permission granted, the screen goes straight on to the licence check instead of
        // asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LivenessActivity screen = Robolectric.buildActivity(LivenessActivity.class, start).setup().get();

        // setup() has already driven the lifecycle, so the screen ends during launch itself; the
        // run expects code 11 with the licence string resource as the error and no result
        // alongside.
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(11, shadow.getResultCode());
        assertEquals(app.getString(R.string.license_disables_liveness_error), sdk.getErrorFromIntent(shadow.getResultIntent()));
        assertNull(sdk.getResultFromIntent(shadow.getResultIntent()));
    }

    @Test
    public void closingTheScreenWhileItAsksForTheCameraGivesTheCancelCode() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LivenessActivity screen = Robolectric.buildActivity(LivenessActivity.class, start).setup().get();
        // With the permission denied, the screen stays open, waiting on its camera request.
        assertFalse(screen.isFinishing());
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Tapping close ends it with code 7 and no error message in the result intent.
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(7, shadowOf(screen).getResultCode());
        assertNull(sdk.getErrorFromIntent(shadowOf(screen).getResultIntent()));
    }
}
