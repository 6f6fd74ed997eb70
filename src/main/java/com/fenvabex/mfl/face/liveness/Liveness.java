package com.fenvabex.mfl.face.liveness;

import com.fenvabex.mfl.face.exception.InvalidArgumentException;

import logging.DebugLog;

/**
 * This type provides the API through which clients access, configure and execute the liveness checks (challenges) available within the SDK.
 * The available liveness checks can be configured and processed via this type.
 *
 */
public class Liveness {
    /**
     * Listener that go() calls; it must be set before go() or that call fails with a
     * NullPointerException.
     */
    private TaskGoListener taskGOListener;
    private boolean isReadyForLiveness;
    private LivenessCheckProcess[] processingLivenessChecks;
    private LivenessCheckDescriptor[] availableLivenessCheckDescriptors;

    /**
     * Constructs a new instance of liveness.
     */
    public Liveness() {
        super();
    }

    /**
     * Gets all the available liveness checks.
     *
     * @return liveness check descriptors
     */
    public LivenessCheckDescriptor[] getAvailableLivenessChecks() {
        // The descriptors are built once, on the first call, and cached. Every later call returns
        // the same array instance, so changes a caller makes to it are seen by all callers.
        if (availableLivenessCheckDescriptors == null) {
            // There is one slot per LivenessCheck constant, eight in all. A new constant is not
            // listed here unless this size and the assignments below are extended.
            availableLivenessCheckDescriptors = new LivenessCheckDescriptor[8];
            availableLivenessCheckDescriptors[0] = new LivenessCheckDescriptor(LivenessCheck.CLOSE_EYES_AND_OPEN,
                    "Instructs the user to close their eyes and then open them", "Close your eyes and open them");
            availableLivenessCheckDescriptors[1] = new LivenessCheckDescriptor(LivenessCheck.SMILE,
                    "Instructs the user to smile", "Smile");
            availableLivenessCheckDescriptors[2] = new LivenessCheckDescriptor(LivenessCheck.ZOOM_OUT,
                    "Move your phone farther from your face", "Move your phone farther from your face");
            availableLivenessCheckDescriptors[3] = new LivenessCheckDescriptor(LivenessCheck.ZOOM_IN,
                    "Move your phone closer to your face", "Move your phone closer to your face");
            availableLivenessCheckDescriptors[4] = new LivenessCheckDescriptor(LivenessCheck.TURN_HEAD_TO_LEFT,
                    "Instructs the user to turn their head to the left", "TURNING YOUR HEAD, look to your left");
            availableLivenessCheckDescriptors[5] = new LivenessCheckDescriptor(LivenessCheck.TURN_HEAD_TO_RIGHT,
                    "Instructs the user to turn their head to the right", "TURNING YOUR HEAD, look to your right");
            availableLivenessCheckDescriptors[6] = new LivenessCheckDescriptor(LivenessCheck.RAISE_HEAD_UP,
                    "Instructs the user to raise their head up",
                    "RAISE YOUR HEAD, Instructs the user to raise their head up");
            availableLivenessCheckDescriptors[7] = new LivenessCheckDescriptor(LivenessCheck.LOWER_HEAD_DOWN,
                    "Instructs the user to lower their head down",
                    "LOWER YOUR HEAD, Instructs the user to lower their head down");
        }

        return availableLivenessCheckDescriptors;
    }

    /**
     * Gets the number of liveness checks being processed.
     * @return int
     */
    public int getProcessingLivenessCheckSize() {
        // This is 0 until checks are set or the getter below has run. After the getter supplies
        // its one-check default, this returns 1.
        return processingLivenessChecks == null ? 0 : processingLivenessChecks.length;
    }

    /**
     * Gets all the liveness checks currently being processed.
     * Falls back to a single close-eyes-and-open check when none are set.
     *
     * @return liveness check process
     */
    public LivenessCheckProcess[] getProcessingLivenessChecks() {
        if (processingLivenessChecks == null || processingLivenessChecks.length == 0) {
            // The fallback is stored in the field rather than only returned, so it persists and is
            // what later calls see.
            processingLivenessChecks = new LivenessCheckProcess[] {
                new LivenessCheckProcess(LivenessCheck.CLOSE_EYES_AND_OPEN, (byte) 1)
            };
        }

        return processingLivenessChecks;
    }

    /**
     * The ready flag is set before the listener runs. If the listener is null or throws, the flag
     * stays true.
     */
    public void go() {
        isReadyForLiveness = true;
        taskGOListener.onGo();
    }

    public boolean isReadyForLiveness() {
        return isReadyForLiveness;
    }

    /**
     * This method pauses the underlying LivenessCheck process
     */
    public void pauseLivenessCheckProcess() {
        // This only clears the flag. No listener is told, and go() is what sets it again.
        this.isReadyForLiveness = false;
    }

    /**
     * Sets the liveness checks.
     *
     * @param livenessCheckArray liveness check process array
     * @throws InvalidArgumentException thrown when illegal or invalid arguments are passed
     */
    public void setLivenessChecks(LivenessCheckProcess[] livenessCheckArray) throws InvalidArgumentException {
        if (livenessCheckArray == null || livenessCheckArray.length == 0) {
            // A rejected argument also discards previously set checks. The getter then falls back
            // to its single default check.
            processingLivenessChecks = null;
            throw new InvalidArgumentException("Illegal null or empty argument.");
        }

        DebugLog.log("setLivenessChecks() invoked with liveness array of size=" + livenessCheckArray.length);
        // The caller's array is kept as given, not copied. Later writes to it change the checks
        // being processed.
        processingLivenessChecks = livenessCheckArray;
    }

    public void setTaskGOListener(TaskGoListener taskGOListener) {
        this.taskGOListener = taskGOListener;
    }

    public interface TaskGoListener {
        /**
         * This is invoked on this callback interface implementation when go() is called.
         */
        void onGo();
    }
}
