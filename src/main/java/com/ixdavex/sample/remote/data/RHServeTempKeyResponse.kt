/*
 * Immutable response with a Long code and string value; expiry is kept as raw text, not parsed.
 */
package com.ixdavex.sample.remote.data

data class RHServeTempKeyResponse(
    val code: Long,
    val expiry: String,
    val value: String
)
