package com.fenvabex.mfl.face.model

/**
 * Holds a Configuration and a License together; neither property may be null.
 */
data class LivenessConfiguration(
    val configuartion: Configuration,
    val license: License
)
