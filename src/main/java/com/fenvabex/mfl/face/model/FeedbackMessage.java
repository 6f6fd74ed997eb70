package com.fenvabex.mfl.face.model;

/**
 * Feedback codes for the various problems and corrections that can occur during the best face isolation, liveness check and link processing operations.
 *
 */
public enum FeedbackMessage {

    /**
     * The configuration is invalid.
     */
    INVALID_CONFIGURATION(-104),

    /**
     * The provided token is invalid or has expired.
     */
    INVALID_TOKEN(-103),

    /**
     * The input provided to the liveness check process is invalid.
     */
    INVALID_INPUT(-102),

    /**
     * The SDK license is invalid.
     */
    INVALID_LICENSE(-101),

    /**
     * The device's hardware configuration is incompatible with the SDK.
     */
    INCOMPATIBLE_HARDWARE(-100),

    /**
     * The liveness check process is stopped.
     */
    ACTION_STOPPED(-27),

    /**
     * The number of videos provided to the liveness check process is insufficient.
     */
    INSUFFICIENT_VIDEOS(-26),

    /**
     * The action required for liveness was not detected during the liveness check process.
     */
    ACTION_NOT_DETECTED(-25),

    /**
     * The number of images provided to the liveness check process is insufficient to perform the process.
     */
    INSUFFICIENT_IMAGES(-24),

    /**
     * The liveness check process detected a spoofing attempt.
     */
    SPOOFING_DETECTED(-23),

    /**
     * The server did not respond in time.
     */
    SERVER_TIMEOUT(-22),

    /**
     * This code indicates that a server error occurred and the operation cannot continue.
     */
    SERVER_FAILURE(-21),

    /**
     * This code indicates that there is a network error in the process.
     */
    NETWORK_FAILURE(-20),

    /**
     * The camera detects additional persons around the user's face.
     */
    MULTIPLE_PERSONS_DETECTED(-10),

    /**
     * Instructs the user to keep their phone straight.
     */
    KEEP_PHONE_STRAIGHT(-9),

    /**
     * The camera detects a face but has incomplete landmarks.
     */
    PARTIAL_FACE_DETECTED(-8),

    /**
     * The camera detects more than one face on the camera feed.
     */
    MULTIPLE_FACE_DETECTED(-7),

    /**
     * No face is detected from the camera feed.
     */
    NO_FACE_DETECTED(-6),

    /**
     * The device's determined angle is too high.
     * This code instructs the user to tilt down their phone.
     */
    TILT_PHONE_DOWN(-5),

    /**
     * The device's determined angle is too low.
     * This code instructs the user to tilt up their phone.
     */
    TILT_PHONE_UP(-4),

    /**
     * The phone is too unstable.
     */
    UNSTABLE_PHONE(-3),

    /**
     * The camera does not detect enough light on the camera feed.
     */
    INSUFFICIENT_LIGHT(-2),

    /**
     * The device's camera is not accessible to the app.
     */
    CAMERA_ACCESS_DENIED(-1),

    /**
     * This message indicates the process is okay and no problems were detected.
     */
    OK(0),

    /**
     * Instructs the user to keep their head in a straight position
     */
    KEEP_HEAD_STRAIGHT(1),

    /**
     * Instructs the user to keep their eyes open
     */
    KEEP_EYES_OPEN(2),

    /**
     * Instructs the user to keep their mouth closed
     */
    KEEP_MOUTH_CLOSE(3),

    /**
     * Instructs the user to keep their head inside the frame
     */
    KEEP_HEAD_INSIDE_FRAME(4),

    /**
     * Instructs the user to move their phone closer to their face
     */
    MOVE_PHONE_CLOSER_TO_FACE(5),

    /**
     * Instructs the user to move their phone farther from their face
     */
    MOVE_PHONE_FARTHER_FROM_FACE(6),

    /**
     * Instructs the user to stop smiling
     */
    STOP_SMILING(7)
    ;

    /**
     * This is the stable code. Negative values are errors that stop processing, 0 is OK, and
     * positive values ask the user for a correction. The bands are -100 to -104 for setup, license
     * and hardware, -20 to -27 for server, network and process results, and -1 to -10 for capture
     * conditions. Codes are unique and leave gaps between bands. Ordinal currently rises with
     * value only because of declaration order, so a constant inserted elsewhere would break that;
     * rely on getValue(), not ordinal().
     */
    private final int value;

    FeedbackMessage(int someValue) {
        value = someValue;
    }

    /**
     * This feedback code's numeric value
     *
     * @return The value of the feedback code
     */
    public final int getValue() {
        return value;
    }
}
