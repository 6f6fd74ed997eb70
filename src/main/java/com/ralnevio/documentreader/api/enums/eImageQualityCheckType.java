/*
 * Defines nine integer codes, 0 to 8, for image quality checks and converts each between its code
 * and a string key. fromValue and valueOf are exact inverses, so adding a check needs a constant
 * plus a case in both switches. Each returns null for input it does not know.
 */
package com.ralnevio.documentreader.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Image quality check types.
 */

public class eImageQualityCheckType {
    /**
     * Check for glares.
     */
    public static final int IQC_IMAGE_GLARES = 0;

    /**
     * Check for focus.
     */
    public static final int IQC_IMAGE_FOCUS = 1;

    /**
     * Check resolution.
     */
    public static final int IQC_IMAGE_RESOLUTION = 2;

    /**
     * Check for color.
     */
    public static final int IQC_IMAGE_COLORNESS = 3;

    /**
     * Check document perspective.
     */
    public static final int IQC_PERSPECTIVE = 4;

    /**
     * Check document bounds.
     */
    public static final int IQC_BOUNDS = 5;

    /**
     * Check for moire.
     */
    public static final int IQC_SCREEN_CAPTURE = 6;

    /**
     * Check for portrait.
     */
    public static final int IQC_PORTRAIT = 7;

    /**
     * Check for handwritten field.
     */
    public static final int IQC_HANDWRITTEN = 8;

    /**
     * Compile-time marker for int parameters that hold these codes; with SOURCE retention nothing
     * checks the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageQualityCheckType {
    }

    /**
     * Matching is exact and case-sensitive, so "GlaresCheck" gives null. A null key throws
     * NullPointerException, as switching on a null String does. The boxed Integer lets null mean
     * no match.
     */
    public static Integer fromValue(String value) {
        switch (value) {
            case "glaresCheck":
                return IQC_IMAGE_GLARES;
            case "focusCheck":
                return IQC_IMAGE_FOCUS;
            case "dpiThreshold":
                return IQC_IMAGE_RESOLUTION;
            case "colornessCheck":
                return IQC_IMAGE_COLORNESS;
            case "IQC_Perspective":
                return IQC_PERSPECTIVE;
            case "documentPosition":
                return IQC_BOUNDS;
            case "moireCheck":
                return IQC_SCREEN_CAPTURE;
            case "IQC_Portrait":
                return IQC_PORTRAIT;
            case "IQC_Handwritten":
                return IQC_HANDWRITTEN;
            default:
                return null;
        }
    }

    /**
     * For example, 2 gives "dpiThreshold", which fromValue turns back into 2.
     */
    public static String valueOf(@ImageQualityCheckType int value) {
        switch (value) {
            case IQC_IMAGE_GLARES:
                return "glaresCheck";
            case IQC_IMAGE_FOCUS:
                return "focusCheck";
            case IQC_IMAGE_RESOLUTION:
                return "dpiThreshold";
            case IQC_IMAGE_COLORNESS:
                return "colornessCheck";
            case IQC_PERSPECTIVE:
                return "IQC_Perspective";
            case IQC_BOUNDS:
                return "documentPosition";
            case IQC_SCREEN_CAPTURE:
                return "moireCheck";
            case IQC_PORTRAIT:
                return "IQC_Portrait";
            case IQC_HANDWRITTEN:
                return "IQC_Handwritten";
        }

        // Reached for any int outside 0 to 8, such as 9 or -1.
        return null;
    }
}
