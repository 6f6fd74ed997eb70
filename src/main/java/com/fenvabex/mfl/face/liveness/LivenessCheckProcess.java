package com.fenvabex.mfl.face.liveness;

/**
 * One liveness check to process: its code, the time allowed for it in seconds and how many times
 * it is performed (cycles).
 */
public class LivenessCheckProcess {
    /** Time allowed when none is given, in seconds. */
    public static final byte DEFAULT_TIMEOUT = 10;

    private final LivenessCheck code;
    private final byte timeout;
    private final byte cycle;

    public LivenessCheckProcess(LivenessCheck code, byte cycle) {
        this(code, DEFAULT_TIMEOUT, cycle);
    }

    public LivenessCheckProcess(LivenessCheck code, byte timeout, byte cycle) {
        this.code = code;
        this.timeout = timeout;
        this.cycle = cycle;
    }

    public LivenessCheck getCode() {
        return code;
    }

    public byte getTimeout() {
        return timeout;
    }

    public byte getCycle() {
        return cycle;
    }
}
