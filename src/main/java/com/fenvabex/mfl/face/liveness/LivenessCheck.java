package com.fenvabex.mfl.face.liveness;

/**
 * The liveness check types supported by the SDK.
 *
 */
public enum LivenessCheck {
    /**
     * Instructs the user to move the phone farther from their face.
     */
    ZOOM_OUT(9002),

    /**
     * Instructs the user to move the phone closer to their face.
     */
    ZOOM_IN(9001),

    /**
     * Instructs the user to smile
     */
    SMILE(401),

    /**
     * Instructs the user to raise their head up
     */
    RAISE_HEAD_UP(302),

    /**
     * Instructs the user to lower their head down
     */
    LOWER_HEAD_DOWN(303),

    /**
     * The challenge instructs the user to close their eyes and then open them
     */
    CLOSE_EYES_AND_OPEN(100),

    /**
     * Instructs the user to turn their head to the left
     */
    TURN_HEAD_TO_LEFT(300),

    /**
     * Instructs the user to turn their head to the right
     */
    TURN_HEAD_TO_RIGHT(301);

    /**
     * This is the check's numeric code. Declaration order does not follow these values, so
     * ordinal() and getValue() are not interchangeable.
     */
    private final int value;

    LivenessCheck(int someValue) {
        value = someValue;
    }

    /**
     * A liveness check's numeric value
     *
     * @return The value
     */
    public final int getValue() {
        return value;
    }
}
