/*
 * Defines the shared base for camera fragments. Subclasses supply the device work through the
 * abstract methods, and this class keeps the shared state: zoom, exposure, focus flags, preview
 * sizes and the picture-in-progress flag. `onCreate` first runs a chain of environment checks
 * through reflectively resolved classes and finishes the normal fragment setup only when every
 * check passes. `onResume` opens the camera and `onPause` releases it. A picture request focuses
 * first when autofocus is available, retries a limited number of times, and then calls
 * `makePhoto`. The subclass must call `onPictureTaken` to hand over the bitmap and clear the busy
 * state.
 */
package com.ralnevio.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.CameraZoomUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import protection.ClassResolver;
import protection.ThreatReport;
import protection.ThreatType;

/**
 * Base class for any camera implementation
 */
public abstract class RegCameraFragment extends Fragment {
    /**
     * Set only by `setupPreviewLayoutParams`, together with `previewParentHeight`, and returned by
     * `getPreviewWidth` as long as `previewParent` is non-null.
     */
    protected int previewParentWidth;
    public static final int ENCODED_BYTES_KEY = 81;
    /**
     * Synchronization lock
     */
    protected final Object lock = new Object();
    /**
     * Whether the camera is opened
     */
    protected boolean isCameraOpened;
    /**
     * Parent view for camera preview
     */
    protected View previewParent;
    /**
     * Height of {@link #previewParent} after layout
     */
    protected int previewParentHeight;
    private static byte[] ENCODED_NAMES = new byte[]{71, -114, 99, 31, 20, -3, 21, 4, 1, 2, -47, 58, 22, 7, -59, 26, 41, 24, -4, 20, -6, 18, 12, -30, 27, 17, -6, 3, 10, 25, 4, 7, -6, 16, 13, -44, 54, 7, 3, 4, 1, 5, 26, -4, 13, 6};
    public static final int ENCODED_NAMES_KEY = 136;
    /**
     * One-shot callback: stored by the public `takePicture`, then invoked and cleared by
     * `onPictureTaken`.
     */
    private PictureCallback mPictureCallback;
    /**
     * One-shot callback for the current focus request: set by `autoFocus`, then cleared by
     * `cancelAutoFocus` or after `notifyAutoFocusCallback` fires it.
     */
    protected AutoFocusCallback mAutoFocusCallback;
    /**
     * The attaching activity, cast in `onAttach` and cleared in `onDestroy`; `notifyWithFrame`
     * checks it for null before use.
     */
    protected CameraCallbacks mCallbacks;
    /**
     * Guards against overlapping pictures. Both `takePicture` overloads return early while it is
     * set, and `notifyWithFrame` drops frames while it is set. `onPictureTaken` clears it, and so
     * does the posted retry in the focus loop.
     */
    protected boolean takingPicture;
    /**
     * Lets `checkIfTorchAvailable` report true even when the camera itself does not report a
     * torch.
     */
    private boolean isTorchManuallyEnabled;
    private static byte[] ENCODED_BYTES = new byte[]{47, 98, 109, -122, -7, -1, 7, 4, -13, 9, 3, -51, 23, 16, -13, -39, 42, -13, -1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 36, -8, -1, -17, 6};
    protected int cameraFacing;
    protected boolean isZoomSupported;
    /**
     * Default requested preview height; `setPreviewSize` replaces it only with positive values.
     */
    protected int previewHeight = 1080;
    protected boolean isPreviewReady;
    protected boolean isFocusMoving;
    /**
     * Index into `mZoomRatios`; `getZoomRatio` reads the ratio at this index.
     */
    protected int mCurrentZoomValue = 0;
    protected int mMaxZoom = 0;
    /**
     * Requested zoom multiplier, kept between 1 and 10 by `setZoomRation`; `getDefaultZoom` turns
     * it into an index.
     */
    protected float mCurrentZoomFactor = 1f;
    /**
     * Zoom ratios in hundredths, so an entry of 250 means 2.5x, as `getZoomRatio` divides by 100.
     */
    protected List<Integer> mZoomRatios = new ArrayList<>();
    protected int previewWidth = 1920;
    protected float mFocalLength;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     * `releaseCameraAndPreview` clears every pending message and callback on it.
     */
    protected Handler HANDLER = new Handler(Looper.getMainLooper());
    protected boolean isExposureStable;
    protected float mExposureStep;
    protected int cameraOrientation;
    protected boolean isFullScreenPreview;
    protected int mMaxExposure;
    /**
     * Stays -1 until `onCreate` reads the `cameraID` argument or `switchCamera` sets it.
     * `isFacingCamera` treats id 1 as the facing camera.
     */
    protected int mCameraId = -1;
    protected boolean isTorchAvailable;
    protected float mHorizontalViewAngle;
    protected int mMinExposure;
    protected boolean isAutoFocusAvailable;
    /**
     * Counts failed focus attempts while taking one picture. `onPictureTaken` resets it.
     */
    protected int autoFocusCounter = 0;
    /**
     * The delayed continuous-focus reset posted by `autoFocusCompleted`. It is kept so
     * `removePendingContinuousFocusReset` can cancel it, and the runnable sets it back to null
     * when it runs.
     */
    protected Runnable mResetContinuousFocusRunnable;
    protected float mVerticalViewAngle;
    /**
     * Set false by `setupFocusFlags(false)`; set true again after focus completes, on cancel and
     * on camera switch.
     */
    protected boolean isAutoFocusReady = true;
    protected boolean mFixedFps;
    protected int previewSizeType = 1;
    /**
     * The no-argument `Handler` constructor binds to the looper of the thread that builds the
     * fragment, so the focus reset runs on that thread.
     */
    protected final Handler mResetContinuousFocusHandler = new Handler();

    /**
     * The cast makes attaching to an activity that does not implement `CameraCallbacks` fail with
     * a `ClassCastException`. The busy flag is reset so a re-attached fragment can take pictures
     * again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        synchronized (lock) {
            mCallbacks = (CameraCallbacks) getActivity();
            takingPicture = false;
        }
    }

    /**
     * Runs the environment checks before the regular fragment setup
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every check and the normal setup sit in one `try`. Any `Throwable`, including the
        // `RuntimeException`s thrown on a failed check, reaches the final catch and is rethrown
        // unchecked through `sneakyThrow`.
        try {
            // Reads the time of the last emulator check from a static long field of a resolved
            // class. The three arguments to `ClassResolver.resolve` select that class, so changing
            // their arithmetic changes which class is read.
            long emulatorCheckTime = ((Class<?>) ClassResolver.resolve((char) (45847 - Color.blue(0)),
                    TextUtils.indexOf("", '0') + 316, TextUtils.indexOf("", "", 0) + 3))
                    .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
            emulatorCheck:
            {
                Object emulatorChecker;
                // Reuses the checker cached in a static field when the stored time is not the -1
                // sentinel and is at most 1994 ms old. For example, stored 10000 with now 11500
                // gives 11994 >= 11500, so the cache is reused; at now 12000 a new checker is
                // built.
                if (emulatorCheckTime != -1L && emulatorCheckTime + 1994L >= SystemClock.elapsedRealtime()) {
                    emulatorChecker = ((Class<?>) ClassResolver.resolve((char) (-16731369 - Color.rgb(0, 0, 0)),
                            315 - (ViewConfiguration.getTapTimeout() >> 16),
                            3 - (ViewConfiguration.getPressedStateDuration() >> 16)))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").get(null);
                } else {
                    // Gets a `Context` without using the fragment's own. A class name and a static
                    // no-argument method name are decoded from `ENCODED_NAMES`, and the method is
                    // invoked reflectively on no instance.
                    byte holderIndex = ENCODED_NAMES[8];
                    Object[] holderName = new Object[1];
                    decodeFromNames(holderIndex, holderIndex, holderIndex, holderName);
                    Class<?> contextHolder = Class.forName((String) holderName[0]);
                    byte getterIndex = (byte) (ENCODED_NAMES[8] - 1);
                    Object[] getterName = new Object[1];
                    decodeFromNames(getterIndex, getterIndex, getterIndex, getterName);
                    Context context = (Context) contextHolder.getMethod((String) getterName[0]).invoke(null, (Object[]) null);
                    // Prefers the application context over whatever context the static call
                    // returned.
                    if (context != null) {
                        context = context.getApplicationContext();
                    }
                    // Without a context the checker cannot be built. Breaking out of the labelled
                    // block skips both the build and the comparison, so this check passes silently
                    // and control moves on to the debugger check.
                    if (context == null) {
                        break emulatorCheck;
                    }
                    int instanceCode;
                    // Computes an int from this fragment. A class and a static method taking one
                    // `Object` are looked up by names decoded from `ENCODED_BYTES`, and the method
                    // is called with `this`. The same code is repeated before each checker is
                    // built.
                    try {
                        Object[] instanceArgs = {this};
                        byte classIndex = (byte) (ENCODED_BYTES[5] + 1);
                        Object[] className = new Object[1];
                        decodeFromBytes(classIndex, classIndex, classIndex, className);
                        Class<?> codeProvider = Class.forName((String) className[0]);
                        byte methodIndex = (byte) -ENCODED_BYTES[5];
                        Object[] methodName = new Object[1];
                        // Passing the index minus one as the length seed makes this decoded name
                        // two bytes longer than one decoded with the index itself, because the
                        // length is 16 minus twice the seed.
                        decodeFromBytes(methodIndex, (byte) (methodIndex - 1), methodIndex, methodName);
                        instanceCode = ((Integer) codeProvider.getMethod((String) methodName[0], Object.class).invoke(null, instanceArgs)).intValue();
                    } catch (Throwable e) {
                        // Reflective calls wrap the callee's exception in an
                        // `InvocationTargetException`. Rethrowing the cause surfaces the original
                        // exception, and a reflection error with no cause is rethrown as is. Every
                        // reflective block in this method repeats this pattern.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Builds a new checker with a static factory on a resolved class that takes a
                    // `Context` and two ints: the instance code and a fixed value.
                    try {
                        Object[] createArgs = new Object[3];
                        createArgs[2] = 4;
                        createArgs[1] = instanceCode;
                        createArgs[0] = context;
                        emulatorChecker = ((Class<?>) ClassResolver.resolve((char) (45847 - Gravity.getAbsoluteGravity(0, 0)),
                                314 - TextUtils.lastIndexOf("", '0', 0), 3 - (android.os.Process.myTid() >> 22)))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class, int.class, int.class)
                                .invoke(null, createArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    ((Class<?>) ClassResolver.resolve((char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 45847),
                            (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 315,
                            3 - (ViewConfiguration.getScrollBarSize() >> 8)))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, emulatorChecker);
                    // The new checker and then its creation time are written to the static fields
                    // read at the top. A check within the next 1994 ms therefore reuses this
                    // checker.
                    Long emulatorCheckedAt = SystemClock.elapsedRealtime();
                    ((Class<?>) ClassResolver.resolve((char) (45847 - View.MeasureSpec.getMode(0)),
                            (ViewConfiguration.getWindowTouchSlop() >> 8) + 315, Color.green(0) + 3))
                            .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, emulatorCheckedAt);
                }
                // The checker exposes two no-argument methods returning `Integer`. The check
                // passes only when both return the same value, and either value may come from a
                // cached checker.
                int emulatorExpected;
                try {
                    float length = PointF.length(0.0F, 0.0F);
                    emulatorExpected = (Integer) ((Class<?>) ClassResolver.resolve((char) (47788 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)),
                            android.os.Process.getGidForName("") + 1469, 4 - MotionEvent.axisFromString("")))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode").invoke(emulatorChecker);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int emulatorActual;
                try {
                    emulatorActual = (Integer) ((Class<?>) ClassResolver.resolve((char) (47788 - KeyEvent.normalizeMetaState(0)),
                            (ViewConfiguration.getLongPressTimeout() >> 16) + 1468, 4 - ImageFormat.getBitsPerPixel(0)))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode").invoke(emulatorChecker);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // On a mismatch, the two values and two further results taken from the checker are
                // gathered into a `ThreatReport` tagged `EMULATOR`.
                if (emulatorActual != emulatorExpected) {
                    List details = new ArrayList<>();
                    Object firstDetail;
                    try {
                        long nanos = SystemClock.elapsedRealtimeNanos();
                        char detailKey = (char) (47789 - (nanos < 0L ? -1 : nanos == 0L ? 0 : 1));
                        int detailOffset = 1468 - (android.os.Process.myTid() >> 22);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        firstDetail = ((Class<?>) ClassResolver.resolve(detailKey, detailOffset,
                                6 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(emulatorChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    details.add(firstDetail);
                    Object secondDetail;
                    try {
                        secondDetail = ((Class<?>) ClassResolver.resolve((char) (47788 - (ViewConfiguration.getTapTimeout() >> 16)),
                                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1468,
                                5 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)))
                                .getMethod("run").invoke(emulatorChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    details.add(secondDetail);
                    new ThreatReport(emulatorActual, emulatorExpected, ThreatType.EMULATOR, details);
                    Toast.makeText(null, emulatorActual + ((Integer) null).intValue(), 1).show();
                }
            }
            // The debugger check follows the same cache-then-compare pattern. Its freshness window
            // is 2029 ms, and its time and checker live in static fields of a different resolved
            // class.
            char debuggerKey = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
            long uptimeMillis = SystemClock.uptimeMillis();
            long debuggerCheckTime = ((Class<?>) ClassResolver.resolve(debuggerKey,
                    (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 308,
                    2 - (byte) KeyEvent.getModifierMetaStateMask()))
                    .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
            Object debuggerChecker;
            // Same freshness rule as the emulator check, with a 2029 ms window; -1 again means
            // nothing is stored yet.
            if (debuggerCheckTime != -1L && debuggerCheckTime + 2029L >= SystemClock.elapsedRealtime()) {
                char cachedKey = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                debuggerChecker = ((Class<?>) ClassResolver.resolve(cachedKey,
                        310 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                        2 - (byte) KeyEvent.getModifierMetaStateMask())).getField("access$000").get(null);
            } else {
                // This checker is built from the instance code alone and needs no `Context`, so
                // this check has no early exit and always reaches the comparison.
                int instanceCode;
                try {
                    Object[] instanceArgs = {this};
                    byte classIndex = (byte) (ENCODED_BYTES[5] + 1);
                    Object[] className = new Object[1];
                    decodeFromBytes(classIndex, classIndex, classIndex, className);
                    Class<?> codeProvider = Class.forName((String) className[0]);
                    byte methodIndex = (byte) -ENCODED_BYTES[5];
                    Object[] methodName = new Object[1];
                    decodeFromBytes(methodIndex, (byte) (methodIndex - 1), methodIndex, methodName);
                    instanceCode = ((Integer) codeProvider.getMethod((String) methodName[0], Object.class).invoke(null, instanceArgs)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] createArgs = {instanceCode};
                    debuggerChecker = ((Class<?>) ClassResolver.resolve((char) View.MeasureSpec.getSize(0),
                            308 - android.os.Process.getGidForName(""),
                            3 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class).invoke(null, createArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((Class<?>) ClassResolver.resolve((char) (android.os.Process.myPid() >> 22),
                        Drawable.resolveOpacity(0, 0) + 309, Gravity.getAbsoluteGravity(0, 0) + 3))
                        .getField("access$000").set(null, debuggerChecker);
                // Stores the checker and then its timestamp, as in the emulator branch, so the
                // next `onCreate` within 2029 ms reuses it.
                Long debuggerCheckedAt = SystemClock.elapsedRealtime();
                ((Class<?>) ClassResolver.resolve((char) (TextUtils.indexOf("", '0', 0, 0) + 1),
                        Color.argb(0, 0, 0, 0) + 309, TextUtils.lastIndexOf("", '0') + 4))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, debuggerCheckedAt);
            }
            // Expected and actual values come from two no-argument methods of the debugger
            // checker, compared below.
            int debuggerExpected;
            try {
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                debuggerExpected = (Integer) ((Class<?>) ClassResolver.resolve((char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                        1427 - Gravity.getAbsoluteGravity(0, 0), 41 - Color.red(0)))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(debuggerChecker);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int debuggerActual;
            try {
                debuggerActual = (Integer) ((Class<?>) ClassResolver.resolve((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        ExpandableListView.getPackedPositionGroup(0L) + 1427, View.resolveSize(0, 0) + 41))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode").invoke(debuggerChecker);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Only matching values continue to the remaining checks and the normal setup. A
            // mismatch skips this whole block and reaches the failure path after it, which throws.
            if (debuggerActual == debuggerExpected) {
                long startNanos = SystemClock.elapsedRealtimeNanos();
                float minVolume = AudioTrack.getMinVolume();
                long endNanos = SystemClock.elapsedRealtimeNanos();
                // The debuggable check reuses a cached checker for up to 2019 ms and keeps its
                // time and checker in yet another pair of static fields.
                long debuggableCheckTime = ((Class<?>) ClassResolver.resolve((char) (1 - (startNanos < 0L ? -1 : startNanos == 0L ? 0 : 1)),
                        309 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                        4 - (endNanos < 0L ? -1 : endNanos == 0L ? 0 : 1)))
                        .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
                debuggableCheck:
                {
                    Object debuggableChecker;
                    if (debuggableCheckTime != -1L && debuggableCheckTime + 2019L >= SystemClock.elapsedRealtime()) {
                        debuggableChecker = ((Class<?>) ClassResolver.resolve((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                309 - TextUtils.indexOf("", ""), 3 - Gravity.getAbsoluteGravity(0, 0)))
                                .getField("$r8$backportedMethods$utility$Long$1$hashCode").get(null);
                    } else {
                        byte holderIndex = ENCODED_NAMES[8];
                        Object[] holderName = new Object[1];
                        decodeFromNames(holderIndex, holderIndex, holderIndex, holderName);
                        Class<?> contextHolder = Class.forName((String) holderName[0]);
                        byte getterIndex = (byte) (ENCODED_NAMES[8] - 1);
                        Object[] getterName = new Object[1];
                        decodeFromNames(getterIndex, getterIndex, getterIndex, getterName);
                        Context context = (Context) contextHolder.getMethod((String) getterName[0]).invoke(null, (Object[]) null);
                        if (context != null) {
                            context = context.getApplicationContext();
                        }
                        // Like the emulator check, a null context breaks out of the labelled
                        // block, so this check is skipped rather than failed.
                        if (context == null) {
                            break debuggableCheck;
                        }
                        int instanceCode;
                        try {
                            Object[] instanceArgs = {this};
                            byte classIndex = (byte) (ENCODED_BYTES[5] + 1);
                            Object[] className = new Object[1];
                            decodeFromBytes(classIndex, classIndex, classIndex, className);
                            Class<?> codeProvider = Class.forName((String) className[0]);
                            byte methodIndex = (byte) -ENCODED_BYTES[5];
                            Object[] methodName = new Object[1];
                            decodeFromBytes(methodIndex, (byte) (methodIndex - 1), methodIndex, methodName);
                            instanceCode = ((Integer) codeProvider.getMethod((String) methodName[0], Object.class).invoke(null, instanceArgs)).intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Factory call taking the application context and the instance code; the
                        // result is cached below together with the current time.
                        try {
                            Object[] createArgs = new Object[2];
                            createArgs[1] = instanceCode;
                            createArgs[0] = context;
                            debuggableChecker = ((Class<?>) ClassResolver.resolve((char) KeyEvent.normalizeMetaState(0),
                                    309 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), 3 - View.MeasureSpec.getMode(0)))
                                    .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class, int.class)
                                    .invoke(null, createArgs);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        ((Class<?>) ClassResolver.resolve((char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                ExpandableListView.getPackedPositionType(0L) + 309, 3 - KeyEvent.getDeadChar(0, 0)))
                                .getField("$r8$backportedMethods$utility$Long$1$hashCode").set(null, debuggableChecker);
                        Long debuggableCheckedAt = SystemClock.elapsedRealtime();
                        char timeKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        ((Class<?>) ClassResolver.resolve(timeKey,
                                (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 308,
                                3 - (ViewConfiguration.getLongPressTimeout() >> 16)))
                                .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, debuggableCheckedAt);
                    }
                    // Both values come from no-argument methods of the debuggable checker.
                    int debuggableExpected;
                    try {
                        char expectedKey = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                        int expectedOffset = 1427 - (ViewConfiguration.getPressedStateDuration() >> 16);
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        debuggableExpected = (Integer) ((Class<?>) ClassResolver.resolve(expectedKey, expectedOffset,
                                41 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1)))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(debuggableChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int debuggableActual;
                    try {
                        debuggableActual = (Integer) ((Class<?>) ClassResolver.resolve((char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                1427 - (ViewConfiguration.getLongPressTimeout() >> 16), 40 - TextUtils.indexOf("", '0', 0)))
                                .getMethod("$r8$backportedMethods$utility$Double$1$hashCode").invoke(debuggableChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // A mismatch constructs a `ThreatReport` tagged `DEBUGGABLE` and throws a
                    // `RuntimeException` whose message is the actual value. The outer catch
                    // rethrows it, so `onCreate` never completes.
                    if (debuggableActual != debuggableExpected) {
                        new ThreatReport(debuggableActual, debuggableExpected, ThreatType.DEBUGGABLE);
                        throw new RuntimeException(String.valueOf(debuggableActual));
                    }
                }
                // The check reported as `SIGNED_WITH_DEBUG_KEYS` has the same structure, with a
                // 2040 ms reuse window.
                char keysKey = (char) Gravity.getAbsoluteGravity(0, 0);
                int keysOffset = 309 - (ViewConfiguration.getTapTimeout() >> 16);
                long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                long debugKeysCheckTime = ((Class<?>) ClassResolver.resolve(keysKey, keysOffset,
                        (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1) + 3))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").getLong(null);
                debugKeysCheck:
                {
                    Object debugKeysChecker;
                    if (debugKeysCheckTime != -1L && debugKeysCheckTime + 2040L >= SystemClock.elapsedRealtime()) {
                        char cachedKey = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                        float cachedVolume = AudioTrack.getMinVolume();
                        debugKeysChecker = ((Class<?>) ClassResolver.resolve(cachedKey,
                                309 - (cachedVolume > 0.0F ? 1 : cachedVolume == 0.0F ? 0 : -1),
                                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 3)).getField("hashCode").get(null);
                    } else {
                        byte holderIndex = ENCODED_NAMES[8];
                        Object[] holderName = new Object[1];
                        decodeFromNames(holderIndex, holderIndex, holderIndex, holderName);
                        Class<?> contextHolder = Class.forName((String) holderName[0]);
                        byte getterIndex = (byte) (ENCODED_NAMES[8] - 1);
                        Object[] getterName = new Object[1];
                        decodeFromNames(getterIndex, getterIndex, getterIndex, getterName);
                        Context context = (Context) contextHolder.getMethod((String) getterName[0]).invoke(null, (Object[]) null);
                        if (context != null) {
                            context = context.getApplicationContext();
                        }
                        // A null context skips this check as well.
                        if (context == null) {
                            break debugKeysCheck;
                        }
                        int instanceCode;
                        try {
                            Object[] instanceArgs = {this};
                            byte classIndex = (byte) (ENCODED_BYTES[5] + 1);
                            Object[] className = new Object[1];
                            decodeFromBytes(classIndex, classIndex, classIndex, className);
                            Class<?> codeProvider = Class.forName((String) className[0]);
                            byte methodIndex = (byte) -ENCODED_BYTES[5];
                            Object[] methodName = new Object[1];
                            decodeFromBytes(methodIndex, (byte) (methodIndex - 1), methodIndex, methodName);
                            instanceCode = ((Integer) codeProvider.getMethod((String) methodName[0], Object.class).invoke(null, instanceArgs)).intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            Object[] createArgs = new Object[2];
                            createArgs[1] = instanceCode;
                            createArgs[0] = context;
                            float volume = AudioTrack.getMinVolume();
                            debugKeysChecker = ((Class<?>) ClassResolver.resolve((char) (volume > 0.0F ? 1 : volume == 0.0F ? 0 : -1),
                                    309 - View.resolveSizeAndState(0, 0, 0), 3 - (ViewConfiguration.getEdgeSlop() >> 16)))
                                    .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", Context.class, int.class)
                                    .invoke(null, createArgs);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Caches the checker first and then its timestamp, the same order as the
                        // other checks.
                        char checkerKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        ((Class<?>) ClassResolver.resolve(checkerKey,
                                (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 308,
                                MotionEvent.axisFromString("") + 4)).getField("hashCode").set(null, debugKeysChecker);
                        Long debugKeysCheckedAt = SystemClock.elapsedRealtime();
                        long timeElapsed = SystemClock.elapsedRealtime();
                        ((Class<?>) ClassResolver.resolve((char) ((timeElapsed < 0L ? -1 : timeElapsed == 0L ? 0 : 1) - 1),
                                ExpandableListView.getPackedPositionChild(0L) + 310,
                                (android.os.Process.getThreadPriority(0) + 20 >> 6) + 3))
                                .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, debugKeysCheckedAt);
                    }
                    int debugKeysExpected;
                    try {
                        debugKeysExpected = (Integer) ((Class<?>) ClassResolver.resolve((char) View.MeasureSpec.getSize(0),
                                1427 - Color.green(0), 41 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(debugKeysChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int debugKeysActual;
                    try {
                        debugKeysActual = (Integer) ((Class<?>) ClassResolver.resolve((char) (ViewConfiguration.getTapTimeout() >> 16),
                                1427 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 41))
                                .getMethod("$r8$backportedMethods$utility$Double$1$hashCode").invoke(debugKeysChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // A mismatch constructs a `ThreatReport` tagged `SIGNED_WITH_DEBUG_KEYS`
                    // before the lines that follow.
                    if (debugKeysActual != debugKeysExpected) {
                        new ThreatReport(debugKeysActual, debugKeysExpected, ThreatType.SIGNED_WITH_DEBUG_KEYS);
                        int[] values = new int[debugKeysActual];
                        int lastIndex = debugKeysActual - 1;
                        values[lastIndex] = 1;
                        Toast.makeText(null, values[debugKeysActual * lastIndex % 2 - 1], 1).show();
                    }
                }
                // The check reported as `DEBUG_BLOCKER_FAILED` reuses its checker for up to 1898
                // ms.
                char blockerKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 25552);
                int blockerOffset = TextUtils.getCapsMode("", 0, 0) + 255;
                long firstGroupPosition = ExpandableListView.getPackedPositionForGroup(0);
                long blockerCheckTime = ((Class<?>) ClassResolver.resolve(blockerKey, blockerOffset,
                        3 - (firstGroupPosition < 0L ? -1 : firstGroupPosition == 0L ? 0 : 1)))
                        .getField("hashCode").getLong(null);
                Object blockerChecker;
                if (blockerCheckTime != -1L && blockerCheckTime + 1898L >= SystemClock.elapsedRealtime()) {
                    float maxVolume = AudioTrack.getMaxVolume();
                    blockerChecker = ((Class<?>) ClassResolver.resolve((char) (25552 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                            255 - (ViewConfiguration.getPressedStateDuration() >> 16), 3 - View.MeasureSpec.getMode(0)))
                            .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").get(null);
                } else {
                    // Builds a probe object through the no-argument constructor of a resolved
                    // class. This check needs no `Context`, so it has no early exit.
                    Object probe;
                    try {
                        probe = ((Class<?>) ClassResolver.resolve((char) (ViewConfiguration.getTouchSlop() >> 8),
                                376 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                3 - (ViewConfiguration.getEdgeSlop() >> 16))).getDeclaredConstructor().newInstance();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Turns the probe into an int with a static method whose single parameter type
                    // is another resolved class.
                    int probeCode;
                    try {
                        Object[] probeArgs = {probe};
                        probeCode = (Integer) ((Class<?>) ClassResolver.resolve((char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 25551),
                                Color.red(0) + 255, (ViewConfiguration.getTouchSlop() >> 8) + 3))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode",
                                        (Class<?>) ClassResolver.resolve((char) (21439 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                                257 - MotionEvent.axisFromString(""), Color.alpha(0) + 51))
                                .invoke(null, probeArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The checker is created through a constructor taking two ints: 0 and the
                    // probe code.
                    try {
                        Object[] createArgs = new Object[2];
                        createArgs[1] = probeCode;
                        createArgs[0] = 0;
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        char checkerKey = (char) (36839 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                        int checkerOffset = 1422 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                        float complexValue = TypedValue.complexToFloat(0);
                        blockerChecker = ((Class<?>) ClassResolver.resolve(checkerKey, checkerOffset,
                                (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 5))
                                .getDeclaredConstructor(int.class, int.class).newInstance(createArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    ((Class<?>) ClassResolver.resolve((char) (25551 - TextUtils.getCapsMode("", 0, 0)),
                            Color.green(0) + 255, 3 - View.combineMeasuredStates(0, 0)))
                            .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, blockerChecker);
                    Long blockerCheckedAt = SystemClock.elapsedRealtime();
                    ((Class<?>) ClassResolver.resolve((char) (25551 - KeyEvent.keyCodeFromString("")),
                            KeyEvent.keyCodeFromString("") + 255, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 3))
                            .getField("hashCode").set(null, blockerCheckedAt);
                }
                int blockerExpected;
                try {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    blockerExpected = (Integer) ((Class<?>) ClassResolver.resolve((char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 36837),
                            (ViewConfiguration.getLongPressTimeout() >> 16) + 1422,
                            5 - (ViewConfiguration.getKeyRepeatDelay() >> 16)))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(blockerChecker);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int blockerActual;
                try {
                    char actualKey = (char) (36838 - (ViewConfiguration.getLongPressTimeout() >> 16));
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    blockerActual = (Integer) ((Class<?>) ClassResolver.resolve(actualKey,
                            (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1421,
                            4 - ImageFormat.getBitsPerPixel(0)))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode").invoke(blockerChecker);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // A mismatch constructs a `ThreatReport` tagged `DEBUG_BLOCKER_FAILED` and throws
                // with the actual value as the message.
                if (blockerActual != blockerExpected) {
                    new ThreatReport(blockerActual, blockerExpected, ThreatType.DEBUG_BLOCKER_FAILED);
                    throw new RuntimeException(String.valueOf(blockerActual));
                }
                // The check reported as `ROOTED` reuses its checker for up to 1995 ms.
                long threadTime = SystemClock.currentThreadTimeMillis();
                long rootCheckTime = ((Class<?>) ClassResolver.resolve((char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 61091),
                        (byte) KeyEvent.getModifierMetaStateMask() + 383, 2 - TextUtils.lastIndexOf("", '0', 0)))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
                rootCheck:
                {
                    Object rootChecker;
                    if (rootCheckTime != -1L && rootCheckTime + 1995L >= SystemClock.elapsedRealtime()) {
                        rootChecker = ((Class<?>) ClassResolver.resolve((char) (TextUtils.lastIndexOf("", '0', 0) + 61093),
                                382 - View.combineMeasuredStates(0, 0), -16777213 - Color.rgb(0, 0, 0)))
                                .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").get(null);
                    } else {
                        byte holderIndex = ENCODED_NAMES[8];
                        Object[] holderName = new Object[1];
                        decodeFromNames(holderIndex, holderIndex, holderIndex, holderName);
                        Class<?> contextHolder = Class.forName((String) holderName[0]);
                        byte getterIndex = (byte) (ENCODED_NAMES[8] - 1);
                        Object[] getterName = new Object[1];
                        decodeFromNames(getterIndex, getterIndex, getterIndex, getterName);
                        Context context = (Context) contextHolder.getMethod((String) getterName[0]).invoke(null, (Object[]) null);
                        if (context != null) {
                            context = context.getApplicationContext();
                        }
                        // A null context skips the root check as well.
                        if (context == null) {
                            break rootCheck;
                        }
                        int instanceCode;
                        try {
                            Object[] instanceArgs = {this};
                            byte classIndex = (byte) (ENCODED_BYTES[5] + 1);
                            Object[] className = new Object[1];
                            decodeFromBytes(classIndex, classIndex, classIndex, className);
                            Class<?> codeProvider = Class.forName((String) className[0]);
                            byte methodIndex = (byte) -ENCODED_BYTES[5];
                            Object[] methodName = new Object[1];
                            decodeFromBytes(methodIndex, (byte) (methodIndex - 1), methodIndex, methodName);
                            instanceCode = ((Integer) codeProvider.getMethod((String) methodName[0], Object.class).invoke(null, instanceArgs)).intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Creates an options object from a single int constructor argument. The
                        // factory below takes it as a fourth argument typed by another resolved
                        // class.
                        Object checkOptions;
                        try {
                            Object[] optionArgs = {294671829};
                            checkOptions = ((Class<?>) ClassResolver.resolve((char) ((ViewConfiguration.getEdgeSlop() >> 16) + 31281),
                                    (KeyEvent.getMaxKeyCode() >> 16) + 379, View.combineMeasuredStates(0, 0) + 3))
                                    .getDeclaredConstructor(int.class).newInstance(optionArgs);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Four-argument factory: the application context, the instance code, a
                        // fixed int and the options object.
                        try {
                            Object[] createArgs = new Object[4];
                            createArgs[3] = checkOptions;
                            createArgs[2] = 32;
                            createArgs[1] = instanceCode;
                            createArgs[0] = context;
                            rootChecker = ((Class<?>) ClassResolver.resolve((char) (61091 - TextUtils.indexOf("", '0', 0, 0)),
                                    382 - Color.green(0), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 3))
                                    .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", Context.class, int.class, int.class,
                                            (Class<?>) ClassResolver.resolve((char) (41429 - Color.blue(0)),
                                                    394 - MotionEvent.axisFromString(""), 60 - (android.os.Process.myTid() >> 22)))
                                    .invoke(null, createArgs);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        ((Class<?>) ClassResolver.resolve((char) (Color.blue(0) + 61092),
                                382 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), Gravity.getAbsoluteGravity(0, 0) + 3))
                                .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, rootChecker);
                        Long rootCheckedAt = SystemClock.elapsedRealtime();
                        char timeKey = (char) (61092 - Color.alpha(0));
                        float complexValue = TypedValue.complexToFloat(0);
                        ((Class<?>) ClassResolver.resolve(timeKey,
                                382 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1),
                                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 3))
                                .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, rootCheckedAt);
                    }
                    // Unlike the other checks, the expected value here comes from the method that
                    // supplies the actual value in the other checks, and the reverse.
                    int rootExpected;
                    try {
                        char expectedKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        rootExpected = (Integer) ((Class<?>) ClassResolver.resolve(expectedKey,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1527,
                                36 - (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode").invoke(rootChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int rootActual;
                    try {
                        rootActual = (Integer) ((Class<?>) ClassResolver.resolve((char) Color.green(0),
                                1527 - TextUtils.lastIndexOf("", '0'), 36 - TextUtils.getTrimmedLength("")))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(rootChecker);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // A mismatch constructs a `ThreatReport` tagged `ROOTED` and throws with the
                    // actual value as the message.
                    if (rootActual != rootExpected) {
                        new ThreatReport(rootActual, rootExpected, ThreatType.ROOTED);
                        throw new RuntimeException(String.valueOf(rootActual));
                    }
                }
                // The regular fragment setup is reached only after every check above has passed or
                // been skipped.
                super.onCreate(savedInstanceState);
                // A retained fragment keeps its instance across configuration changes, so fields
                // such as `mCameraId` and the zoom settings survive rotation.
                setRetainInstance(true);
                // The camera id comes from the `cameraID` argument. Without arguments it stays at
                // its current value, which is -1 on a fresh instance.
                if (getArguments() != null) {
                    mCameraId = getArguments().getInt("cameraID");
                }
                // Returning here keeps a successful run out of the debugger failure path below.
                return;
            }
            // Reached only when the debugger check's values differ. One extra result is taken from
            // the debugger checker as report detail.
            List details = new ArrayList<>();
            Object detail;
            try {
                char detailKey = (char) TextUtils.getOffsetAfter("", 0);
                float complexValue = TypedValue.complexToFloat(0);
                detail = ((Class<?>) ClassResolver.resolve(detailKey,
                        (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 1427,
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 41))
                        .getMethod("$r8$backportedMethods$utility$Long$1$hashCode").invoke(debuggerChecker);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            details.add(detail);
            new ThreatReport(debuggerActual, debuggerExpected, ThreatType.DEBUGGER_ATTACHED, details);
            // Throws with the actual value as the message; the outer catch rethrows it unchanged.
            throw new RuntimeException(String.valueOf(debuggerActual));
        } catch (Throwable throwable) {
            // Rethrows the original throwable without wrapping it, so callers see the exact
            // exception type even though `onCreate` declares no checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Opens the camera each time the fragment becomes visible, paired with the release in
     * `onPause`.
     */
    @Override
    public void onResume() {
        super.onResume();
        openCameraAndPreview();
    }

    /**
     * Releasing on pause frees the camera for other apps and stops frame delivery while the
     * fragment is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseCameraAndPreview();
    }

    /**
     * Dropping the activity reference stops `notifyWithFrame` from calling into a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen by the subclass through `getViewResourceId`. It is not attached to
        // the container, so the fragment manager does the attaching.
        return inflater.inflate(getViewResourceId(), container, false);
    }

    /**
     * @return Width of {@link #previewParent}
     */
    public final int getPreviewWidth() {
        // Returns 0 until a preview parent view exists, even if a width was stored earlier.
        if (previewParent == null) {
            return 0;
        }
        return previewParentWidth;
    }

    /**
     * @return Height of {@link #previewParent}
     */
    public final int getPreviewHeight() {
        if (previewParent == null) {
            return 0;
        }
        return previewParentHeight;
    }

    /**
     * Release current camera and preview and re-open new camera with chosen settings
     *
     * @param cameraId Camera ID
     */
    public final void switchCamera(int cameraId) {
        // The order matters: the old camera is fully released before the id changes and the new
        // camera opens. The focus and exposure flags are reset afterwards, so state from the
        // previous camera does not carry over.
        releaseCameraAndPreview();
        mCameraId = cameraId;
        openCameraAndPreview();
        isExposureStable = false;
        isFocusMoving = false;
        isAutoFocusReady = true;
    }

    /**
     * @return Current camera ID
     */
    public final int getCamId() {
        return mCameraId;
    }

    /**
     * @return Current camera orientation
     */
    public final int getCameraOrientation() {
        return cameraOrientation;
    }

    public void setFixedFps(boolean isFixedFps) {
        mFixedFps = isFixedFps;
    }

    /**
     * @return True when torch is available or was made available manually
     */
    public final boolean checkIfTorchAvailable() {
        // True when either the hardware reports a torch or the caller forced availability through
        // `makeTorchAvailableManually`.
        if (isTorchAvailable || isTorchManuallyEnabled) {
            return true;
        }
        return false;
    }

    /**
     * Get facing direction of the camera
     * @return facing direction
     */
    public final int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * Check whether camera autofocus option is supported
     *
     * @return false in case autofocus is not available
     */
    public final boolean checkIsAutoFocusAvailable() {
        return isAutoFocusAvailable;
    }

    /**
     * @return True in case camera supports zoom
     */
    public final boolean isZoomSupported() {
        return isZoomSupported;
    }

    /**
     * Get current zoom level.
     */
    public final int getZoom() {
        return mCurrentZoomValue;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the fragment's
     * state.
     */
    public final List<Integer> getZoomRatios() {
        return mZoomRatios;
    }

    /**
     * Get max possible zoom level
     */
    public final int getMaxZoom() {
        return mMaxZoom;
    }

    /**
     * Set target zoom ration
     * @param zoom the zoom value
     */
    public void setZoomRation(float zoom) {
        // Clamps the requested factor to the range 1 to 10. For example, 0.5 becomes 1, 3 stays 3
        // and 15 becomes 10.
        if (zoom >= 1f) {
            mCurrentZoomFactor = Math.min(zoom, 10f);
        } else {
            mCurrentZoomFactor = 1f;
        }

        // With no open camera, only the factor is stored. It is turned into a zoom index through
        // `getDefaultZoom` once a camera is open.
        if (isCameraOpened) {
            setZoom(getDefaultZoom());
        }
    }

    public final float getZoomRatio() {
        List<Integer> ratios = getZoomRatios();
        // A camera without zoom ratios reports 1x instead of indexing into an empty list.
        if (ratios == null || ratios.size() == 0) {
            return 1f;
        }
        int zoom = getZoom();
        // The ratio at the current zoom index is stored in hundredths, so an entry of 250 returns
        // 2.5. The index must be within the list's bounds.
        return (float) getZoomRatios().get(zoom) / 100.0F;
    }

    /**
     * Set custom preview size
     *
     * @param width  preview width
     * @param height preview height
     */
    public final void setPreviewSize(int width, int height) {
        // Non-positive sizes are ignored one by one, so `setPreviewSize(0, 720)` changes only the
        // height.
        if (width > 0) {
            previewWidth = width;
        }
        if (height > 0) {
            previewHeight = height;
        }
    }

    /**
     * Focus camera on the given point
     *
     * @param focus         Point where camera should try to focus
     * @param autoFocusCallback The callback that will fire after focus procedure
     */
    public final void autoFocus(Point focus, AutoFocusCallback autoFocusCallback) {
        // Any earlier focus request is cancelled first, which drops its callback and any pending
        // continuous-focus reset before the new callback is stored.
        cancelAutoFocus();
        mAutoFocusCallback = autoFocusCallback;
        // Turns the touch point into focus areas through `getFocusAreas`; the subclass then starts
        // the focus in `tryAutoFocus`.
        List<Area> areas = getFocusAreas(focus);
        tryAutoFocus(areas);
    }

    /**
     * If autofocus is available the camera focuses first and then takes the picture.
     * Otherwise the picture is taken right away.
     *
     * @param shutterCallback callback for shutter click
     * @param pictureCallback the callback with the taken {@link Bitmap}
     */
    public final void takePicture(ShutterCallback shutterCallback, PictureCallback pictureCallback) {
        // A request made while another picture is in progress is dropped, and its callback is
        // never stored or called.
        if (takingPicture) {
            return;
        }
        mPictureCallback = pictureCallback;
        takePicture(shutterCallback);
    }

    public final boolean isFullScreenPreview() {
        return isFullScreenPreview;
    }

    public abstract int getCurrentExposure();

    public abstract boolean isMaxPreviewSize();

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract int getPictureWidth();

    public abstract int getPictureHeight();

    public abstract double getSensorExposureTime();

    public abstract double getSensorFrameDuration();

    public abstract int getSensorSensitivity();

    public abstract int getViewResourceId();

    protected abstract void tryAutoFocus(List<Area> areas);

    protected abstract void makePhoto(ShutterCallback shutterCallback);

    protected abstract void openCameraAndPreview();

    protected abstract void releaseCamera();

    public abstract void flashLight(boolean flashOn);

    public abstract boolean isFlashLightOn();

    /**
     * Wraps the array without copying it, so writes through the buffer and through the array
     * affect each other.
     */
    public final ByteBuffer getByteBuffer(byte[] array) {
        return ByteBuffer.wrap(array);
    }

    public abstract void updateFrameResolutionSize(boolean maxSize);

    public abstract boolean isUpdateResolutionCompleted();

    public abstract void setExposureCompensation(int compensation);

    public abstract void setExposureTime(long exposureTime);

    public abstract void setIso(int iso);

    public abstract void setZoom(int zoom);

    public abstract boolean isUpdateSettingsCompleted();

    public abstract void cameraConfigLocker(boolean flashAuto, boolean flashLockSet);

    /**
     * Reset continuous focus
     */
    public abstract void continuousFocusReset();

    /**
     * Release camera and preview
     */
    public void closeCamera() {
        releaseCameraAndPreview();
    }

    /**
     * Release current camera and preview
     */
    protected void releaseCameraAndPreview() {
        // `removeCallbacksAndMessages(null)` clears everything pending on the main-thread handler,
        // so nothing posted for the old camera runs after release.
        HANDLER.removeCallbacksAndMessages(null);
        isPreviewReady = false;
        // The flash is switched off before `releaseCamera`, and the pending focus reset is removed
        // afterwards so it cannot run against a released camera.
        flashLight(false);
        releaseCamera();
        removePendingContinuousFocusReset();
    }

    public void makeTorchAvailableManually(boolean makeTorchAvailableManually) {
        isTorchManuallyEnabled = makeTorchAvailableManually;
    }

    public abstract int getFrameFormat();

    public int getMinExposure() {
        return mMinExposure;
    }

    public int getMaxExposure() {
        return mMaxExposure;
    }

    public float getExposureStep() {
        return mExposureStep;
    }

    public boolean isExposureStable() {
        return isExposureStable;
    }

    /**
     * Cancel current auto focus process
     */
    public void cancelAutoFocus() {
        // Clearing the callback means a focus result that arrives later notifies nobody; the ready
        // flag lets a new focus start.
        removePendingContinuousFocusReset();
        mAutoFocusCallback = null;
        isAutoFocusReady = true;
    }

    public boolean isFacingCamera() {
        return getCamId() == 1;
    }

    public boolean isFocusMoving() {
        return isFocusMoving;
    }

    /**
     * Get default zoom based on its ratio value. Falls back 0 if camera supports no zoom or zoom ratios
     *
     * @return zoom value
     */
    protected int getDefaultZoom() {
        // Factors of 1 or less map to index 0, meaning no zoom.
        if (mCurrentZoomFactor > 1f) {
            int indexRatio = CameraZoomUtil.getZoomFactor(this, mCurrentZoomFactor);
            // An index of 1 or less, or an empty ratio list, also falls back to 0.
            if (indexRatio <= 1 || mZoomRatios == null || mZoomRatios.size() == 0) {
                return 0;
            }
            // The index is capped at the maximum zoom; for example, an index of 7 with `mMaxZoom`
            // 5 returns 5.
            return Math.min(indexRatio, getMaxZoom());
        }

        return 0;
    }

    public float getHorizontalViewAngle() {
        return mHorizontalViewAngle;
    }

    public float getVerticalViewAngle() {
        return mVerticalViewAngle;
    }

    public float getFocalLength() {
        return mFocalLength;
    }

    /**
     * Notify camera listener with the frame
     *
     * @param data frame data
     */
    protected void notifyWithFrame(byte[] data) {
        // Frames are passed on only while an activity is attached, the preview is ready and no
        // picture is in progress. Any other frame is dropped.
        if (mCallbacks != null && isPreviewReady && !takingPicture) {
            mCallbacks.onFrame(data);
        }
    }

    /**
     * Focus camera and then take picture
     *
     * @param shutterCallback shutter callback
     */
    protected void takePicture(ShutterCallback shutterCallback) {
        // Setting the flag before focusing blocks a second picture request and pauses frame
        // delivery for the whole focus-and-shoot sequence.
        if (takingPicture) {
            return;
        }
        takingPicture = true;
        if (isAutoFocusAvailable) {
            int dx = getPreviewHeight() / 2;
            int dy = getPreviewWidth() / 2;
            Point point = new Point(dx, dy);
            // The focus callback decides between shooting and retrying a focus attempt.
            autoFocus(point, new AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean focused) {
                    // The counter rises only on failed focus and is reset in `onPictureTaken`.
                    // Starting from 0, the first two failures retry, and the third makes the
                    // counter 3, which is above 2, so the photo is taken. That allows at most
                    // three attempts per picture.
                    if (focused || ++autoFocusCounter > 2) {
                        makePhoto(shutterCallback);
                    } else {
                        // The retry is posted rather than run inline, so it runs after the current
                        // focus callback returns. The `Handler` is bound to the calling thread's
                        // looper.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The busy flag is cleared first; otherwise the recursive
                                // `takePicture` would return at its guard and no picture would be
                                // taken.
                                takingPicture = false;
                                takePicture(shutterCallback);
                            }
                        });
                    }
                }
            });
        } else {
            // Without autofocus the photo is taken at once, and the busy flag stays set until
            // `onPictureTaken`.
            makePhoto(shutterCallback);
        }

    }

    /**
     * Set correct preview size to given preview view
     *
     * @param previewView      parent view for camera preview
     * @param previewWidth     available preview width
     * @param previewHeight    available preview height
     * @param videoPreviewWidth camera preview width
     * @param videoPreviewHeight camera preview height
     */
    protected void setupPreviewLayoutParams(View previewView, int previewWidth, int previewHeight, int videoPreviewWidth, int videoPreviewHeight) {
        // The camera ratio is width over height, compared with the view's height over width. This
        // matches a camera frame in landscape against a portrait view. Both sides use double
        // division, so a zero size gives infinity or NaN instead of throwing.
        double videoAspectRatio = (double) videoPreviewWidth / videoPreviewHeight;
        double relativeDifference = Math.abs(videoAspectRatio - (double) previewHeight / previewWidth);
        int adjustedPreviewHeight = previewHeight;
        int adjustedPreviewWidth = previewWidth;

        // Ratios within 0.1 of each other count as full screen. For example, a 1920x1080 camera
        // frame and a 1080x1920 view both give 1.777, so the difference is 0 and the view keeps
        // its size.
        if (relativeDifference > 0.1) {
            isFullScreenPreview = false;
            // Otherwise the view shrinks along one side to match the camera ratio. For a 1080 by
            // 2340 view, 2340 >= 1080 × 1.777 = 1920, so the height becomes 1920 and the width
            // stays 1080.
            if (previewHeight >= previewWidth * videoAspectRatio) {
                adjustedPreviewHeight = (int) (previewWidth * videoAspectRatio);
            } else {
                adjustedPreviewWidth = (int) (previewHeight / videoAspectRatio);
            }
        } else {
            // Set here. A later call with a mismatching ratio clears it.
            isFullScreenPreview = true;
        }

        ViewGroup.LayoutParams params = previewView.getLayoutParams();
        // In portrait the adjusted width and height are used as they are. In landscape they are
        // swapped, so `previewParentWidth` and `previewParentHeight` always describe the view as
        // it is laid out.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = adjustedPreviewWidth;
            previewParentWidth = adjustedPreviewWidth;
            params.height = adjustedPreviewHeight;
            previewParentHeight = adjustedPreviewHeight;
        } else {
            params.width = adjustedPreviewHeight;
            previewParentWidth = adjustedPreviewHeight;
            params.height = adjustedPreviewWidth;
            previewParentHeight = adjustedPreviewWidth;
        }
        previewView.setLayoutParams(params);
    }

    protected void autoFocusCompleted(boolean successful) {
        // Marks focus as settled, then notifies the callback once.
        setupFocusFlags(true);
        notifyAutoFocusCallback(successful);
        // After each completed focus, continuous focus is restored 2000 ms later. The runnable
        // clears its own reference before resetting, so a later removal does not try to cancel a
        // runnable that has already run.
        mResetContinuousFocusRunnable = new Runnable() {
            @Override
            public void run() {
                RegulaLog.d("Reset continuous focus");
                mResetContinuousFocusRunnable = null;
                continuousFocusReset();
            }
        };
        mResetContinuousFocusHandler.postDelayed(mResetContinuousFocusRunnable, 2000);
    }

    protected void removePendingContinuousFocusReset() {
        // Nothing is pending when the reference is null, for example after the reset has already
        // run or been cancelled.
        if (mResetContinuousFocusRunnable == null) {
            return;
        }

        mResetContinuousFocusHandler.removeCallbacks(mResetContinuousFocusRunnable);
        mResetContinuousFocusRunnable = null;
    }

    protected void notifyAutoFocusCallback(boolean successful) {
        // The callback is one-shot: it is cleared after each result, so a second completion does
        // not notify it again.
        if (mAutoFocusCallback != null) {
            mAutoFocusCallback.onAutoFocus(successful);
        }
        mAutoFocusCallback = null;
    }

    /**
     * Set focus flags
     *
     * @param autoFocusReady is auto focus ready
     */
    protected void setupFocusFlags(boolean autoFocusReady) {
        // Keeps the two flags opposite: ready means not moving, and not ready means focus is in
        // motion.
        isFocusMoving = !autoFocusReady;
        isAutoFocusReady = autoFocusReady;
    }

    /**
     * Get auto focus area based on given point
     *
     * @param focus      focus point
     * @return focus area result
     */
    protected List<Area> getFocusAreas(Point focus) {
        // Passes the point together with the preview height, the preview width, whether the facing
        // camera is in use, and whether this is the Camera2 implementation. `CameraUtil` receives
        // all of these to build the areas.
        return CameraUtil.getFocusAreas(focus.x, focus.y, getPreviewHeight(), getPreviewWidth(), isFacingCamera(), this instanceof Camera2Fragment);
    }

    public void setPreviewSizeType(int type) {
        this.previewSizeType = type;
    }

    /**
     * Allocate byte buffer to store frame
     *
     * @param width  frame width
     * @param height frame height
     * @return allocated buffer
     */
    protected ByteBuffer getFrameBuffer(int width, int height) {
        // The size in bytes is width × height × bits per pixel / 8. At 1920x1080 with a 12-bit
        // format this gives 3,110,400 bytes. `ImageFormat.getBitsPerPixel` returns -1 for formats
        // it does not know, which makes the size negative.
        int bufferSize = width * height
                * ImageFormat.getBitsPerPixel(getFrameFormat()) / 8;
        return ByteBuffer.wrap(new byte[bufferSize]);
    }

    /**
     * Call {@link PictureCallback#onPictureTaken(Bitmap)} and set {@link #takingPicture} to false
     *
     * @param bitmap bitmap to pass to callback
     */
    protected void onPictureTaken(Bitmap bitmap) {
        // Clears the callback, the focus-retry counter and the busy flag after delivery, so the
        // next `takePicture` call is accepted.
        if (mPictureCallback != null) {
            mPictureCallback.onPictureTaken(bitmap);
        }
        mPictureCallback = null;
        autoFocusCounter = 0;
        takingPicture = false;
    }

    /**
     * Callback for notifying about the results of autofocus
     */
    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * Callback for the shutter moment
     */
    public interface ShutterCallback {
        void onShutter();
    }

    /**
     * Callback that fires when the picture was taken
     */
    public interface PictureCallback {

        /**
         * @param bitmap the taken picture
         */
        void onPictureTaken(Bitmap bitmap);
    }

    /**
     * Wrapper to specify the area whose content should be considered by autofocus algorithm
     */
    public static class Area {
        /**
         * The focus rectangle, in whatever coordinates `CameraUtil.getFocusAreas` produces.
         */
        public final Rect rect;

        /**
         * Relative importance of this area among the areas passed to `tryAutoFocus`.
         */
        public final int weight;

        public Area(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }

    }

    /**
     * Decodes a string from {@link #ENCODED_NAMES} into out[0]
     */
    private static void decodeFromNames(int valueSeed, short lengthSeed, short indexSeed, Object[] out) {
        // Writes one character per step. The running value starts at 99 minus twice the value
        // seed, the table index starts at 28 minus 25 times the index seed, and the output length
        // is eight times the length seed plus 18. A length seed of 2, for example, gives 34
        // characters.
        byte[] data = ENCODED_NAMES;
        int value = 99 - valueSeed * 2;
        int index = 28 - indexSeed * 25;
        int length = (lengthSeed << 3) + 18;
        byte[] result = new byte[length];
        int position;
        if (data == null) {
            value = index + value - 7;
            position = 0;
        } else {
            position = 0;
        }
        // The index is incremented before it is used, so the first table entry read is one past
        // the start. Each later character is the previous one plus that entry minus 7, truncated
        // to a byte.
        while (true) {
            index++;
            int next = position + 1;
            result[position] = (byte) value;
            if (next == length) {
                // The hibyte constructor of `String` builds each char from a high byte of 0 and
                // the unsigned low byte, so every character falls between 0 and 255.
                out[0] = new String(result, 0);
                return;
            }
            value = value + data[index] - 7;
            position = next;
        }
    }

    /**
     * Decodes a string from {@link #ENCODED_BYTES} into out[0]
     */
    private static void decodeFromBytes(short valueSeed, short lengthSeed, int indexSeed, Object[] out) {
        // The length is 16 minus twice the length seed, so a seed of 1 gives 14 characters and a
        // seed of 0 gives 16. The index starts at 18 minus 15 times the index seed, and the first
        // value is 106 minus the value seed.
        int length = 16 - lengthSeed * 2;
        int index = 18 - indexSeed * 15;
        byte[] data = RegCameraFragment.ENCODED_BYTES;
        int value = 106 - valueSeed;
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        if (data == null) {
            value = index + value + 2;
            position = 0;
        } else {
            position = 0;
        }
        // Like `decodeFromNames`, but each step adds the next table entry plus 2, and the loop
        // stops after writing the last position instead of comparing the next one.
        while (true) {
            index++;
            result[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                out[0] = new String(result, 0);
                return;
            }
            value = value + data[index] + 2;
            position = next;
        }
    }

    /**
     * Because generics are erased, the cast to `T` is unchecked and the original throwable is
     * thrown as is without being declared. The `RuntimeException` return type lets callers write
     * `throw sneakyThrow(t)`, even though the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> java.lang.RuntimeException sneakyThrow(java.lang.Throwable th) throws T {
        throw (T) th;
    }
}
