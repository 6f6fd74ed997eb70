package com.fenvabex.mfl.face.model;

import com.fenvabex.mfl.face.liveness.LivenessCheck;

/**
 * State of the liveness check process: the check being processed, its status and the seconds
 * since the capture started.
 */
public class LivenessCheckState {
    public final LivenessCheck livenessCheck;
    public final ProcessStatus processStatus;
    public final short elapsedTimeSec;

    public LivenessCheckState(LivenessCheck livenessCheck, ProcessStatus processStatus, short elapsedTimeSec) {
        this.livenessCheck = livenessCheck;
        this.processStatus = processStatus;
        this.elapsedTimeSec = elapsedTimeSec;
    }
}
