package com.ralnevio.common;

/**
 * What a camera fragment tells the activity that hosts it (RegCameraFragment casts its activity to
 * this in onAttach).
 */
public interface CameraCallbacks {
    /**
     * One preview frame, in the fragment's frame format (RegCameraFragment.getFrameFormat).
     */
    void onFrame(byte[] data);

    /**
     * The camera asked for was opened and its preview started (true), or could not be (false).
     */
    void onCameraOpened(boolean initSuccess);
}
