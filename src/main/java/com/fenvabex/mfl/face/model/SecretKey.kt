package com.fenvabex.mfl.face.model

/**
 * The client's secret key and its numeric code; the code is appended (encoded) to every image the
 * SDK hashes.
 */
data class SecretKey(
    val key: String,
    val code: Long
)
