package com.fenvabex.mfl.face.model

/**
 * A signed answer of the EFR server, as the client received it: dot-separated Base64 parts
 * (SDK.initialize reads the configuration in this form, ExecutionFeedback.execute the liveness
 * answer).
 */
data class EFRSDKResponseData(
    val data: String
)
