package com.fenvabex.mfl.face.model

/**
 * A response missing one of the four parts keeps its empty default.
 */
data class LivenessResponseData(
    @JvmField var hash: String = "",
    @JvmField var hashData: HashData = HashData(),
    @JvmField var requestId: String = "",
    @JvmField var result: Result = Result()
)
