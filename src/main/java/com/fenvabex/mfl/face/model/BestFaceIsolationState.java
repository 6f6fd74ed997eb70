package com.fenvabex.mfl.face.model;

/**
 * State of the best face isolation process. Feedback declares a field of this type; the SDK
 * never fills it.
 */
public class BestFaceIsolationState {
}
