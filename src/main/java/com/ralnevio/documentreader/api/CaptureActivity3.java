/*
 * Runs the camera capture screen for document recognition. The camera fragment delivers preview
 * frames to onFrame, which drops or stores them and passes accepted ones to DocumentReader on
 * single-thread executors. The reader answers through onCompleted, which writes
 * mCurrentProcessingStatus and decides whether to keep scanning, switch light or camera, ask for
 * another page or finish. The overlay fragment is rebuilt by replaceUiFragment on every
 * orientation change, and isUiReady, set in onUiReady, gates messages and frames while it is
 * replaced. Before this setup, onCreate and attachBaseContext run runtime integrity checks whose
 * state is cached for about two seconds, and onCreate reaches the normal setup only when no check
 * reports a mismatch.
 */
package com.ralnevio.documentreader.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.RegCameraFragment;
import com.ralnevio.common.enums.LayoutOrientation;
import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.CameraZoomUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.common.video.Encoder;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.documentreader.api.ble.BleWrapperCallback;
import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IVideoEncoderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.helpers.DocumentReaderValidator;
import com.ralnevio.documentreader.api.internal.core.CoreDetailedScenario;
import com.ralnevio.documentreader.api.internal.core.CoreScenarioUtil;
import com.ralnevio.documentreader.api.params.FaceMetaData;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderTextField;
import com.ralnevio.documentreader.api.results.DocumentReaderTextResult;
import com.ralnevio.documentreader.api.results.DocumentReaderValue;
import com.ralnevio.documentreader.api.results.ElementPosition;
import com.ralnevio.documentreader.api.utils.Common;
import com.ralnevio.documentreader.api.utils.RegFaceDetector;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import guard.ClassLocator;
import guard.IntegrityReport;
import guard.ThreatType;

/*
 * File: CaptureActivity3.java
 * Description: Surface view and image capture
 */
public class CaptureActivity3 extends BTDeviceActivity implements CameraCallbacks, RglFragmentUi.UICallbacks, SensorEventListener, IDocumentReaderCompletion {
    /**
     * Delay in milliseconds before the frame color, the metadata line and the keep-still hint are
     * cleared. Each use reschedules a runnable on HANDLER.
     */
    private static final int SCREEN_CLEAR_DELAY = 1000;
    /**
     * Number of frames dropped by onFrame after each camera opens. onCameraOpened resets the
     * counter to 0, so with 3 the frames counted 0, 1 and 2 are ignored and the fourth is the
     * first one checked further.
     */
    private static final int SKIP_FRAMES_THRESHOLD = 3;
    /**
     * Limit for the scaled movement value computed in onSensorChanged. Only a value strictly above
     * 150 marks the device as moving.
     */
    private static final int SHAKE_THRESHOLD = 150;
    /**
     * Tag under which the camera fragment is added. onCreate looks it up so that a fragment
     * restored after recreation is reused instead of adding a second one.
     */
    private static final String FRAGMENT_TAG = "cameraFragmentTag";
    private static final String UI_FRAGMENT_TAG = "uiFragmentTag";

    public static final int access$000 = 85;
    public static final int run = 151;

    /**
     * Smallest document area accepted by onCompleted before it shows the too-small hint. The
     * comparison is strict, so an area of exactly 50 passes.
     */
    private static final int OBJ_AREA_MIN = 50;
    /**
     * Largest tilt accepted by onCompleted before it shows the hold-straight hint. The comparison
     * is strict, so a tilt of exactly 5 passes.
     */
    private static final int OBJ_ANGLE_MAX = 5;

    /**
     * Overlay fragment, replaced as a new instance under the mutex by replaceUiFragment. Methods
     * that can run during a replacement copy it to a local variable or check isUiReady first.
     */
    private RglFragmentUi uiFragment;

    /**
     * Container of the overlay fragment. Its measured size and bounds go into the fragment
     * arguments, and Common.convertRect uses it to map the frame rectangle into camera view
     * coordinates.
     */
    private RelativeLayout mOverlayUIRoot;
    /**
     * Container of the camera fragment, used as the target view when the overlay frame rectangle
     * is converted.
     */
    private RelativeLayout mCameraUi;

    /**
     * Name of the current crop frame. The code compares it with "max" for the change-frame toggle
     * and with "none", which hides the change-frame button and leaves frame coordinates unset.
     */
    private String mCropFrame;

    /**
     * Light sensor, registered in onCameraOpened. onSensorChanged does not act on its events, and
     * unregisterAllListeners removes it.
     */
    private Sensor mLightSensor;
    /**
     * Raw accelerometer, used once in onResume to read the starting orientation; onSensorChanged
     * unregisters it after its first event.
     */
    private Sensor mRawAccelerometer;

    /**
     * Linear-acceleration sensor for shake detection. It stays null unless video capture motion
     * control is enabled, and then the device never counts as moving.
     */
    private Sensor mSensorAccelerometer;

    private SensorManager mSensorManager;

    /**
     * Both detectors are created in onCreate and set to null in onDestroy, which is why
     * onFragmentTouchEvent checks them for null.
     */
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Created in onCreate and enabled only on the automatic-orientation path of onResume. It is
     * disabled when a next page starts and when listeners are unregistered.
     */
    private OrientationEventListener orientationEventListener;

    // Current orientation of screen
    private int mCurrentOrientation = -1;
    /**
     * Last action reported by onCompleted, sometimes rewritten by it. onFrame branches on it: 0
     * recognizes frames one at a time, 1 ignores frames, 6 collects the UV and white series, and 9
     * on an infrared camera collects the IR pair.
     */
    private int mCurrentProcessingStatus = 0;
    /**
     * Angle applied at the last layout change, -1 until the first reading. orientationChanged
     * ignores changes of 15 degrees or less relative to it.
     */
    private int mPrevRotationAngle = -1;
    /**
     * Visibility chosen from the customization settings. setMessageText applies it again on every
     * message, so a hidden status stays hidden after new text.
     */
    private int mMainTextStatusVisibility;
    private int mMessageTextStatusVisibility;
    /**
     * Tilt type taken from the results when the hologram animation starts.
     */
    private int mHologramTiltType = 0;
    /**
     * Results of the last page recognized when more pages were reported. The skip and exit buttons
     * publish them as the final results.
     */
    private DocumentReaderResults lastPageResults;
    /**
     * Index into results.documentPosition for the page being scanned. showNextPageAnimation
     * increments it under the mutex.
     */
    private int mCurrentDocPageIdx = 0;
    /**
     * Time of the last sampled shake event. Events closer than 30 ms to it are not sampled.
     */
    private long lastUpdate = 0;
    /**
     * Linear-acceleration values of the last sampled event, compared with the next sample.
     */
    private float last_x, last_y, last_z;
    /**
     * Capture mode from the scenario. captureBtnClick turns 1 into 0 on the first press, and 2
     * with a connected torch selects the manual white and UV series.
     */
    private int captureMode;
    /**
     * Number of cameras, used to show the swap button only with more than one camera and to wrap
     * camera ids in cameraSwapBtnClick.
     */
    private int camCount;
    /**
     * Set when torch flashing is requested. Timing fields and logs subtract it from the current
     * time, so before any request it is 0 and the difference is the whole epoch time.
     */
    private long startFullAuthTime;
    /**
     * Remembers that the skip-page button was shown, so onUiReady shows it again on a rebuilt
     * overlay.
     */
    private boolean showSkipBtn;

    /**
     * Written under the mutex by onSensorChanged. onFrame drops frames while it is true and frame
     * validation is on.
     */
    private boolean mIsDeviceMoving;

    // Encoded data for names resolved at runtime
    private static byte[] keyBytes = {30, -54, -56, -57, -7, -1, 7, 4, -13, 9, 3, -51, 23, 16, -13, -39, 42, -13, -1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 36, -8, -1, -17, 6};
    /**
     * Read by decodeTextBytes. Its element at index 8 also supplies the start and offset values
     * used when a Context has to be found reflectively in onCreate.
     */
    private static byte[] textBytes = {50, -53, 53, 19, 20, -3, 21, 4, 1, 2, -47, 58, 22, 7, -59, 26, 41, 24, -4, 20, -6, 18, 12, -30, 27, 17, -6, 3, 10, 25, 4, 7, -6, 16, 13, -44, 54, 7, 3, 4, 1, 5, 26, -4, 13, 6};
    /**
     * Static lock shared by every instance. It guards the stored frame, the processing status, the
     * movement flag, the animation flag and the uiFragment replacement, which the camera, sensor,
     * handler and executor threads all touch.
     */
    private static final Object mutex = new Object();

    /**
     * Holds the stored and in-process frames, the collected series images and the flags that
     * decide whether frames are skipped, validated or sent to the reader.
     */
    private final FrameProcessor frameProcessor = new FrameProcessor();
    /**
     * Becomes true when the delayed runnable shows the capture button. After that
     * setUpHandlerForShowCaptureButton schedules nothing more.
     */
    private boolean mIsCaptureBtnVisible;
    /**
     * When true, onFrame ignores frames while focus is moving, but only while frame validation is
     * on. The hologram check sets it true while validation is off.
     */
    private boolean mIsSkipFocusingFrames;
    private boolean mIsCameraOpened;
    /**
     * Set by handleCompletion when another page is expected and consumed by showNextPageAnimation.
     * The same method is also called from onUiReady, so an animation requested during an overlay
     * rebuild or camera switch is not lost.
     */
    private boolean mIsShowNextPageAnimation;
    /**
     * Keeps the help animation to a single display, even across overlay rebuilds.
     */
    private boolean mIsHelpAnimationShowed;
    /**
     * While set, setMessageText ignores main messages so the custom status text stays on screen.
     * isCustomResultStatus does the same for result messages.
     */
    private boolean isCustomStatus;
    private boolean isCustomResultStatus;

    // flag to force update when rotate from portraits to landscape to portraits
    private boolean mForceUpdateWhenLandscape;

    //we should stop tracking when hologram checking
    private boolean isCheckingHologram;

    //prevent calls when flip-animation still showing
    private boolean animationShowing;

    /**
     * True from a flashing request until onStopFlashingWithDelay. startUVWhiteImageProcess refuses
     * a new request while it is set.
     */
    private boolean isRequestBleFlashing;

    /**
     * Tracks whether the camera fragment's settings were locked for flashing, so a disconnect can
     * unlock them.
     */
    private boolean isCameraSettingsLocked = false;
    /**
     * True only between onUiReady and the next replaceUiFragment or onDestroy. Messages, frame
     * storage and picture processing return early while it is false.
     */
    private boolean isUiReady;

    /**
     * Scenario chosen in onCreate. It decides the camera id, crop frame, capture mode,
     * orientation, torch use and face extraction.
     */
    private CoreDetailedScenario selectedScenario;

    /**
     * Created on first use by getFaceMetadata. It is released on pause and destroyed on destroy.
     */
    private RegFaceDetector faceDetector;

    /**
     * Set in onDestroy so that onCompleted ignores results arriving from executors afterwards.
     */
    private boolean isActivityDestroyed = false;
    /**
     * Start of the current camera switch. onCameraOpened logs the time since it, and the first IR
     * frame logs against it too.
     */
    private long startCameraSwitchTime = System.currentTimeMillis();
    /**
     * Time from the flashing request to the right IR frame. onCompleted copies it into the results
     * under status 9.
     */
    private long irElapsedTime = 0;

    /**
     * Reacts to torch events. Flashing moves through a fixed order that processFindingCoupleImages
     * follows: onStartFlashing clears all three ready flags, onStartFlashingWithDelay allows UV
     * L1, onStopBeforeFinishFlashing locks the camera and allows UV L2, and
     * onStopFlashingWithDelay allows white L2 and clears the request flag.
     */
    private final BleManagerCallback bleManagerCallbacks = new BleWrapperCallback() {
        @Override
        public void onDeviceSearching() {
            RegulaLog.d("onDeviceSearching");
            // setMessageTextOnUIThread posts the text through HANDLER, so the overlay is changed
            // on the handler's thread.
            CaptureActivity3.this.setMessageTextOnUIThread(true, "Searching a torch...");
        }

        @Override
        public void onDeviceStopSearching() {
            RegulaLog.d("onDeviceStopSearching");
            // The help dialog appears only when searching stops without a connection. A connected
            // torch keeps the normal message.
            if (!CaptureActivity3.this.bleManager.isConnected()) {
                CaptureActivity3.this.setMessageTextOnUIThread(true, CaptureActivity3.this.getString(R.string.strLookingDocument));
                CaptureActivity3.this.showBTDeviceHelpDialog();
            }
        }

        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
            RegulaLog.d("onDeviceConnecting");
            CaptureActivity3.this.setMessageTextOnUIThread(true, "Connecting to torch...");
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            RegulaLog.d("BLE has connected");
            CaptureActivity3.this.setMessageTextOnUIThread(true, CaptureActivity3.this.getString(R.string.strLookingDocument));
            CaptureActivity3.this.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // A visible help dialog is dismissed once the torch connects, and the BLE
                    // indicator turns green when the overlay is ready.
                    if (CaptureActivity3.this.btDeviceHelpFragment != null
                            && CaptureActivity3.this.btDeviceHelpFragment.isVisible()) {
                        CaptureActivity3.this.btDeviceHelpFragment.dismiss();
                    }
                    if (CaptureActivity3.this.isUiReady) {
                        CaptureActivity3.this.uiFragment.setBleStateColor(Color.GREEN);
                    }
                    // The current battery value is pushed through onBatteryValueReceived so that
                    // it takes the same path as later notifications. WP7 devices skip this step.
                    if (CaptureActivity3.this.bleManager != null && !CameraUtil.isWP7Device()) {
                        CaptureActivity3.this.bleManagerCallbacks.onBatteryValueReceived(CaptureActivity3.this.bleManager.getBatteryValue());
                    }
                }
            });
            // The looking-for-document text is posted again after the UI runnable, in addition to
            // the call at the start of this method.
            CaptureActivity3.this.setMessageTextOnUIThread(true, CaptureActivity3.this.getString(R.string.strLookingDocument));
        }

        @Override
        public void onDeviceReady() {
            RegulaLog.d("BLE is ready");
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
            RegulaLog.d("BLE has disconnected");
            CaptureActivity3.this.showBTDeviceHelpDialog();
            // Losing the torch clears all three ready flags, so a partly collected series does not
            // continue with wrongly lit frames.
            CaptureActivity3.this.frameProcessor.isReadyDetectUvL1Image = false;
            CaptureActivity3.this.frameProcessor.isReadyDetectUvL2Image = false;
            CaptureActivity3.this.frameProcessor.isReadyDetectWhiteL2Image = false;
            // Camera settings locked for flashing are released again, without a lock the call is
            // skipped.
            if (CaptureActivity3.this.isCameraSettingsLocked) {
                CaptureActivity3.this.cameraFragment.cameraConfigLocker(false, false);
            }
            CaptureActivity3.this.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // The BLE indicator turns white and the battery display is hidden, but only on
                    // a ready overlay.
                    if (CaptureActivity3.this.isUiReady) {
                        CaptureActivity3.this.uiFragment.setBleStateColor(Color.WHITE);
                        CaptureActivity3.this.uiFragment.setBatteryVisible(false);
                    }
                }
            });
        }

        @Override
        public void onLinkLossOccurred(BluetoothDevice device) {
            RegulaLog.d("Connection loss");
            // A link loss goes through the same steps as a normal disconnect.
            onDeviceDisconnected(device);
        }

        @Override
        public void onError(BluetoothDevice device, String message, int errorCode) {
            CaptureActivity3.this.showBTDeviceHelpDialog();
            RegulaLog.d("onError: " + message);
        }

        @Override
        public void onBatteryValueReceived(final int value) {
            RegulaLog.d("onCharacteristicNotified battery level: " + value);
            // A value of -1 carries no reading and is not shown.
            if (value != -1) {
                CaptureActivity3.this.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CaptureActivity3.this.isUiReady) {
                            CaptureActivity3.this.uiFragment.updateBatteryLevel(value);
                        }
                    }
                });
            }
        }

        @Override
        public void onStartFlashing() {
            // A new flash cycle starts with no stage ready, so no frame is stored until the
            // delayed start event.
            CaptureActivity3.this.frameProcessor.isReadyDetectUvL1Image = false;
            CaptureActivity3.this.frameProcessor.isReadyDetectUvL2Image = false;
            CaptureActivity3.this.frameProcessor.isReadyDetectWhiteL2Image = false;
        }

        @Override
        public void onStartFlashingWithDelay() {
            // From here the first frame during flashing can be stored as UV L1.
            CaptureActivity3.this.frameProcessor.isReadyDetectUvL1Image = true;
        }

        @Override
        public void onStopBeforeFinishFlashing() {
            // Camera settings are locked before the second UV image so that UV L2 is taken with
            // fixed settings, and the flag records the lock for a later disconnect.
            CaptureActivity3.this.cameraFragment.cameraConfigLocker(true, false);
            CaptureActivity3.this.isCameraSettingsLocked = true;
            CaptureActivity3.this.frameProcessor.isReadyDetectUvL2Image = true;
        }

        @Override
        public void onStopFlashingWithDelay() {
            RegulaLog.d("Device has stopped flashing");
            // From here the next frame after flashing can be stored as white L2, and a new
            // flashing request becomes possible.
            CaptureActivity3.this.frameProcessor.isReadyDetectWhiteL2Image = true;
            CaptureActivity3.this.isRequestBleFlashing = false;
        }
    };

    /**
     * Runs six integrity checks in a fixed order, for emulator, attached debugger, debuggable
     * build, debug signing keys, debug blocker and rooted device, then calls super.onCreate and
     * builds the capture screen. Each check follows one pattern: it reads a cached timestamp,
     * reuses the cached state while it is fresh and otherwise builds and stores a new state and
     * timestamp, then reads two ints from the state and compares them. The whole body sits in one
     * try, so any Throwable leaves through rethrow unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Integrity check against emulators
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Reads the emulator check's cached timestamp as a static long from a class returned
            // by ClassLocator.locate. The check treats -1 as having no usable cached state.
            long emulatorCheckTime = ((Class) ClassLocator.locate((char) (45848
                    - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 315,
                    3 - ExpandableListView.getPackedPositionType(0L)))
                    .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
            // Labelled so the check can be left with break when no Context is found, letting
            // creation go on to the debugger check without a comparison.
            emulatorCheck: {
                Object emulatorState;
                // The cached state is reused while its timestamp is within 1981 ms of now: a
                // timestamp of 10000 ms is reused up to 11981 ms, and from 11982 ms a new state is
                // built.
                if (emulatorCheckTime != -1L && emulatorCheckTime + 1981L >= SystemClock.elapsedRealtime()) {
                    emulatorState = ((Class) ClassLocator.locate((char) (View.getDefaultSize(0,
                            0) + 45847), TextUtils.lastIndexOf("", '0') + 316,
                            3 - (ViewConfiguration.getTouchSlop() >> 8)))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").get(null);
                } else {
                    // A new state needs an application Context, and getBaseContext can still be
                    // null at this point, so a reflective fallback is tried.
                    Context baseContext = getBaseContext();
                    if (baseContext == null) {
                        // Fallback: a class name and the name of a static method with no
                        // parameters are built from textBytes by decodeTextBytes, and that method
                        // is invoked to obtain a Context.
                        byte[] nameData = textBytes;
                        byte classStart = (byte) (nameData[8] - 1);
                        byte classLength = (byte) nameData[8];
                        Object[] classNameOut = new Object[1];
                        decodeTextBytes(classStart, classLength, (byte) (classLength - 1), classNameOut);
                        Class<?> contextOwner = Class.forName((String) classNameOut[0]);
                        byte[] methodData = textBytes;
                        byte methodStart = (byte) methodData[8];
                        byte methodOffset = (byte) methodData[8];
                        Object[] methodNameOut = new Object[1];
                        decodeTextBytes(methodStart, (byte) (methodStart - 1), methodOffset, methodNameOut);
                        baseContext = (Context) contextOwner.getMethod((String) methodNameOut[0]).invoke(null, (Object[]) null);
                    }
                    // The application Context is used, so the state is built from the
                    // application-wide Context rather than from this activity.
                    if (baseContext != null) {
                        baseContext = baseContext.getApplicationContext();
                    }
                    if (baseContext == null) {
                        break emulatorCheck;
                    }
                    int token;
                    // The token comes from a static method taking one Object, invoked with this
                    // activity. The class and method names are both built from keyBytes by
                    // decodeKeyBytes, and every check that needs a token repeats this block.
                    try {
                        Object[] tokenArgs = {this};
                        byte classOffset = (byte) -keyBytes[5];
                        byte classLength = (byte) (classOffset - 1);
                        Object[] helperNameOut = new Object[1];
                        decodeKeyBytes(classOffset, classLength, (byte) classLength, helperNameOut);
                        Class<?> helperClass = Class.forName((String) helperNameOut[0]);
                        byte methodOffset = (byte) (keyBytes[5] + 1);
                        byte methodSeed = (byte) -keyBytes[5];
                        Object[] helperMethodOut = new Object[1];
                        decodeKeyBytes(methodOffset, (byte) methodOffset, methodSeed, helperMethodOut);
                        token = ((Integer) helperClass.getMethod((String) helperMethodOut[0], Object.class).invoke(null, tokenArgs)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        // The array is filled in reverse order but matches the Context, int, int
                        // signature looked up below: the context, the token, then 4.
                        Object[] args = new Object[3];
                        args[2] = 4;
                        args[1] = token;
                        args[0] = baseContext;
                        emulatorState = ((Class) ClassLocator.locate((char) (45847
                                - ExpandableListView.getPackedPositionGroup(0L)),
                                315 - (ViewConfiguration.getTapTimeout() >> 16), TextUtils.getOffsetAfter("", 0) + 3))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class, int.class,
                                int.class).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The new state and then the current elapsedRealtime are written back to
                    // static fields, which are what the freshness test reads on the next creation
                    // inside the window.
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    float zeroLength = PointF.length(0.0F, 0.0F);
                    ((Class) ClassLocator.locate((char) ((threadTime
                            < -1L ? -1 : threadTime == -1L ? 0 : 1) + 45846),
                            (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 315,
                            3 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, emulatorState);
                    Long checkTime = SystemClock.elapsedRealtime();
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    ((Class) ClassLocator.locate((char) ((zoomControlsTimeout < 0L
                            ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 45846),
                            (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 315,
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 3))
                            .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, checkTime);
                }
                int expected;
                // Two ints are read from the state and compared. Equality lets creation continue,
                // while a difference leads to an IntegrityReport.
                try {
                    expected = (Integer) ((Class) ClassLocator.locate((char) (47788
                            - View.resolveSize(0, 0)), 1468 - KeyEvent.getDeadChar(0, 0), Color.red(0) + 5))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(emulatorState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int actual;
                try {
                    char locatorKey = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 47788);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    actual = (Integer) ((Class) ClassLocator.locate(locatorKey,
                            (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 1468,
                            5 - (ViewConfiguration.getTapTimeout() >> 16)))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", null).invoke(emulatorState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // On a mismatch the state is asked for two more values, which go into the report's
                // details list together with ThreatType.EMULATOR.
                if (actual != expected) {
                    List<Object> details = new ArrayList<>();
                    Object detail;
                    try {
                        double quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        detail = ((Class) ClassLocator.locate((char) (47788
                                - (quartSecDegrees > 0.0 ? 1 : quartSecDegrees == 0.0 ? 0 : -1)),
                                TextUtils.indexOf("", "", 0) + 1468, 5 - TextUtils.getCapsMode("", 0, 0)))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                                .invoke(emulatorState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    details.add(detail);
                    Object extraDetail;
                    try {
                        char locatorKey = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 47788);
                        float zeroLength = PointF.length(0.0F, 0.0F);
                        extraDetail = ((Class) ClassLocator.locate(locatorKey,
                                1468 - (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 5)).getMethod("run", null)
                                .invoke(emulatorState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    details.add(extraDetail);
                    new IntegrityReport(actual, expected, ThreatType.EMULATOR, details);
                    Toast.makeText(null, actual + ((Integer) null).intValue(), 1).show();
                }
            }
            // Integrity check against an attached debugger
            char debuggerKey = (char) Color.green(0);
            float zeroLength = PointF.length(0.0F, 0.0F);
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            // Debugger check, with the same cache pattern and a window of 1996 ms. A new state is
            // built from the token alone, without a Context, so unlike the other checks in
            // onCreate it has no path that skips the comparison.
            long debuggerCheckTime = ((Class) ClassLocator.locate(debuggerKey,
                    (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 309,
                    2 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)))
                    .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
            Object debuggerState;
            if (debuggerCheckTime != -1L && debuggerCheckTime + 1996L >= SystemClock.elapsedRealtime()) {
                long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                debuggerState = ((Class) ClassLocator.locate((char) (-1
                        - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1)),
                        309 - (ViewConfiguration.getKeyRepeatDelay() >> 16), KeyEvent.normalizeMetaState(0) + 3))
                        .getField("access$000").get(null);
            } else {
                int token;
                try {
                    Object[] tokenArgs = {this};
                    byte classOffset = (byte) -keyBytes[5];
                    byte classLength = (byte) (classOffset - 1);
                    Object[] helperNameOut = new Object[1];
                    decodeKeyBytes(classOffset, classLength, (byte) classLength, helperNameOut);
                    Class<?> helperClass = Class.forName((String) helperNameOut[0]);
                    byte methodOffset = (byte) (keyBytes[5] + 1);
                    byte methodSeed = (byte) -keyBytes[5];
                    Object[] helperMethodOut = new Object[1];
                    decodeKeyBytes(methodOffset, (byte) methodOffset, methodSeed, helperMethodOut);
                    token = ((Integer) helperClass.getMethod((String) helperMethodOut[0], Object.class).invoke(null, tokenArgs)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = {token};
                    debuggerState = ((Class) ClassLocator.locate((char) (ViewConfiguration.getTapTimeout()
                            >> 16), 309 - TextUtils.indexOf("", "", 0, 0), 3 - Color.green(0)))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((Class) ClassLocator.locate((char) (android.os.Process.getThreadPriority(0)
                        + 20 >> 6), (android.os.Process.myPid() >> 22) + 309, TextUtils.lastIndexOf("", '0', 0, 0) + 4))
                        .getField("access$000").set(null, debuggerState);
                Long checkTime = SystemClock.elapsedRealtime();
                ((Class) ClassLocator.locate((char) (TextUtils.indexOf("", '0') + 1),
                        309 - View.combineMeasuredStates(0, 0), (byte) KeyEvent.getModifierMetaStateMask() + 4))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, checkTime);
            }
            int debuggerExpected;
            try {
                debuggerExpected = (Integer) ((Class) ClassLocator.locate((char) View.resolveSizeAndState(0,
                        0, 0), 1427 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        KeyEvent.getDeadChar(0, 0) + 41))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null).invoke(debuggerState, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int debuggerActual;
            try {
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                debuggerActual = (Integer) ((Class) ClassLocator.locate((char) (complexToFraction
                        > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), -16775789 - Color.rgb(0, 0, 0),
                        41 - (ViewConfiguration.getTouchSlop() >> 8)))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null).invoke(debuggerState, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Only the matching branch continues. Everything up to the successful return,
            // including the remaining checks and the screen setup, sits inside it, and the
            // mismatch handling of this check comes after the block.
            if (debuggerActual == debuggerExpected) {
                // Integrity check against debuggable builds
                float maxVolume = AudioTrack.getMaxVolume();
                // Debuggable-build check, with a cache window of 1967 ms. It needs the application
                // Context and the token and is skipped when no Context is found.
                long debuggableCheckTime = ((Class) ClassLocator.locate((char) (1
                        - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                        (ViewConfiguration.getTouchSlop() >> 8) + 309, 2 - android.os.Process.getGidForName("")))
                        .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
                debuggableCheck: {
                    Object debuggableState;
                    if (debuggableCheckTime != -1L && debuggableCheckTime + 1967L >= SystemClock.elapsedRealtime()) {
                        debuggableState = ((Class) ClassLocator.locate((char) Color.argb(0, 0,
                                0, 0), 309 - (KeyEvent.getMaxKeyCode() >> 16), TextUtils.indexOf("", "") + 3))
                                .getField("$r8$backportedMethods$utility$Long$1$hashCode").get(null);
                    } else {
                        Context baseContext = getBaseContext();
                        if (baseContext == null) {
                            byte[] nameData = textBytes;
                            byte classStart = (byte) (nameData[8] - 1);
                            byte classLength = (byte) nameData[8];
                            Object[] classNameOut = new Object[1];
                            decodeTextBytes(classStart, classLength, (byte) (classLength - 1), classNameOut);
                            Class<?> contextOwner = Class.forName((String) classNameOut[0]);
                            byte[] methodData = textBytes;
                            byte methodStart = (byte) methodData[8];
                            byte methodOffset = (byte) methodData[8];
                            Object[] methodNameOut = new Object[1];
                            decodeTextBytes(methodStart, (byte) (methodStart - 1), methodOffset, methodNameOut);
                            baseContext = (Context) contextOwner.getMethod((String) methodNameOut[0]).invoke(null, (Object[]) null);
                        }
                        if (baseContext != null) {
                            baseContext = baseContext.getApplicationContext();
                        }
                        if (baseContext == null) {
                            break debuggableCheck;
                        }
                        int token;
                        try {
                            Object[] tokenArgs = {this};
                            byte classOffset = (byte) -keyBytes[5];
                            byte classLength = (byte) (classOffset - 1);
                            Object[] helperNameOut = new Object[1];
                            decodeKeyBytes(classOffset, classLength, (byte) classLength, helperNameOut);
                            Class<?> helperClass = Class.forName((String) helperNameOut[0]);
                            byte methodOffset = (byte) (keyBytes[5] + 1);
                            byte methodSeed = (byte) -keyBytes[5];
                            Object[] helperMethodOut = new Object[1];
                            decodeKeyBytes(methodOffset, (byte) methodOffset, methodSeed, helperMethodOut);
                            token = ((Integer) helperClass.getMethod((String) helperMethodOut[0], Object.class).invoke(null, tokenArgs))
                                    .intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            Object[] args = new Object[2];
                            args[1] = token;
                            args[0] = baseContext;
                            debuggableState = ((Class) ClassLocator.locate((char) (KeyEvent.getMaxKeyCode()
                                    >> 16), TextUtils.indexOf("", "", 0) + 309, TextUtils.indexOf("", '0', 0) + 4))
                                    .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class,
                                    int.class).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        ((Class) ClassLocator.locate((char) (android.os.Process.myTid()
                                >> 22), View.getDefaultSize(0, 0) + 309,
                                (ViewConfiguration.getPressedStateDuration() >> 16) + 3))
                                .getField("$r8$backportedMethods$utility$Long$1$hashCode").set(null, debuggableState);
                        Long checkTime = SystemClock.elapsedRealtime();
                        float maxVolumeNow = AudioTrack.getMaxVolume();
                        double quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        ((Class) ClassLocator.locate((char) (1
                                - (maxVolumeNow > 0.0F ? 1 : maxVolumeNow == 0.0F ? 0 : -1)),
                                309
                                - (quartSecDegrees > 0.0 ? 1 : quartSecDegrees == 0.0 ? 0 : -1),
                                3 - (ViewConfiguration.getTouchSlop() >> 8)))
                                .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, checkTime);
                    }
                    int debuggableExpected;
                    try {
                        long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        char locatorKey = (char) ((packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1)
                                + 1);
                        int locatorIndex = 1427 - (ViewConfiguration.getTapTimeout() >> 16);
                        long elapsedNow = SystemClock.elapsedRealtime();
                        debuggableExpected = (Integer) ((Class) ClassLocator.locate(locatorKey, locatorIndex,
                                (elapsedNow < 0L ? -1 : elapsedNow == 0L ? 0 : 1) + 40))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                                .invoke(debuggableState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int debuggableActual;
                    try {
                        debuggableActual = (Integer) ((Class) ClassLocator.locate((char) (ViewConfiguration.getMaximumDrawingCacheSize()
                                >> 24), 1426 - (byte) KeyEvent.getModifierMetaStateMask(),
                                40 - TextUtils.indexOf("", '0', 0)))
                                .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null).invoke(debuggableState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // A mismatch creates a report tagged DEBUGGABLE and throws a RuntimeException
                    // whose message is the actual value.
                    if (debuggableActual != debuggableExpected) {
                        new IntegrityReport(debuggableActual, debuggableExpected, ThreatType.DEBUGGABLE);
                        throw new RuntimeException(String.valueOf(debuggableActual));
                    }
                }
                // Integrity check against debug signing keys
                long signatureCheckTime = ((Class) ClassLocator.locate((char) (TextUtils.indexOf("",
                        '0') + 1), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 309,
                        3 - (android.os.Process.myPid() >> 22)))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").getLong(null);
                // Signing-key check, with a cache window of 2038 ms. It is skipped when no Context
                // is found, and a new state is built from the Context and the token.
                signatureCheck: {
                    Object signatureState;
                    if (signatureCheckTime != -1L && signatureCheckTime + 2038L >= SystemClock.elapsedRealtime()) {
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        char locatorKey = (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                        int locatorIndex = AndroidCharacter.getMirror('0') + 261;
                        long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        signatureState = ((Class) ClassLocator.locate(locatorKey, locatorIndex,
                                (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 4))
                                .getField("hashCode").get(null);
                    } else {
                        Context baseContext = getBaseContext();
                        if (baseContext == null) {
                            byte[] nameData = textBytes;
                            byte classStart = (byte) (nameData[8] - 1);
                            byte classLength = (byte) nameData[8];
                            Object[] classNameOut = new Object[1];
                            decodeTextBytes(classStart, classLength, (byte) (classLength - 1), classNameOut);
                            Class<?> contextOwner = Class.forName((String) classNameOut[0]);
                            byte[] methodData = textBytes;
                            byte methodStart = (byte) methodData[8];
                            byte methodOffset = (byte) methodData[8];
                            Object[] methodNameOut = new Object[1];
                            decodeTextBytes(methodStart, (byte) (methodStart - 1), methodOffset, methodNameOut);
                            baseContext = (Context) contextOwner.getMethod((String) methodNameOut[0]).invoke(null, (Object[]) null);
                        }
                        if (baseContext != null) {
                            baseContext = baseContext.getApplicationContext();
                        }
                        if (baseContext == null) {
                            break signatureCheck;
                        }
                        int token;
                        try {
                            Object[] tokenArgs = {this};
                            byte classOffset = (byte) -keyBytes[5];
                            byte classLength = (byte) (classOffset - 1);
                            Object[] helperNameOut = new Object[1];
                            decodeKeyBytes(classOffset, classLength, (byte) classLength, helperNameOut);
                            Class<?> helperClass = Class.forName((String) helperNameOut[0]);
                            byte methodOffset = (byte) (keyBytes[5] + 1);
                            byte methodSeed = (byte) -keyBytes[5];
                            Object[] helperMethodOut = new Object[1];
                            decodeKeyBytes(methodOffset, (byte) methodOffset, methodSeed, helperMethodOut);
                            token = ((Integer) helperClass.getMethod((String) helperMethodOut[0], Object.class).invoke(null, tokenArgs))
                                    .intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            Object[] args = new Object[2];
                            args[1] = token;
                            args[0] = baseContext;
                            signatureState = ((Class) ClassLocator.locate((char) (-1
                                    - ImageFormat.getBitsPerPixel(0)), 309 - TextUtils.indexOf("", "", 0),
                                    KeyEvent.normalizeMetaState(0) + 3))
                                    .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", Context.class,
                                    int.class).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        char locatorKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                        long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
                        ((Class) ClassLocator.locate(locatorKey,
                                309 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1),
                                3 - (ViewConfiguration.getScrollDefaultDelay() >> 16))).getField("hashCode")
                                .set(null, signatureState);
                        Long checkTime = SystemClock.elapsedRealtime();
                        ((Class) ClassLocator.locate((char) KeyEvent.keyCodeFromString(""),
                                309 - Color.argb(0, 0, 0, 0), ExpandableListView.getPackedPositionChild(0L) + 4))
                                .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, checkTime);
                    }
                    int signatureExpected;
                    try {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        signatureExpected = (Integer) ((Class) ClassLocator.locate((char) ((zoomControlsTimeout
                                < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                                1426 - ImageFormat.getBitsPerPixel(0), 41 - View.resolveSizeAndState(0, 0, 0)))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                                .invoke(signatureState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int signatureActual;
                    try {
                        char locatorKey = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                        long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
                        signatureActual = (Integer) ((Class) ClassLocator.locate(locatorKey,
                                1427 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1),
                                Color.red(0) + 41)).getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null)
                                .invoke(signatureState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // A mismatch creates an IntegrityReport tagged SIGNED_WITH_DEBUG_KEYS with the
                    // two values.
                    if (signatureActual != signatureExpected) {
                        new IntegrityReport(signatureActual, signatureExpected, ThreatType.SIGNED_WITH_DEBUG_KEYS);
                        int[] crashValues = new int[signatureActual];
                        int lastIndex = signatureActual - 1;
                        crashValues[lastIndex] = 1;
                        Toast.makeText(null, crashValues[signatureActual * lastIndex % 2 - 1], 1).show();
                    }
                }
                // Integrity check of the debug blocker
                long blockerCheckTime = ((Class) ClassLocator.locate((char) (25551
                        - View.resolveSize(0, 0)), (android.os.Process.myTid() >> 22) + 255,
                        2 - MotionEvent.axisFromString(""))).getField("hashCode").getLong(null);
                // Debug-blocker check, with a cache window of 1875 ms. A new state is built in
                // three steps: an object is made through a constructor with no parameters, it is
                // passed to a static method that returns an int, and the state is constructed from
                // the pair 0 and that int.
                Object blockerState;
                if (blockerCheckTime != -1L && blockerCheckTime + 1875L >= SystemClock.elapsedRealtime()) {
                    blockerState = ((Class) ClassLocator.locate((char) (25551
                            - Color.green(0)), 255 - (ViewConfiguration.getPressedStateDuration() >> 16),
                            View.resolveSize(0, 0) + 3)).getField("$r8$backportedMethods$utility$Boolean$1$hashCode")
                            .get(null);
                } else {
                    Object blocker;
                    try {
                        long elapsedNanos = SystemClock.elapsedRealtimeNanos();
                        blocker = ((Class) ClassLocator.locate((char) (1
                                - (elapsedNanos < 0L ? -1 : elapsedNanos == 0L ? 0 : 1)),
                                376 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                51 - AndroidCharacter.getMirror('0'))).getDeclaredConstructor(null).newInstance(null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int blockerToken;
                    try {
                        Object[] args = {blocker};
                        blockerToken = (Integer) ((Class) ClassLocator.locate((char) (TextUtils.getCapsMode("",
                                0, 0) + 25551), Drawable.resolveOpacity(0, 0) + 255, 3 - View.getDefaultSize(0, 0)))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode",
                                (Class) ClassLocator.locate((char) (Drawable.resolveOpacity(0,
                                0) + 21440), 258 - TextUtils.indexOf("", "", 0), 51 - Drawable.resolveOpacity(0, 0)))
                                .invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        Object[] args = new Object[2];
                        args[1] = blockerToken;
                        args[0] = 0;
                        blockerState = ((Class) ClassLocator.locate((char) (36838
                                - TextUtils.getOffsetBefore("", 0)), TextUtils.indexOf("", '0') + 1423,
                                (ViewConfiguration.getEdgeSlop() >> 16) + 5))
                                .getDeclaredConstructor(int.class, int.class).newInstance(args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    float minVolume = AudioTrack.getMinVolume();
                    long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    ((Class) ClassLocator.locate((char) ((minVolume > 0.0F ? 1
                            : minVolume == 0.0F ? 0 : -1) + 25551),
                            (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1) + 255,
                            (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2))
                            .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, blockerState);
                    Long checkTime = SystemClock.elapsedRealtime();
                    ((Class) ClassLocator.locate((char) ((ViewConfiguration.getJumpTapTimeout()
                            >> 16) + 25551), (android.os.Process.myPid() >> 22) + 255, TextUtils.indexOf("", "", 0) + 3))
                            .getField("hashCode").set(null, checkTime);
                }
                int blockerExpected;
                try {
                    long elapsedNanos = SystemClock.elapsedRealtimeNanos();
                    blockerExpected = (Integer) ((Class) ClassLocator.locate((char) ((elapsedNanos
                            < 0L ? -1 : elapsedNanos == 0L ? 0 : 1) + 36837),
                            1421 - TextUtils.lastIndexOf("", '0'),
                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 5))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                            .invoke(blockerState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int blockerActual;
                try {
                    blockerActual = (Integer) ((Class) ClassLocator.locate((char) (36838
                            - TextUtils.getCapsMode("", 0, 0)), 1422 - View.getDefaultSize(0, 0),
                            View.MeasureSpec.getMode(0) + 5))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(blockerState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // A mismatch creates a report tagged DEBUG_BLOCKER_FAILED and throws a
                // RuntimeException whose message is the actual value.
                if (blockerActual != blockerExpected) {
                    new IntegrityReport(blockerActual, blockerExpected, ThreatType.DEBUG_BLOCKER_FAILED);
                    throw new RuntimeException(String.valueOf(blockerActual));
                }
                // Integrity check against rooted devices
                long rootCheckTime = ((Class) ClassLocator.locate((char) (TextUtils.getOffsetBefore("",
                        0) + 61092), Color.rgb(0, 0, 0) + 16777598, 3 - Color.alpha(0)))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
                // Rooted-device check, with a cache window of 1947 ms. A new state comes from a
                // static method taking the Context, the token, 32 and a parameter object
                // constructed from a single int constant. attachBaseContext runs a check of the
                // same shape with its own constant and window.
                rootCheck: {
                    Object rootState;
                    if (rootCheckTime != -1L && rootCheckTime + 1947L >= SystemClock.elapsedRealtime()) {
                        char locatorKey = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 61092);
                        float minVolumeNow = AudioTrack.getMinVolume();
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        rootState = ((Class) ClassLocator.locate(locatorKey,
                                (minVolumeNow > 0.0F ? 1 : minVolumeNow == 0.0F ? 0 : -1) + 382,
                                4 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)))
                                .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").get(null);
                    } else {
                        Context baseContext = getBaseContext();
                        if (baseContext == null) {
                            byte[] nameData = textBytes;
                            byte classStart = (byte) (nameData[8] - 1);
                            byte classLength = (byte) nameData[8];
                            Object[] classNameOut = new Object[1];
                            decodeTextBytes(classStart, classLength, (byte) (classLength - 1), classNameOut);
                            Class<?> contextOwner = Class.forName((String) classNameOut[0]);
                            byte[] methodData = textBytes;
                            byte methodStart = (byte) methodData[8];
                            byte methodOffset = (byte) methodData[8];
                            Object[] methodNameOut = new Object[1];
                            decodeTextBytes(methodStart, (byte) (methodStart - 1), methodOffset, methodNameOut);
                            baseContext = (Context) contextOwner.getMethod((String) methodNameOut[0]).invoke(null, (Object[]) null);
                        }
                        if (baseContext != null) {
                            baseContext = baseContext.getApplicationContext();
                        }
                        if (baseContext == null) {
                            break rootCheck;
                        }
                        int token;
                        try {
                            Object[] tokenArgs = {this};
                            byte classOffset = (byte) -keyBytes[5];
                            byte classLength = (byte) (classOffset - 1);
                            Object[] helperNameOut = new Object[1];
                            decodeKeyBytes(classOffset, classLength, (byte) classLength, helperNameOut);
                            Class<?> helperClass = Class.forName((String) helperNameOut[0]);
                            byte methodOffset = (byte) (keyBytes[5] + 1);
                            byte methodSeed = (byte) -keyBytes[5];
                            Object[] helperMethodOut = new Object[1];
                            decodeKeyBytes(methodOffset, (byte) methodOffset, methodSeed, helperMethodOut);
                            token = ((Integer) helperClass.getMethod((String) helperMethodOut[0], Object.class).invoke(null, tokenArgs))
                                    .intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        Object rootParams;
                        try {
                            Object[] args = {1215476052};
                            long elapsedNow = SystemClock.elapsedRealtime();
                            rootParams = ((Class) ClassLocator.locate((char) ((elapsedNow
                                    < 0L ? -1 : elapsedNow == 0L ? 0 : 1) + 31280),
                                    Gravity.getAbsoluteGravity(0, 0) + 379, 2 - TextUtils.lastIndexOf("", '0', 0, 0)))
                                    .getDeclaredConstructor(int.class).newInstance(args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            Object[] args = new Object[4];
                            args[3] = rootParams;
                            args[2] = 32;
                            args[1] = token;
                            args[0] = baseContext;
                            char locatorKey = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 61092);
                            int locatorIndex = Gravity.getAbsoluteGravity(0, 0) + 382;
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            rootState = ((Class) ClassLocator.locate(locatorKey, locatorIndex,
                                    4 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)))
                                    .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", Context.class,
                                    int.class, int.class,
                                    (Class) ClassLocator.locate((char) ((ViewConfiguration.getScrollDefaultDelay()
                                    >> 16) + 41429), 395 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                    android.os.Process.getGidForName("") + 61)).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        float maxVolumeNow = AudioTrack.getMaxVolume();
                        ((Class) ClassLocator.locate((char) ((maxVolumeNow > 0.0F ? 1
                                : maxVolumeNow == 0.0F ? 0 : -1) + 61091), View.getDefaultSize(0, 0) + 382,
                                3 - TextUtils.indexOf("", "", 0, 0)))
                                .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, rootState);
                        Long checkTime = SystemClock.elapsedRealtime();
                        ((Class) ClassLocator.locate((char) (61092
                                - (KeyEvent.getMaxKeyCode() >> 16)),
                                382 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                android.os.Process.getGidForName("") + 4))
                                .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, checkTime);
                    }
                    int rootExpected;
                    try {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        char locatorKey = (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                        int locatorIndex = 1528 - Color.alpha(0);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        rootExpected = (Integer) ((Class) ClassLocator.locate(locatorKey, locatorIndex,
                                37 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                                .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", null).invoke(rootState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int rootActual;
                    try {
                        rootActual = (Integer) ((Class) ClassLocator.locate((char) (ViewConfiguration.getPressedStateDuration()
                                >> 16), 1528 - View.resolveSize(0, 0),
                                (ViewConfiguration.getWindowTouchSlop() >> 8) + 36))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                                .invoke(rootState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // A mismatch creates a report tagged ROOTED and throws a RuntimeException
                    // whose message is the actual value.
                    if (rootActual != rootExpected) {
                        new IntegrityReport(rootActual, rootExpected, ThreatType.ROOTED);
                        throw new RuntimeException(String.valueOf(rootActual));
                    }
                }

                // The parent's creation runs only after each check above has matched or been
                // skipped for lack of a Context.
                super.onCreate(savedInstanceState);

                // isFinishCreationActivity is read right after super.onCreate. When it is set,
                // none of the setup below runs.
                if (isFinishCreationActivity) {
                    return;
                }

                long start = System.currentTimeMillis();

                // The default scenario must be set first, because the camera id, crop frame,
                // capture mode and orientation below all depend on it.
                selectedScenario = CoreScenarioUtil.getDefaultScenario();
                setContentView(R.layout.reg_activity_capture_new);

                mOverlayUIRoot = findViewById(R.id.overlayUi);
                mCameraUi = findViewById(R.id.cameraUi);
                int cameraID = ProxyFunctionality.getDefaultCamId(this, selectedScenario);

                // The crop frame depends on the scenario, on whether manual crop is available and
                // on the camera id. onCameraOpened recomputes it for each camera.
                mCropFrame = ProxyFunctionality.getCameraFrame(selectedScenario,
                        DocumentReader.Instance().processParams().isManualCropAvailable(), cameraID);

                captureMode = ProxyFunctionality.getCaptureMode(selectedScenario);

                // getSystemService may return null; then no sensor is looked up and every sensor
                // stays null, which the later null checks handle.
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

                if (mSensorManager != null) {
                    mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                    mRawAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    // The linear-acceleration sensor is looked up only when motion control is
                    // enabled. Otherwise it stays null, onCameraOpened never registers it and no
                    // frame is rejected for movement.
                    if (ProxyFunctionality.isVideoCaptureMotionControl()) {
                        mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                    }
                }

                // Created here but enabled only in onResume on the automatic-orientation path.
                // Each reading is passed to orientationChanged.
                orientationEventListener = new OrientationEventListener(this) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        orientationChanged(orientation);
                    }
                };

                FragmentManager fragmentManager = getSupportFragmentManager();
                // A fragment restored by the FragmentManager after recreation is found by its tag
                // and reused.
                cameraFragment = (RegCameraFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
                camCount = Camera.getNumberOfCameras();

                //If we are returning from changing camera, rotating screen, etc, we don't want to re-recreate our fragments
                if (cameraFragment == null) {
                    // Only a new fragment gets the camera id argument and
                    // setCameraFragmentParameters. A restored fragment keeps the arguments it had.
                    cameraFragment = getNewCameraFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("cameraID", cameraID);
                    cameraFragment.setArguments(bundle);
                    fragmentManager
                            .beginTransaction()
                            .add(
                                    R.id.cameraUi,
                                    cameraFragment,
                                    FRAGMENT_TAG)
                            .commit();
                    setCameraFragmentParameters();
                }

                // Preview size and zoom are applied on every creation, whether the fragment is new
                // or restored.
                cameraFragment.setPreviewSize(ProxyFunctionality.getPreviewWidth(), ProxyFunctionality.getPreviewHeight());
                cameraFragment.setZoomRation(ProxyFunctionality.getZoomFactor());

                // The detectors receive touches forwarded by onFragmentTouchEvent, one for taps
                // and one for pinch zoom.
                gestureDetector = new GestureDetector(this, onGestureListener);
                scaleGestureDetector = new ScaleGestureDetector(this, onScaleGestureListener);

                long end = System.currentTimeMillis();
                RegulaLog.d("OnCreate finished, ms: " + (end - start));
                return;
            }
            // Reached only when the debugger check found a mismatch. One more value is read from
            // the state for the report, and a RuntimeException with the actual value ends
            // creation.
            List<Object> details = new ArrayList<>();
            Object detail;
            try {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                detail = ((Class) ClassLocator.locate((char) ((scrollFriction > 0.0F
                        ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1), (byte) KeyEvent.getModifierMetaStateMask() + 1428,
                        View.resolveSize(0, 0) + 41)).getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null)
                        .invoke(debuggerState, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            details.add(detail);
            new IntegrityReport(debuggerActual, debuggerExpected, ThreatType.DEBUGGER_ATTACHED, details);
            throw new RuntimeException(String.valueOf(debuggerActual));
        } catch (Throwable t) {
            // rethrow passes the Throwable on as it is, so the caller sees the original type
            // rather than a wrapper.
            throw rethrow(t);
        }
    }

    /**
     * Checked any cases when the Activity should finish before creation.
     */
    @Override
    protected boolean isAllowToStartActivity() {
        if (!super.isAllowToStartActivity()) {
            return false;
        }
        // Both extras default to true, so an intent without them lets the activity start.
        // Permission is checked before camera availability.
        Intent intent = getIntent();
        if (intent != null) {
            boolean isAvailable = intent.getBooleanExtra("PermissionGranted", true);
            if (!isAvailable) {
                RegulaLog.d("Don't have permissions to use camera");
                // The client receives action 3 with error code 1 and the activity finishes.
                // Returning false stops creation.
                DocumentReader.Instance().notifyClientAndFinishActivity(this, 3,
                        new DocumentReaderException(1, getString(R.string.strApplicationDoNotHavePermission)));
                return false;
            }

            isAvailable = intent.getBooleanExtra("AnyCameraAvailable", true);
            if (!isAvailable) {
                RegulaLog.d("Camera is not available");
                DocumentReader.Instance().notifyClientAndFinishActivity(this,
                        3, new DocumentReaderException(1, getString(R.string.strCameraUnavailable)));
                return false;
            }
        }
        // A scenario the validator rejects unregisters the reader's receiver. Unlike the two cases
        // above, no notifyClientAndFinishActivity call happens here.
        if (!DocumentReaderValidator.performScenarioCheck(DocumentReader.Instance().documentReaderCompletion)) {
            RegulaLog.d("Scenario is invalid");
            DocumentReader.Instance().unregisterReceiver();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fixed layout orientation is chosen when either the global setting or the scenario's
        // frameOrientation matches, testing 1, 4 and 3 in that order. For example a global value
        // of 0 with frameOrientation 3 gives mCurrentOrientation 1. The value 2 also selects 2 but
        // lets automatic detection run, with mForceUpdateWhenLandscape forcing the first reading
        // to rebuild the overlay.
        boolean isOrientationDetected = false;
        if (ProxyFunctionality.getOrientation() == 1
                || selectedScenario.frameOrientation == 1) {
            mCurrentOrientation = 0;
            startVideoOrientation = 0;
        } else if (ProxyFunctionality.getOrientation() == 4
                || selectedScenario.frameOrientation == 4) {
            mCurrentOrientation = 2;
            startVideoOrientation = 2;
        } else if (ProxyFunctionality.getOrientation() == 3
                || selectedScenario.frameOrientation == 3) {
            mCurrentOrientation = 1;
            startVideoOrientation = 1;
        } else {
            if (ProxyFunctionality.getOrientation() == 2
                    || selectedScenario.frameOrientation == 2) {
                mCurrentOrientation = 2;
                startVideoOrientation = 2;
                mForceUpdateWhenLandscape = true;
            }

            // Automatic detection needs both the raw accelerometer and a listener that can detect
            // orientation. Without them the layout falls back to orientation 0.
            if (mRawAccelerometer != null && orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
                isOrientationDetected = true;
            } else {
                mCurrentOrientation = 0;
                startVideoOrientation = 0;
            }
        }
        // With detection on, the overlay is built later by orientationChanged, and with a fixed
        // orientation it is built here. The raw accelerometer listener is one-shot, because
        // onSensorChanged unregisters it after its first event.
        if (isOrientationDetected) {
            mSensorManager.registerListener(this, mRawAccelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            replaceUiFragment();
        }

        // Recognition is unblocked only when the BLE help dialog is not showing, so frames are not
        // sent to the reader while the dialog is open.
        if (btDeviceHelpFragment == null || !btDeviceHelpFragment.isVisible()) {
            recognitionTaskFrame(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensor and orientation callbacks stop first. recognitionTaskFrame(false) then clears the
        // stored frame and marks recognition busy, so onFrame starts no new task while paused.
        unregisterAllListeners();
        recognitionTaskFrame(false);
        if (uiFragment != null) {
            uiFragment.toggleLoadingInd(false);
        }
        // The torch is switched off on pause. On resume lightBtnClick or controlWhiteLight must
        // turn it on again.
        if (cameraFragment != null) {
            cameraFragment.flashLight(false);
        }
        if (faceDetector != null) {
            faceDetector.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // uiFragment.onDestroy is called only for an overlay that reached the ready state.
        if (isUiReady && uiFragment != null) {
            uiFragment.onDestroy();
        }
        isUiReady = false;
        // From here onCompleted drops any result that arrives from an executor.
        isActivityDestroyed = true;
        completeUsingBleDevice();
        if (faceDetector != null) {
            faceDetector.onDestroy();
            faceDetector = null;
        }
        // Removing all pending HANDLER messages keeps delayed runnables, such as message clearing,
        // the capture button and the light control, from touching the released overlay.
        HANDLER.removeCallbacksAndMessages(null);
        gestureDetector = null;
        scaleGestureDetector = null;
        orientationEventListener = null;
    }

    @Override
    public void performCustomization() {
        // Works on a local copy because replaceUiFragment can swap the field at any time from a
        // posted runnable.
        RglFragmentUi uiFragment = this.uiFragment;
        if (uiFragment == null) return;

        String customStatus = ProxyParamsCustomization.getStatus();
        // A custom status replaces the automatic main message. The pending clear is cancelled when
        // switching into custom mode, and isCustomStatus is cleared just long enough for
        // setMessageText to accept the custom text, then set so later automatic messages are
        // ignored.
        if (customStatus != null) {
            if (!isCustomStatus)
                HANDLER.removeCallbacks(clearMainTextRunnable);
            isCustomStatus = false;
            setMessageText(true, customStatus);
            isCustomStatus = true;
        } else
            isCustomStatus = false;

        String customResultStatus = ProxyParamsCustomization.getResultStatus();
        // Same handling for a custom result status, which cancels the result text's pending clear
        // and then blocks automatic result messages.
        if (customResultStatus != null) {
            if (!isCustomResultStatus)
                HANDLER.removeCallbacks(clearCurrentTextRunnable);
            isCustomResultStatus = false;
            setMessageText(false, customResultStatus);
            isCustomResultStatus = true;
        } else
            isCustomResultStatus = false;

        // The visibility is stored as well as applied, because setMessageText applies it again
        // with every message.
        if (ProxyParamsCustomization.isShowStatusMessages())
            mMainTextStatusVisibility = View.VISIBLE;
        else
            mMainTextStatusVisibility = View.INVISIBLE;
        uiFragment.setMessageVisibility(true, mMainTextStatusVisibility);

        // Hiding result messages also cancels a pending clear, so it does not run against the
        // hidden view later.
        if (!ProxyParamsCustomization.isShowResultStatusMessages()) {
            HANDLER.removeCallbacks(clearCurrentTextRunnable);
            mMessageTextStatusVisibility = View.INVISIBLE;
        } else
            mMessageTextStatusVisibility = View.VISIBLE;
        uiFragment.setMessageVisibility(false, mMessageTextStatusVisibility);

        uiFragment.setMessageColor(true, ProxyParamsCustomization.getStatusTextColor());
        uiFragment.setMessageTypeface(true, ProxyParamsCustomization.getStatusTextFont());
        uiFragment.setMessageSize(true, ProxyParamsCustomization.getStatusTextSize());
        uiFragment.setMessageBackColor(true, ProxyParamsCustomization.getStatusBackgroundColor(this));

        uiFragment.setMessageColor(false, ProxyParamsCustomization.getResultStatusTextColor());
        uiFragment.setMessageTypeface(false, ProxyParamsCustomization.getResultStatusTextFont());
        uiFragment.setMessageSize(false, ProxyParamsCustomization.getResultStatusTextSize());
        uiFragment.setMessageBackColor(false, ProxyParamsCustomization.getResultStatusBackgroundColor(this));

        uiFragment.setMultipageButtonBackgroundColor(
                ProxyParamsCustomization.getMultipageButtonBackgroundColor(this));

        uiFragment.setProgressBarColor(ProxyParamsCustomization.getActivityIndicatorColor(this));

        uiFragment.setStatusPositionMultiplier(ProxyParamsCustomization.getStatusPositionMultiplier());
        uiFragment.setResultStatusPositionMultiplier(ProxyParamsCustomization.getResultStatusPositionMultiplier());

        uiFragment.setBorderBackgroundImage(ProxyParamsCustomization.getBorderBackgroundImage(this));

        uiFragment.setCustomStatusText(ProxyParamsCustomization.getCustomLabelStatus());
        uiFragment.setCustomStatusPositionMultiplier(ProxyParamsCustomization.getCustomStatusPositionMultiplier());

        // The background mask alpha is 0 when the mask is off for this scenario and camera, so a
        // rebuilt overlay does not keep a previous alpha.
        uiFragment.setBackgroundMaskAlpha(ProxyParamsCustomization.isShowBackgroundMask(selectedScenario, cameraFragment.getCamId())
                ? ProxyParamsCustomization.getBackgroundMaskAlpha()
                : 0.0f);

        uiFragment.setCameraFrameCornerRadius(ProxyParamsCustomization.getCameraFrameCornerRadius());
        uiFragment.setCameraFrameLineCap(ProxyParamsCustomization.getCameraFrameLineCap());
        uiFragment.setCameraFrameOffsetWidth(ProxyParamsCustomization.getCameraFrameOffsetWidth());
        uiFragment.setCameraFrameVerticalPositionMultiplier(ProxyParamsCustomization.getCameraFrameVerticalPositionMultiplier());

        uiFragment.setCameraFrameBorderWidth(ProxyParamsCustomization.getCameraFrameBorderWidth(this));
        uiFragment.setCameraFrameShapeType(ProxyParamsCustomization.getCameraFrameShapeType());
        uiFragment.setCameraFrameLineLength(ProxyParamsCustomization.getCameraFrameLineLength(this));

        uiFragment.setCloseBtnImageDrawable(ProxyParamsCustomization.getCloseButtonDrawable(this));
        uiFragment.setCameraSwapBtnImageDrawable(ProxyParamsCustomization.getCameraSwitchButtonDrawable(this));
        // The torch icon follows the current torch state, because after a rotation the overlay is
        // a new fragment.
        if (cameraFragment.isFlashLightOn()) {
            uiFragment.setLightBtnImageDrawable(ProxyParamsCustomization.getTorchImageOnDrawable(this));
        } else {
            uiFragment.setLightBtnImageDrawable(ProxyParamsCustomization.getTorchImageOffDrawable(this));
        }
        // The change-frame icon follows mCropFrame: collapse for "max", expand otherwise.
        uiFragment.setChangeFrameBtnImageDrawable(getFrameButtonImageResource(mCropFrame));
        uiFragment.setCaptureBtnImageDrawable(ProxyParamsCustomization.getCaptureButtonDrawable(this));
        uiFragment.setToolbarHeight((int) ProxyParamsCustomization.getToolbarSize(this));
    }

    @Override
    public void onCameraOpened(boolean initSuccess) {
        long end = System.currentTimeMillis();
        RegulaLog.d("switch camera, ms: " + (end - startCameraSwitchTime));
        // Resetting the counter makes onFrame drop the first SKIP_FRAMES_THRESHOLD frames of each
        // newly opened camera, and clearing isSkipFrames ends any pause left over from the IR
        // sequence.
        frameProcessor.mSkippedFrames = 0;
        frameProcessor.isSkipFrames = false;
        if (initSuccess) {
            final int camId = cameraFragment.getCamId();

            // The crop frame depends on the camera id, so it is recomputed after every switch.
            mCropFrame = ProxyFunctionality.getCameraFrame(selectedScenario,
                    DocumentReader.Instance().processParams().isManualCropAvailable(), camId);
            mIsCameraOpened = true;

            // Motion and light sensors are registered only once a camera is open.
            // unregisterAllListeners removes them again.
            if (mSensorAccelerometer != null && mSensorManager != null) {
                mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
            }
            if (mLightSensor != null && mSensorManager != null) {
                mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            // startVideoOrientation stays -1 until an orientation is known, and only then are a
            // new encoder and recording prepared.
            if (startVideoOrientation != -1) {
                resetEncoder();
                isStartRecording = ProxyFunctionality.doRecordProcessingVideo();
            }
            // If the overlay became ready before the camera opened, onUiReady has already run
            // without preview data, so it is repeated now that mIsCameraOpened is true. Otherwise
            // the overlay's own ready callback runs it later.
            if (isUiReady) {
                onUiReady();
            }
        } else {
            // A failed camera start releases the face detector and finishes with action 3 and the
            // permission error text.
            if (faceDetector != null) faceDetector.release();
            DocumentReader.Instance().notifyClientAndFinishActivity(CaptureActivity3.this, 3, new DocumentReaderException(1, getString(R.string.strApplicationDoNotHavePermission)));
        }
    }

    @Override
    public void onUiReady() {
        // Nothing is set up without a scenario or an overlay fragment. A later call, from the
        // overlay or from onCameraOpened, repeats the work.
        if (selectedScenario == null) return;
        RglFragmentUi uiFragment = this.uiFragment;
        if (uiFragment == null) return;

        setupVideoEncoderSettings();

        uiFragment = this.uiFragment;
        // isUiReady must be true before performCustomization and the setMessageText calls below,
        // which return early while it is false.
        isUiReady = true;
        animationShowing = false;

        performCustomization();

        // Fit-into-frame mode asks the user to place the document. Otherwise the
        // looking-for-document text appears only when no torch is needed or it is connected,
        // leaving the searching and connecting texts from bleManagerCallbacks in place.
        if (ProxyFunctionality.isFitDocumentIntoFrame(captureMode)) {
            setMessageText(true, getString(R.string.strPlaceDocumentInFrame));
        } else if (!shouldUseBleDevice() || (bleManager != null && bleManager.isConnected())) {
            setMessageText(true, getString(R.string.strLookingDocument));
        }

        uiFragment.setSelectedScenario(selectedScenario);
        uiFragment.setDoublePageSpread(DocumentReader.Instance().processParams().doublePageSpread);

        // Preview size, frame and help animation need an open camera. When it is still closed,
        // onCameraOpened calls this method again because isUiReady is now true.
        if (mIsCameraOpened) {
            // The preview size is passed as height then width, together with the camera
            // orientation, as the overlay expects.
            uiFragment.setCameraPreviewSize(
                    cameraFragment.getCameraOrientation(),
                    cameraFragment.getPreviewHeight(),
                    cameraFragment.getPreviewWidth());

            uiFragment.setIsFullScreenPreview(cameraFragment.isFullScreenPreview());
            uiFragment.drawFrame(mCropFrame, ProxyParamsCustomization.getCameraFrameDefaultColor());

            if (ProxyParamsCustomization.isShowHelpAnimation() && !mIsHelpAnimationShowed) {
                mIsHelpAnimationShowed = uiFragment.showAssistAnimation(
                        ProxyParamsCustomization.getHelpAnimationImage(this, selectedScenario),
                        ProxyParamsCustomization.getHelpAnimationImageScaleType(),
                        ProxyParamsCustomization.getHelpAnimationImageMatrix());
            }
        }

        // A rebuilt overlay shows the skip button again if an earlier page showed it.
        if (showSkipBtn) {
            uiFragment.showSkipPageBtn();
        }

        // The capture button appears after the scenario's delay from start.
        // setUpHandlerForShowCaptureButton schedules nothing once the button is visible.
        setUpHandlerForShowCaptureButton(ProxyFunctionality.getShowCaptureButtonDelayFromStart(selectedScenario.seriesProcessMode));
        uiFragment.setCameraSwapBtnVisible(ProxyFunctionality.isShowCameraSwitchButton() && camCount > 1);
        uiFragment.setLightBtnVisible(cameraFragment.checkIfTorchAvailable() && ProxyFunctionality.isShowTorchButton());
        uiFragment.setCloseBtnVisible(ProxyFunctionality.isShowCloseButton());
        // The change-frame button is hidden when the frame is "none", since there is nothing to
        // toggle.
        uiFragment.setChangeFrameBtnVisible(ProxyFunctionality.isShowChangeFrameButton() && !mCropFrame.equals("none"));
        uiFragment.setCaptureBtnVisible(mIsCaptureBtnVisible);

        // The BLE controls are shown only for torch scenarios, green with battery level when
        // connected (battery skipped on WP7 devices) and white otherwise.
        if (shouldUseBleDevice()) {
            uiFragment.setBleUiVisible(true);
            if (bleManager != null && bleManager.isConnected()) {
                this.uiFragment.setBleStateColor(Color.GREEN);
                if (!CameraUtil.isWP7Device()) {
                    this.uiFragment.setBatteryVisible(true);
                    this.uiFragment.updateBatteryLevel(bleManager.getBatteryValue());
                }
            } else {
                this.uiFragment.setBleStateColor(Color.WHITE);
            }
        } else {
            uiFragment.setBleUiVisible(false);
        }

        // Shows a next-page animation that handleCompletion requested while the overlay was being
        // rebuilt or the camera switched.
        showNextPageAnimation();
    }

    @Override
    protected BleManagerCallback getBleManagerCallbacks() {
        return bleManagerCallbacks;
    }

    @Override
    protected boolean shouldUseBleDevice() {
        // A torch is used only when the authenticator is enabled and the scenario has uvTorch set.
        // isUVTorchReady also requires a live connection.
        return ProxyFunctionality.isUseAuthenticator() && selectedScenario.uvTorch;
    }

    @Override
    public void onFragmentTouchEvent(MotionEvent event) {
        // Pinch events reach the scale detector only when zoom is enabled for a camera that
        // supports it. Both detectors are null after onDestroy.
        if (ProxyFunctionality.isZoomEnabled(cameraFragment.isZoomSupported()) && scaleGestureDetector != null)
            scaleGestureDetector.onTouchEvent(event);
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onAnimationShowing(boolean isShowing) {
        animationShowing = isShowing;
        // When an animation ends, orientation handling runs again with the degree value of the
        // current layout orientation.
        if (!isShowing) orientationChanged(LayoutOrientation.getDegreeValue(mCurrentOrientation));
    }

    @Override
    public void onFrame(byte[] data) {
        // Every frame goes to the video encoder once an orientation is known, before any
        // filtering, so the recording also holds frames that are not recognized.
        if (startVideoOrientation != -1) {
            addFrameToEncoder(data);
        }
        // The counter is raised under the mutex, and each dropped frame returns before it is
        // stored.
        if (frameProcessor.mSkippedFrames < SKIP_FRAMES_THRESHOLD) {
            RegulaLog.d("Skipping frame " + frameProcessor.mSkippedFrames + " of " + SKIP_FRAMES_THRESHOLD);
            synchronized (mutex) {
                frameProcessor.mSkippedFrames++;
            }
            return;
        }
        // Frames are ignored while focus is moving, but only when focusing frames are to be
        // skipped and validation is on.
        if (mIsSkipFocusingFrames && cameraFragment.isFocusMoving() && frameProcessor.isFramesValidation) {
            RegulaLog.d("Focusing pause, ignoring");
            return;
        }
        // isSkipFrames is set for 100 ms after the left IR image and from the right IR image until
        // the next camera opens.
        if (frameProcessor.isSkipFrames) return;
        if (!isUiReady) return;

        if (cameraFragment.isExposureStable()) {
            RegulaLog.d("exposure stable");
        }
        // The frame is stored before the status checks below, so captureBtnClick and onCompleted
        // can use the newest frame even when this call starts no recognition. generateImageData
        // returns null while the overlay or camera view is not ready.
        synchronized (mutex) {
            frameProcessor.mLastReceivedFrame = generateImageData(data, 0, 0, 0);
            RegulaLog.d("onFrame: last frame saved to memory");
        }

        // In fit-into-frame mode with status 0 frames are only stored, and this path recognizes
        // nothing.
        if (ProxyFunctionality.isFitDocumentIntoFrame(captureMode) && mCurrentProcessingStatus == 0) {
            return;
        }
        RegulaLog.d("Frame arrived from Fragment");
        if (mCurrentProcessingStatus == 1) {
            RegulaLog.d("onFrame: Preview frame when completed already, ignoring");
            return;
        }
        // Movement blocks frames only while validation is on, which the UV series and hologram
        // check turn off.
        if (mIsDeviceMoving && frameProcessor.isFramesValidation) {
            RegulaLog.d("onFrame: Device is moving, ignoring");
            return;
        }
        if (animationShowing) {
            RegulaLog.d("onFrame: Animation pause, ignoring");
            return;
        }

        // In a torch scenario, frames wait while there is no manager or the torch is being
        // searched for, connecting or disconnected.
        if (shouldUseBleDevice()) {
            if (bleManager == null) return;

            if (isSearchBTDevice()) {
                RegulaLog.d("Searching BLE device, pausing");
                return;
            }
            if (bleManager.getConnectionState() == BluetoothProfile.STATE_CONNECTING || bleManager.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                RegulaLog.d("BLE device is connecting, pausing");
                return;
            }
            //If uv torch is in use, then start flashing UV torch
            if (mCurrentProcessingStatus == 6
                    && bleManager.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                // isUvSaved is true when at least one UV image is still missing. A flashing
                // request is made then, and the frame is dropped only if the request was actually
                // issued.
                boolean isUvSaved = frameProcessor.mUvL1Image == null || frameProcessor.mUvL2Image == null;
                if (isUvSaved && startUVWhiteImageProcess()) {
                    return;
                }
            }
        }
        // Frames are used only after the camera fragment has finished applying resolution and
        // settings changes.
        if (!cameraFragment.isUpdateResolutionCompleted() || !cameraFragment.isUpdateSettingsCompleted()) {
            return;
        }

        if (mCurrentProcessingStatus == 6) {
            // Under status 6 each frame goes to processFindingCoupleImages, which returns true
            // once UV L1, UV L2 and white L2 are all stored.
            if (processFindingCoupleImages(data)) {
                // check if processing was finished without new frame
                if (frameProcessor.recognitionTaskFinishedWithoutFrame) {
                    // The frame last handed to recognition becomes white L1, the fourth image of
                    // the set.
                    frameProcessor.mWhiteL1Image = frameProcessor.mInProcessFrame;

                    // On WP7 devices the series continues under status 9 on camera 2 with IR
                    // flashing: full IR for scenario Test3, which also takes white L1 from the
                    // stored frame, and left IR otherwise. Other devices send the four images
                    // straight to recognition.
                    if (CameraUtil.isWP7Device()) {
                        mCurrentProcessingStatus = 9;
                        if (DocumentReader.Instance().processParams().scenario.equals("Test3")) {
                            frameProcessor.mWhiteL1Image = frameProcessor.mLastReceivedFrame;
                            bleManager.requestFlashingFullIR();
                        } else {
                            bleManager.requestFlashingLeftIR();
                        }
                        switchToCamera(2);
                    } else {
                        uiFragment.toggleLoadingInd(true);
                        recognizeSerialImages(
                                frameProcessor.mInProcessFrame, frameProcessor.mUvL1Image,
                                frameProcessor.mUvL2Image, frameProcessor.mWhiteL2Image);
                    }
                    // Validation is restored once the series is complete and handed on.
                    frameProcessor.isFramesValidation = true;
                }
                // While status is 6 and the series is complete, the frame is consumed whether or
                // not recognition started.
                return;
            }
        } else if (mCurrentProcessingStatus == 0) {
            // An infrared camera in scenario Test or Test2 ends the session on the first usable
            // frame with a single timing text field. For example startFullAuthTime 1000 and a
            // current time of 1350 give "Time: 350 ms".
            if (ProxyFunctionality.isInfraredCamera(cameraFragment.getCamId())
                    && (DocumentReader.Instance().processParams().scenario.equals("Test") || DocumentReader.Instance().processParams().scenario.equals("Test2"))) {
                mCurrentProcessingStatus = 1;
                long elapsed = System.currentTimeMillis();

                DocumentReader.Instance().documentReaderResults.textResult = new DocumentReaderTextResult();
                DocumentReaderTextField field = new DocumentReaderTextField();
                field.fieldType = 25;
                DocumentReaderValue value = new DocumentReaderValue();
                value.sourceType = 3;
                value.value = "Time: " + (elapsed - startFullAuthTime) + " ms";
                field.values.add(value);
                DocumentReader.Instance().documentReaderResults.textResult.fields.add(field);

                DocumentReader.Instance().notifyClientAndFinishActivity(this,
                        1, null);
                return;
            }

            //If we received next frame but was not processed yet, then do not process it
            if (frameProcessor.recognitionTaskFinishedWithoutFrame) {
                // The stored frame is recognized only while no task is running. A busy task leaves
                // it stored for onCompleted to pick up.
                RegulaLog.d("onFrame: starting frame processing from camera");
                recognizeImageProcessing(frameProcessor.mLastReceivedFrame);
            }
        }
        // Full auth process
        else {
            // Status 9 on an infrared camera runs the IR part of the series. Scenario Test3
            // finishes with a timing field, turns all torch lights off and closes the camera.
            if (ProxyFunctionality.isInfraredCamera(cameraFragment.getCamId()) && mCurrentProcessingStatus == 9) {
                if (DocumentReader.Instance().processParams().scenario.equals("Test3")) {
                    mCurrentProcessingStatus = 1;
                    long elapsed = System.currentTimeMillis();

                    DocumentReader.Instance().documentReaderResults.textResult = new DocumentReaderTextResult();
                    DocumentReaderTextField field = new DocumentReaderTextField();
                    field.fieldType = 25;
                    DocumentReaderValue value = new DocumentReaderValue();
                    value.sourceType = 3;
                    value.value = "Time: " + (elapsed - startFullAuthTime) + " ms";
                    field.values.add(value);
                    DocumentReader.Instance().documentReaderResults.textResult.fields.add(field);

                    bleManager.requestTurnOffAll();

                    cameraFragment.closeCamera();
                    DocumentReader.Instance().notifyClientAndFinishActivity(this,
                            1, null);
                    return;
                } else {
                    // First IR frame: it is stored as the left IR image with light type 8 after
                    // camera settings are locked, right IR flashing is requested, and frames are
                    // skipped for 100 ms.
                    if (frameProcessor.mIrLImage == null) {
                        long ms = System.currentTimeMillis();
                        RegulaLog.d("first IR frame, ms: " + (ms - startCameraSwitchTime));
                        cameraFragment.cameraConfigLocker(false, true);
                        frameProcessor.mIrLImage = frameProcessor.mLastReceivedFrame;
                        frameProcessor.mIrLImage.getImageParams().lightType = 8;
                        bleManager.requestFlashingRightIR();
                        frameProcessor.isSkipFrames = true;
                        HANDLER.postDelayed(() -> frameProcessor.isSkipFrames = false, 100);
                    } else if (frameProcessor.mIrRImage == null) {
                        // Second IR frame: it is stored as the right IR image with light type 16,
                        // frames stay skipped until the next camera opens, settings are unlocked
                        // and lights turned off, and the six images are recognized as white L1, UV
                        // L1, UV L2, white L2, IR left and IR right.
                        long elapsed = System.currentTimeMillis();
                        irElapsedTime = elapsed - startFullAuthTime;
                        String time = "Time: " + irElapsedTime + " ms";
                        RegulaLog.d("FullAuth time: " + time);
                        frameProcessor.mIrRImage = frameProcessor.mLastReceivedFrame;
                        frameProcessor.mIrRImage.getImageParams().lightType = 16;
                        frameProcessor.isSkipFrames = true;
                        uiFragment.toggleLoadingInd(true);
                        if (cameraFragment != null) {
                            cameraFragment.cameraConfigLocker(false, false);
                            isCameraSettingsLocked = false;
                            bleManager.requestTurnOffAll();
                        }
                        recognizeSerialImages(
                                frameProcessor.mWhiteL1Image, frameProcessor.mUvL1Image,
                                frameProcessor.mUvL2Image, frameProcessor.mWhiteL2Image,
                                frameProcessor.mIrLImage, frameProcessor.mIrRImage);
                    }
                }

            }
        }
    }

    /**
     * Completion of each recognition started from this activity. action becomes
     * mCurrentProcessingStatus and selects a branch, and several branches rewrite the status
     * before the shared tail shows position tips, notifies the client and decides whether the
     * frame stored during processing is recognized next.
     */
    @Override
    public void onCompleted(int action, DocumentReaderResults results, DocumentReaderException error) {
        RegulaLog.d("onFrameProcessingCompleted: action, " + action + ", error: " + error + ", isActivityDestroyed: " + isActivityDestroyed);
        if (isActivityDestroyed) return;

        synchronized (mutex) {
            mCurrentProcessingStatus = action;
        }
        // Serial processing is over, so the back key and the close button work again.
        frameProcessor.isProcessingSerialImages = false;
        setCloseBtnVisible(ProxyFunctionality.isShowCloseButton());
        setIsoAndExposureTime();

        // When processing video is recorded, the results carry the recording session id.
        if (results != null) {
            if (ProxyFunctionality.doRecordProcessingVideo()
                    && DocumentReader.Instance().videoCaptureSessionGuid != null) {
                results.videoCaptureSessionId = DocumentReader.Instance().videoCaptureSessionGuid.toString();
            }
        }

        // Status 3 ends the session with the reader's error.
        if (mCurrentProcessingStatus == 3) {
            completeVideoEncoder();
            DocumentReader.Instance().notifyClientAndFinishActivity(this,
                    3, error);
            return;
        } else if (mCurrentProcessingStatus == 6) {
            frameProcessor.mUvL1Image = null;
            frameProcessor.mUvL2Image = null;
            frameProcessor.mWhiteL2Image = null;
            frameProcessor.mIrFImage = null;
            frameProcessor.mIrLImage = null;
            frameProcessor.mIrRImage = null;
            mIsSkipFocusingFrames = ProxyFunctionality.isSkipFocusingFrames();

        } else if (mCurrentProcessingStatus == 9 && results != null) {
            results.irElapsedTime = (int) irElapsedTime;

        } else if (mCurrentProcessingStatus == 7 || mCurrentProcessingStatus == 0) {
            if (DocumentReader.Instance().processParams().checkHologram != null && DocumentReader.Instance().processParams().checkHologram) {
                //catch action only when we use check hologram.
                if (mCurrentProcessingStatus == 0) {
                    // Status 0 while the torch is on ends the hologram pass: validation and focus
                    // skipping return, the torch goes off through controlWhiteLight and the tilt
                    // animation stops.
                    if (cameraFragment.isFlashLightOn()) {
                        mIsSkipFocusingFrames = ProxyFunctionality.isSkipFocusingFrames();
                        frameProcessor.isFramesValidation = true;
                        controlWhiteLight(false);
                        uiFragment.stopHologramAnimation();
                        isCheckingHologram = false;
                        return;
                    }
                } else {
                    // Status 7 is passed to the client at once. If the torch is off it is turned
                    // on and the tilt animation from results.hologramTiltType is shown, with
                    // validation off. With the torch already on, the status falls back to 0.
                    DocumentReader.Instance().notifyClient(action, error);
                    uiFragment.setSwapButtonEnable(false);
                    frameProcessor.isFramesValidation = false;
                    mIsSkipFocusingFrames = true;

                    if (!cameraFragment.isFlashLightOn()) {
                        isCheckingHologram = true;
                        controlWhiteLight(true);
                        mHologramTiltType = results.hologramTiltType;
                        uiFragment.showHologramAnimation(mHologramTiltType,
                                ProxyParamsCustomization.getHologramAnimationImage(),
                                ProxyParamsCustomization.getHologramAnimationPositionMultiplier(),
                                ProxyParamsCustomization.getHologramAnimationImageScaleType(),
                                ProxyParamsCustomization.getHologramAnimationImageMatrix());
                        return;
                    }
                    mCurrentProcessingStatus = 0;
                }
            } else {
                mIsSkipFocusingFrames = ProxyFunctionality.isSkipFocusingFrames();
                mCurrentProcessingStatus = 0;
            }
        }

        if (mCurrentProcessingStatus == 1) {
            // Status 1 stops any hologram animation before the final step.
            uiFragment.stopHologramAnimation();
            /*
             * Handle if the last page has been recognized and if we have the
             * picture bounds
             */
            if (ProxyFunctionality.isPictureOnBoundsReady()) {
                // When a picture on bounds is wanted, a saved scenario replaces the current one
                // and sets status 0, the overlay is disabled and a full picture is taken. Its
                // result reaches handleCompletion through processPictureTaken, and mIsImgCapture
                // keeps that from starting another page.
                if (DocumentReader.Instance().savedScenario != null && !DocumentReader.Instance().savedScenario.isEmpty()) {
                    DocumentReader.Instance().processParams().scenario = DocumentReader.Instance().savedScenario;
                    DocumentReader.Instance().savedScenario = null;
                    mCurrentProcessingStatus = 0;
                }
                disableUI();
                frameProcessor.mIsImgCapture = true;
                cameraFragment.takePicture(
                        this::blinkOnShutter,
                        bitmap -> processPictureTaken(
                                bitmap,
                                DocumentReader.Instance().processParams().scenario));
                return;
            } else {
                handleCompletion(results);
                return;
            }
        } else if (mCurrentProcessingStatus == 0 || mCurrentProcessingStatus == 6) {
            if (results != null) {
                // Results under status 0 or 6 set the camera's frame resolution. Action 6 also
                // starts torch flashing for the series.
                if (cameraFragment != null) {
                    cameraFragment.updateFrameResolutionSize(results.highResolution);
                }
                if (action == 6) {
                    startUVWhiteImageProcess();
                }
            }
        }

        /* Set the page position tips */
        boolean isWaitingToSendResult = false;
        boolean isDefaultEllipseColor = false;

        // Position tips apply only when the results hold a position for the current page index.
        if (results != null && results.documentPosition.size() > mCurrentDocPageIdx) {
            ElementPosition docPosDetails = results.documentPosition.get(mCurrentDocPageIdx);
            isWaitingToSendResult = true;
            /* Set the message that we are processing the document */
            setMessageText(true, getString(R.string.strProcessingDocument));

            updateMetadataTextView(getString(R.string.strPerspectiveAngle) + ": " + docPosDetails.objIntAngleDev);

            RegulaLog.d("Document tilt angle:" + docPosDetails.objIntAngleDev);
            RegulaLog.d("Document occupied area:" + docPosDetails.objArea);

            // Tilt is checked first: a document tilted by 6 with area 40 gets only the
            // hold-straight hint, because the area check is in the else branch.
            if (docPosDetails.objIntAngleDev > OBJ_ANGLE_MAX) {
                isDefaultEllipseColor = true;
                setMessageText(false, getString(R.string.strHoldDocumentStraight));
            }
            else if (docPosDetails.objArea < OBJ_AREA_MIN) {
                isDefaultEllipseColor = true;
                setMessageText(false, getString(R.string.strDocumentTooSmall));
            }
        }
        /* Warn about glares if the position is fine and not in hologram mode */
        if (results != null && !isDefaultEllipseColor
                && results.getQualityResult(0, -1, mCurrentDocPageIdx) == 0 && !isCheckingHologram) {
            setMessageText(false, getString(R.string.strGlaresOnDocument));
        }
        // A detected document turns the frame to the active color for SCREEN_CLEAR_DELAY ms, and
        // the capture button's delay restarts from detection.
        if (isWaitingToSendResult) {
            uiFragment.drawFrame(mCropFrame, ProxyParamsCustomization.getCameraFrameActiveColor());
            HANDLER.removeCallbacks(clearFrameColor);
            HANDLER.postDelayed(clearFrameColor, SCREEN_CLEAR_DELAY);
            setUpHandlerForShowCaptureButton(
                    ProxyFunctionality.getShowCaptureButtonDelayFromDetect(selectedScenario.seriesProcessMode));
        }

        /* If we have not completed any action,send the callback */
        if (action == 0) {
            // Action 0 is reported only when the results carry a position list, and action 7 is
            // never reported by this tail.
            if (results != null && results.documentPosition != null) {
                DocumentReader.Instance().notifyClient(action, error);
            }
        } else if (action != 7) {
            DocumentReader.Instance().notifyClient(action, error);
        }

        // Under the mutex: after action 0 the frame stored during recognition is processed at once
        // and then cleared, and a missing frame just marks recognition idle. Any other action
        // marks recognition idle so that the next onFrame can start a task.
        synchronized (mutex) {
            RegulaLog.d("onCompleted: finished with status " + action);
            ImageData imageData = frameProcessor.mLastReceivedFrame;

            if (action == 0) {
                RegulaLog.d("onCompleted: starting to process frame from memory");
                recognizeImageProcessing(imageData);
                frameProcessor.mLastReceivedFrame = null;
            } else {
                RegulaLog.d("onCompleted: finished with status " + action);
                frameProcessor.recognitionTaskFinishedWithoutFrame = true;
            }
        }
    }

    /**
     * Builds the metadata line from the camera's current values and leaves out a negative
     * sensitivity or exposure. The exposure value is multiplied by 1e9 before formatting, so 0.01
     * becomes 10000000.
     */
    private void setIsoAndExposureTime() {
        StringBuilder builder = new StringBuilder();
        if (cameraFragment.getSensorSensitivity() >= 0) {
            builder.append("iso: ").append(cameraFragment.getSensorSensitivity());
        }
        if (cameraFragment.getSensorExposureTime() > -1) {
            builder.append(" exp time: ").append(CameraUtil.getExposureTimeString((long) (cameraFragment.getSensorExposureTime() * 1e9)));
        }
        updateMetadataTextView(builder.toString());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Shake detection on linear acceleration, sampled at most once every 30 ms. The speed is
        // the change in the summed axes divided by the elapsed ms and multiplied by 10000: a sum
        // going from 0.2 to 0.9 over 40 ms gives 0.7 / 40 * 10000 = 175, above SHAKE_THRESHOLD.
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            long currentTime = System.currentTimeMillis();
            long diffTime = (currentTime - lastUpdate);
            if (diffTime > 30) {
                lastUpdate = currentTime;
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    synchronized (mutex) {
                        mIsDeviceMoving = true;
                    }
                    // The keep-still hint clears itself after SCREEN_CLEAR_DELAY ms.
                    setMessageText(false, getString(R.string.strKeepDeviceStill), SCREEN_CLEAR_DELAY);
                } else {
                    synchronized (mutex) {
                        mIsDeviceMoving = false;
                    }
                }
                // Previous values change only on sampled events. Events within 30 ms of the last
                // sample reset the moving flag and leave them unchanged.
                last_x = x;
                last_y = y;
                last_z = z;
            } else {
                synchronized (mutex) {
                    mIsDeviceMoving = false;
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // One-shot start orientation from the raw accelerometer: x below -5 with y between -5
            // and 5 gives 90, x above 5 with the same y gives -90, anything else 0. Only 0 is
            // passed to orientationChanged, and the listener is removed after this first event in
            // each case.
            float x = event.values[0];
            float y = event.values[1];

            int orientation = 0;
            if (x < -5.0f && y < 5.0f && y > -5.0f) {
                orientation = 90;
            } else if (x > 5.0f && y < 5.0f && y > -5.0f) {
                orientation = -90;
            }

            if (orientation == 0) {
                orientationChanged(0);
            }
            mSensorManager.unregisterListener(this, mRawAccelerometer);
        }
    }

    /**
     * Finishes one recognized page. With results, multipage processing on, more pages reported,
     * the scenario not forcing single page and no full picture just taken, it reports action 8,
     * starts a new reader page and asks for the next-page animation. Otherwise it ends the
     * session.
     */
    private void handleCompletion(DocumentReaderResults results) {
        if (results != null && selectedScenario.multiPageOff != 1 &&
                !frameProcessor.mIsImgCapture && DocumentReader.Instance().processParams().multipageProcessing != null
                && DocumentReader.Instance().processParams().multipageProcessing
                && results.morePagesAvailable != 0) {
            RegulaLog.d("Visual Processing finished: More pages available for document");

            lastPageResults = results;

            // Notify that one page has been recognized
            DocumentReader.Instance().notifyClient(8, null);

            DocumentReader.Instance().startNewPage();

            uiFragment.toggleLoadingInd(false);

            // Orientation tracking stops for the following pages, so the layout keeps its
            // orientation.
            if (orientationEventListener != null && orientationEventListener.canDetectOrientation()) {
                orientationEventListener.disable();
            }

            uiFragment.setSwapButtonEnable(false);
            mIsShowNextPageAnimation = true;

            // On a WP7 device still on an infrared camera in the FullAuth scenario, the default
            // camera comes back first, and the animation shows once onCameraOpened runs onUiReady.
            if (CameraUtil.isWP7Device() && ProxyFunctionality.isInfraredCamera(cameraFragment.getCamId()) && selectedScenario.name.equals("FullAuth")) {
                switchToCamera(ProxyFunctionality.getDefaultCamId(this, selectedScenario));
                return;
            }
            showNextPageAnimation();
        } else {
            completeVideoEncoder();
            // With manual crop available and results present, this activity hands the client's
            // completion to the manual crop screen and finishes. Without results it falls through
            // to the normal finish.
            if (DocumentReader.Instance().processParams().isManualCropAvailable()) {
                RegulaLog.d("Processing finished: start Manual Crop process");

                if (results != null) {
                    IDocumentReaderCompletion completion = DocumentReader.Instance().documentReaderCompletion;
                    DocumentReader.Instance().unregisterReceiver();
                    DocumentReader.Instance().startManualCrop(CaptureActivity3.this, completion);
                    CaptureActivity3.this.finish();
                    return;
                }
            }
            RegulaLog.d("Processing finished: closing CaptureActivity");

            DocumentReader.Instance().notifyClientAndFinishActivity(this,
                    1, null);
        }
    }

    private void orientationChanged(int orientation) {
        // -1 is OrientationEventListener's unknown orientation, which is ignored.
        if (orientation == -1) return;

        final int degree = orientation;
        boolean forceUpdate = false;

        // The first reading always applies, whatever its angle.
        if (mPrevRotationAngle == -1) {
            mPrevRotationAngle = degree;
            forceUpdate = true;
        }

        // Degrees map to a layout rotation: 46 to 135 gives 1, 226 to 315 or -134 to -46 gives 2,
        // anything else 0. For example 100 gives 1 and 270 gives 2.
        int rotation = 0;
        if (degree > 45 && degree <= 135) {
            rotation = 1;
        } else if (degree > 225 && degree <= 315 || degree < -45 && degree > -135) {
            rotation = 2;
        }

        // With a fixed landscape setting, a reading that maps to 0 keeps the current rotation, so
        // portrait readings do not rotate the layout.
        if ((ProxyFunctionality.getOrientation() == 2
                || selectedScenario.frameOrientation == 2)
                && rotation == 0){
            rotation = mCurrentOrientation;
        }

        /*
         *  will trigger only if new rotation is different or force update
         */
        if (mCurrentOrientation != rotation || mForceUpdateWhenLandscape) {
            // The landscape force flag is used up by the first call that reaches here, whether or
            // not the angle test below passes.
            mForceUpdateWhenLandscape = false;

            // don't apply updates if angle is low
            if (Math.abs(mPrevRotationAngle - degree) > 15 || forceUpdate) {
                // Changes of 15 degrees or less from the last applied angle are ignored near
                // boundaries: last applied 40 and now 50 crosses 45 but moves only 10, so nothing
                // changes.
                mCurrentOrientation = rotation;
                if (startVideoOrientation == -1) {
                    startVideoOrientation = rotation;
                }
                // A camera that is open but not recording gets a new encoder for the new
                // orientation.
                if (!isStartRecording && mIsCameraOpened) {
                    resetEncoder();
                    isStartRecording = ProxyFunctionality.doRecordProcessingVideo();
                }

                // The overlay is rebuilt on the handler, the stored frame taken at the old
                // rotation is dropped, and video encoding restarts with the new orientation.
                HANDLER.post(this::replaceUiFragment);
                mPrevRotationAngle = degree;
                // reset last processed frame
                frameProcessor.mLastReceivedFrame = null;
                interruptAndRestartVideo();

                // Real rotations start a new reader session on a background thread. The first
                // reading and manual multipage mode do not.
                if (!forceUpdate && !DocumentReader.Instance().functionality().isManualMultipageMode()) {
                    Executors.newSingleThreadExecutor().execute(() -> DocumentReader.Instance().startNewSession());
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void performRequestFromCore(RequestResponseData data, boolean isCompleted, String message) {

    }

    @Override
    public void onBackPressed() {
        // The back key is ignored while a serial series is being recognized.
        if (frameProcessor.isProcessingSerialImages) return;
        super.onBackPressed();
    }

    private void changeFrameBtnClick() {
        // Toggles between "max" and the scenario's default frame, then redraws the frame in white
        // and updates the button icon.
        mCropFrame = mCropFrame.equals("max")
                ? ProxyFunctionality.getDefaultCameraFrame(selectedScenario, DocumentReader.Instance().processParams().isManualCropAvailable())
                : "max";
        uiFragment.setChangeFrameBtnImageDrawable(getFrameButtonImageResource(mCropFrame));
        uiFragment.drawFrame(mCropFrame, Color.WHITE);
    }

    private void lightBtnClick() {
        boolean toggle = !cameraFragment.isFlashLightOn();
        cameraFragment.flashLight(toggle);
        if (toggle) {
            uiFragment.setLightBtnImageDrawable(ProxyParamsCustomization.getTorchImageOnDrawable(this));
        } else {
            uiFragment.setLightBtnImageDrawable(ProxyParamsCustomization.getTorchImageOffDrawable(this));
        }
    }

    private void cameraSwapBtnClick() {
        // Cycles through camera ids: with two cameras, id 1 becomes 2, which wraps to 0. The torch
        // icon is reset to off and a new reader session starts.
        int camId = cameraFragment.getCamId();
        camId++;
        switchToCamera(camId >= camCount ? 0 : camId);
        uiFragment.setLightBtnImageDrawable(ProxyParamsCustomization.getTorchImageOffDrawable(this));
        DocumentReader.Instance().startNewSession();

        interruptAndRestartVideo();
    }

    private void interruptAndRestartVideo() {
        // Nothing happens without an encoder. Otherwise the current encoding is interrupted and a
        // new encoder starts with the current orientation.
        if (videoEncoder == null) {
            return;
        }
        videoEncoder.interruptEncode();
        startVideoOrientation = this.mCurrentOrientation;
        resetEncoder();
    }

    private void captureBtnClick() {
        // In capture mode 1 the first press only leaves that mode and restores the normal message.
        // No picture is taken.
        if (captureMode == 1) {
            captureMode = 0;
            setMessageText(true, getString(R.string.strLookingDocument));
            return;
        }

        disableUI();
        frameProcessor.mIsImgCapture = true;
        // The manual white and UV series switches to status 6 and uses the stored frame as the
        // in-process frame, and onFrame then starts flashing and collects the images.
        if (isManualWhiteUvProcess()) {
            this.mCurrentProcessingStatus = 6;
            frameProcessor.mInProcessFrame = frameProcessor.mLastReceivedFrame;

        } else {
            // Otherwise a full picture is taken, with the shutter blink shown first.
            cameraFragment.takePicture(
                    this::blinkOnShutter,
                    bitmap -> {
                        // Don't send frame to core when the image will be captured after shutter
                        frameProcessor.isSendFramesToCore = false;

                        // The executor thread spins until the current recognition reports idle,
                        // then uses the capture-button scenario if one is set and recognizes the
                        // picture.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            while (!frameProcessor.recognitionTaskFinishedWithoutFrame) {
                                RegulaLog.d("Wait until recognition frame will finish");
                            }
                            String scenario = DocumentReader.Instance().processParams().getScenario();
                            RegulaLog.d("Picture taken, scenario: " + scenario);
                            if (DocumentReader.Instance().processParams().captureButtonScenario != null) {
                                scenario = DocumentReader.Instance().processParams().captureButtonScenario;
                                RegulaLog.d("Updated capture scenario to:" + scenario);
                            }
                            processPictureTaken(bitmap, scenario);
                        });
                    });
        }
    }

    @Override
    public void onButtonClicked(int id) {
        // Skip ends the session with the last page's results as action 1.
        if (id == R.id.skipPageBtn) {
            completeVideoEncoder();
            DocumentReader.Instance().documentReaderResults = lastPageResults;
            DocumentReader.Instance().notifyClientAndFinishActivity(this,
                    1, null);
            return;
        }

        if (id == R.id.swapCameraBtn) {
            cameraSwapBtnClick();
        } else if (id == R.id.captureBtn) {
            captureBtnClick();
        } else if (id == R.id.exitBtn) {
            RegulaLog.d("Click on close button");
            videoStatus = 1;
            completeVideoEncoder();
            DocumentReader.Instance().documentReaderResults = lastPageResults;
            DocumentReader.Instance().notifyClientAndFinishActivity(this,
                    2, null);
        } else if (id == R.id.lightBtn) {
            lightBtnClick();
        } else if (id == R.id.changeFrameBtn) {
            changeFrameBtnClick();
        }
    }

    private void replaceUiFragment() {
        // isUiReady goes false at once, so messages and frames are ignored until the new fragment
        // reports ready through onUiReady.
        isUiReady = false;
        // Posted to the overlay root so its measured size and position, passed as arguments, are
        // set when the fragment reads them.
        mOverlayUIRoot.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mutex) {
                    uiFragment = new RglFragmentUi();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("Orientation", mCurrentOrientation);
                bundle.putInt("Width", mOverlayUIRoot.getMeasuredWidth());
                bundle.putInt("Height", mOverlayUIRoot.getMeasuredHeight());
                bundle.putInt("Top", mOverlayUIRoot.getTop());
                bundle.putInt("Bottom", mOverlayUIRoot.getBottom());
                bundle.putInt("Left", mOverlayUIRoot.getLeft());
                bundle.putInt("Right", mOverlayUIRoot.getRight());

                uiFragment.setArguments(bundle);

                // commitAllowingStateLoss lets the replacement go through even when it runs after
                // the activity state was saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.overlayUi, uiFragment)
                        .commitAllowingStateLoss();
            }
        });
    }

    private void disableUI() {
        // Disables the capture, light, close and swap buttons and stops sensor and orientation
        // callbacks while a picture is processed.
        uiFragment.setCaptureBtnEnable(false);
        uiFragment.setLightButtonEnable(false);
        uiFragment.setCloseButtonEnable(false);
        uiFragment.setSwapButtonEnable(false);
        unregisterAllListeners();
    }

    private void unregisterAllListeners() {
        // Removes the orientation listener and the motion and light sensors. The raw accelerometer
        // is not handled here; onSensorChanged removes it after its first event.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }

        if (mSensorAccelerometer != null) {
            mSensorManager.unregisterListener(this, mSensorAccelerometer);
        }

        if (mLightSensor != null) {
            mSensorManager.unregisterListener(this, mLightSensor);
        }
    }

    private RegCameraFragment getNewCameraFragment() {
        // Camera mode 2 selects the Camera2 fragment, and any other value the older camera
        // fragment.
        return ProxyFunctionality.getCameraMode() == 2 ? new Camera2Fragment() : new CameraFragment();
    }

    private void updateMetadataTextView(String text) {
        // Shown only when metadata display is enabled. Each update restarts the SCREEN_CLEAR_DELAY
        // timer, so the text disappears 1000 ms after the last update.
        if (!ProxyFunctionality.isDisplayMetaData()) return;

        uiFragment.setMetaDataText(text);
        HANDLER.removeCallbacks(clearMetaDataTextRunnable);
        HANDLER.postDelayed(clearMetaDataTextRunnable, SCREEN_CLEAR_DELAY);
    }

    private void onTapToFocus(float x, float y) {
        // Taps do nothing on a camera without autofocus.
        if(!cameraFragment.checkIsAutoFocusAvailable()){
            return;
        }
        Rect rect = uiFragment.getClippedFrameRect();
        int sx, sy;
        // Layout orientation 1 measures the tap back from the frame's bottom-right corner, and the
        // others forward from its top-left: with a frame at left 100, top 50, a tap at (20, 30)
        // becomes (120, 80).
        if (mCurrentOrientation == 1) {
            sx = rect.right - (int) x;
            sy = rect.bottom - (int) y;
        }  else {
            sx = rect.left + (int) x;
            sy = rect.top + (int) y;
        }

        Point pxCoordPoint = new Point((int) x, (int) y);
        // Orientations 1 and 2 use that point directly. Orientation 0 converts it to preview
        // coordinates through the camera orientation and preview size.
        if (mCurrentOrientation == 2 || mCurrentOrientation == 1) {
            pxCoordPoint = new Point(sx, sy);
        } else if (mCurrentOrientation == 0) {
            pxCoordPoint = CameraUtil.getFocusPointOnPreview(new Point(sx, sy),
                    cameraFragment.getCameraOrientation(), cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
        }

        // A yellow square marks the tap at once and turns green or red when the autofocus callback
        // reports the result.
        uiFragment.drawAutoFocusRect(Color.YELLOW, (int) getResources().getDimension(R.dimen.reg_auto_focus_square_size), false);

        cameraFragment.autoFocus(pxCoordPoint, new RegCameraFragment.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success) {
                if (success) {
                    uiFragment.drawAutoFocusRect(getResources().getColor(R.color.reg_green_ok),
                            (int) getResources().getDimension(R.dimen.reg_auto_focus_square_size), true);
                } else {
                    uiFragment.drawAutoFocusRect(getResources().getColor(R.color.reg_red_fail),
                            (int) getResources().getDimension(R.dimen.reg_auto_focus_square_size), true);
                }
            }
        });
    }

    private void controlWhiteLight(boolean isOn) {
        // Recognition pauses while the torch switches, and the light button's own click handler is
        // used so the icon stays in step. After 700 ms recognition resumes and the status returns
        // to 0.
        recognitionTaskFrame(false);
        if (isOn && !cameraFragment.isFlashLightOn()) {
            uiFragment.lightButtonCallOnClick();
        } else if (!isOn && cameraFragment.isFlashLightOn()) {
            uiFragment.lightButtonCallOnClick();
        }
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                recognitionTaskFrame(true);
                mCurrentProcessingStatus = 0;
            }
        }, 700);
    }

    private void setUpHandlerForShowCaptureButton(final long delay) {
        // delay is in seconds, so 3 becomes 3000 ms. Nothing is scheduled once the button is
        // visible or when the settings hide it for this torch use and series mode.
        if (!mIsCaptureBtnVisible && ProxyFunctionality.isShowCaptureButton(shouldUseBleDevice(), selectedScenario.seriesProcessMode)) {
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (uiFragment == null)
                        return;
                    uiFragment.setCaptureBtnVisible(true);
                    mIsCaptureBtnVisible = true;
                }
            }, delay * 1000);
        }
    }

    /**
     * Posts through HANDLER, so callers that are not on that handler's thread can set text.
     */
    private void setMessageTextOnUIThread(final boolean isMainMessage, final String message) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                setMessageText(isMainMessage, message);
            }
        });
    }

    private void setMessageText(boolean isMainMessage, String message) {
        setMessageText(isMainMessage, message, 0);
    }

    // delayMilli - clear text after that delay
    private void setMessageText(boolean isMainMessage, String message, int delayMilli) {
        // Ignored while the overlay is not ready or while a custom text of the same kind is shown.
        // A positive delay schedules the matching clear runnable and replaces any pending one.
        if (!isUiReady) return;

        if (isCustomStatus && isMainMessage) return;
        if (isCustomResultStatus && !isMainMessage) return;

        int visibility = isMainMessage ? mMainTextStatusVisibility : mMessageTextStatusVisibility;
        uiFragment.setMessageVisibility(isMainMessage, visibility);
        if (isMainMessage) {
            uiFragment.setStatusText(message);
        } else {
            uiFragment.setResultStatusText(message);
        }

        if (delayMilli > 0) {
            if (isMainMessage) {
                HANDLER.removeCallbacks(clearMainTextRunnable);
                HANDLER.postDelayed(clearMainTextRunnable, delayMilli);
            } else {
                HANDLER.removeCallbacks(clearCurrentTextRunnable);
                HANDLER.postDelayed(clearCurrentTextRunnable, delayMilli);
            }
        }
    }

    /**
     * Hides the result message.
     */
    private final Runnable clearCurrentTextRunnable = new Runnable() {
        @Override
        public void run() {
            uiFragment.setMessageVisibility(false, View.INVISIBLE);
        }
    };

    /**
     * The main message is reset to the looking-for-document text rather than hidden.
     */
    private final Runnable clearMainTextRunnable = new Runnable() {
        @Override
        public void run() {
            setMessageText(true, getString(R.string.strLookingDocument));
        }
    };

    /**
     * Returns the frame to its default color after the active color shown on detection.
     */
    private final Runnable clearFrameColor = new Runnable() {
        @Override
        public void run() {
            uiFragment.drawFrame(mCropFrame, ProxyParamsCustomization.getCameraFrameDefaultColor());
        }
    };

    /**
     * Hides the metadata line.
     */
    private final Runnable clearMetaDataTextRunnable = new Runnable() {
        @Override
        public void run() {
            uiFragment.setMetaDataVisibility(false);
        }
    };

    private void showNextPageAnimation() {
        // Runs once for each request from handleCompletion.
        if (!mIsShowNextPageAnimation) return;

        mIsShowNextPageAnimation = false;

        // animationShowing makes onFrame ignore frames during the flip. The hint stays for three
        // half flip times.
        synchronized (mutex) {
            setMessageText(false, getString(R.string.strPresentNextPage),
                    getResources().getInteger(R.integer.reg_card_flip_time_half) * 3);
            animationShowing = true;
        }

        // With the animation on, onAnimationShowing(false) clears the flag. Without it, a timer of
        // the same length does.
        if (ProxyParamsCustomization.isShowNextPageAnimation()) {
            uiFragment.showFlipAnimation(
                    ProxyParamsCustomization.getMultipageAnimationFrontImage(this),
                    ProxyParamsCustomization.getMultipageAnimationFrontImageScaleType(),
                    ProxyParamsCustomization.getMultipageAnimationFrontImageMatrix(),
                    ProxyParamsCustomization.getMultipageAnimationBackImage(this),
                    ProxyParamsCustomization.getMultipageAnimationBackImageScaleType(),
                    ProxyParamsCustomization.getMultipageAnimationBackImageMatrix());
        } else {
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (mutex) {
                        animationShowing = false;
                    }
                }
            }, getResources().getInteger(R.integer.reg_card_flip_time_half) * 3);
        }

        // The skip button is remembered in showSkipBtn so that a rebuilt overlay shows it again.
        if (ProxyFunctionality.isShowSkipNextPageButton()) {
            showSkipBtn = true;
            uiFragment.showSkipPageBtn();
        }

        // Status 0 and the next page index are set under the mutex. Recognition is then marked
        // idle so the next frame starts on the new page.
        synchronized (mutex) {
            mCurrentProcessingStatus = 0;
            mCurrentDocPageIdx++;
        }

        //we need this for drawing default frame color after OK color

        uiFragment.drawFrame(mCropFrame, ProxyParamsCustomization.getCameraFrameDefaultColor());

        frameProcessor.recognitionTaskFinishedWithoutFrame = true;
    }

    private void blinkOnShutter() {
        // Shown as the shutter fires: processing text, loading indicator and a blink.
        setMessageText(true, getString(R.string.strPhotoProcessing));
        uiFragment.toggleLoadingInd(true);
        uiFragment.showBlinkAnimation();
    }

    private boolean startUVWhiteImageProcess() {
        // Starts only when a torch manager exists and no request, flashing or command write is
        // under way, and returns whether it started. It clears the previous series, records
        // startFullAuthTime, locks camera settings and turns validation off before asking the
        // torch to flash.
        if (bleManager != null && !isRequestBleFlashing && !bleManager.isFlashing()
                && !bleManager.isCommandWriting()) {
            RegulaLog.d("Start request flashing");
            frameProcessor.mUvL1Image = null;
            frameProcessor.mUvL2Image = null;
            frameProcessor.mWhiteL2Image = null;
            frameProcessor.mIrFImage = null;
            frameProcessor.mIrLImage = null;
            frameProcessor.mIrRImage = null;
            isRequestBleFlashing = true;

            startFullAuthTime = System.currentTimeMillis();
            if (cameraFragment != null) {
                cameraFragment.cameraConfigLocker(true, true);
                isCameraSettingsLocked = true;
            }
            frameProcessor.isFramesValidation = false;

            bleManager.requestFlashing();
            return true;
        }
        return false;
    }

    private void processPictureTaken(Bitmap bitmap, final String prevScenario) {
        // A picture arriving while the overlay is rebuilt is dropped.
        if (!isUiReady) return;

        // The picture's size and the current frame position go into the parameters, with the
        // format value 254.
        ImageInputParam params = getParams(mCropFrame, bitmap.getWidth(), bitmap.getHeight(),
                254);

        updateImageInputParamsWithFramePosition(params);

        // The requested scenario applies to this picture only. The earlier one is restored in the
        // completion, but only when a capture-button scenario is set.
        final String tmpScenario = DocumentReader.Instance().processParams().getScenario();
        DocumentReader.Instance().processParams().setScenario(prevScenario);
        RegulaLog.d("Recognize bitmap");

        // start recognition of image
        DocumentReader.Instance().recognizeImage(bitmap, params, new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int actionResult, DocumentReaderResults results, DocumentReaderException error) {
                RegulaLog.d("Recognize bitmap result: action=" + actionResult + " error=" + error);
                if (DocumentReader.Instance().processParams().captureButtonScenario != null) {
                    DocumentReader.Instance().processParams().setScenario(tmpScenario);
                }
                // The result goes straight to handleCompletion, not through onCompleted, so the
                // processing status is not updated.
                handleCompletion(results);
            }
        });
    }

    private boolean processFindingCoupleImages(byte[] buffer) {
        // During flashing, the first ready frame becomes UV L1 with light type 128 and exposure
        // index 0 and unlocks camera settings. After onStopBeforeFinishFlashing the next one
        // becomes UV L2 with exposure index 1 and clears any white L2. After flashing, the first
        // ready frame becomes white L2 with light type 6.
        if (bleManager.isFlashing()) {
            if (frameProcessor.isReadyDetectUvL1Image && frameProcessor.mUvL1Image == null) {
                RegulaLog.d("processFindingCoupleImages: Stored UV Image with pageIndex: " + 0);
                frameProcessor.mUvL1Image = generateImageData(buffer, 128, 0, 0);
                RegulaLog.d("Unlock camera settings");
                cameraFragment.cameraConfigLocker(false, false);
                isCameraSettingsLocked = false;

            } else if (frameProcessor.isReadyDetectUvL2Image && frameProcessor.mUvL2Image == null) {
                RegulaLog.d("processFindingCoupleImages: Stored UV Image with pageIndex: " + 1);
                frameProcessor.mUvL2Image = generateImageData(buffer, 128, 0, 1);
                frameProcessor.mWhiteL2Image = null;
            }

        } else if (frameProcessor.isReadyDetectWhiteL2Image && frameProcessor.mWhiteL2Image == null) {
            RegulaLog.d("processFindingCoupleImages: Stored White with pageIndex: " + 1);
            frameProcessor.mWhiteL2Image = generateImageData(buffer, 6, 0, 1);
        }
        // True only when all three images are stored. A null from generateImageData leaves its
        // slot empty, so a later frame tries again.
        return !(frameProcessor.mUvL1Image == null || frameProcessor.mUvL2Image == null || frameProcessor.mWhiteL2Image == null);
    }

    private FaceMetaData[] getFaceMetadata(ByteBuffer buffer,
                                           int imageWidth, int imageHeight, int inputImageFormat, int rotation, int mirrorPosition) {
        // Face metadata is produced only for scenarios with faceExt set. Otherwise the null clears
        // any earlier value.
        if (!selectedScenario.faceExt) {
            return null;
        }
        if (faceDetector == null) {
            faceDetector = new RegFaceDetector(getApplicationContext());
        }
        return faceDetector.getFaceMetadata(buffer, imageWidth, imageHeight,
                inputImageFormat, rotation, mirrorPosition);
    }

    private void recognizeSerialImages(ImageData... data) {
        RegulaLog.d("recognizeSerialImages: starting recognizing serial images");

        // A running task blocks a new series.
        if (!frameProcessor.recognitionTaskFinishedWithoutFrame) return;
        frameProcessor.recognitionTaskFinishedWithoutFrame = true;

        // With sending to the reader turned off, for example while a captured picture waits, the
        // series is dropped and recognition stays idle.
        if (!frameProcessor.isSendFramesToCore) {
            RegulaLog.d("Do not send frame to Core");
            return;
        }

        // The series is marked as processing, recognition as busy, and the close button is hidden
        // until onCompleted.
        frameProcessor.isProcessingSerialImages = true;
        frameProcessor.recognitionTaskFinishedWithoutFrame = false;
        setCloseBtnVisible(false);

        // On the executor each image becomes a CoreImageData carrying its bytes, size, page index,
        // light type, exposure index, format, sensitivity and exposure time.
        Executors.newSingleThreadExecutor().execute(() -> {
            CoreImageData[] imageData = new CoreImageData[data.length];

            for (int i = 0; i < data.length; i++) {
                CoreImageData coreData = new CoreImageData();
                coreData.imgBytes = data[i].getFrame().array();
                coreData.height = data[i].getImageParams().height;
                coreData.width = data[i].getImageParams().width;
                coreData.pageIndex = data[i].getPageIndex();
                coreData.light = data[i].getImageParams().lightType;
                coreData.exposure = data[i].getExposure();
                coreData.type = data[i].getImageParams().type;
                coreData.iso = data[i].getImageParams().sensorSensitivity;
                coreData.exposureTime = data[i].getImageParams().exposureTime;
                imageData[i] = coreData;

                //set face bitmaps
                ImageInputParam params = data[i].getImageParams();
                // faceMetaData is overwritten for each image, so the last image's result remains.
                DocumentReader.Instance().processParams().faceMetaData = getFaceMetadata(
                        cameraFragment.getByteBuffer(data[i].getFrame().array()), params.width,
                        params.height, params.format, data[i].getFaceRotation(), 0);
            }

            // Parameters come from the first image, with ppmIn from earlier results when present
            // and the current torch state.
            ImageInputParam params = data[0].getImageParams();
            if (DocumentReader.Instance().documentReaderResults != null) {
                params.ppmIn = DocumentReader.Instance().documentReaderResults.ppmIn;
            }
            params.uvTorchEnabled = isUVTorchReady();
            // The manual series is sent as an image frame and the automatic one as a video frame.
            // In both cases this activity receives the completion.
            if (isManualWhiteUvProcess()) {
                DocumentReader.Instance().recognizeImageFrame(imageData, params, this);
            } else {
                DocumentReader.Instance().recognizeVideoFrame(imageData, params, this);
            }
        });
    }

    private void setCloseBtnVisible(boolean isVisible) {
        // Safe against a replaced or missing overlay through the local copy and the null check.
        RglFragmentUi uiFragment = this.uiFragment;
        if (uiFragment == null) return;
        uiFragment.setCloseBtnVisible(isVisible);
    }

    // process recognition method by frame
    private void recognitionTaskFrame(boolean isFinishedWithOutFrame) {
        // true marks recognition idle so the next accepted frame starts a task, and false keeps
        // new tasks from starting. Both clear the stored frame.
        RegulaLog.d("Recognition task frame finished without frame: " + isFinishedWithOutFrame);
        synchronized (mutex) {
            frameProcessor.mLastReceivedFrame = null;
            frameProcessor.recognitionTaskFinishedWithoutFrame = isFinishedWithOutFrame;
        }
    }

    private void recognizeImageProcessing(ImageData imageData) {
        RegulaLog.d("recognizeImageProcessing");
        // Missing or zero-size frames, and frames while sending to the reader is off, leave
        // recognition idle instead of starting a task.
        if (imageData == null || imageData.getFrame() == null
                || imageData.getImageParams().width == 0 || imageData.getImageParams().height == 0) {
            frameProcessor.recognitionTaskFinishedWithoutFrame = true;
            return;
        }

        if (!frameProcessor.isSendFramesToCore) {
            frameProcessor.recognitionTaskFinishedWithoutFrame = true;
            RegulaLog.d("Do not send frame to core");
            return;
        }
        // Marked busy before the executor starts, so onFrame does not start a second task
        // meanwhile.
        frameProcessor.recognitionTaskFinishedWithoutFrame = false;
        frameProcessor.mInProcessFrame = imageData;

        Executors.newSingleThreadExecutor().execute(() -> {
            ImageInputParam params = frameProcessor.mInProcessFrame.getImageParams();

            // The torch state is read again on the executor, since the torch may have connected
            // since the frame was stored.
            params.uvTorchEnabled = isUVTorchReady();

            DocumentReader.Instance().processParams().faceMetaData = getFaceMetadata(
                    frameProcessor.mInProcessFrame.getFrame(), params.width, params.height,
                    params.format, frameProcessor.mInProcessFrame.getFaceRotation(), 0);

            // high resolution frame is processed as a bitmap
            if (params.resolutionType == 1) {
                // A frame captured at high resolution is decoded to a bitmap first, and a failed
                // decode ends as idle. If the reader accepts the bitmap while status is 0, the
                // fragment returns to the normal frame resolution.
                Bitmap bitmap = CameraUtil.decodeSampledBitmapFromByteArray(
                        frameProcessor.mInProcessFrame.getFrame().array(), cameraFragment.getPictureWidth(), cameraFragment.getPictureHeight());
                if (bitmap == null) {
                    frameProcessor.recognitionTaskFinishedWithoutFrame = true;
                    return;
                }
                // start recognition of image
                if (DocumentReader.Instance().recognizeImageFrame(bitmap, params, this)) {
                    if (mCurrentProcessingStatus == 0) {
                        cameraFragment.updateFrameResolutionSize(false);
                    }
                }
            } else {
                // frame processing
                DocumentReader.Instance().recognizeVideoFrame(
                        frameProcessor.mInProcessFrame.getFrame().array(), params, CaptureActivity3.this);
            }
        });
    }

    private ImageData generateImageData(byte[] frame, int lightType, int pageIndex, int exposureLightIndex) {
        // Returns null while the overlay is not ready, the camera fragment or its view is missing,
        // or a high-resolution frame cannot be decoded.
        if (!isUiReady || cameraFragment == null || uiFragment == null || cameraFragment.getView() == null)
            return null;

        ImageInputParam params;
        // At maximum preview size the bytes are decoded only to learn the bitmap size. The format
        // given here is replaced by the fragment's frame format below.
        if (cameraFragment.isMaxPreviewSize()) {
            Bitmap bitmap = CameraUtil.decodeSampledBitmapFromByteArray(
                    frame, cameraFragment.getPictureWidth(), cameraFragment.getPictureHeight());
            if (bitmap == null) return null;
            params = getParams(mCropFrame, bitmap.getWidth(), bitmap.getHeight(),
                    254);
        } else {
            params = getParams(mCropFrame, cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight(),
                    cameraFragment.getFrameFormat());
        }
        // A light type of 0 keeps the one getParams chose from the torch and camera.
        if (lightType != 0) {
            params.lightType = lightType;
        }

        params.resolutionType = cameraFragment.isMaxPreviewSize()
                ? 1 : 0;

        params.uvTorchEnabled = isUVTorchReady();

        params.format = cameraFragment.getFrameFormat();
        updateImageInputParamsWithFramePosition(params);
        // Face rotation in quarter turns from the layout degree value minus the camera
        // orientation: 90 with 90 gives 0, and 0 with 270 gives -3, which becomes 3. A result of 4
        // would be a full turn and is folded to 0.
        int rotation = (LayoutOrientation.getDegreeValue(mCurrentOrientation) - cameraFragment.getCameraOrientation()) / 90;

        if (rotation < 0) {
            rotation = -rotation;
        }
        if (rotation == 4) {
            rotation = 0;
        }
        ImageData data = new ImageData();
        // Arrays.copyOf copies the frame before wrapping, so the stored image does not change if
        // the caller's buffer is reused.
        data.setFrame(cameraFragment.getByteBuffer(Arrays.copyOf(frame, frame.length)));
        data.setImageParams(params);
        data.setPageIndex(pageIndex);
        data.setExposure(exposureLightIndex);
        data.setFaceRotation(rotation);

        return data;
    }

    private ImageInputParam getParams(String frame, int width, int height, int format) {
        // Sensitivity, frame duration and exposure time come from the camera's current values.
        ImageInputParam params = new ImageInputParam(width, height, format);

        params.sensorSensitivity = cameraFragment.getSensorSensitivity();
        params.frameDuration = cameraFragment.getSensorFrameDuration();
        params.exposureTime = cameraFragment.getSensorExposureTime();

        // Facing 1 uses layout minus camera orientation modulo 360, keeping Java's sign: layout 0
        // with camera 90 gives -90. Other facings negate the sum: camera 90 with layout 0 also
        // gives -90, but layout 90 gives -180.
        if (cameraFragment.getCameraFacing() == 1) {
            params.rotation = (LayoutOrientation.getDegreeValue(mCurrentOrientation) - cameraFragment.getCameraOrientation()) % 360;
        } else {
            params.rotation = -cameraFragment.getCameraOrientation() - LayoutOrientation.getDegreeValue(mCurrentOrientation);
        }

        boolean useAuthenticator = bleManager != null && bleManager.isConnected();

        // An infrared camera with a connected torch gets light type 24. Otherwise the torch state
        // picks 67108870 when on and 6 when off.
        if (ProxyFunctionality.isInfraredCamera(cameraFragment.getCamId()) && useAuthenticator) {
            params.lightType = 24;
        } else {
            if (cameraFragment.isFlashLightOn()) {
                params.lightType = 67108870;
            } else {
                params.lightType = 6;
            }
        }
        return params;
    }

    // set frame depending on the screen orientation
    private void updateImageInputParamsWithFramePosition(ImageInputParam params) {
        final RegCameraFragment fragment = cameraFragment;
        View cameraFragmentView = fragment.getView();
        RglFragmentUi uiFragment = this.uiFragment;
        // No frame position is set for frame "none", a missing camera view or no overlay, and the
        // parameters keep their defaults.
        if (mCropFrame.equals("none") || cameraFragmentView == null || uiFragment == null)
            return;

        Rect viewFrameRect = null;
        // Outside orientation 0 the rectangle is transposed, with left and top swapped and right
        // and bottom swapped, before conversion.
        if (mCurrentOrientation == 0) {
            viewFrameRect = new Rect(uiFragment.getClippedFrameRect());
        } else {
            /*
             * We are rotating the coordinates starting from the left side
             * instead of the top
             */
            Rect clippedFrame = uiFragment.getClippedFrameRect();
            if (clippedFrame != null)
                viewFrameRect = new Rect(clippedFrame.top, clippedFrame.left,
                        clippedFrame.bottom, clippedFrame.right);
        }
        if (viewFrameRect == null) return;

        // A camera orientation of 270 marks the conversion as inverted.
        boolean inverted = fragment.getCameraOrientation() == 270;

        Rect frameRect = Common.convertRect(viewFrameRect, mOverlayUIRoot, mCameraUi, inverted);

        // The scale factors map view coordinates to frame pixels with the axes swapped: a 1280x720
        // frame on a 1080x1920 view gives 720/1080 and 1280/1920, both about 0.667, so a rectangle
        // top of 300 becomes frameLeft 200.
        float ySize = (float) fragment.getFrameHeight() / cameraFragmentView.getWidth();
        float xSize = (float) fragment.getFrameWidth() / cameraFragmentView.getHeight();

        params.frameLeft = (int) (frameRect.top * xSize);
        params.frameRight = (int) (frameRect.bottom * xSize);
        params.frameTop = (int) (frameRect.left * ySize);
        params.frameBottom = (int) (frameRect.right * ySize);
    }

    private boolean isUVTorchReady() {
        // Requires a manager, a live connection and a torch scenario. Frame parameters and capture
        // mode 2 depend on it.
        return bleManager != null && bleManager.isConnected() && shouldUseBleDevice();
    }

    private boolean isManualWhiteUvProcess() {
        // The manual white and UV series runs only in capture mode 2 with a ready torch.
        return captureMode == 2 && isUVTorchReady();
    }

    private Drawable getFrameButtonImageResource(String cropFrameVal) {
        // "max" shows the collapse icon, and any other frame the expand icon.
        if (cropFrameVal.equals("max")) {
            return ProxyParamsCustomization.getChangeFrameCollapseButtonDrawable(this);
        }
        return ProxyParamsCustomization.getChangeFrameExpandButtonDrawable(this);
    }

    protected void setCameraFragmentParameters() {
        if (cameraFragment == null) {
            return;
        }

        // Focus skipping is read again from settings, and a fixed frame rate is requested when the
        // authenticator is used.
        mIsSkipFocusingFrames = ProxyFunctionality.isSkipFocusingFrames();
        cameraFragment.setFixedFps(ProxyFunctionality.isUseAuthenticator());
    }

    private void switchToCamera(int camId) {
        // The switch time is logged in onCameraOpened, and the first IR frame logs against it too.
        startCameraSwitchTime = System.currentTimeMillis();
        setCameraFragmentParameters();
        cameraFragment.switchCamera(camId);
    }

    @Override
    public void setupVideoEncoderSettings() {
        // An encoder is created only when video recording is on, an orientation is known, the
        // larger frame side is at most 1920 and no encoder exists. For example 3840x2160 is
        // skipped and 1920x1080 is not.
        if (!ProxyFunctionality.doRecordProcessingVideo()) {
            return;
        }
        if (startVideoOrientation == -1) {
            return;
        }

        if (Math.max(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight()) > 1920) {
            return;
        }
        if (videoEncoder == null) {

            videoEncoder = new VideoEncoder(
                    this,
                    false,
                    DocumentReader.Instance().processingVideoPath);

            super.setupVideoEncoderSettings();

            videoEncoder.startEncode(new Encoder.EncoderListener() {
                @Override
                public void videoEncodingFinished(int status, String mediaPath) {
                    // Status 2 and a missing file produce no callback. Otherwise the client's
                    // completion, when still present, receives the session id and the file.
                    if (status == 2) {
                        return;
                    }

                    File video = new File(mediaPath);
                    if (!video.exists()) {
                        return;
                    }
                    IVideoEncoderCompletion videoEncoderCompletion = DocumentReader.Instance().videoEncoderCompletion != null
                            ? DocumentReader.Instance().videoEncoderCompletion.get()
                            : null;
                    if (videoEncoderCompletion != null)
                        videoEncoderCompletion.onVideoRecorded(
                                DocumentReader.Instance().videoCaptureSessionGuid.toString(), video);
                }
            });
            isStartRecording = true;
        }
    }

    private void resetEncoder() {
        // Dropping the reference lets setupVideoEncoderSettings build a new encoder. The old one
        // is not stopped here.
        videoEncoder = null;
        setupVideoEncoderSettings();
    }

    // Decodes a name from textBytes into out[0]
    private static void decodeTextBytes(short seed, byte lengthCode, int offsetCode, Object[] out) {
        // Builds a string one byte at a time: it starts at offsetCode * 25 + 4 in textBytes,
        // produces (lengthCode << 3) + 18 bytes, writes seed * 2 + 97 first and adds source[index]
        // - 7 for each later byte, so each byte is a running sum.
        int index = offsetCode * 25 + 4;
        int length = (lengthCode << 3) + 18;
        int value = seed * 2 + 97;
        byte[] source = textBytes;
        byte[] result = new byte[length];
        int pos;
        if (source == null) {
            value = value + length - 7;
            pos = 0;
            index++;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            result[pos] = (byte) value;
            // The loop ends once length bytes are written. String(byte[], 0) turns each byte into
            // a char with a zero high byte.
            if (next == length) {
                out[0] = new String(result, 0);
                return;
            }
            value = value + source[index] - 7;
            pos = next;
            index++;
        }
    }

    // Decodes a name from keyBytes into out[0]
    private static void decodeKeyBytes(byte offsetCode, short lengthCode, int seed, Object[] out) {
        // Produces 16 - 3 * lengthCode bytes starting at offsetCode * 15 + 4 in keyBytes. The
        // first byte is 106 - seed, and each later one is the previous value plus source[index] +
        // 2.
        int length = 16 - lengthCode * 3;
        byte[] source = CaptureActivity3.keyBytes;
        int index = offsetCode * 15 + 4;
        int value = 106 - seed;
        byte[] result = new byte[length];
        int running = length - 1;
        decode: {
            int step;
            int pos;
            int end;
            if (source == null) {
                step = value;
                pos = 0;
                end = running;
            } else {
                int current = 0;
                result[current] = (byte) value;
                pos = current + 1;
                // A one-byte result stops after the first byte, without reading keyBytes.
                if (current == running) {
                    break decode;
                }
                step = source[index];
                end = running;
                running = value;
            }
            while (true) {
                index++;
                int current = pos;
                running = running + step + 2;
                result[current] = (byte) running;
                pos = current + 1;
                if (current == end) {
                    break;
                }
                step = source[index];
            }
        }
        out[0] = new String(result, 0);
    }

    @Override
    public void attachBaseContext(Context context) {
        try {
            // The base context is attached first. A rooted-device check with a 2029 ms cache
            // window then runs, built like the one in onCreate but with its own constant, and it
            // returns without comparing when there is no application Context.
            super.attachBaseContext(context);
            // Integrity check against rooted devices
            char locatorKey = (char) (61092 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
            int locatorIndex = AndroidCharacter.getMirror('0') + 334;
            float zeroLength = PointF.length(0.0F, 0.0F);
            long rootCheckTime = ((Class) ClassLocator.locate(locatorKey, locatorIndex,
                    3 - (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1)))
                    .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
            Object rootState;
            if (rootCheckTime != -1L && rootCheckTime + 2029L >= SystemClock.elapsedRealtime()) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                char cachedKey = (char) (61093 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                int cachedIndex = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 382;
                float scrollFrictionNow = ViewConfiguration.getScrollFriction();
                rootState = ((Class) ClassLocator.locate(cachedKey, cachedIndex,
                        (scrollFrictionNow > 0.0F ? 1 : scrollFrictionNow == 0.0F ? 0 : -1) + 2))
                        .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").get(null);
            } else {
                Context applicationContext;
                if (context != null) {
                    applicationContext = context.getApplicationContext();
                } else {
                    applicationContext = context;
                }
                if (applicationContext == null) {
                    return;
                }
                int token;
                try {
                    Object[] tokenArgs = {this};
                    byte classOffset = (byte) -keyBytes[5];
                    byte classLength = (byte) (classOffset - 1);
                    Object[] helperNameOut = new Object[1];
                    decodeKeyBytes(classOffset, classLength, (byte) classLength, helperNameOut);
                    Class<?> helperClass = Class.forName((String) helperNameOut[0]);
                    byte methodOffset = (byte) (keyBytes[5] + 1);
                    byte methodSeed = (byte) -keyBytes[5];
                    Object[] helperMethodOut = new Object[1];
                    decodeKeyBytes(methodOffset, (byte) methodOffset, methodSeed, helperMethodOut);
                    token = ((Integer) helperClass.getMethod((String) helperMethodOut[0], Object.class).invoke(null, tokenArgs)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                Object rootParams;
                try {
                    Object[] args = {-1513796113};
                    rootParams = ((Class) ClassLocator.locate((char) (31281 - Color.blue(0)),
                            TextUtils.lastIndexOf("", '0', 0) + 380, KeyEvent.getDeadChar(0, 0) + 3))
                            .getDeclaredConstructor(int.class).newInstance(args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = new Object[4];
                    args[3] = rootParams;
                    args[2] = 32;
                    args[1] = token;
                    args[0] = applicationContext;
                    char resolverKey = (char) (Drawable.resolveOpacity(0, 0) + 61092);
                    float zeroLengthNow = PointF.length(0.0F, 0.0F);
                    rootState = ((Class) ClassLocator.locate(resolverKey,
                            382 - (zeroLengthNow > 0.0F ? 1 : zeroLengthNow == 0.0F ? 0 : -1),
                            (android.os.Process.myTid() >> 22) + 3))
                            .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", Context.class, int.class,
                            int.class,
                            (Class) ClassLocator.locate((char) (41429
                            - (ViewConfiguration.getEdgeSlop() >> 16)),
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 395,
                            TextUtils.getCapsMode("", 0, 0) + 60)).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((Class) ClassLocator.locate((char) (61092
                        - (ViewConfiguration.getKeyRepeatDelay() >> 16)), 382 - (android.os.Process.myTid() >> 22),
                        3 - TextUtils.getOffsetAfter("", 0)))
                        .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, rootState);
                Long checkTime = SystemClock.elapsedRealtime();
                ((Class) ClassLocator.locate((char) (61092
                        - TextUtils.indexOf("", "")), (ViewConfiguration.getLongPressTimeout() >> 16) + 382,
                        3 - Color.green(0))).getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, checkTime);
            }
            int rootExpected;
            try {
                char expectedKey = (char) TextUtils.indexOf("", "", 0, 0);
                long threadTime = SystemClock.currentThreadTimeMillis();
                rootExpected = (Integer) ((Class) ClassLocator.locate(expectedKey,
                        (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 1527,
                        36 - Color.red(0))).getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", null)
                        .invoke(rootState, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int rootActual;
            try {
                long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                rootActual = (Integer) ((Class) ClassLocator.locate((char) (-1
                        - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1)),
                        1528 - (ViewConfiguration.getScrollBarSize() >> 8),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 36))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null).invoke(rootState, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // A mismatch creates a report tagged ROOTED with the two values.
            if (rootActual != rootExpected) {
                new IntegrityReport(rootActual, rootExpected, ThreatType.ROOTED);
                Toast.makeText(null, rootActual / ((rootActual - 1) * rootActual % 2), 0).show();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable, checked or not, leave without a throws clause.
        // The RuntimeException return type only lets callers write throw rethrow(t); no value is
        // ever returned.
        throw (T) thrown;
    }

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Confirmed single taps, which the detector reports only after ruling out a double tap,
        // trigger tap-to-focus.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            onTapToFocus(event.getX(), event.getY());

            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }
    };

    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The pinch scale factor becomes a zoom level through CameraZoomUtil, and the metadata
            // line shows the resulting ratio.
            cameraFragment.setZoom(
                    CameraZoomUtil.getZoomLevelByScaleFactor(cameraFragment, detector.getScaleFactor()));
            updateMetadataTextView("Zoom: " + cameraFragment.getZoomRatio() + "x");
            return true;
        }
    };
}
