/*
 * Exercises LivenessSession against ScreenView, a fake screen that records every call the session
 * makes on it. Each test builds a session from a queue of action names plus optional limits for
 * timeouts in a row and attempts in all, then calls start. It then moves time on with runUntil or
 * runFor, which step the main looper 100 ms at a time and can feed one synthetic face frame before
 * each step. setUp must run before each test: it initialises the SDK with no licence sources,
 * applies the A/B setting the Blank actions need and creates the activity the view draws into.
 * tearDown clears that setting again.
 */
package app.capture2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Size;
import android.widget.TextView;

import app.capture.model.MediaSource;
import app.capture.model.MediaTag;
import app.journal.LogEvent;
import app.live.selfie.action.LivenessAction;
import app.liveness.analysis.AnalysisListener;
import app.preview.FaceOverlayView;
import app.sdk.abtesting.ABTestingManager;

import com.calnevia.live.R;
import com.calnevia.live.core.IxdaVexLivenessSDK;
import com.calnevia.live.core.StatusListener;
import com.calnevia.live.core.exceptions.IxdaVexException;
import com.calnevia.live.security.model.LicensePayload;
import com.calnevia.live.widgets.PLOvalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rules of a liveness run that the screen rests on: the session takes the actions in turn,
 * records each to its own file, counts timeouts and attempts, and drops an action whose face left
 * the frame. Frames are built here as the analyser would hand them over. Blank actions are used:
 * with the A/B setting selfie_glasses_threshold they take no integrity check per frame (every other
 * action reads LivenessAction.targetRatio, whose obfuscator lookup fails without its runtime).
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessSessionTest {

    /**
     * Rebuilt for each test, so its counters and lists start empty.
     */
    private ScreenView view;

    @Before
    public void setUp() {
        // Both outcomes are ignored: the tests go on whether or not the licence check passes.
        IxdaVexLivenessSDK.INSTANCE.init(RuntimeEnvironment.getApplication(), List.of(), new StatusListener<LicensePayload>() {
            @Override public void onSuccess(LicensePayload result) {}
            @Override public void onError(IxdaVexException error) {}
        });
        // Process-wide state, which tearDown resets to an empty configuration.
        ABTestingManager.INSTANCE.applyConfigs("{\"selfie_glasses_threshold\":0.9}");
        view = new ScreenView(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        ABTestingManager.INSTANCE.applyConfigs("{}");
    }

    @Test
    public void actionsRunInTurnEachRecordedToItsOwnFileAndEndWithTheirVideos() {
        // Two Blank actions, so two recordings and two videos are expected.
        LivenessSession session = new LivenessSession(new LinkedList<>(List.of("Blank", "Blank")), null, null, view);
        session.start();
        // start begins the first action's recording at once, before any frame or clock step.
        assertEquals(1, view.recordings.size());
        String firstFile = session.getCurrentAction().getVideoFileName();
        assertEquals("the first action records to its own file", firstFile, view.recordings.get(0));

        // Frames are fed so the first action can complete; the second recording starts only after
        // that.
        runUntil(() -> view.recordings.size() == 2, true, session);
        assertEquals(session.getCurrentAction().getVideoFileName(), view.recordings.get(1));
        assertNotEquals(firstFile, view.recordings.get(1));
        // Moving on stopped the first recording exactly once.
        assertEquals(1, view.stopped);

        // noMoreActions comes after the last action finishes and hands back one video per action,
        // in queue order.
        runUntil(() -> view.result != null, true, session);
        assertEquals(2, view.result.size());
        for (int i = 0; i < 2; i++) {
            MediaSource.VideoSource video = view.result.get(i);
            assertEquals(MediaTag.Blank, video.getTag());
            // Each video's path ends in the file name the session passed to startRecordAction for
            // that action.
            assertEquals(view.recordings.get(i), new File(video.getVideoPath()).getName());
        }
        assertTrue(view.hints.contains(R.string.look_at_screen));
    }

    @Test
    public void timeoutsInARowAndAttemptsInAllAreCountedAgainstTheirLimits() {
        // 2 timeouts in a row, 3 attempts in all: timeout, repeat and succeed, timeout (the count
        // in a row starts again), repeat and succeed, timeout: the third attempt exhausts them.
        LivenessSession session = new LivenessSession(new LinkedList<>(List.of("Blank", "Blank", "Blank")), 2, 3, view);
        // Each timeout is answered as the screen would answer it, by switching the current action
        // to Repeat.
        view.onTimeout = () -> session.changeAction("Repeat", null);
        session.start();
        // Rounds 1 and 2 each end in a timeout that is then repeated and passed. Round 3's timeout
        // is the third attempt, so the session reports attemptsExhausted instead of actionTimeOut.
        for (int round = 1; round <= 3; round++) {
            alignAndWaitForTimeout(session);
            if (round < 3) {
                assertEquals(round, view.timeouts);
                LivenessAction repeated = session.getCurrentAction();
                // Frames are fed until the repeated action reaches SUCCESS.
                runUntil(() -> repeated.getMode() == LivenessAction.ActionState.SUCCESS, true, session);
                // Without frames, wait for the session to move past the repeated action, so the
                // next round starts on a fresh one.
                runUntil(() -> session.getCurrentAction() != repeated, false, session);
            }
        }
        assertEquals(2, view.timeouts);
        assertEquals(1, view.exhausted);
        // cancelled is 3, matching the three rounds that ended without a success.
        assertEquals(3, view.cancelled);
    }

    @Test
    public void anActionWhoseFaceLeftTheFrameIsReplacedAndNoLongerTimesOut() {
        // A limit of 1 timeout in a row makes any timer still running show up at once in the
        // counters checked at the end.
        LivenessSession session = new LivenessSession(new LinkedList<>(List.of("Blank")), 1, null, view);
        session.start();
        // A face count of 2 while the action is still preparing; the remaining details are left
        // null.
        session.handleFaceOutOfFrame(2, null, null, null);
        // the same hint asked again before the first has shown
        session.handleFaceOutOfFrame(2, null, null, null);
        // 300 ms, 3 steps, without frames: enough for the hint to show while the action stays
        // unstarted.
        runFor(300, session, false);
        assertTrue("two faces while preparing: a hint, no restart", view.hints.contains(R.string.more_than_one_face));
        assertEquals(0, view.cancelled);

        // Frames bring the action to STARTED, and the fitted oval shows the face matched the Blank
        // oval.
        runUntil(() -> session.getCurrentAction().getMode() == LivenessAction.ActionState.STARTED, true, session);
        assertTrue(view.ozOval.getFaceFitted());
        LivenessAction dropped = session.getCurrentAction();
        // No face after the action started: its recording is cancelled and a new action replaces
        // it, back in PREPARING.
        session.handleFaceOutOfFrame(0, null, null, null);
        assertEquals(1, view.cancelled);
        assertNotEquals(dropped, session.getCurrentAction());
        assertEquals(LivenessAction.ActionState.PREPARING, session.getCurrentAction().getMode());
        assertEquals("the new try records to the same file", view.recordings.get(0), view.recordings.get(1));

        // 100 steps of 100 ms with no frames: a live timer would have fired here.
        runFor(10_000, session, false);
        assertEquals(0, view.timeouts);
        assertEquals("the dropped action's clock stopped with it", 0, view.exhausted);
    }

    private void alignAndWaitForTimeout(LivenessSession session) {
        // Timeouts and exhaustions are summed, so the wait works whichever of the two ends the
        // round.
        int before = view.timeouts + view.exhausted;
        runUntil(() -> session.getCurrentAction().getMode() == LivenessAction.ActionState.STARTED, true, session);
        // No frames from here on, so the started action cannot succeed and can only run out of
        // time.
        runUntil(() -> view.timeouts + view.exhausted > before, false, session);
    }

    /** One face, centred, as wide as the Blank oval wants it, eyes open, looking straight. */
    private static AnalysisListener.AnalysisResult face() {
        // A 640x480 frame with a 364x360 face box centred at (320, 240), as (138+502)/2 = 320 and
        // (60+420)/2 = 240.
        return new AnalysisListener.AnalysisResult(new Size(640, 480), 1, new RectF(138, 60, 502, 420),
                0.5f, 0.5f, 0f, null, 0f, 1f, null, 1.2f, null, null, null, null, null, null, null, null, null,
                null, null, null, null);
    }

    /** Runs the main looper, the clock 10 times as fast as real time, until DONE (30 s at most). */
    private static void runUntil(BooleanSupplier done, boolean frames, LivenessSession session) {
        // At most 3,000 steps, each 100 ms of looper time plus a 10 ms sleep: 300 s of looper time
        // over about 30 s of real time.
        for (int i = 0; i < 3_000 && !done.getAsBoolean(); i++) step(session, frames);
        assertTrue("condition not reached", done.getAsBoolean());
    }

    private static void runFor(long millis, LivenessSession session, boolean frames) {
        // Whole 100 ms steps only, so 300 gives 3 steps and 10_000 gives 100.
        for (long t = 0; t < millis; t += 100) step(session, frames);
    }

    private static void step(LivenessSession session, boolean frames) {
        // Frames are skipped while the session has no current action.
        if (frames && session.getCurrentAction() != null) {
            AnalysisListener.AnalysisResult frame = face();
            // The same frame object is passed as both analysis results.
            session.onFrameData(frame, frame, null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // A short real-time pause so work on other threads can progress between looper steps.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the screen does for the session, recorded. */
    static final class ScreenView implements LivenessSession.ActionView {
        final Activity activity;
        final PLOvalView ozOval;
        final TextView scan;
        final List<String> recordings = new ArrayList<>();
        final List<Integer> hints = new ArrayList<>();
        /**
         * Call counts for stopRecordAction, cancelRecordAction, actionTimeOut and
         * attemptsExhausted, which the tests compare against their expected sequences.
         */
        int stopped, cancelled, timeouts, exhausted;
        /**
         * Stays null until noMoreActions runs; the first test waits on that.
         */
        List<MediaSource.VideoSource> result;
        /**
         * Runs after the timeout is counted; the timeout test sets it to switch the action.
         */
        Runnable onTimeout = () -> {};
        LogEvent.AnalysisResult.AnalyseItem camera =
                new LogEvent.AnalysisResult.AnalyseItem(null, null, null, null, null, null, null);

        ScreenView(Activity activity) {
            this.activity = activity;
            ozOval = new PLOvalView(activity);
            scan = new TextView(activity);
        }

        @Override public void startRecordAction(String file) { recordings.add(file); }
        @Override public void stopRecordAction() { stopped++; }
        @Override public void cancelRecordAction() { cancelled++; }
        @Override public LogEvent.AnalysisResult.AnalyseItem getLogCameraInfo() { return camera; }
        @Override public void setLogCameraInfo(LogEvent.AnalysisResult.AnalyseItem item) { camera = item; }
        @Override public String getScenarioSessionId() { return "scenario"; }
        @Override public Context getContext() { return activity; }
        @Override public Activity getActivity() { return activity; }
        @Override public FaceOverlayView getOzOval() { return ozOval; }
        @Override public TextView getScanTextView() { return scan; }
        /**
         * A null list fails the test right at the hand-over.
         */
        @Override public void noMoreActions(List<MediaSource.VideoSource> items) { assertNotNull(items); result = items; }
        @Override public void actionTimeOut() { timeouts++; onTimeout.run(); }
        @Override public void attemptsExhausted() { exhausted++; }
        @Override public void showHint(Integer hint) { hints.add(hint); }
    }
}
