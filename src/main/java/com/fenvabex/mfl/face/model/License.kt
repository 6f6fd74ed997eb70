package com.fenvabex.mfl.face.model

/**
 * Holds an encryption public key, a Base64 payload and its signature.
 */
data class License(
    var enc_public_key: String,
    var payload_b64: String,
    var signature: String
)
