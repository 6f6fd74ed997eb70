/*
 * Login request whose email and password are mutable, nullable strings.
 */
package com.ixdavex.sample.remote.data

data class RHServLoginRequest(
    var email: String?,
    var password: String?,
)
