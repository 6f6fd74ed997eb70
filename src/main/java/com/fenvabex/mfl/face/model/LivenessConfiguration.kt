package com.fenvabex.mfl.face.model

/**
 * Holds a Configuration and a License together; a configuration that carries no license has null.
 */
data class LivenessConfiguration(
    @JvmField var configuartion: Configuration? = null,
    @JvmField var license: License? = null
)
