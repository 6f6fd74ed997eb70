/*
 * Sends log calls to Timber under a tag built from the start time, sessionCounter and the debug
 * flag.
 */
package com.valnodex

import timber.log.Timber

object GcLog {
    var startTimeMillis: Long = System.currentTimeMillis()
    var sessionCounter: Long = 0

    @JvmStatic
    fun logError(e: Exception?) {
        Timber.tag(getLogTag()).e(e)
    }

    fun getLogTag(): String {
        // With startTimeMillis 1000, sessionCounter 2 and debugging off, the tag is "1000/2-G". It
        // is rebuilt on every call, so later field changes take effect.
        return startTimeMillis.toString() + "/" + sessionCounter + "-" + if (DebugFlags.isDebugEnabled()) "H" else "G"
    }

    @JvmStatic
    fun logDebug(message: String?, vararg args: Any?) {
        Timber.tag(getLogTag()).d(message, *args)
    }

    @JvmStatic
    fun logErrorWithMessage(t: Throwable?, message: String?, vararg args: Any?) {
        Timber.tag(getLogTag()).e(t, message, *args)
    }
}
