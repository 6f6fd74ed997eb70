package com.ralnevio.common.utils;

import com.ralnevio.common.RegCameraFragment;

import java.util.List;

/**
 * Zoom levels of a camera fragment. Its zoom ratios are in hundredths (250 is 2.5x), one for each
 * zoom level from 0 to getMaxZoom().
 */
public class CameraZoomUtil {

    /**
     * The zoom level whose ratio comes nearest the factor (2.5 for 2.5x); 0 when the camera has no
     * ratios.
     */
    public static int getZoomFactor(RegCameraFragment fragment, float factor) {
        return nearestLevel(fragment.getZoomRatios(), factor * 100f);
    }

    /**
     * The zoom level for a pinch: the current ratio times the gesture's scale factor, kept within
     * 0 and the camera's maximum zoom level.
     */
    public static int getZoomLevelByScaleFactor(RegCameraFragment fragment, float scaleFactor) {
        List<Integer> ratios = fragment.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) {
            return 0;
        }
        int current = Math.min(Math.max(fragment.getZoom(), 0), ratios.size() - 1);
        int level = nearestLevel(ratios, ratios.get(current) * scaleFactor);
        return Math.min(level, fragment.getMaxZoom());
    }

    private static int nearestLevel(List<Integer> ratios, float ratio) {
        if (ratios == null || ratios.isEmpty()) {
            return 0;
        }
        int best = 0;
        for (int i = 1; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - ratio) < Math.abs(ratios.get(best) - ratio)) {
                best = i;
            }
        }
        return best;
    }
}
