package com.fenvabex.mfl.face.model

/**
 * All four properties are non-null, so a response missing any of them cannot be built.
 */
data class LivenessResponseData(
    val hash: String,
    val hashData: HashData,
    val requestId: String,
    val result: Result
)
