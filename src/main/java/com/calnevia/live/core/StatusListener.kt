/*
 * Generic callback for a result of type T; only onStatusChanged has a default, which does nothing.
 */
package com.calnevia.live.core

import com.calnevia.live.core.exceptions.IxdaVexException

interface StatusListener<T> {

    fun onStatusChanged(status: String) = Unit
    fun onSuccess(result: T)
    fun onError(error: IxdaVexException)
}
