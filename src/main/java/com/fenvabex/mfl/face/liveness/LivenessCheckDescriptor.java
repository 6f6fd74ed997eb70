package com.fenvabex.mfl.face.liveness;

/**
 * Describes one available liveness check: its code, a description and the message shown to the
 * user.
 */
public class LivenessCheckDescriptor {
    private final LivenessCheck code;
    private final String description;
    private final String message;

    public LivenessCheckDescriptor(LivenessCheck code, String description, String message) {
        this.code = code;
        this.description = description;
        this.message = message;
    }

    public LivenessCheck getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }
}
