/*
 * Drives the device camera through the camera2 API for the shared camera fragment base.
 * openCameraAndPreview starts a new handler thread, and openCamera picks a camera id, copies its
 * characteristics into the base class's fields and opens the device. Once the device is open,
 * createSession builds one capture session with three outputs: the TextureView preview, a YUV
 * frame reader and a JPEG picture reader. Torch, zoom, exposure and lock settings live in fields,
 * and repeat folds them into a single repeating preview request; every setter reaches repeat
 * through update. The capture callback records sensor values and focus state, and an open that
 * completes after releaseCamera closes its own camera.
 */
package com.ralnevio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera of RegCameraFragment through camera2: a repeating preview to a TextureView and a
 * YUV reader whose images become NV21 frames (JPEG at the maximum size), a JPEG reader for
 * pictures, and the settings (torch, zoom, focus, exposure, locks) in the repeating request.
 */
public class Camera2Fragment extends RegCameraFragment {
    /**
     * Set under the fragment's lock in onOpened; null before the camera opens, after release, and
     * after a disconnect or error.
     */
    private CameraDevice device;
    private CameraCaptureSession session;
    /**
     * One builder for the repeating request. repeat, tryAutoFocus and continuousFocusReset all
     * change it, so a setting stays in place between calls until something overwrites it.
     */
    private CaptureRequest.Builder previewRequest;
    private ImageReader frameReader;
    private ImageReader pictureReader;
    /**
     * Every state callback, capture callback and reader listener runs on this thread. Each
     * openCameraAndPreview creates a new one, and releaseCamera clears it.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private TextureView textureView;
    /**
     * Chosen in readCharacteristics: the YUV size nearest previewWidth×previewHeight, the largest
     * YUV size, and the largest JPEG size.
     */
    private Size frameSize;
    private Size maxFrameSize;
    private Size pictureSize;
    /**
     * The sensor's active array. repeat takes the zoom crop from it, and tryAutoFocus maps focus
     * areas onto it.
     */
    private Rect activeArray;
    private boolean maxPreviewSize;
    /**
     * False from updateFrameResolutionSize until the restarted session's onConfigured post sets it
     * back.
     */
    private boolean resolutionUpdated = true;
    /**
     * Volatile because repeat clears it, the capture callback on the camera thread sets it, and
     * isUpdateSettingsCompleted reads it from another thread.
     */
    private volatile boolean settingsUpdated = true;
    private boolean torchOn;
    private boolean locked;
    private int exposureCompensation;
    private long manualExposureTime;
    private int manualIso;
    /**
     * Set when an autofocus trigger is sent. The capture callback clears it at the first locked AF
     * state, so each trigger is reported once.
     */
    private boolean awaitingFocus;
    /**
     * Lets onCameraOpened run once per openCameraAndPreview.
     */
    private boolean openReported;
    /**
     * True from the openCamera request until its state callback runs. While it is set,
     * releaseCamera leaves the thread running so that the callback can still be delivered;
     * closeIfReleased then quits the thread.
     */
    private boolean openPending;
    private Surface previewSurface;
    /**
     * The last built repeating request. The capture callback compares results with it by identity
     * to tell when the newest settings have reached the sensor.
     */
    private volatile CaptureRequest repeatingRequest;
    /**
     * In seconds, taken from the last capture result; -1 until a result carries the value.
     */
    private volatile double exposureTime = -1;
    private volatile double frameDuration = -1;
    private volatile int sensitivity = -1;
    private ShutterCallback pendingShutter;

    /**
     * Opens only when openCameraAndPreview has run (a handler exists) and no device is open yet.
     * This covers an open requested before the texture was ready.
     */
    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (cameraHandler != null && device == null) {
                openCamera();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textureView = view.findViewById(R.id.cameraTextureView);
        // The base class lays out the preview through previewParent.
        previewParent = textureView;
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public int getViewResourceId() {
        return R.layout.reg_camera_fragment;
    }

    /**
     * Each call starts a fresh camera thread. If the texture is not available yet, surfaceListener
     * opens the camera later.
     */
    @Override
    protected synchronized void openCameraAndPreview() {
        openPending = false;
        cameraThread = new HandlerThread("Camera2Fragment");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        openReported = false;
        if (textureView != null && textureView.isAvailable()) {
            openCamera();
        }
    }

    private void openCamera() {
        try {
            CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            // camera2 ids are strings, so the int id is turned into one, with a negative id
            // treated as 0. An id that is not listed falls back to the first one: mCameraId 3 with
            // ids ["0","1"] becomes "0".
            String cameraId = String.valueOf(Math.max(mCameraId, 0));
            if (!Arrays.asList(ids).contains(cameraId)) {
                cameraId = ids[0];
            }
            // A non-numeric id throws NumberFormatException here, which the catch below reports as
            // a failed open.
            mCameraId = Integer.parseInt(cameraId);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            readCharacteristics(characteristics);
            // Captured so that the callbacks can compare it with the current cameraThread and
            // detect a release or reopen in between.
            HandlerThread thread = cameraThread;
            // Set before openCamera, so a releaseCamera during the open keeps this thread alive
            // for the callback.
            openPending = true;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    synchronized (Camera2Fragment.this) {
                        // A camera opened for a released fragment is closed at once and is never
                        // stored.
                        if (closeIfReleased(thread, camera)) return;
                        device = camera;
                    }
                    createSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    if (closeIfReleased(thread, camera)) return;
                    camera.close();
                    device = null;
                    reportOpened(false);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    if (closeIfReleased(thread, camera)) return;
                    RegulaLog.e("camera " + camera.getId() + " error " + error);
                    camera.close();
                    device = null;
                    reportOpened(false);
                }
            }, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            RegulaLog.e(e);
            openPending = false;
            reportOpened(false);
        }
    }

    /** An open that ends after releaseCamera closes its camera and ends the thread left for it. */
    private synchronized boolean closeIfReleased(HandlerThread thread, CameraDevice camera) {
        // Same thread: the open still belongs to the current run, so it is no longer pending.
        if (thread == cameraThread) {
            openPending = false;
            return false;
        }
        // A stale open: closes the camera and ends the thread that releaseCamera left running for
        // it.
        camera.close();
        thread.quitSafely();
        return true;
    }

    private void readCharacteristics(CameraCharacteristics characteristics) {
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // the old API's numbers, which the activity and the base class use: 1 front, 0 back
        cameraFacing = facing != null && facing == CameraMetadata.LENS_FACING_FRONT ? 1 : 0;
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Falls back to 90 degrees when the sensor orientation is not reported.
        cameraOrientation = orientation != null ? orientation : 90;
        Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        isTorchAvailable = flash != null && flash;
        int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        isAutoFocusAvailable = false;
        if (afModes != null) {
            for (int mode : afModes) {
                // Autofocus counts as available only if AUTO mode exists, because tryAutoFocus
                // triggers a focus cycle in that mode.
                if (mode == CameraMetadata.CONTROL_AF_MODE_AUTO) isAutoFocusAvailable = true;
            }
        }
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        mZoomRatios = new ArrayList<>();
        // Zoom ratios in hundredths, in steps of 10 up to the maximum digital zoom. A maximum of
        // 4.0 gives 100, 110, …, 400: 31 entries with mMaxZoom 30. A maximum of 1.0 gives only
        // [100], which counts as unsupported.
        for (int ratio = 100; maxZoom != null && ratio <= maxZoom * 100; ratio += 10) {
            mZoomRatios.add(ratio);
        }
        isZoomSupported = mZoomRatios.size() > 1;
        mMaxZoom = Math.max(0, mZoomRatios.size() - 1);
        Range<Integer> exposureRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (exposureRange != null) {
            mMinExposure = exposureRange.getLower();
            mMaxExposure = exposureRange.getUpper();
        }
        Rational step = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        // The compensation step as a float, for example 1/3 becomes 0.333; 0 when it is not
        // reported.
        mExposureStep = step != null ? step.floatValue() : 0;
        float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (focalLengths != null && focalLengths.length > 0) {
            mFocalLength = focalLengths[0];
            if (sensorSize != null) {
                // View angle = 2·atan(sensor side / (2·focal length)). For example, a 6.4 mm width
                // at a 4.0 mm focal length gives 2·atan(0.8) ≈ 77.3°.
                mHorizontalViewAngle = (float) Math.toDegrees(2 * Math.atan(sensorSize.getWidth() / (2 * mFocalLength)));
                mVerticalViewAngle = (float) Math.toDegrees(2 * Math.atan(sensorSize.getHeight() / (2 * mFocalLength)));
            }
        }
        activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] frameSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        // frameSize is picked by nearest (sum of width and height differences), maxFrameSize by
        // largest area.
        frameSize = nearest(frameSizes, previewWidth, previewHeight);
        maxFrameSize = largest(frameSizes);
        pictureSize = largest(map.getOutputSizes(ImageFormat.JPEG));
    }

    private void createSession() {
        Size size = currentSize();
        // Two images, because acquireLatestImage needs room to drop an older image while a newer
        // one is queued.
        frameReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 2);
        frameReader.setOnImageAvailableListener(reader -> {
            // The newest image, discarding older queued ones; null when none is pending.
            Image image = reader.acquireLatestImage();
            if (image == null) return;
            byte[] nv21 = toNv21(image);
            // Width and height are read before close, since the image cannot be used after it.
            // Closing before any JPEG encoding returns the buffer to the reader early.
            int width = image.getWidth();
            int height = image.getHeight();
            image.close();
            // At the maximum size each frame is JPEG-encoded with CameraFragment.toJpeg; otherwise
            // the raw NV21 bytes are passed on.
            byte[] frame = maxPreviewSize ? CameraFragment.toJpeg(nv21, width, height) : nv21;
            // Delivered through HANDLER rather than on the camera thread.
            HANDLER.post(() -> notifyWithFrame(frame));
        }, cameraHandler);
        pictureReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
        pictureReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) return;
            // A JPEG image has a single plane; its bytes are copied out before the image is
            // closed.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            image.close();
            // decodeByteArray returns null for undecodable data, which then reaches onPictureTaken
            // as null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            HANDLER.post(() -> onPictureTaken(bitmap));
        }, cameraHandler);
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // The texture's buffer must match the chosen stream size, or the camera would receive a
        // surface sized like the view.
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        // On a resolution restart, the previous preview Surface is released before it is replaced.
        if (previewSurface != null) previewSurface.release();
        Surface preview = new Surface(texture);
        previewSurface = preview;
        try {
            // All three outputs are configured together, so taking a picture needs no
            // reconfiguration. The preview request targets only the preview and the frame reader.
            device.createCaptureSession(Arrays.asList(preview, frameReader.getSurface(), pictureReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession configured) {
                            // Runs on the camera thread; the lock keeps setters from calling
                            // repeat against a half-built request.
                            synchronized (Camera2Fragment.this) {
                                session = configured;
                                try {
                                    // A preview template with continuous-picture autofocus. repeat
                                    // adds the stored settings and starts the repeating request.
                                    previewRequest = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                    previewRequest.addTarget(preview);
                                    previewRequest.addTarget(frameReader.getSurface());
                                    previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                    repeat();
                                } catch (CameraAccessException | RuntimeException e) {
                                    RegulaLog.e(e);
                                    // Reports failure; after a resolution restart the open was
                                    // already reported, so this report is dropped.
                                    reportOpened(false);
                                    return;
                                }
                            }
                            // Once the request repeats, this fits the layout to the stream size,
                            // sets the flags and default zoom (which calls repeat again) and
                            // reports the open.
                            HANDLER.post(() -> {
                                View root = getView();
                                if (root != null) {
                                    setupPreviewLayoutParams(textureView, root.getWidth(), root.getHeight(), size.getWidth(), size.getHeight());
                                }
                                isCameraOpened = true;
                                isPreviewReady = true;
                                resolutionUpdated = true;
                                setZoom(getDefaultZoom());
                                reportOpened(true);
                            });
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession failed) {
                            // Failure to configure is reported the same way as any other open
                            // failure.
                            reportOpened(false);
                        }
                    }, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            RegulaLog.e(e);
            reportOpened(false);
        }
    }

    /** The camera's opening is told once per open; a resolution change restarts the session silently. */
    private void reportOpened(boolean success) {
        // The check and the set both run inside the posted task, so the first report after
        // openCameraAndPreview wins and later ones are ignored.
        HANDLER.post(() -> {
            if (openReported) return;
            openReported = true;
            if (mCallbacks != null) mCallbacks.onCameraOpened(success);
        });
    }

    private Size currentSize() {
        return maxPreviewSize ? maxFrameSize : frameSize;
    }

    /** The settings into the repeating request; isUpdateSettingsCompleted waits for a result. */
    private synchronized void repeat() throws CameraAccessException {
        // Before the session is configured, settings stay in the fields; the repeat in
        // onConfigured applies them.
        if (session == null || previewRequest == null) return;
        previewRequest.set(CaptureRequest.FLASH_MODE, torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        previewRequest.set(CaptureRequest.CONTROL_AE_LOCK, locked);
        previewRequest.set(CaptureRequest.CONTROL_AWB_LOCK, locked);
        previewRequest.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
        // A manual exposure time or ISO turns auto-exposure off completely. A value left at 0 is
        // not written, so the builder keeps its earlier value for it.
        if (manualExposureTime > 0 || manualIso > 0) {
            previewRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            if (manualExposureTime > 0) previewRequest.set(CaptureRequest.SENSOR_EXPOSURE_TIME, manualExposureTime);
            if (manualIso > 0) previewRequest.set(CaptureRequest.SENSOR_SENSITIVITY, manualIso);
        } else {
            previewRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        }
        if (activeArray != null && !mZoomRatios.isEmpty()) {
            // A centred crop of the active array. For a 4000×3000 array at 0,0 and ratio 200, the
            // crop is 2000×1500 starting at 1000,750.
            float ratio = mZoomRatios.get(Math.min(mCurrentZoomValue, mZoomRatios.size() - 1)) / 100f;
            int cropWidth = (int) (activeArray.width() / ratio);
            int cropHeight = (int) (activeArray.height() / ratio);
            int left = activeArray.left + (activeArray.width() - cropWidth) / 2;
            int top = activeArray.top + (activeArray.height() - cropHeight) / 2;
            previewRequest.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        }
        // Cleared before the request is sent, so only a result of this new request can set it
        // again.
        settingsUpdated = false;
        repeatingRequest = previewRequest.build();
        session.setRepeatingRequest(repeatingRequest, captureCallback, cameraHandler);
    }

    private void update() {
        try {
            // Errors are only logged, so a setter's value stays in its field even if the request
            // fails.
            repeat();
        } catch (CameraAccessException | RuntimeException e) {
            RegulaLog.e(e);
        }
    }

    /**
     * Shared by the repeating request and the single autofocus trigger capture.
     */
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession captureSession, CaptureRequest request, TotalCaptureResult result) {
            Long time = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            Long duration = result.get(CaptureResult.SENSOR_FRAME_DURATION);
            Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
            // Nanoseconds to seconds: 33,333,333 ns becomes about 0.0333 s.
            exposureTime = time != null ? time / 1e9 : -1;
            frameDuration = duration != null ? duration / 1e9 : -1;
            sensitivity = iso != null ? iso : -1;
            // Results of earlier requests or of the autofocus capture do not mark the settings as
            // applied.
            if (request == repeatingRequest) settingsUpdated = true;
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            // A result without an AF state leaves the focus and exposure flags as they were.
            if (afState == null) return;
            isFocusMoving = afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN;
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            isExposureStable = aeState != null && (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
                    || aeState == CaptureResult.CONTROL_AE_STATE_LOCKED);
            // Only a locked AF state ends the wait; scanning states keep it open, and
            // NOT_FOCUSED_LOCKED is reported as false.
            if (awaitingFocus && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                awaitingFocus = false;
                boolean focused = afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
                HANDLER.post(() -> autoFocusCompleted(focused));
            }
        }
    };

    @Override
    protected synchronized void releaseCamera() {
        // Tears down in order: session, then device, then readers, then thread.
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (frameReader != null) {
            frameReader.close();
            frameReader = null;
        }
        if (pictureReader != null) {
            pictureReader.close();
            pictureReader = null;
        }
        if (cameraThread != null) {
            // If an open is pending, the thread keeps running for its callback. Clearing
            // cameraThread makes that callback see a mismatch in closeIfReleased, which then
            // closes the camera.
            if (!openPending) cameraThread.quitSafely();
            cameraThread = null;
            cameraHandler = null;
        }
        previewRequest = null;
        isCameraOpened = false;
        isPreviewReady = false;
    }

    /**
     * Areas come in the preview's pixels with x along its long side (getPreviewHeight); the
     * camera wants them on its active array.
     */
    @Override
    protected synchronized void tryAutoFocus(List<Area> areas) {
        if (session == null || previewRequest == null || !isAutoFocusAvailable || activeArray == null) {
            return;
        }
        setupFocusFlags(false);
        List<MeteringRectangle> regions = new ArrayList<>();
        // Per the method comment, x is scaled by the preview height and y by the width.
        // Math.max(1, …) avoids dividing by zero before the preview size is known.
        int extentX = Math.max(1, getPreviewHeight());
        int extentY = Math.max(1, getPreviewWidth());
        for (Area area : areas) {
            Rect rect = area.rect;
            // For a 1920-pixel long side and a 4000-wide array, left 960 maps to 960·4000/1920 =
            // 2000 and width 100 maps to 208. Each side is kept at 1 or more.
            regions.add(new MeteringRectangle(
                    activeArray.left + rect.left * activeArray.width() / extentX,
                    activeArray.top + rect.top * activeArray.height() / extentY,
                    Math.max(1, rect.width() * activeArray.width() / extentX),
                    Math.max(1, rect.height() * activeArray.height() / extentY), area.weight));
        }
        try {
            // AUTO mode with the regions and TRIGGER_START goes out as one capture. The trigger is
            // then set back to IDLE before repeat, so repeating frames do not retrigger. AUTO mode
            // stays until continuousFocusReset.
            previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewRequest.set(CaptureRequest.CONTROL_AF_REGIONS, regions.toArray(new MeteringRectangle[0]));
            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // Set before the capture, so its result cannot arrive before the callback is waiting
            // for it.
            awaitingFocus = true;
            session.capture(previewRequest.build(), captureCallback, cameraHandler);
            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            repeat();
        } catch (CameraAccessException | RuntimeException e) {
            RegulaLog.e(e);
            awaitingFocus = false;
            // On failure, completion is reported as false directly on the calling thread.
            autoFocusCompleted(false);
        }
    }

    @Override
    public synchronized void continuousFocusReset() {
        if (session == null || previewRequest == null) {
            return;
        }
        // Drops the tap regions and returns to continuous-picture focus in the repeating request.
        previewRequest.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        previewRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        update();
    }

    @Override
    protected void makePhoto(ShutterCallback shutterCallback) {
        // Without a session, the picture is reported as null at once.
        if (session == null || device == null) {
            onPictureTaken(null);
            return;
        }
        try {
            // A separate still request that targets only the picture reader. The torch is the only
            // stored setting copied into it.
            CaptureRequest.Builder still = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            still.addTarget(pictureReader.getSurface());
            still.set(CaptureRequest.FLASH_MODE, torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            pendingShutter = shutterCallback;
            session.capture(still.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSession captureSession, CaptureRequest request, long timestamp, long frameNumber) {
                    // Taken and cleared, so the shutter callback fires only once. The picture
                    // itself arrives through pictureReader's listener.
                    ShutterCallback shutter = pendingShutter;
                    pendingShutter = null;
                    if (shutter != null) HANDLER.post(shutter::onShutter);
                }
            }, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            RegulaLog.e(e);
            onPictureTaken(null);
        }
    }

    @Override
    public void flashLight(boolean flashOn) {
        // Does nothing without a torch or when the state is unchanged. Before a session exists,
        // the field is applied by onConfigured's repeat.
        if (!isTorchAvailable || torchOn == flashOn) {
            return;
        }
        torchOn = flashOn;
        update();
    }

    @Override
    public boolean isFlashLightOn() {
        return torchOn;
    }

    /**
     * A new session at the largest YUV size (frames then come as JPEG) or at the size asked for.
     */
    @Override
    public void updateFrameResolutionSize(boolean maxSize) {
        // Ignored before the device opens, leaving maxPreviewSize unchanged.
        if (maxSize == maxPreviewSize || device == null) {
            return;
        }
        maxPreviewSize = maxSize;
        resolutionUpdated = false;
        isPreviewReady = false;
        // On the camera thread, under the lock, the session and readers are replaced while the
        // device stays open. createSession then picks up the new currentSize.
        cameraHandler.post(() -> {
            synchronized (Camera2Fragment.this) {
                if (session != null) {
                    session.close();
                    session = null;
                }
                frameReader.close();
                pictureReader.close();
                createSession();
            }
        });
    }

    @Override
    public boolean isUpdateResolutionCompleted() {
        return resolutionUpdated;
    }

    @Override
    public boolean isMaxPreviewSize() {
        return maxPreviewSize;
    }

    @Override
    public void setExposureCompensation(int compensation) {
        // Clamped to the compensation range: with a range of -12..12, a request of 20 becomes 12.
        exposureCompensation = Math.max(mMinExposure, Math.min(mMaxExposure, compensation));
        update();
    }

    /** in nanoseconds; 0 gives the exposure back to the camera */
    @Override
    public void setExposureTime(long exposureTime) {
        manualExposureTime = exposureTime;
        update();
    }

    /** 0 gives the sensitivity back to the camera */
    @Override
    public void setIso(int iso) {
        manualIso = iso;
        update();
    }

    @Override
    public void setZoom(int zoom) {
        // Clamped to an index into mZoomRatios: with mMaxZoom 30, a request of 50 becomes 30.
        mCurrentZoomValue = Math.max(0, Math.min(mMaxZoom, zoom));
        update();
    }

    @Override
    public boolean isUpdateSettingsCompleted() {
        return settingsUpdated;
    }

    /**
     * lock holds exposure and white balance as they are (for the torch's frame series); the
     * second flag has no camera2 setting of its own.
     */
    @Override
    public void cameraConfigLocker(boolean lock, boolean flashLockSet) {
        locked = lock;
        update();
    }

    @Override
    public int getCurrentExposure() {
        return exposureCompensation;
    }

    @Override
    public int getFrameWidth() {
        // 0 until readCharacteristics has chosen sizes; after that, the size the current session
        // streams.
        Size size = frameSize != null ? currentSize() : null;
        return size != null ? size.getWidth() : 0;
    }

    @Override
    public int getFrameHeight() {
        Size size = frameSize != null ? currentSize() : null;
        return size != null ? size.getHeight() : 0;
    }

    @Override
    public int getPictureWidth() {
        return pictureSize != null ? pictureSize.getWidth() : 0;
    }

    @Override
    public int getPictureHeight() {
        return pictureSize != null ? pictureSize.getHeight() : 0;
    }

    /** seconds, from the last capture result; -1 before one */
    @Override
    public double getSensorExposureTime() {
        return exposureTime;
    }

    @Override
    public double getSensorFrameDuration() {
        return frameDuration;
    }

    @Override
    public int getSensorSensitivity() {
        return sensitivity;
    }

    @Override
    public int getFrameFormat() {
        return ImageFormat.NV21;
    }

    /**
     * A YUV_420_888 image as NV21: the Y rows, then V and U interleaved, whatever the planes'
     * strides.
     */
    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // A Y plane plus half as many chroma bytes: 640×480 needs 460,800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int position = 0;
        for (int row = 0; row < height; row++) {
            // A row stride can exceed the width, so each Y row is copied from its own start.
            y.position(row * yRowStride);
            y.get(nv21, position, width);
            position += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int chromaRowStride = planes[1].getRowStride();
        int chromaPixelStride = planes[1].getPixelStride();
        // Chroma is subsampled 2×2, so there are height/2 rows of width/2 pairs. V and U are read
        // at the same index, using the U plane's strides, and V is written first.
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * chromaRowStride + col * chromaPixelStride;
                nv21[position++] = v.get(index);
                nv21[position++] = u.get(index);
            }
        }
        return nv21;
    }

    private static Size nearest(Size[] sizes, int width, int height) {
        // Minimises the sum of width and height differences; ties keep the earlier size. For a
        // 1280×720 target, 1280×960 (distance 240) beats 1920×1080 (distance 1000).
        Size best = sizes[0];
        for (Size size : sizes) {
            if (Math.abs(size.getWidth() - width) + Math.abs(size.getHeight() - height)
                    < Math.abs(best.getWidth() - width) + Math.abs(best.getHeight() - height)) {
                best = size;
            }
        }
        return best;
    }

    private static Size largest(Size[] sizes) {
        Size best = sizes[0];
        for (Size size : sizes) {
            // Areas are compared as long values so large sizes cannot overflow int; ties keep the
            // earlier size.
            if ((long) size.getWidth() * size.getHeight() > (long) best.getWidth() * best.getHeight()) best = size;
        }
        return best;
    }
}
