/*
 * Adds days, hours or minutes to a millisecond timestamp by chaining down to plusSeconds.
 * parseToMillis turns a formatted string into epoch millis and gives 0 for empty or unparseable
 * input.
 */
package com.valnodex

import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

fun Long.plusDays(numberOfDays: Long): Long {
    // For example, plusDays(1) adds 1*24*60*60*1000 = 86,400,000 ms.
    return plusHours(numberOfHour = numberOfDays * 24)
}

fun Long.plusHours(numberOfHour: Long): Long {
    return plusMinutes(numberOfMinutes = numberOfHour * 60)
}

fun Long.plusMinutes(numberOfMinutes: Long): Long {
    return plusSeconds(numberOfSeconds = numberOfMinutes * 60)
}

fun Long.plusSeconds(numberOfSeconds: Long): Long {
    return this + numberOfSeconds * 1000
}

fun String.parseToMillis(expectedFormat: String): Long {
    if (this == "") {
        return 0L
    }
    try {
        return SimpleDateFormat(expectedFormat, Locale.US).parse(this)?.time ?: 0L
    } catch (e: Exception) {
        Timber.e(e)
    }
    return 0L
}
