/*
 * Immutable response that holds a single string field, data.
 */
package com.ixdavex.sample.remote.data

data class IxdaVexCommandResponse(
    val data: String
)
