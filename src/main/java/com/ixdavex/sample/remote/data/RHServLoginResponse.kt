package com.ixdavex.sample.remote.data

/**
 * RHServe login response
 */
data class RHServLoginResponse(
    val data: Data,
    val errors: List<Any>,
    val succeeded: Boolean
)
