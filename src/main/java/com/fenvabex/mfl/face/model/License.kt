/*
 * Holds three license strings, enc_public_key, payload_b64 and signature, each defaulting to
 * empty.
 */
package com.fenvabex.mfl.face.model

data class License(
    @JvmField var enc_public_key: String = "",
    @JvmField var payload_b64: String = "",
    @JvmField var signature: String = ""
)
