package com.ralnevio.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import com.ralnevio.common.RegCameraFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera helpers of the scanner: the authenticator device test, focus points and areas, exposure
 * text and frame decoding.
 */
public class CameraUtil {
    /** half the side of a focus area, as a part of the preview's side */
    private static final float FOCUS_AREA_HALF = 0.05f;
    private static final int FOCUS_AREA_WEIGHT = 1000;

    /**
     * True on the mobile authenticator device (model WP7), whose infrared camera takes part in the
     * full authenticity scan.
     */
    public static boolean isWP7Device() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().contains("WP7");
    }

    /**
     * An exposure time in nanoseconds as a photographer writes it: "1/250 s", or "2.0 s" from one
     * second on.
     */
    public static String getExposureTimeString(long exposureTimeNs) {
        if (exposureTimeNs <= 0) {
            return "0 s";
        }
        if (exposureTimeNs >= 1_000_000_000L) {
            return String.format(java.util.Locale.US, "%.1f s", exposureTimeNs / 1e9);
        }
        return "1/" + Math.round(1e9 / exposureTimeNs) + " s";
    }

    /**
     * A point tapped on the portrait preview (previewWidth x previewHeight) turned into the
     * camera's own axes, whose x runs along the sensor's long side.
     */
    public static Point getFocusPointOnPreview(Point point, int cameraOrientation, int previewWidth, int previewHeight) {
        switch (cameraOrientation) {
            case 90:
                return new Point(point.y, previewWidth - point.x);
            case 180:
                return new Point(previewWidth - point.x, previewHeight - point.y);
            case 270:
                return new Point(previewHeight - point.y, point.x);
            default:
                return new Point(point.x, point.y);
        }
    }

    /**
     * Decodes an encoded image (JPEG) sampled down by powers of two while it stays at least
     * reqWidth x reqHeight; null when the bytes are no image.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * One focus area around (x, y) on a preview of width x height (camera axes). The old camera
     * API wants it in -1000..1000 on both axes; camera2 in the preview's pixels. A front camera
     * shows its preview mirrored, so x is mirrored back.
     */
    public static List<RegCameraFragment.Area> getFocusAreas(int x, int y, int width, int height,
                                                             boolean isMirrored, boolean isCamera2) {
        List<RegCameraFragment.Area> areas = new ArrayList<>();
        if (width <= 0 || height <= 0) {
            return areas;
        }
        if (isMirrored) {
            x = width - x;
        }
        int halfX = Math.max(1, (int) (width * FOCUS_AREA_HALF));
        int halfY = Math.max(1, (int) (height * FOCUS_AREA_HALF));
        Rect rect = new Rect(clamp(x - halfX, 0, width), clamp(y - halfY, 0, height),
                clamp(x + halfX, 0, width), clamp(y + halfY, 0, height));
        if (!isCamera2) {
            rect = new Rect(rect.left * 2000 / width - 1000, rect.top * 2000 / height - 1000,
                    rect.right * 2000 / width - 1000, rect.bottom * 2000 / height - 1000);
        }
        areas.add(new RegCameraFragment.Area(rect, FOCUS_AREA_WEIGHT));
        return areas;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
