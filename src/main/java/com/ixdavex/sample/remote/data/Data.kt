/*
 * Immutable holder of token and refreshToken strings plus an errors value whose type is left as
 * Any.
 */
package com.ixdavex.sample.remote.data

data class Data(
    val errors: Any,
    val refreshToken: String,
    val token: String
)
