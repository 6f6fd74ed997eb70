/*
 * Mutable license holder of three strings: payload, signature and encoded public key; the
 * no-argument constructor sets all three to empty strings.
 */
package com.calnevia.live.security.model

data class License(
    var payloadB64: String,
    var signature: String,
    var encodedPublicKey: String,
) {
    constructor() : this("", "", "")
}
