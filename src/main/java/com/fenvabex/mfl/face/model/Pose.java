package com.fenvabex.mfl.face.model;

/**
 * A face or phone pose. Feedback declares fields of this type; the SDK never fills them.
 */
public class Pose {
}
