/*
 * Drives the device camera through the deprecated android.hardware.Camera API for the shared
 * camera fragment base. openCameraAndPreview opens the camera on the calling thread, chooses
 * preview and picture sizes, copies capabilities into the base class's fields and applies
 * everything in one setParameters call. The preview starts then if the TextureView's surface
 * exists, or later from the surface listener. Frames arrive in two rotating callback buffers and
 * go to notifyWithFrame, JPEG-encoded when the largest preview size is selected. Each setter reads
 * the parameters, changes one value and writes them back, so the change takes effect at once.
 */
package com.ralnevio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera of RegCameraFragment through the old android.hardware.Camera API: NV21 preview
 * frames on a TextureView, or, at the maximum preview size, each frame as a JPEG.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends RegCameraFragment {
    /**
     * The quality (out of 100) toJpeg uses, which Camera2Fragment also calls.
     */
    private static final int JPEG_QUALITY = 95;

    private Camera camera;
    private TextureView textureView;
    /**
     * The preview size in use, replaced by updateFrameResolutionSize.
     */
    private Camera.Size frameSize;
    private Camera.Size pictureSize;
    private boolean maxPreviewSize;
    private boolean resolutionUpdated = true;
    /**
     * Records the last torch state that was applied, so it only changes after setParameters
     * succeeds.
     */
    private boolean flashLightOn;

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Starts the preview for a camera that was opened before its surface existed.
            if (camera != null && !isPreviewReady) {
                startPreview();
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

    @Override
    protected void openCameraAndPreview() {
        try {
            // An out-of-range id falls back to 0: mCameraId 2 with two cameras opens camera 0.
            int cameraId = mCameraId >= 0 && mCameraId < Camera.getNumberOfCameras() ? mCameraId : 0;
            camera = Camera.open(cameraId);
            mCameraId = cameraId;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            cameraFacing = info.facing;
            cameraOrientation = info.orientation;

            Camera.Parameters parameters = camera.getParameters();
            // The largest preview size when maxPreviewSize is set, otherwise the one nearest
            // previewWidth×previewHeight.
            frameSize = maxPreviewSize ? largest(parameters.getSupportedPreviewSizes())
                    : nearest(parameters.getSupportedPreviewSizes(), previewWidth, previewHeight);
            parameters.setPreviewSize(frameSize.width, frameSize.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            pictureSize = largest(parameters.getSupportedPictureSizes());
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            isAutoFocusAvailable = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            // Uses continuous-picture focus where it is supported; otherwise the camera keeps its
            // default mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            isTorchAvailable = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            isZoomSupported = parameters.isZoomSupported();
            // Zoom ratios come in hundredths, where 100 means 1×; mMaxZoom is the highest zoom
            // index.
            mZoomRatios = isZoomSupported ? parameters.getZoomRatios() : new ArrayList<>();
            mMaxZoom = isZoomSupported ? parameters.getMaxZoom() : 0;
            mMinExposure = parameters.getMinExposureCompensation();
            mMaxExposure = parameters.getMaxExposureCompensation();
            mExposureStep = parameters.getExposureCompensationStep();
            mFocalLength = parameters.getFocalLength();
            mHorizontalViewAngle = parameters.getHorizontalViewAngle();
            mVerticalViewAngle = parameters.getVerticalViewAngle();
            if (mFixedFps) {
                // the fastest range whose bounds are equal, for evenly spaced torch frames
                for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                    // Each equal-bound range overwrites the one before, so the last listed is
                    // kept. For example, [15000,15000] then [30000,30000] keeps 30 fps (values are
                    // in fps×1000).
                    if (range[0] == range[1]) parameters.setPreviewFpsRange(range[0], range[1]);
                }
            }
            camera.setParameters(parameters);
            // A front camera's display is mirrored, so its orientation is inverted: front 270
            // gives 90, while back 90 stays 90.
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation) % 360 : info.orientation);
            isCameraOpened = true;
            // setZoom needs the camera to be open, so it comes after the parameters are set.
            setZoom(getDefaultZoom());
            if (textureView != null && textureView.isAvailable()) {
                startPreview();
            }
        } catch (RuntimeException e) {
            RegulaLog.e(e);
            releaseCamera();
            if (mCallbacks != null) mCallbacks.onCameraOpened(false);
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
        } catch (IOException e) {
            RegulaLog.e(e);
            // A texture that cannot be attached is reported as a failed open.
            if (mCallbacks != null) mCallbacks.onCameraOpened(false);
            return;
        }
        View root = getView();
        if (root != null) {
            setupPreviewLayoutParams(textureView, root.getWidth(), root.getHeight(), frameSize.width, frameSize.height);
        }
        // Two equal buffers are queued, and each callback re-queues its own, so the frames
        // alternate between them.
        byte[] buffer = getFrameBuffer(frameSize.width, frameSize.height).array();
        camera.addCallbackBuffer(buffer);
        camera.addCallbackBuffer(new byte[buffer.length]);
        camera.setPreviewCallbackWithBuffer((data, usedCamera) -> {
            notifyWithFrame(maxPreviewSize ? toJpeg(data, frameSize.width, frameSize.height) : data);
            // Handed back right after notifyWithFrame returns, so the camera may refill this
            // array.
            usedCamera.addCallbackBuffer(data);
        });
        camera.startPreview();
        isPreviewReady = true;
        resolutionUpdated = true;
        // startPreview also runs after each resolution restart, so onCameraOpened(true) is
        // reported again then.
        if (mCallbacks != null) mCallbacks.onCameraOpened(true);
    }

    /**
     * An NV21 frame as a JPEG, so that the high-resolution frame can be decoded as a picture.
     */
    static byte[] toJpeg(byte[] nv21, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole frame at JPEG_QUALITY. The null strides mean the bytes must be tightly packed
        // NV21 of width×height.
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, out);
        return out.toByteArray();
    }

    private static Camera.Size nearest(List<Camera.Size> sizes, int width, int height) {
        // Same rule as in Camera2Fragment: smallest sum of width and height differences, with ties
        // keeping the earlier size.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - width) + Math.abs(size.height - height)
                    < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = size;
            }
        }
        return best;
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // Largest area, computed in long; ties keep the earlier size.
            if ((long) size.width * size.height > (long) best.width * best.height) best = size;
        }
        return best;
    }

    @Override
    protected void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stop and release, so no frame arrives for a released
            // camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        isCameraOpened = false;
        isPreviewReady = false;
    }

    @Override
    protected void tryAutoFocus(List<Area> areas) {
        if (camera == null || !isAutoFocusAvailable) {
            return;
        }
        setupFocusFlags(false);
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Areas are set only when the device accepts focus areas and the list is not empty;
            // otherwise focus uses the camera's own choice.
            if (parameters.getMaxNumFocusAreas() > 0 && !areas.isEmpty()) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                for (Area area : areas) focusAreas.add(new Camera.Area(area.rect, area.weight));
                parameters.setFocusAreas(focusAreas);
            }
            // Switches to AUTO, which stays in effect until continuousFocusReset.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
            camera.autoFocus((success, usedCamera) -> autoFocusCompleted(success));
        } catch (RuntimeException e) {
            RegulaLog.e(e);
            autoFocusCompleted(false);
        }
    }

    @Override
    public void continuousFocusReset() {
        if (camera == null) {
            return;
        }
        // Stops any running focus cycle. If continuous-picture is unsupported, the mode stays
        // AUTO.
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            parameters.setFocusAreas(null);
            camera.setParameters(parameters);
        }
    }

    @Override
    protected void makePhoto(ShutterCallback shutterCallback) {
        if (camera == null) {
            onPictureTaken(null);
            return;
        }
        // No raw callback is registered. The JPEG callback restarts the preview, which takePicture
        // stops, before reporting the bitmap.
        camera.takePicture(() -> {
            if (shutterCallback != null) shutterCallback.onShutter();
        }, null, (data, usedCamera) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            usedCamera.startPreview();
            onPictureTaken(bitmap);
        });
    }

    @Override
    public void flashLight(boolean flashOn) {
        if (camera == null || !isTorchAvailable) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        // Set only after setParameters succeeded, so isFlashLightOn reflects the applied state.
        flashLightOn = flashOn;
    }

    @Override
    public boolean isFlashLightOn() {
        return flashLightOn;
    }

    /**
     * Restarts the preview at the largest preview size (frames then come as JPEG) or at the size
     * asked for.
     */
    @Override
    public void updateFrameResolutionSize(boolean maxSize) {
        // Ignored when nothing changes or the camera is closed.
        if (maxSize == maxPreviewSize || camera == null) {
            return;
        }
        maxPreviewSize = maxSize;
        resolutionUpdated = false;
        HANDLER.post(() -> {
            // The camera may be released between the post and the run.
            if (camera == null) return;
            camera.stopPreview();
            isPreviewReady = false;
            Camera.Parameters parameters = camera.getParameters();
            // startPreview sets resolutionUpdated true again once the new size streams.
            frameSize = maxPreviewSize ? largest(parameters.getSupportedPreviewSizes())
                    : nearest(parameters.getSupportedPreviewSizes(), previewWidth, previewHeight);
            parameters.setPreviewSize(frameSize.width, frameSize.height);
            camera.setParameters(parameters);
            startPreview();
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
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Clamped to the camera's range: with -12..12, a request of 20 becomes 12.
        parameters.setExposureCompensation(Math.max(mMinExposure, Math.min(mMaxExposure, compensation)));
        camera.setParameters(parameters);
    }

    /** The old API sets no exposure time: the camera keeps its automatic exposure. */
    @Override
    public void setExposureTime(long exposureTime) {
    }

    /** The old API sets no sensitivity: the camera keeps its automatic ISO. */
    @Override
    public void setIso(int iso) {
    }

    @Override
    public void setZoom(int zoom) {
        if (camera == null || !isZoomSupported) {
            return;
        }
        // Clamped to 0..mMaxZoom before it is written.
        mCurrentZoomValue = Math.max(0, Math.min(mMaxZoom, zoom));
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(mCurrentZoomValue);
        camera.setParameters(parameters);
    }

    /** The old API applies settings at once. */
    @Override
    public boolean isUpdateSettingsCompleted() {
        return true;
    }

    /**
     * lock holds exposure and white balance as they are (for the torch's frame series); the old
     * API has nothing for the second flag.
     */
    @Override
    public void cameraConfigLocker(boolean lock, boolean flashLockSet) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Each lock is written only where the camera supports it.
        if (parameters.isAutoExposureLockSupported()) parameters.setAutoExposureLock(lock);
        if (parameters.isAutoWhiteBalanceLockSupported()) parameters.setAutoWhiteBalanceLock(lock);
        camera.setParameters(parameters);
    }

    @Override
    public int getCurrentExposure() {
        // Read back from the camera; 0 when it is closed.
        return camera != null ? camera.getParameters().getExposureCompensation() : 0;
    }

    @Override
    public int getFrameWidth() {
        // 0 until a preview size has been chosen.
        return frameSize != null ? frameSize.width : 0;
    }

    @Override
    public int getFrameHeight() {
        return frameSize != null ? frameSize.height : 0;
    }

    @Override
    public int getPictureWidth() {
        return pictureSize != null ? pictureSize.width : 0;
    }

    @Override
    public int getPictureHeight() {
        return pictureSize != null ? pictureSize.height : 0;
    }

    /** not reported by the old API: -1 */
    @Override
    public double getSensorExposureTime() {
        return -1;
    }

    @Override
    public double getSensorFrameDuration() {
        return -1;
    }

    @Override
    public int getSensorSensitivity() {
        return -1;
    }

    @Override
    public int getFrameFormat() {
        return ImageFormat.NV21;
    }
}
