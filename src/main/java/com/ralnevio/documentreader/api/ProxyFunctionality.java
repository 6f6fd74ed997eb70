package com.ralnevio.documentreader.api;

import android.app.Activity;

import com.ralnevio.documentreader.api.internal.core.CoreDetailedScenario;
import com.ralnevio.documentreader.api.params.Functionality;

/**
 * The reader's functionality() settings as its screens read them: each call reads the current
 * settings object, and the camera values that depend on the scenario or the camera are worked out
 * here.
 */
final class ProxyFunctionality {
    /** camera id of the authenticator device's infrared camera, after the back (0) and front (1) */
    static final int CAMERA_ID_INFRARED = 2;

    private ProxyFunctionality() {
    }

    private static Functionality functionality() {
        return DocumentReader.Instance().functionality();
    }

    static boolean doRecordProcessingVideo() {
        return functionality().doRecordProcessingVideo();
    }

    static boolean isPictureOnBoundsReady() {
        return functionality().isPictureOnBoundsReady();
    }

    static boolean isUseAuthenticator() {
        return functionality().isUseAuthenticator();
    }

    static int getOrientation() {
        return functionality().getOrientation();
    }

    static int getCameraMode() {
        return functionality().getCameraMode();
    }

    static float getZoomFactor() {
        return functionality().getZoomFactor();
    }

    static int getPreviewWidth() {
        return functionality().getCameraWidth();
    }

    static int getPreviewHeight() {
        return functionality().getCameraHeight();
    }

    static boolean isDisplayMetaData() {
        return functionality().isDisplayMetaData();
    }

    static boolean isShowCameraSwitchButton() {
        return functionality().isShowCameraSwitchButton();
    }

    static boolean isShowChangeFrameButton() {
        return functionality().isShowChangeFrameButton();
    }

    static boolean isShowCloseButton() {
        return functionality().isShowCloseButton();
    }

    static boolean isShowSkipNextPageButton() {
        return functionality().isShowSkipNextPageButton();
    }

    static boolean isShowTorchButton() {
        return functionality().isShowTorchButton();
    }

    static boolean isSkipFocusingFrames() {
        return functionality().isSkipFocusingFrames();
    }

    static boolean isVideoCaptureMotionControl() {
        return functionality().isVideoCaptureMotionControl();
    }

    static int getCaptureMode(CoreDetailedScenario scenario) {
        return functionality().getCaptureMode();
    }

    static long getShowCaptureButtonDelayFromStart(boolean seriesProcessMode) {
        return functionality().getShowCaptureButtonDelayFromStart();
    }

    static long getShowCaptureButtonDelayFromDetect(boolean seriesProcessMode) {
        return functionality().getShowCaptureButtonDelayFromDetect();
    }

    static boolean isShowCaptureButton(boolean useBleDevice, boolean seriesProcessMode) {
        return functionality().isShowCaptureButton();
    }

    /** zoom by pinch needs the setting and a camera that zooms */
    static boolean isZoomEnabled(boolean zoomSupported) {
        return functionality().isZoomEnabled() && zoomSupported;
    }

    static boolean isInfraredCamera(int camId) {
        return camId == CAMERA_ID_INFRARED;
    }

    /** capture mode 1 waits with the document placed in the frame until the capture button */
    static boolean isFitDocumentIntoFrame(int captureMode) {
        return captureMode == 1;
    }

    /**
     * The camera asked for with showScanner(context, cameraId, ...) (the "cameraID" extra), else
     * the back camera.
     */
    static int getDefaultCamId(Activity activity, CoreDetailedScenario scenario) {
        int cameraId = activity.getIntent() != null ? activity.getIntent().getIntExtra("cameraID", -1) : -1;
        return cameraId >= 0 ? cameraId : 0;
    }

    /** the frame the caller set, else the scenario's default */
    static String getCameraFrame(CoreDetailedScenario scenario, boolean manualCrop, int camId) {
        String frame = functionality().getCameraFrame();
        return frame != null ? frame : getDefaultCameraFrame(scenario, manualCrop);
    }

    /**
     * With manual crop the whole preview ("max") is taken and cut by hand later; otherwise the
     * scenario's frame, or "max" when it has none.
     */
    static String getDefaultCameraFrame(CoreDetailedScenario scenario, boolean manualCrop) {
        if (manualCrop || scenario == null || scenario.frame == null) {
            return "max";
        }
        return scenario.frame;
    }
}
