/*
 * Holds an identity card's number, date of birth and expiry date as raw strings, plus optional
 * image bytes and three check digits, and checks them against each other. Each check digit starts
 * at -1 and is set by a setter that passes the text through TextUtils2.lettersToDigits and then
 * parses it as an Int. Each isXCheckSumValid method returns false until its digit is set, then
 * delegates to verifyCheckSum. The raw dates come back through dobYYMMDD and expiryYYMMDD, and the
 * formatted ones through getDateOfBirth and getExpiryDate. The equals method compares the
 * formatted dates.
 */
package com.mirorel.nboard.models

import com.valnodex.DateUtils
import com.valnodex.GcLog
import com.valnodex.TextUtils2
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

class EmirateIDCard : Serializable {
    var imageByteArray: ByteArray? = null
    /**
     * Here and in the two fields below, -1 means no check digit has been parsed yet. A setter
     * whose parsing throws leaves the previous value in place.
     */
    private var expiryCheckSumDigit = -1
    private var dobCheckSumDigit = -1
    private var cardNumberCheckSumDigit = -1
    private var number: String? = null
    private var dateOfBirth: String? = null
    private var expiryDate: String? = null

    constructor()

    constructor(number: String, dateOfBirth: String, expiryDate: String) {
        this.number = number
        this.dateOfBirth = dateOfBirth
        this.expiryDate = expiryDate
    }


    fun getNumber(): String {
        return number ?: ""
    }

    fun setNumber(number: String?) {
        this.number = number
    }

    val dobYYMMDD: String
        get() = dateOfBirth ?: ""
    /**
     * This joins the three raw fields with no separator, so number "123456789", dob "900115" and
     * expiry "300101" give a 21-character key.
     */
    internal val mrzKey: String
        get() = getNumber() + dobYYMMDD + expiryYYMMDD

    fun isExpiryCheckSumValid(): Boolean {
        return expiryCheckSumDigit != -1 && expiryYYMMDD.isNotEmpty() && verifyCheckSum(
            expiryYYMMDD,
            expiryCheckSumDigit
        )
    }

    /**
     * This counts four filled items: a non-blank number, dob and expiry, plus a non-null image. It
     * returns the missing share as a two-decimal string, so three filled items give (4-3)*100/4 =
     * 25, which becomes "25.00". Because the format uses the default locale, some devices print a
     * comma as the decimal separator.
     */
    val emptyFieldPercentage: String
        get() {
            val textUtils = TextUtils2
            var s = 0f
            if (!textUtils.isBlank(getNumber())) {
                s++
            }
            if (!textUtils.isBlank(dobYYMMDD)) {
                s++
            }
            if (!textUtils.isBlank(expiryYYMMDD)) {
                s++
            }
            if (imageByteArray != null) {
                s++
            }
            return String.format(Locale.getDefault(), "%.2f", ((4 - s) * 100F) / 4)
        }

    val expiryYYMMDD: String
        get() = expiryDate ?: ""

    fun setExpiryCheckSumDigit(expiryCheckSumDigitString: String?) {
        try {
            // If the conversion or toInt throws, the error is logged and the stored digit keeps
            // its old value.
            expiryCheckSumDigit = TextUtils2.lettersToDigits(expiryCheckSumDigitString).toInt()
        } catch (e: Exception) {
            GcLog.logError(e)
        }
    }

    /**
     * Returns the formatted expiry date, or an empty string if it cannot be formatted.
     */
    fun getExpiryDate(): String {
        try {
            // The method returns the raw expiry date reformatted. If formatYymmdd returns null or
            // throws, it returns "".
            val date = DateUtils.formatYymmdd(this.expiryDate)
            if (date != null) return date
        } catch (ignored: Exception) {
        }
        return ""
    }

    fun setExpiryDate(expiryDate: String?) {
        GcLog.logDebug("setting expiryDate %s", expiryDate)
        this.expiryDate = expiryDate
    }

    /**
     * Returns the formatted date of birth, or an empty string if it cannot be formatted.
     */
    fun getDateOfBirth(): String {
        try {
            // The same fallback applies as for the expiry date: a null result or an exception
            // yields "".
            val date = DateUtils.formatYymmdd(dateOfBirth)
            if (date != null) return date
        } catch (ignored: Exception) {
        }

        return ""
    }

    fun setDateOfBirth(dateOfBirth: String?) {
        GcLog.logDebug("setting dateOfBirth %s", dateOfBirth)
        this.dateOfBirth = dateOfBirth
    }

    fun getDobCheckSumDigit(): Int {
        return dobCheckSumDigit
    }

    fun setDobCheckSumDigit(dobCheckSumDigitString: String?) {
        try {
            // A failed parse is logged and leaves dobCheckSumDigit unchanged, -1 if it was never
            // set.
            dobCheckSumDigit = TextUtils2.lettersToDigits(dobCheckSumDigitString).toInt()
        } catch (e: Exception) {
            GcLog.logError(e)
        }
    }

    fun getExpiryCheckSumDigit(): Int {
        return expiryCheckSumDigit
    }

    /**
     * returns true if number, dob and expiry fields are all non-empty, else false
     *
     * @return result
     */
    fun isFullTextualDataAvailable(): Boolean {
        // This compares the raw strings with "", so any non-empty content counts as present.
        return getNumber() != "" && dobYYMMDD != "" && expiryYYMMDD != ""
    }

    /**
     * verifies the card number against its checksum digit
     *
     * @return result
     */
    fun isCardNumberCheckSumValid(): Boolean {
        // The empty-number guard matters because verifyCheckSum on "" returns true when the digit
        // is 0.
        return cardNumberCheckSumDigit != -1 && getNumber().isNotEmpty() && verifyCheckSum(
            getNumber(),
            cardNumberCheckSumDigit
        )
    }

    fun isDOBCheckSumValid(): Boolean {
        return dobCheckSumDigit != -1 && dobYYMMDD.isNotEmpty() && verifyCheckSum(
            dobYYMMDD,
            dobCheckSumDigit
        )
    }

    fun isDataValid(): Boolean {
        val sdf = SimpleDateFormat("yyMMdd")
        // Strict parsing makes impossible dates such as month 13 or day 32 throw instead of
        // rolling over. SimpleDateFormat.parse still stops after the pattern, so trailing
        // characters are not rejected.
        sdf.isLenient = false

        try {
            Timber.d("dobYYMMDD %s", dobYYMMDD)
            Timber.d("expiryYYMMDD %s", expiryYYMMDD)
            sdf.parse(dobYYMMDD)
            sdf.parse(expiryYYMMDD)
            // The length test runs only after both dates parse, and the number must be exactly 9
            // characters.
            return getNumber().length == 9
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    fun setCardNumberCheckSumDigit(cardNumberCheckSumDigit: String?) {
        try {
            this.cardNumberCheckSumDigit = TextUtils2.lettersToDigits(cardNumberCheckSumDigit).toInt()
        } catch (e: Exception) {
            GcLog.logError(e)
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (other is EmirateIDCard) {
            // The comparison uses the formatted dates, so two cards whose dates both fail to
            // format compare equal on those parts ("" == "").
            getDateOfBirth() == other.getDateOfBirth() && getNumber() == other.getNumber() && getExpiryDate() == other.getExpiryDate()
        } else false
    }

    companion object {

        /**
         * verifies the given number against checkSumDigit
         *
         * @param number        number to be verified
         * @param checkSumDigit checksum for verification
         * @return result
         */
        fun verifyCheckSum(number: String, checkSumDigit: Int): Boolean {
            // Positions 0, 1, 2 get weights 7, 3, 1, repeating. The weighted sum mod 10 must equal
            // checkSumDigit. For example, digit values 1, 2, 3 give 7 + 6 + 3 = 16, so only check
            // digit 6 passes.
            var idx = 0
            var sum = 0
            val len = number.length

            // For an empty string the loop is skipped and sum stays 0. The callers guard against
            // this with isNotEmpty.
            if (len > 0) {
                do {
                    val m = idx % 3
                    var digit = TextUtils2.digitValue(number[idx++])

                    digit *= when (m) {
                        0 -> 7
                        1 -> 3
                        else -> 1
                    }

                    sum += digit
                } while (idx < len)
            }

            return checkSumDigit == sum % 10
        }
    }
}
