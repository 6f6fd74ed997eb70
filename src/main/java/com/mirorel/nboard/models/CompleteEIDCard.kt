/*
 * Gathers the OCR text read from the front and back of an ID card into one mutable record, along
 * with photo paths and checksum digits. Text values sit in nullable backing fields, and getters
 * pass them through TextUtils2.blankToEmpty, so callers get non-null strings. Back-side values are
 * written through setters, some of which normalise or reject their input, and
 * copyBackSideInformation moves them from one record to another through those same setters. The
 * completeness checks and isBackAndFrontMatching read only the getter results. Setting a country
 * code also looks up the country name in ValueStore.
 */
package com.mirorel.nboard.models

import com.valnodex.GcLog
import com.valnodex.TextUtils2
import com.valnodex.ValueStore
import java.io.File
import java.util.Locale

class CompleteEIDCard {
    // Raw values as stored; the public getters hand them out through TextUtils2.blankToEmpty.
    private var _nameFrontSide: String? = null
    var nameFrontSide: String?
        get() = TextUtils2.blankToEmpty(_nameFrontSide)
        set(value) {
            _nameFrontSide = value
        }
    private var _idNumberFrontSide: String? = null
    var idNumberFrontSide: String?
        get() = TextUtils2.blankToEmpty(_idNumberFrontSide)
        set(value) {
            _idNumberFrontSide = value
        }
    var facePhotoFrontSidePath: String? = null
    var cardPhotoFrontSidePath: String? = null
    private var _firstNameBackSide: String? = null
    val firstNameBackSide: String
        get() = TextUtils2.blankToEmpty(_firstNameBackSide)
    private var _lastNameBackSide: String? = null
    val lastNameBackSide: String
        get() = TextUtils2.blankToEmpty(_lastNameBackSide)
    private var _name: String? = null
    val name: String
        get() {
            var result = TextUtils2.blankToEmpty(_name)

            // When the stored full name comes back empty, this falls back to the back-side first
            // and last names joined by a space, and the trim removes a dangling space. For
            // example, first "ANNA" with last "" gives "ANNA " and then "ANNA", and two empty
            // parts give "".
            if (result.isEmpty()) {
                result = "$firstNameBackSide $lastNameBackSide"
                result = result.trim { it <= ' ' }
            }

            return result
        }
    private var _idNumberBackSide: String? = null
    val idNumberBackSide: String
        get() = TextUtils2.blankToEmpty(_idNumberBackSide)
    private var _cardNumberBackSide: String? = null
    val cardNumberBackSide: String
        get() = TextUtils2.blankToEmpty(_cardNumberBackSide)
    private var _dobBackSideYYMMDD: String? = null
    val dobBackSideYYMMDD: String
        get() = TextUtils2.blankToEmpty(_dobBackSideYYMMDD)
    private var _expiryBackSideYYMMDD: String? = null
    val expiryBackSideYYMMDD: String
        get() = TextUtils2.blankToEmpty(_expiryBackSideYYMMDD)
    private var _genderBackSide: String? = null
    val genderBackSide: String
        get() = TextUtils2.blankToEmpty(_genderBackSide)
    var cardPhotoBackSidePath: String? = null
    private var _countryCodeBackSide: String? = null
    val countryCodeBackSide: String
        get() = TextUtils2.blankToEmpty(_countryCodeBackSide)
    private var _countryNameBackSide: String? = null
    val countryNameBackSide: String
        get() = TextUtils2.blankToEmpty(_countryNameBackSide)
    /**
     * These checksums start at -1 and keep their current value when a setter cannot parse its
     * input. optionalCheckSum starts at 0, and no method here writes compositeCheckSum or
     * optionalCheckSum.
     */
    var cardNumberCheckSum = -1
    var expiryCheckSum = -1
    var dobCheckSum = -1
    var compositeCheckSum = -1
    var optionalCheckSum = 0
    var scale = 1.0
    var valid: Boolean? = false

    /**
     * Yields null when the path is null or blankToEmpty returns it empty. Otherwise it yields a
     * File for the path, with characters up to space trimmed from both ends.
     */
    val facePhotoFrontSide: File?
        get() = if (TextUtils2.blankToEmpty(facePhotoFrontSidePath)
                .isEmpty()
        ) null else File(facePhotoFrontSidePath!!.trim { it <= ' ' })
    val cardPhotoFrontSide: File?
        get() = if (TextUtils2.blankToEmpty(cardPhotoFrontSidePath)
                .isEmpty()
        ) null else File(cardPhotoFrontSidePath!!.trim { it <= ' ' })
    val cardPhotoBackSide: File?
        get() = if (TextUtils2.blankToEmpty(cardPhotoBackSidePath)
                .isEmpty()
        ) null else File(cardPhotoBackSidePath!!.trim { it <= ' ' })

    fun setCardNumberBackSide(cardNumberBackSide: String?) {
        _cardNumberBackSide = cardNumberBackSide
    }

    /**
     * Runs TextUtils2.lettersToDigits and then toInt. If either step throws, the error is logged
     * and the checksum keeps its current value.
     */
    fun setCardNumberCheckSum(cardNumberCheckSumDigitString: String?) {
        try {
            cardNumberCheckSum = TextUtils2.lettersToDigits(cardNumberCheckSumDigitString).toInt()
        } catch (e: Exception) {
            GcLog.logError(e)
        }
    }

    fun setName(completeNameBackSide: String?) {
        _name = completeNameBackSide
    }

    /**
     * Copies the back-side values and three checksums from another record through the setters, so
     * they are validated again. The checksums go out as strings and are parsed back. The name
     * copied is the source's computed name, so a source with only first and last names also gives
     * this record a stored full name. An empty source gender is rejected by setGenderBackSide and
     * leaves this record's gender unchanged. Front-side fields, photo paths and the composite and
     * optional checksums are not touched.
     */
    fun copyBackSideInformation(completeEIDCardFrom: CompleteEIDCard) {
        setGenderBackSide(completeEIDCardFrom.genderBackSide)
        setIdNumberBackSide(completeEIDCardFrom.idNumberBackSide)
        setName(completeEIDCardFrom.name)
        setFirstNameBackSide(completeEIDCardFrom.firstNameBackSide)
        setLastNameBackSide(completeEIDCardFrom.lastNameBackSide)
        setCardNumberBackSide(completeEIDCardFrom.cardNumberBackSide)
        setExpiryBackSideYYMMDD(completeEIDCardFrom.expiryBackSideYYMMDD)
        setDobBackSideYYMMDD(completeEIDCardFrom.dobBackSideYYMMDD)
        setCardNumberBackSide(completeEIDCardFrom.cardNumberBackSide)
        setCountryCodeBackSide(completeEIDCardFrom.countryCodeBackSide)
        setDobCheckSum(completeEIDCardFrom.dobCheckSum.toString())
        setExpiryCheckSum(completeEIDCardFrom.expiryCheckSum.toString())
        setCardNumberCheckSum(completeEIDCardFrom.cardNumberCheckSum.toString())
    }

    /**
     * Always stores the code. When ValueStore.values is loaded, it also replaces the country name
     * with that map's entry for the code, which is null if there is no entry. While the map is
     * null, the previous country name stays.
     */
    fun setCountryCodeBackSide(countryCodeBackSide: String?) {
        _countryCodeBackSide = countryCodeBackSide

        if (ValueStore.values != null) {
            _countryNameBackSide = ValueStore.values!![countryCodeBackSide] as String?
        }
    }

    fun setDobBackSideYYMMDD(dobBackSide: String?) {
        _dobBackSideYYMMDD = dobBackSide
    }

    /**
     * Uses the same parse-or-keep behaviour as setCardNumberCheckSum, and setExpiryCheckSum below
     * works the same way.
     */
    fun setDobCheckSum(dobCheckSumDigitString: String?) {
        try {
            dobCheckSum = TextUtils2.lettersToDigits(dobCheckSumDigitString).toInt()
        } catch (e: Exception) {
            GcLog.logError(e)
        }
    }

    fun setExpiryBackSideYYMMDD(expiryBackSide: String?) {
        _expiryBackSideYYMMDD = expiryBackSide
    }

    fun setExpiryCheckSum(expiryCheckSumDigitString: String?) {
        try {
            expiryCheckSum = TextUtils2.lettersToDigits(expiryCheckSumDigitString).toInt()
        } catch (e: Exception) {
            GcLog.logError(e)
        }
    }

    /**
     * Collapses every whitespace run to a single space and trims the ends, so "  ANNA   MARIA "
     * becomes "ANNA MARIA". setLastNameBackSide does the same.
     */
    fun setFirstNameBackSide(firstNameBackSide: String) {
        _firstNameBackSide = firstNameBackSide.replace("\\s+".toRegex(), " ").trim { it <= ' ' }
    }

    /**
     * True only when the back-side ID number is not blank and equals the front-side getter's value
     * exactly, with no further trimming on the front side.
     */
    fun isBackAndFrontMatching(): Boolean {
        return idNumberBackSide.trim { it <= ' ' }.isNotEmpty() && idNumberBackSide == idNumberFrontSide
    }

    /**
     * Requires eight back-side getters to be non-empty; the full name and the country name are not
     * checked. These getters are non-null, so only the empty test matters.
     */
    fun isBackSideOCRDataCompleted(): Boolean {
        return !(firstNameBackSide.isNullOrEmpty()
                || lastNameBackSide.isNullOrEmpty() ||
                idNumberBackSide.isNullOrEmpty() ||
                dobBackSideYYMMDD.isNullOrEmpty() ||
                expiryBackSideYYMMDD.isNullOrEmpty() ||
                genderBackSide.isNullOrEmpty() ||
                cardNumberBackSide.isNullOrEmpty() ||
                countryCodeBackSide.isNullOrEmpty())
    }

    fun isFrontSideOCRDataCompleted(): Boolean {
        return !(nameFrontSide.isNullOrEmpty() || idNumberFrontSide.isNullOrEmpty())
    }

    fun setGenderBackSide(genderBackSide: String?) {
        if (genderBackSide == null) {
            return
        }

        // Accepts m or f in any case, even with surrounding spaces, but stores the original string
        // unchanged, so " F " is kept as " F ". A null or any other value returns early and keeps
        // the previous gender.
        if ("m" != genderBackSide.lowercase(Locale.getDefault()).trim { it <= ' ' } && "f" != genderBackSide.lowercase(
                Locale.getDefault()
            ).trim { it <= ' ' }
        ) {
            GcLog.logDebug("remove invalid value of gender %s", genderBackSide)
            return
        }

        _genderBackSide = genderBackSide
    }

    fun setIdNumberBackSide(idNumberBackSide: String?) {
        _idNumberBackSide = idNumberBackSide
    }

    fun setLastNameBackSide(lastNameBackSide: String) {
        _lastNameBackSide = lastNameBackSide.replace("\\s+".toRegex(), " ").trim { it <= ' ' }
    }

    /**
     * Prints the raw backing fields rather than the getters, so unset values show as null. Fields
     * are labelled a to r in declaration order; compositeCheckSum, the country name, scale and
     * valid are left out.
     */
    override fun toString(): String {
        return "CC{" +
                "a='" + _nameFrontSide + '\'' +
                ", b='" + _idNumberFrontSide + '\'' +
                ", c='" + facePhotoFrontSidePath + '\'' +
                ", d='" + cardPhotoFrontSidePath + '\'' +
                ", e='" + _firstNameBackSide + '\'' +
                ", f='" + _lastNameBackSide + '\'' +
                ", g='" + _name + '\'' +
                ", h='" + _idNumberBackSide + '\'' +
                ", i='" + _cardNumberBackSide + '\'' +
                ", j='" + _dobBackSideYYMMDD + '\'' +
                ", k='" + _expiryBackSideYYMMDD + '\'' +
                ", l='" + _genderBackSide + '\'' +
                ", m='" + cardPhotoBackSidePath + '\'' +
                ", n='" + _countryCodeBackSide + '\'' +
                ", o=" + cardNumberCheckSum +
                ", p=" + expiryCheckSum +
                ", q=" + dobCheckSum +
                ", r=" + optionalCheckSum +
                '}'
    }

    companion object
}
