package com.fenvabex.mfl.face.model;

/**
 * Status codes for the best face isolation, liveness check and link processing operations.
 *
 */

public enum ProcessStatus {
    /**
     * This process status indicates that the current process was stopped.
     */
    STOPPED(-1),

    /**
     * This process status indicates that the process failed.
     */
    FAILED(-2),

    /**
     * This process status indicates that the current process is pending and has not yet been processed
     */
    PENDING(0),

    /**
     * This process status indicates that the process is in progress
     */
    INPROGRESS(1),

    /**
     * This process status indicates that the process timed out.
     */
    TIMEOUT(2),

    /**
     * This process status indicates that an action or process has passed.
     */
    PASSED(3),

    /**
     * This process status indicates that the current process is still processing
     */
    PROCESSING(4);

    /**
     * The sign does not tell success from failure. TIMEOUT is 2, positive like PASSED (3).
     * Declaration order also differs from value order, since FAILED (-2) follows STOPPED (-1).
     */
    private final int value;

    ProcessStatus(int someValue) {
        value = someValue;
    }

    /**
     * This process status code's value
     *
     * @return The value of the process status code
     */
    public final int getValue() {
        return value;
    }
}
