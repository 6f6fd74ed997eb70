package com.ralnevio.common.enums;

/**
 * The scanner's layout codes: 0 portrait, 1 the device turned left (landscape, 90 degrees), 2 the
 * device turned right (landscape, 270 degrees).
 */
public final class LayoutOrientation {
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE_LEFT = 1;
    public static final int LANDSCAPE_RIGHT = 2;

    private LayoutOrientation() {
    }

    /**
     * The device rotation in degrees for a layout code; portrait for an unknown code.
     */
    public static int getDegreeValue(int layoutOrientation) {
        switch (layoutOrientation) {
            case LANDSCAPE_LEFT:
                return 90;
            case LANDSCAPE_RIGHT:
                return 270;
            default:
                return 0;
        }
    }
}
