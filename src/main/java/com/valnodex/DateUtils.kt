/*
 * Converts date strings between layouts by parsing with one SimpleDateFormat and formatting the
 * parsed Date with another. Fresh formatter instances are built on every call. A null input or a
 * parse failure gives null, or an empty string for reformatDate, and parse failures print their
 * stack trace.
 */
package com.valnodex

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    @JvmStatic
    fun formatYyyymmdd(yyyyMMddDate: String?): String? {
        val inputDateFormat: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        // The output formatter uses the default locale, while parsing is pinned to English.
        val outputDateFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy")
        return try {
            // The elvis return makes a null argument yield null before any parsing happens.
            val date = inputDateFormat.parse(yyyyMMddDate ?: return null)
            outputDateFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    fun reformatDate(sourceFormat: String, targetFormat: String, dateInSourceFormat: String?): String {
        if (dateInSourceFormat == null) {
            return ""
        }
        val inputDateFormat: DateFormat = SimpleDateFormat(sourceFormat, Locale.ENGLISH)
        val outputDateFormat: DateFormat = SimpleDateFormat(targetFormat)
        return try {
            val date = inputDateFormat.parse(dateInSourceFormat)
            outputDateFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }

    fun formatYymmdd(date: String?): String? {
        val inputDateFormat: DateFormat = SimpleDateFormat("yyMMdd", Locale.ENGLISH)
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year. The other two methods keep the lenient default.
        inputDateFormat.setLenient(false)

        val outputDateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy")

        return try {
            val date_ = inputDateFormat.parse(date ?: return null)
            outputDateFormat.format(date_)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }

    }
}
