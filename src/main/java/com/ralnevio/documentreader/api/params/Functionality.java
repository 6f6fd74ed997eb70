/*
 * Holds the document reader's behaviour settings as plain fields behind public getters and
 * package-private setters, so code outside the package changes them only through edit().
 * FunctionalityEditor takes a field-by-field snapshot into a temporary Functionality, collects
 * chained changes on it, and apply() copies the whole snapshot back onto the live object.
 * isManualMultipageMode() is the one getter with logic: before returning its field it resolves
 * classes reflectively, refreshes or reuses static state, and compares two values computed from
 * that state. Because copy() reads that getter, both edit() and apply() go through the same check.
 */
package com.ralnevio.documentreader.api.params;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import guard.BlockerCodes;
import guard.BlockerException;
import guard.ReflectiveLookup;

/**
 * document reader behavior control
 */
public class Functionality {
    private String mCameraFrame;
    private int mOrientation;

    private boolean mIsOnlineMode;
    private String mServiceURL;
    private boolean mDatabaseAutoupdate;

    private boolean mUseAuthenticator;
    /**
     * Default name kept until setBtDeviceName replaces it; the editor copies it like any other
     * field.
     */
    private String mBtDeviceName = "Regula 0000";
    private boolean mShowCameraSwitchButton;

    private boolean mStartDocReaderForResult;

    /**
     * Starts true, unlike most flags here, which rely on the Java default of false.
     */
    private boolean mShowSkipNextPageButton = true;

    private boolean mSkipFocusingFrames = true;

    private boolean mDisplayMetaData = false;

    private boolean mShowCloseButton = true;
    private boolean mShowTorchButton = true;
    private boolean mVideoCaptureMotionControl;
    /**
     * Both capture-button delays start at 5 and 10. The setters store any long, including zero or
     * negatives, without a range check.
     */
    private long mShowCaptureButtonDelayFromDetect = 5;
    private long mShowCaptureButtonDelayFromStart = 10;

    private boolean mShowCaptureButton;
    private boolean mShowChangeFrameButton;
    private boolean mPictureOnBoundsReady;

    /**
     * The capture mode starts at 0 and the camera mode (below) at 1. Neither setter validates the
     * int it is given.
     */
    private int mCaptureMode = 0;

    private boolean mIsZoomEnabled;
    private float mZoomFactor = 1f;
    private int mCameraMode = 1;
    /**
     * Starts as an empty mutable list. setExcludedCamera2Models replaces the reference, so the
     * field can later hold null or a list shared with the caller.
     */
    private List<String> excludedCamera2Models = new ArrayList<>();
    private float exposure = 0f;
    /**
     * Preview size defaults to 1920x1080 and is exposed through getCameraWidth and
     * getCameraHeight.
     */
    private int previewWidth = 1920;
    private int previewHeight = 1080;
    private boolean mIsCameraTorchCheckDisabled;
    private boolean mDoRecordProcessingVideo;

    /**
     * Probes for the Bluetooth device class by name. If that class is absent, it throws
     * NullPointerException before the assignment, so the flag keeps its previous value.
     * FunctionalityEditor.copy catches this; the editor's own setter does not.
     */
    void setUseAuthenticator(boolean useAuthenticator) {
        try {
            Class.forName("com.ralnevio.btdevice.RegulaBleManager");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("BTDevice API is absent. You should include BTDevice API to your project for working with Mobile Authenticator functionality in your project.");
        }

        mUseAuthenticator = useAuthenticator;
    }

    /**
     * method returning value of Use Mobile Authenticator functionality.
     *
     * @return true if Use Mobile Authenticator functionality is on and false otherwise.
     */
    public boolean isUseAuthenticator() {
        return mUseAuthenticator;
    }

    public boolean isPictureOnBoundsReady() {
        return mPictureOnBoundsReady;
    }

    void setPictureOnBoundsReady(boolean pictureOnBoundsReady) {
        mPictureOnBoundsReady = pictureOnBoundsReady;
    }

    public String getCameraFrame() {
        return mCameraFrame;
    }

    void setCameraFrame(String cameraFrame) {
        mCameraFrame = cameraFrame;
    }

    public int getOrientation() {
        return mOrientation;
    }

    void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public boolean isShowTorchButton() {
        return mShowTorchButton;
    }

    void setShowTorchButton(boolean showTorchButton) {
        mShowTorchButton = showTorchButton;
    }

    public boolean isShowCloseButton() {
        return mShowCloseButton;
    }

    void setShowCloseButton(boolean showCloseButton) {
        mShowCloseButton = showCloseButton;
    }

    public boolean isVideoCaptureMotionControl() {
        return mVideoCaptureMotionControl;
    }

    void setVideoCaptureMotionControl(boolean videoCaptureMotionControl) {
        mVideoCaptureMotionControl = videoCaptureMotionControl;
    }

    public boolean isShowCaptureButton() {
        return mShowCaptureButton;
    }

    void setShowCaptureButton(boolean showCaptureButton) {
        mShowCaptureButton = showCaptureButton;
    }

    public boolean isShowChangeFrameButton() {
        return mShowChangeFrameButton;
    }

    void setShowChangeFrameButton(boolean showChangeFrameButton) {
        mShowChangeFrameButton = showChangeFrameButton;
    }

    public long getShowCaptureButtonDelayFromDetect() {
        return mShowCaptureButtonDelayFromDetect;
    }

    void setShowCaptureButtonDelayFromDetect(long showCaptureButtonDelayFromDetect) {
        mShowCaptureButtonDelayFromDetect = showCaptureButtonDelayFromDetect;
    }

    public long getShowCaptureButtonDelayFromStart() {
        return mShowCaptureButtonDelayFromStart;
    }

    void setShowCaptureButtonDelayFromStart(long showCaptureButtonDelayFromStart) {
        mShowCaptureButtonDelayFromStart = showCaptureButtonDelayFromStart;
    }

    public boolean isOnlineMode() {
        return mIsOnlineMode;
    }

    void setOnlineMode(boolean onlineMode) {
        mIsOnlineMode = onlineMode;
    }

    public String getServiceURL() {
        return mServiceURL;
    }

    void setServiceURL(String serviceURL) {
        mServiceURL = serviceURL;
    }

    public boolean isDatabaseAutoupdate() {
        return mDatabaseAutoupdate;
    }

    void setDatabaseAutoupdate(boolean databaseAutoupdate) {
        mDatabaseAutoupdate = databaseAutoupdate;
    }

    public boolean isShowSkipNextPageButton() {
        return mShowSkipNextPageButton;
    }

    void setShowSkipNextPageButton(boolean showSkipNextPageButton) {
        mShowSkipNextPageButton = showSkipNextPageButton;
    }

    public boolean isSkipFocusingFrames() {
        return mSkipFocusingFrames;
    }

    void setSkipFocusingFrames(boolean SkipFocusingFrames) {
        mSkipFocusingFrames = SkipFocusingFrames;
    }

    /**
     * Uses the same class-name probe as setUseAuthenticator but returns false instead of throwing.
     * Calling it first lets a caller avoid the exception when enabling the authenticator.
     */
    public boolean isBTDeviceApiPresent() {
        try {
            Class.forName("com.ralnevio.btdevice.RegulaBleManager");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    public String getBtDeviceName() {
        return mBtDeviceName;
    }

    void setBtDeviceName(String btDeviceName) {
        mBtDeviceName = btDeviceName;
    }

    public boolean isShowCameraSwitchButton() {
        return mShowCameraSwitchButton;
    }

    void setShowCameraSwitchButton(boolean showCameraSwitchButton) {
        mShowCameraSwitchButton = showCameraSwitchButton;
    }

    void setStartDocReaderForResult(boolean startDocReaderForResult) {
        mStartDocReaderForResult = startDocReaderForResult;
    }

    public boolean getStartDocReaderForResult() {
        return mStartDocReaderForResult;
    }

    void setCaptureMode(int captureMode) {
        mCaptureMode = captureMode;
    }

    public boolean isDisplayMetaData() {
        return mDisplayMetaData;
    }

    void setDisplayMetaData(boolean displayMetaData) {
        mDisplayMetaData = displayMetaData;
    }

    public int getCaptureMode() {
        return mCaptureMode;
    }

    public int getCameraWidth() {
        return previewWidth;
    }

    public int getCameraHeight() {
        return previewHeight;
    }

    /**
     * Width and height are always written together. Zero or negative sizes are stored as given.
     */
    void setCameraSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public boolean isZoomEnabled() {
        return mIsZoomEnabled;
    }

    void setZoomEnabled(boolean zoomEnabled) {
        mIsZoomEnabled = zoomEnabled;
    }

    public float getZoomFactor() {
        return mZoomFactor;
    }

    /**
     * No range check; the factor stays 1 unless set.
     */
    void setZoomFactor(float mZoomFactor) {
        this.mZoomFactor = mZoomFactor;
    }

    void setCameraMode(int cameraMode) {
        mCameraMode = cameraMode;
    }

    void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getExcludedCamera2Models.
     */
    void setExcludedCamera2Models(List<String> excludedCamera2Models) {
        this.excludedCamera2Models = excludedCamera2Models;
    }

    /**
     * Returns the internal list, not a copy, so callers can mutate the stored settings directly.
     */
    public List<String> getExcludedCamera2Models() {
        return excludedCamera2Models;
    }

    public boolean isCameraTorchCheckDisabled() {
        return mIsCameraTorchCheckDisabled;
    }

    void setIsCameraTorchCheckDisabled(boolean isCameraTorchCheckDisabled) {
        this.mIsCameraTorchCheckDisabled = isCameraTorchCheckDisabled;
    }

    public boolean doRecordProcessingVideo() {
        return mDoRecordProcessingVideo;
    }

    void setDoRecordProcessingVideo(boolean doRecordProcessingVideo) {
        this.mDoRecordProcessingVideo = doRecordProcessingVideo;
    }

    /**
     * Only the checked getter below reads this field; the package-private setter writes it without
     * any check.
     */
    private boolean isManualMultipageMode;

    /**
     * Returns isManualMultipageMode, but only after the check completes. Every call, including
     * each FunctionalityEditor.copy, resolves classes through ReflectiveLookup and may rebuild the
     * shared static state. Any failure in the lookups propagates to the caller instead of a
     * boolean.
     */
    public boolean isManualMultipageMode() {
        // integrity check: classes and members are resolved reflectively, the cached
        // state is refreshed when stale, and a mismatch of the two values crashes the call
        try {
            float maxVolume = AudioTrack.getMaxVolume();
            // Reads a static long field and compares it below with SystemClock.elapsedRealtime(),
            // so it is treated as a millisecond timestamp of the last refresh.
            long lastCheckTime = ((Class) ReflectiveLookup.resolveClass((char) (25552
                    - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                    (ViewConfiguration.getLongPressTimeout() >> 16) + 255, android.os.Process.getGidForName("") + 4))
                    .getField("hashCode").getLong(null);
            Object state;
            // Reuses the cached state while the stored time plus 2018 ms has not passed. With a
            // stored 10000, a now of 11500 gives 12018 >= 11500, so the state is reused. A now of
            // 12500 fails the test and refreshes. A stored -1 always forces a refresh.
            if (lastCheckTime != -1L && lastCheckTime + 2018L >= SystemClock.elapsedRealtime()) {
                char c = (char) ((ViewConfiguration.getTouchSlop() >> 8) + 25551);
                int i = 255 - View.getDefaultSize(0, 0);
                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                // In the reuse branch, the state object is simply read from a static field through
                // a null receiver.
                state = ((Class) ReflectiveLookup.resolveClass(c, i,
                        (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 3))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").get(null);
            } else {
                // The refresh runs in a fixed order. It creates a source object with a no-arg
                // constructor, passes it to a static method to get an int seed, builds a new state
                // from (0, seed), then stores the state and finally the current time. Each step
                // needs the previous one's result.
                Object source;
                try {
                    char c = (char) (MotionEvent.axisFromString("") + 1);
                    int i = TextUtils.getOffsetAfter("", 0) + 376;
                    float maxVolume1 = AudioTrack.getMaxVolume();
                    source = ((Class) ReflectiveLookup.resolveClass(c, i,
                            4 - (maxVolume1 > 0.0F ? 1 : maxVolume1 == 0.0F ? 0 : -1))).getDeclaredConstructor(null)
                            .newInstance(null);
                } catch (Throwable e) {
                    // Reflective calls wrap a thrown exception, typically as
                    // InvocationTargetException. Rethrowing the cause surfaces the original error.
                    // Any throwable that has a cause is unwrapped by exactly one level.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int seed;
                try {
                    // The single argument goes in an Object[] because Method.invoke takes its
                    // arguments as an array.
                    Object[] args = {source};
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    // The method is static (null receiver) and its result is cast and unboxed to
                    // int. A null result would throw NullPointerException at the unboxing.
                    seed = (Integer) ((Class) ReflectiveLookup.resolveClass((char) (25552
                            - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                            255 - View.MeasureSpec.getMode(0), Color.blue(0) + 3))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode",
                            (Class) ReflectiveLookup.resolveClass((char) (21440
                            - (ViewConfiguration.getJumpTapTimeout() >> 16)),
                            (ViewConfiguration.getPressedStateDuration() >> 16) + 258,
                            99 - AndroidCharacter.getMirror('0'))).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    // The slots are filled out of order but end as (0, seed), matching the (int,
                    // int) constructor resolved below. Both values are boxed to Integer for
                    // newInstance.
                    Object[] args = new Object[2];
                    args[1] = seed;
                    args[0] = 0;
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    state = ((Class) ReflectiveLookup.resolveClass((char) (36839
                            - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                            1421 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 5)).getDeclaredConstructor(int.class, int.class)
                            .newInstance(args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((Class) ReflectiveLookup.resolveClass((char) (TextUtils.lastIndexOf("", '0')
                        + 25552), 255 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 3))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, state);
                // The time is written only after the state is stored. If an earlier step throws,
                // the old timestamp stays and the next call attempts the refresh again.
                Long now = SystemClock.elapsedRealtime();
                ((Class) ReflectiveLookup.resolveClass((char) (25551
                        - TextUtils.indexOf("", "", 0, 0)), ExpandableListView.getPackedPositionGroup(0L) + 255,
                        3 - (android.os.Process.myPid() >> 22))).getField("hashCode").set(null, now);
            }
            // Both compared values come from no-arg instance methods invoked on the same state
            // object and unboxed to int.
            int expectedValue;
            try {
                expectedValue = (Integer) ((Class) ReflectiveLookup.resolveClass((char) ((ViewConfiguration.getScrollDefaultDelay()
                        >> 16) + 36838), android.os.Process.getGidForName("") + 1423,
                        5 - (ViewConfiguration.getWindowTouchSlop() >> 8)))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null).invoke(state, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int actualValue;
            try {
                actualValue = (Integer) ((Class) ReflectiveLookup.resolveClass((char) (36838
                        - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1422, 4 - MotionEvent.axisFromString("")))
                        .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(state, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // In this branch, ((Integer) null).intValue() throws NullPointerException while the
            // Toast arguments are being evaluated, before makeText runs. The method therefore
            // never returns its field when the values differ.
            if (actualValue != expectedValue) {
                new BlockerException(actualValue, expectedValue, BlockerCodes.DEBUG_BLOCKER_FAILED);
                Toast.makeText(null, actualValue + ((Integer) null).intValue(), 1).show();
            }
            // Reached only when expectedValue equals actualValue.
            return isManualMultipageMode;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Writes the field directly, without the reflective check the getter performs.
     */
    void setManualMultipageMode(boolean manualMultipageMode) {
        isManualMultipageMode = manualMultipageMode;
    }

    /**
     * Each call builds a fresh editor with its own snapshot. Changes stay invisible on this object
     * until that editor's apply().
     */
    public FunctionalityEditor edit() {
        return new FunctionalityEditor(this);
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Builder over a private temporary Functionality. Chained setters change only the temporary
     * copy, and apply() writes every field back onto the Functionality passed to the constructor.
     */
    public static class FunctionalityEditor {
        /**
         * Target that apply() writes into; the editor never replaces it.
         */
        private Functionality functionalityInstance;
        /**
         * Working copy that receives all setter calls; it starts from defaults and is then filled
         * by copy().
         */
        private Functionality tempFunctionality;

        /**
         * The snapshot is taken here, so copy() reads every getter of the source,
         * isManualMultipageMode included. The constructor throws if that check fails.
         */
        FunctionalityEditor(Functionality functionality) {
            functionalityInstance = functionality;
            tempFunctionality = new Functionality();
            copy(tempFunctionality, functionality);
        }

        /**
         * Unlike copy(), this does not catch the exception from Functionality.setUseAuthenticator.
         * When the Bluetooth API is absent, the caller gets NullPointerException and the chain
         * breaks.
         */
        public FunctionalityEditor setUseAuthenticator(boolean useAuthenticator) {
            tempFunctionality.setUseAuthenticator(useAuthenticator);
            return this;
        }

        public FunctionalityEditor setPictureOnBoundsReady(boolean pictureOnBoundsReady) {
            tempFunctionality.setPictureOnBoundsReady(pictureOnBoundsReady);
            return this;
        }

        public FunctionalityEditor setCameraFrame(String cameraFrame) {
            tempFunctionality.setCameraFrame(cameraFrame);
            return this;
        }

        public FunctionalityEditor setOrientation(int orientation) {
            tempFunctionality.setOrientation(orientation);
            return this;
        }

        public FunctionalityEditor setShowTorchButton(boolean showTorchButton) {
            tempFunctionality.setShowTorchButton(showTorchButton);
            return this;
        }

        public FunctionalityEditor setShowCloseButton(boolean showCloseButton) {
            tempFunctionality.setShowCloseButton(showCloseButton);
            return this;
        }

        public FunctionalityEditor setVideoCaptureMotionControl(boolean videoCaptureMotionControl) {
            tempFunctionality.setVideoCaptureMotionControl(videoCaptureMotionControl);
            return this;
        }

        public FunctionalityEditor setShowCaptureButton(boolean showCaptureButton) {
            tempFunctionality.setShowCaptureButton(showCaptureButton);
            return this;
        }

        public FunctionalityEditor setShowChangeFrameButton(boolean showChangeFrameButton) {
            tempFunctionality.setShowChangeFrameButton(showChangeFrameButton);
            return this;
        }

        public FunctionalityEditor setShowCaptureButtonDelayFromDetect(long showCaptureButtonDelayFromDetect) {
            tempFunctionality.setShowCaptureButtonDelayFromDetect(showCaptureButtonDelayFromDetect);
            return this;
        }

        public FunctionalityEditor setShowCaptureButtonDelayFromStart(long showCaptureButtonDelayFromStart) {
            tempFunctionality.setShowCaptureButtonDelayFromStart(showCaptureButtonDelayFromStart);
            return this;
        }

        public FunctionalityEditor setOnlineMode(boolean onlineMode) {
            tempFunctionality.setOnlineMode(onlineMode);
            return this;
        }

        public FunctionalityEditor setServiceURL(String serviceURL) {
            tempFunctionality.setServiceURL(serviceURL);
            return this;
        }

        public FunctionalityEditor setDatabaseAutoupdate(boolean databaseAutoupdate) {
            tempFunctionality.setDatabaseAutoupdate(databaseAutoupdate);
            return this;
        }

        public FunctionalityEditor setShowSkipNextPageButton(boolean showSkipNextPageButton) {
            tempFunctionality.setShowSkipNextPageButton(showSkipNextPageButton);
            return this;
        }

        public FunctionalityEditor setSkipFocusingFrames(boolean skipFocusingFrames) {
            tempFunctionality.setSkipFocusingFrames(skipFocusingFrames);
            return this;
        }

        public FunctionalityEditor setBtDeviceName(String deviceName) {
            tempFunctionality.setBtDeviceName(deviceName);
            return this;
        }

        public FunctionalityEditor setShowCameraSwitchButton(boolean showCameraSwitchButton) {
            tempFunctionality.setShowCameraSwitchButton(showCameraSwitchButton);
            return this;
        }

        public FunctionalityEditor setStartDocReaderForResult(boolean startDocReaderForResult) {
            tempFunctionality.setStartDocReaderForResult(startDocReaderForResult);
            return this;
        }

        public FunctionalityEditor setCaptureMode(int captureMode) {
            tempFunctionality.setCaptureMode(captureMode);
            return this;
        }

        public FunctionalityEditor setDisplayMetadata(boolean displayMetadata) {
            tempFunctionality.setDisplayMetaData(displayMetadata);
            return this;
        }

        /**
         * Forwards both values together, so the width and height in the snapshot are never out of
         * step.
         */
        public FunctionalityEditor setCameraSize(int width, int height) {
            tempFunctionality.setCameraSize(width, height);
            return this;
        }

        public FunctionalityEditor setZoomEnabled(boolean zoomEnabled) {
            tempFunctionality.setZoomEnabled(zoomEnabled);
            return this;
        }

        public FunctionalityEditor setZoomFactor(float zoomFactor) {
            tempFunctionality.setZoomFactor(zoomFactor);
            return this;
        }

        public FunctionalityEditor setExposure(float exposure) {
            tempFunctionality.setExposure(exposure);
            return this;
        }

        public FunctionalityEditor setCameraMode(int cameraMode) {
            tempFunctionality.setCameraMode(cameraMode);
            return this;
        }

        /**
         * The given list reference is kept and later handed to the target by apply(), not copied.
         */
        public FunctionalityEditor setExcludedCamera2Models(List<String> excludedCamera2Models) {
            tempFunctionality.setExcludedCamera2Models(excludedCamera2Models);
            return this;
        }

        public FunctionalityEditor setDoRecordProcessingVideo(boolean isDoRecordProcessingVideo) {
            tempFunctionality.setDoRecordProcessingVideo(isDoRecordProcessingVideo);
            return this;
        }

        public FunctionalityEditor setIsCameraTorchCheckDisabled(boolean isCameraTorchCheckDisabled) {
            tempFunctionality.setIsCameraTorchCheckDisabled(isCameraTorchCheckDisabled);
            return this;
        }

        public FunctionalityEditor setManualMultipageMode(boolean manualMultipageMode) {
            tempFunctionality.setManualMultipageMode(manualMultipageMode);
            return this;
        }

        /**
         * Copies field by field through the accessors. A field left out of this method keeps its
         * default in the temporary object, and apply() never writes it to the target. Each new
         * setting needs a line here in both directions.
         */
        private void copy(Functionality dst, Functionality src) {
            dst.setShowChangeFrameButton(src.isShowChangeFrameButton());
            dst.setBtDeviceName(src.getBtDeviceName());
            dst.setCameraFrame(src.getCameraFrame());
            dst.setDatabaseAutoupdate(src.isDatabaseAutoupdate());
            dst.setOnlineMode(src.isOnlineMode());
            dst.setOrientation(src.getOrientation());
            dst.setPictureOnBoundsReady(src.isPictureOnBoundsReady());
            dst.setServiceURL(src.getServiceURL());
            dst.setShowCameraSwitchButton(src.isShowCameraSwitchButton());
            dst.setShowCaptureButton(src.isShowCaptureButton());
            dst.setShowCaptureButtonDelayFromDetect(src.getShowCaptureButtonDelayFromDetect());
            dst.setShowCaptureButtonDelayFromStart(src.getShowCaptureButtonDelayFromStart());
            dst.setShowCloseButton(src.isShowCloseButton());
            dst.setShowSkipNextPageButton(src.isShowSkipNextPageButton());
            dst.setShowTorchButton(src.isShowTorchButton());
            dst.setSkipFocusingFrames(src.isSkipFocusingFrames());
            dst.setStartDocReaderForResult(src.getStartDocReaderForResult());
            // Only this call is guarded. When the Bluetooth class is absent, the exception is
            // logged, dst keeps its current value, and the remaining fields are still copied.
            try {
                dst.setUseAuthenticator(src.isUseAuthenticator());
            } catch (Exception e) {
                RegulaLog.e(e);
            }
            dst.setVideoCaptureMotionControl(src.isVideoCaptureMotionControl());
            dst.setCaptureMode(src.getCaptureMode());
            dst.setDisplayMetaData(src.isDisplayMetaData());
            dst.setCameraSize(src.getCameraWidth(), src.getCameraHeight());
            dst.setZoomEnabled(src.isZoomEnabled());
            dst.setZoomFactor(src.getZoomFactor());
            dst.setExposure(src.getExposure());
            dst.setCameraMode(src.getCameraMode());
            // After this line, src and dst point at the same list. Mutating it after edit()
            // changes the live settings before apply() is called.
            dst.setExcludedCamera2Models(src.getExcludedCamera2Models());
            dst.setIsCameraTorchCheckDisabled(src.isCameraTorchCheckDisabled());
            dst.setDoRecordProcessingVideo(src.doRecordProcessingVideo());
            // Runs last. If the getter's check throws here, every other field has already been
            // written into dst, so an apply() can leave the target partly updated.
            dst.setManualMultipageMode(src.isManualMultipageMode());
        }

        /**
         * Copies the entire snapshot, not just the fields changed through this editor. Changes
         * made to the target since edit(), for example through another editor, are overwritten.
         * The editor stays usable, so further setters followed by apply() write again.
         */
        public void apply() {
            copy(functionalityInstance, tempFunctionality);
        }
    }
}
