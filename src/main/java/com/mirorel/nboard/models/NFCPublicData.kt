/*
 * Holds the card holder data that the reader SDK returns as PublicData and carries it between
 * Android components as a Parcelable. Data comes in through updateCardData, which copies each
 * PublicData value only into a field that is still blank or null, or through the Parcel
 * constructor, which must read values in exactly the order writeToParcel writes them. Dates are
 * converted by convertYYYYMMDDToDDMMYYY as they come in, and getMrzKey later parses dateOfBirth
 * and expiryDate with the dd-MM-yyyy pattern. Both full names pass through removeExtraComma, which
 * first runs a reflective integrity check whose checker object and timestamp are kept in static
 * fields of other classes.
 */
package com.mirorel.nboard.models

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.Toast
import com.quarevex.cardreader.uae.sdk.PublicData
import com.valnodex.CodeTranslator
import com.valnodex.DateUtils
import com.valnodex.FeatureFlags
import com.valnodex.GcLog
import com.valnodex.SafeRunner
import guard.CheckResult
import guard.ClassDecoder
import guard.IntegrityViolation
import timber.log.Timber
import java.io.File

class NFCPublicData : Parcelable
{
    // Leaves every field null, so a first updateCardData call fills every field that is not
    // skipped for legacy cards.
    constructor()

    // Reads fields in the same order, with the same read calls, as writeToParcel writes them;
    // adding, removing or reordering a field in one place without the other shifts every later
    // value. Parcel.createByteArray gives null when null was written, so null byte arrays survive
    // the round trip.
    constructor(parcel: Parcel)
    {
        iDNumber = parcel.readString()
        cardNumber = parcel.readString()
        iDType = parcel.readString()
        issueDate = parcel.readString()
        expiryDate = parcel.readString()
        titleArabic = parcel.readString()
        fullNameArabic = parcel.readString()
        titleEnglish = parcel.readString()
        fullNameEnglish = parcel.readString()
        sex = parcel.readString()
        nationalityArabic = parcel.readString()
        nationality = parcel.readString()
        nationalityEnglish = parcel.readString()
        dateOfBirth = parcel.readString()
        placeOfBirthArabic = parcel.readString()
        placeOfBirthEnglish = parcel.readString()
        cardHolderData_SF3_DataSigned = parcel.createByteArray()
        occupationCode = parcel.readString()
        occupationArabic = parcel.readString()
        occupationEnglish = parcel.readString()
        occupationTypeArabic = parcel.readString()
        occupationTypeEnglish = parcel.readString()
        occupationField = parcel.readString()
        companyNameArabic = parcel.readString()
        companyNameEnglish = parcel.readString()
        maritalStatus = parcel.readString()
        sponsorUnifiedNumber = parcel.readString()
        sponsorType = parcel.readString()
        sponsorNumber = parcel.readString()
        sponsorName = parcel.readString()
        residencyType = parcel.readString()
        residencyNumber = parcel.readString()
        residencyExpiryDate = parcel.readString()
        passportNumber = parcel.readString()
        passportType = parcel.readString()
        passportCountry = parcel.readString()
        passportCountryDescriptionArabic = parcel.readString()
        passportCountryDescriptionEnglish = parcel.readString()
        passportIssueDate = parcel.readString()
        passportExpiryDate = parcel.readString()
        qualificationLevel = parcel.readString()
        qualificationLevelDescriptionArabic = parcel.readString()
        qualificationLevelDescriptionEnglish = parcel.readString()
        degreeDescriptionArabic = parcel.readString()
        degreeDescriptionEnglish = parcel.readString()
        fieldofStudy = parcel.readString()
        fieldofStudyArabic = parcel.readString()
        fieldofStudyEnglish = parcel.readString()
        placeofStudyArabic = parcel.readString()
        placeofStudyEnglish = parcel.readString()
        dateofGraduation = parcel.readString()
        motherFullNameArabic = parcel.readString()
        motherFullNameEnglish = parcel.readString()
        cardHolderData_SF5_DataSigned = parcel.createByteArray()
        holderSignatureImage = parcel.createByteArray()
        holderSignature = parcel.createByteArray()
        cardHolderData_SF7_Signature = parcel.createByteArray()
        photoGraphy = parcel.createByteArray()
        husbandsIDNCode = parcel.readString()
        familyID = parcel.readString()
        photography_dataSigned = parcel.createByteArray()
        // The address types are read with their own class loader so the nested Parcelable can be
        // rebuilt; they must stay the last two entries, matching writeToParcel.
        nFCHomeAddress = parcel.readParcelable(NFCHomeAddress::class.java.classLoader)
        nFCWorkAddress = parcel.readParcelable(NFCWorkAddress::class.java.classLoader)
    }

    // On this fresh object every field starts null, so updateCardData copies every PublicData
    // value except those it skips for legacy cards.
    constructor(publicData: PublicData)
    {
        updateCardData(publicData)
    }

    // Builds a key by joining the card number, the birth date and the expiry date, the two dates
    // reformatted from the dd-MM-yyyy pattern to yyMMdd. With those patterns a birth date of
    // 05-03-1990 becomes 900305. If cardNumber is null, Kotlin's String?.plus puts the text "null"
    // at the start of the key.
    fun getMrzKey(): String {
        // dateOfBirth must already be in dd-MM-yyyy form, so it depends on what
        // convertYYYYMMDDToDDMMYYY stored in updateCardData or on what was read from a parcel.
        val birthDate = DateUtils.reformatDate("dd-MM-yyyy", "yyMMdd", dateOfBirth)
        val expiryDate = DateUtils.reformatDate("dd-MM-yyyy", "yyMMdd", this.expiryDate)

        return cardNumber + birthDate + expiryDate
    }

    // Converts a date string from the card through DateUtils.formatYyyymmdd. A null result or a
    // thrown exception both give an empty string, so callers never get null and a bad date leaves
    // its field empty rather than failing updateCardData.
    private fun convertYYYYMMDDToDDMMYYY(date: String): String
    {
        var returnValue = ""
        try
        {
            returnValue = DateUtils.formatYyyymmdd(date) ?: ""
            Timber.v("converted $returnValue from $date")
        }
        catch (e: Exception)
        {
            // The exception is logged and swallowed; the empty result below is what the field
            // receives.
            Timber.e(e)
            returnValue = ""
        }
        return returnValue
    }

    // Used for both full names in updateCardData. Before any text work it runs the integrity
    // check, and only when that check passes does it normalise commas and spaces.
    private fun removeExtraComma(fullName: String): String
    {
        // runtime integrity check; on a mismatch the app is made to crash
        val c2 = (25550 - TextUtils.indexOf("", '0')).toChar()
        // c2 and this value feed the class lookups below; complexToFloat(0) is compared with zero
        // to choose which value is passed.
        val complexToFloat = TypedValue.complexToFloat(0)
        // lastCheck is a long read from a static field named hashCode on a looked-up class.
        // Together with the elapsedRealtime comparison below, it decides whether a checker made by
        // an earlier call can be reused.
        val lastCheck = (ClassDecoder.decodeClass(c2,
                255 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                MotionEvent.axisFromString("") + 4) as Class<*>).getField("hashCode").getLong(null)
        // The checker is reused when lastCheck is not -1 and lastCheck + 1884 is not less than the
        // current elapsedRealtime. A second call soon after the first, such as the English name
        // following the Arabic one in updateCardData, can then skip building a new checker.
        val checker: Any?
        if (lastCheck != -1L && lastCheck + 1884L >= SystemClock.elapsedRealtime())
        {
            // The cached checker is taken from a static field of another looked-up class, the same
            // field that the else branch writes.
            checker = (ClassDecoder.decodeClass((TextUtils.getTrimmedLength("") + 25551).toChar(),
                    TextUtils.indexOf("", '0') + 256,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3) as Class<*>)
                    .getField("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode").get(null)
        }
        else
        {
            // Slow path: a seed object is made with the no-argument constructor of a looked-up
            // class, and a static method of a second class turns it into an int seedHash.
            val seed: Any = try
            {
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                (ClassDecoder.decodeClass((1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                        376 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        TextUtils.getOffsetBefore("", 0) + 3) as Class<*>)
                        .getDeclaredConstructor().newInstance()
            }
            catch (e: Throwable)
            {
                // Reflective calls wrap exceptions thrown inside the target in an
                // InvocationTargetException; rethrowing the cause makes the original exception
                // propagate out of removeExtraComma and on to the caller, updateCardData.
                throw e.cause ?: e
            }
            val seedHash: Int = try
            {
                (ClassDecoder.decodeClass((25551 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                        Color.rgb(0, 0, 0) + 16777471,
                        2 - KeyEvent.getModifierMetaStateMask().toByte()) as Class<*>)
                        .getMethod("\$r8\$backportedMethods\$utility\$Long\$1\$hashCode",
                                ClassDecoder.decodeClass((TextUtils.lastIndexOf("", '0', 0) + 21441).toChar(),
                                        258 - View.resolveSize(0, 0),
                                        TextUtils.getOffsetAfter("", 0) + 51) as Class<*>)
                        .invoke(null, seed) as Int
            }
            catch (e: Throwable)
            {
                throw e.cause ?: e
            }
            // A new checker is built through a two-int constructor with 0 and seedHash. It is then
            // stored in the static field read by the fast path, and the current elapsedRealtime is
            // stored in the hashCode field, which starts a new reuse window.
            checker = try
            {
                (ClassDecoder.decodeClass(((ViewConfiguration.getScrollDefaultDelay() shr 16) + 36838).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1423,
                        KeyEvent.normalizeMetaState(0) + 5) as Class<*>)
                        .getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        .newInstance(0, seedHash)
            }
            catch (e: Throwable)
            {
                throw e.cause ?: e
            }
            (ClassDecoder.decodeClass((KeyEvent.keyCodeFromString("") + 25551).toChar(),
                    View.MeasureSpec.getSize(0) + 255,
                    3 - TextUtils.getTrimmedLength("")) as Class<*>)
                    .getField("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode").set(null, checker)
            (ClassDecoder.decodeClass((TextUtils.indexOf("", '0', 0, 0) + 25552).toChar(),
                    255 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    3 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>)
                    .getField("hashCode").set(null, SystemClock.elapsedRealtime())
        }
        // Two no-argument methods on the checker each return an int, one read as the expected
        // value and one as the actual value; any exception in either call is unwrapped and
        // rethrown the same way as above.
        val expectedValue: Int = try
        {
            val c3 = (36838 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            (ClassDecoder.decodeClass(c3,
                    1422 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                    View.resolveSizeAndState(0, 0, 0) + 5) as Class<*>)
                    .getMethod("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(checker) as Int
        }
        catch (e: Throwable)
        {
            throw e.cause ?: e
        }
        val actualValue: Int = try
        {
            val c3 = ((ViewConfiguration.getLongPressTimeout() shr 16) + 36838).toChar()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            (ClassDecoder.decodeClass(c3,
                    (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 1421,
                    5 - KeyEvent.normalizeMetaState(0)) as Class<*>)
                    .getMethod("\$r8\$backportedMethods\$utility\$Long\$1\$hashCode").invoke(checker) as Int
        }
        catch (e: Throwable)
        {
            throw e.cause ?: e
        }
        // Only when the two ints differ is an IntegrityViolation built; the name normalisation
        // below runs only when this branch is not taken.
        if (actualValue != expectedValue)
        {
            IntegrityViolation(actualValue, expectedValue, CheckResult.DEBUG_BLOCKER_FAILED)
            Toast.makeText(null, actualValue + (null as Int?)!!, 1).show()
        }

        // A string that throws below is returned as far as it got, and an empty string if the
        // first replace throws.
        var returnValue = ""
        try
        {
            // replace runs of commas with a space, then put a space after each comma
            returnValue = fullName.replace(",{2,}".toRegex(), " ")
            // Traced example: "SMITH,,JOHN,DOE" becomes "SMITH JOHN,DOE" after the first replace
            // and "SMITH JOHN, DOE" after this one. A trailing comma leaves a trailing space,
            // because nothing trims the result.
            returnValue = returnValue.replace(",".toRegex(), ", ")
            // Collapses any space runs made by the two replacements, or already in the input, into
            // single spaces; "A , B" becomes "A ,  B" after the comma step and "A , B" here.
            returnValue = returnValue.replace("\\s+".toRegex(), " ") // remove extra spaces
        }
        catch (e: Exception)
        {
            Timber.e(e)
        }
        return returnValue
    }

    // Returns 0 because the parcel holds no file descriptors, only strings, byte arrays and the
    // two address parcelables.
    override fun describeContents(): Int
    {
        return 0
    }

    // Merges a PublicData into this object: each field is filled only while it is null or blank,
    // so values already set, whether from an earlier call or from a parcel, are never overwritten,
    // and with repeated calls the first non-blank value wins. Byte arrays and addresses are tested
    // only for null, so an empty array counts as set. Each field has its own
    // SafeRunner.catchReport block, so the blocks run one after another as separate calls.
    fun updateCardData(publicData: PublicData)
    {
        // Debug logging of the whole PublicData and of five raw codes beside their
        // CodeTranslator.translate results; nothing here changes a field.
        SafeRunner.execute {
            GcLog.logDebug("full publicData %s", publicData.toString())
            GcLog.logDebug("full idType ${publicData.idType} <=> ${CodeTranslator.translate(publicData.idType)}")
            GcLog.logDebug("full PassportType ${publicData.passportType} <=> ${CodeTranslator.translate(publicData.passportType)}")
            GcLog.logDebug("full Occupation ${publicData.occupation} <=> ${CodeTranslator.translate(publicData.occupation)}")
            GcLog.logDebug("full FieldofStudy ${publicData.fieldofStudy} <=> ${CodeTranslator.translate(publicData.fieldofStudy)}")
            GcLog.logDebug("full OccupationField ${publicData.occupationField} <=> ${CodeTranslator.translate(publicData.occupationField)}")
        }

        // Read once, so every legacyCard branch below uses the same value even if the flag changes
        // during the call.
        val legacyCard: Boolean = FeatureFlags.isLegacyCard

        // For legacy cards the ID number, card number, ID type, issue and expiry dates and Arabic
        // title are skipped and stay as they were, which also leaves getMrzKey without a card
        // number or expiry date when this object was built from PublicData alone.
        if (!legacyCard) // ignore setting for legacyCard
        {
            SafeRunner.catchReport {
                if (iDNumber.isNullOrBlank()) iDNumber = publicData.idNumber
            }
            SafeRunner.catchReport {
                if (cardNumber.isNullOrBlank()) cardNumber = publicData.cardNumber
            }
            SafeRunner.catchReport {
                if (iDType.isNullOrBlank()) iDType = publicData.idType
            }
            SafeRunner.catchReport {
                // Card dates go through the conversion, so a date it cannot handle is stored as an
                // empty string. Because empty counts as blank, a later updateCardData call can
                // still fill it.
                if (issueDate.isNullOrBlank()) issueDate = convertYYYYMMDDToDDMMYYY(publicData.issueDate)
            }
            SafeRunner.catchReport {
                if (expiryDate.isNullOrBlank()) expiryDate = convertYYYYMMDDToDDMMYYY(publicData.expiryDate)
            }
            SafeRunner.catchReport {
                if (titleArabic.isNullOrBlank()) titleArabic = publicData.arabicTitle
            }
        }

        SafeRunner.catchReport {
            // The Arabic and English full names are the only fields that pass through
            // removeExtraComma, and with it the integrity check.
            if (fullNameArabic.isNullOrBlank()) fullNameArabic = removeExtraComma(publicData.arabicFullName)
        }

        if (!legacyCard)
        {
            SafeRunner.catchReport {
                if (titleEnglish.isNullOrBlank()) titleEnglish = publicData.title
            }
        }

        SafeRunner.catchReport {
            if (fullNameEnglish.isNullOrBlank()) fullNameEnglish = removeExtraComma(publicData.fullName)
        }
        SafeRunner.catchReport {
            if (sex.isNullOrBlank()) sex = publicData.sex
        }
        SafeRunner.catchReport {
            if (nationalityArabic.isNullOrBlank()) nationalityArabic = publicData.arabicNationality
        }
        SafeRunner.catchReport {
            // nationality takes the card's nationality code, while nationalityEnglish below takes
            // PublicData.nationality.
            if (nationality.isNullOrBlank()) nationality = publicData.nationalityCode
        }
        SafeRunner.catchReport {
            if (nationalityEnglish.isNullOrBlank()) nationalityEnglish = publicData.nationality
        }
        SafeRunner.catchReport {
            if (dateOfBirth.isNullOrBlank()) dateOfBirth = convertYYYYMMDDToDDMMYYY(publicData.dateOfBirth)
        }
        if (!legacyCard)
        {
            SafeRunner.catchReport {
                if (placeOfBirthArabic.isNullOrBlank()) placeOfBirthArabic = publicData.placeOfBirthArabic
            }
            SafeRunner.catchReport {
                if (placeOfBirthEnglish.isNullOrBlank()) placeOfBirthEnglish = publicData.placeOfBirthEnglish
            }
            SafeRunner.catchReport {
                // Signed blocks and images are copied only when null; the arrays are assigned
                // directly from PublicData, not copied.
                if (cardHolderData_SF3_DataSigned == null)
                {
                    cardHolderData_SF3_DataSigned = publicData.cardHolderData_SF3_DataSigned
                }
            }
        }
        SafeRunner.catchReport {
            // Code fields go through CodeTranslator.translate; the trimmed ones (occupation,
            // occupation field, passport type, field of study) drop surrounding whitespace from
            // the translation, the others keep it.
            if (occupationCode.isNullOrBlank()) occupationCode = CodeTranslator.translate(publicData.occupation).trim()
        }
        SafeRunner.catchReport {
            if (occupationArabic.isNullOrBlank()) occupationArabic = publicData.occupationArabic
        }
        SafeRunner.catchReport {
            if (occupationEnglish.isNullOrBlank()) occupationEnglish = publicData.occupationEnglish
        }
        SafeRunner.catchReport {
            if (occupationTypeArabic.isNullOrBlank()) occupationTypeArabic = publicData.occupationTypeArabic
        }
        SafeRunner.catchReport {
            if (occupationTypeEnglish.isNullOrBlank()) occupationTypeEnglish = publicData.occupationTypeEnglish
        }
        SafeRunner.catchReport {
            if (occupationField.isNullOrBlank()) occupationField = CodeTranslator.translate(publicData.occupationField).trim()
        }
        SafeRunner.catchReport {
            if (companyNameArabic.isNullOrBlank()) companyNameArabic = publicData.companyNameArabic
        }
        SafeRunner.catchReport {
            if (companyNameEnglish.isNullOrBlank()) companyNameEnglish = publicData.companyNameEnglish
        }
        SafeRunner.catchReport {
            if (maritalStatus.isNullOrBlank()) maritalStatus = CodeTranslator.translate(publicData.maritalStatus)
        }
        SafeRunner.catchReport {
            if (sponsorUnifiedNumber.isNullOrBlank()) sponsorUnifiedNumber = publicData.sponsorUnifiedNumber
        }
        SafeRunner.catchReport {
            if (sponsorType.isNullOrBlank()) sponsorType = CodeTranslator.translate(publicData.sponsorType)
        }
        SafeRunner.catchReport {
            if (sponsorNumber.isNullOrBlank()) sponsorNumber = CodeTranslator.translate(publicData.sponsorNumber)
            // Logs the raw and stored sponsor numbers even when the stored value was kept from
            // before and so may not come from this PublicData.
            Timber.d("actual sponsor number %s and converted to %s", publicData.sponsorNumber, sponsorNumber)
        }
        SafeRunner.catchReport {
            if (sponsorName.isNullOrBlank()) sponsorName = publicData.sponsorName
        }
        SafeRunner.catchReport {
            if (residencyType.isNullOrBlank()) residencyType = CodeTranslator.translate(publicData.residencyType)
        }
        SafeRunner.catchReport {
            if (residencyNumber.isNullOrBlank()) residencyNumber = publicData.residencyNumber
        }

        if (!legacyCard)
        {
            SafeRunner.catchReport {
                if (residencyExpiryDate.isNullOrBlank()) residencyExpiryDate = convertYYYYMMDDToDDMMYYY(publicData.residencyExpiryDate)
            }
            SafeRunner.catchReport {
                if (passportNumber.isNullOrBlank()) passportNumber = publicData.passportNumber
            }
            SafeRunner.catchReport {
                if (passportType.isNullOrBlank()) passportType = CodeTranslator.translate(publicData.passportType).trim()
            }
            SafeRunner.catchReport {
                if (passportCountry.isNullOrBlank()) passportCountry = publicData.passportCountry
            }
            SafeRunner.catchReport {
                if (passportCountryDescriptionArabic.isNullOrBlank()) passportCountryDescriptionArabic = publicData.passportCountryDescriptionArabic
            }
            SafeRunner.catchReport {
                if (passportCountryDescriptionEnglish.isNullOrBlank()) passportCountryDescriptionEnglish = publicData.passportCountryDescriptionEnglish
            }
            SafeRunner.catchReport {
                if (passportIssueDate.isNullOrBlank()) passportIssueDate = convertYYYYMMDDToDDMMYYY(publicData.passportIssueDate)
            }
            SafeRunner.catchReport {
                if (passportExpiryDate.isNullOrBlank()) passportExpiryDate = convertYYYYMMDDToDDMMYYY(publicData.passportExpiryDate)
            }
        }

        SafeRunner.catchReport {
            if (qualificationLevel.isNullOrBlank()) qualificationLevel = CodeTranslator.translate(publicData.qualificationLevel)
        }
        SafeRunner.catchReport {
            if (qualificationLevelDescriptionArabic.isNullOrBlank()) qualificationLevelDescriptionArabic = publicData.qualificationLevelDescriptionArabic
        }
        SafeRunner.catchReport {
            if (qualificationLevelDescriptionEnglish.isNullOrBlank()) qualificationLevelDescriptionEnglish = publicData.qualificationLevelDescriptionEnglish
        }
        SafeRunner.catchReport {
            if (degreeDescriptionArabic.isNullOrBlank()) degreeDescriptionArabic = publicData.degreeDescriptionArabic
        }
        SafeRunner.catchReport {
            if (degreeDescriptionEnglish.isNullOrBlank()) degreeDescriptionEnglish = publicData.degreeDescriptionEnglish
        }

        if (!legacyCard)
        {
            SafeRunner.catchReport {
                if (fieldofStudy.isNullOrBlank()) fieldofStudy = CodeTranslator.translate(publicData.fieldofStudy).trim()
            }
            SafeRunner.catchReport {
                if (fieldofStudyArabic.isNullOrBlank()) fieldofStudyArabic = publicData.fieldofStudyArabic
            }
            SafeRunner.catchReport {
                if (fieldofStudyEnglish.isNullOrBlank()) fieldofStudyEnglish = publicData.fieldofStudyEnglish
            }
            SafeRunner.catchReport {
                if (placeofStudyArabic.isNullOrBlank()) placeofStudyArabic = publicData.placeofStudyArabic
            }
            SafeRunner.catchReport {
                if (placeofStudyEnglish.isNullOrBlank()) placeofStudyEnglish = publicData.placeofStudyEnglish
            }
            SafeRunner.catchReport {
                if (dateofGraduation.isNullOrBlank()) dateofGraduation = publicData.dateofGraduation
            }
            SafeRunner.catchReport {
                if (motherFullNameArabic.isNullOrBlank()) motherFullNameArabic = publicData.motherFullNameArabic
            }
            SafeRunner.catchReport {
                if (motherFullNameEnglish.isNullOrBlank()) motherFullNameEnglish = publicData.motherFullNameEnglish
            }

            SafeRunner.catchReport {
                if (cardHolderData_SF5_DataSigned == null)
                {
                    cardHolderData_SF5_DataSigned = publicData.cardHolderData_SF5_DataSigned
                }
            }
            SafeRunner.catchReport {
                if (holderSignatureImage == null) holderSignatureImage = publicData.holderSignatureImage
            }
            SafeRunner.catchReport {
                // holderSignature is filled from PublicData.cardHolderData_SF3_Signature, not from
                // a PublicData field named holderSignature.
                if (holderSignature == null) holderSignature = publicData.cardHolderData_SF3_Signature
            }
            SafeRunner.catchReport {
                if (cardHolderData_SF7_Signature == null)
                {
                    cardHolderData_SF7_Signature = publicData.cardHolderData_SF7_Signature
                }
            }
            SafeRunner.catchReport {
                if (photoGraphy == null) photoGraphy = publicData.photograph
            }
            SafeRunner.catchReport {
                if (husbandsIDNCode.isNullOrBlank()) husbandsIDNCode = publicData.husbandIDN
            }
            SafeRunner.catchReport {
                if (familyID.isNullOrBlank()) familyID = publicData.familyID
            }
        }

        SafeRunner.catchReport {
            // Unlike the photograph itself, which is skipped for legacy cards, its signed data is
            // copied for every card type.
            if (photography_dataSigned == null) photography_dataSigned = publicData.photograph_DataSigned
        }

        SafeRunner.catchReport {
            // The home address is wrapped for every card type, the work address below only for
            // non-legacy cards; both are built only when this object has none yet.
            if (nFCHomeAddress == null) nFCHomeAddress = NFCHomeAddress(publicData.homeAdress)
        }

        if (!legacyCard)
        {
            SafeRunner.catchReport {
                if (nFCWorkAddress == null) nFCWorkAddress = NFCWorkAddress(publicData.workAdress)
            }
        }
    }

    // Write order is the contract with the Parcel constructor: strings with writeString, byte
    // arrays with writeByteArray and the two addresses last with writeParcelable. Any field added
    // to the class must be added here and there at the same position.
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeString(iDNumber)
        dest.writeString(cardNumber)
        dest.writeString(iDType)
        dest.writeString(issueDate)
        dest.writeString(expiryDate)
        dest.writeString(titleArabic)
        dest.writeString(fullNameArabic)
        dest.writeString(titleEnglish)
        dest.writeString(fullNameEnglish)
        dest.writeString(sex)
        dest.writeString(nationalityArabic)
        dest.writeString(nationality)
        dest.writeString(nationalityEnglish)
        dest.writeString(dateOfBirth)
        dest.writeString(placeOfBirthArabic)
        dest.writeString(placeOfBirthEnglish)
        dest.writeByteArray(cardHolderData_SF3_DataSigned)
        dest.writeString(occupationCode)
        dest.writeString(occupationArabic)
        dest.writeString(occupationEnglish)
        dest.writeString(occupationTypeArabic)
        dest.writeString(occupationTypeEnglish)
        dest.writeString(occupationField)
        dest.writeString(companyNameArabic)
        dest.writeString(companyNameEnglish)
        dest.writeString(maritalStatus)
        dest.writeString(sponsorUnifiedNumber)
        dest.writeString(sponsorType)
        dest.writeString(sponsorNumber)
        dest.writeString(sponsorName)
        dest.writeString(residencyType)
        dest.writeString(residencyNumber)
        dest.writeString(residencyExpiryDate)
        dest.writeString(passportNumber)
        dest.writeString(passportType)
        dest.writeString(passportCountry)
        dest.writeString(passportCountryDescriptionArabic)
        dest.writeString(passportCountryDescriptionEnglish)
        dest.writeString(passportIssueDate)
        dest.writeString(passportExpiryDate)
        dest.writeString(qualificationLevel)
        dest.writeString(qualificationLevelDescriptionArabic)
        dest.writeString(qualificationLevelDescriptionEnglish)
        dest.writeString(degreeDescriptionArabic)
        dest.writeString(degreeDescriptionEnglish)
        dest.writeString(fieldofStudy)
        dest.writeString(fieldofStudyArabic)
        dest.writeString(fieldofStudyEnglish)
        dest.writeString(placeofStudyArabic)
        dest.writeString(placeofStudyEnglish)
        dest.writeString(dateofGraduation)
        dest.writeString(motherFullNameArabic)
        dest.writeString(motherFullNameEnglish)
        dest.writeByteArray(cardHolderData_SF5_DataSigned)
        dest.writeByteArray(holderSignatureImage)
        dest.writeByteArray(holderSignature)
        dest.writeByteArray(cardHolderData_SF7_Signature)
        dest.writeByteArray(photoGraphy)
        dest.writeString(husbandsIDNCode)
        dest.writeString(familyID)
        dest.writeByteArray(photography_dataSigned)
        // The caller's flags are passed on, so the nested address objects are written under the
        // same flags as this object.
        dest.writeParcelable(nFCHomeAddress, flags)
        dest.writeParcelable(nFCWorkAddress, flags)
    }

    // Setter visibility varies: fields with a private set change only through updateCardData or
    // the Parcel constructor, internal ones can also be set from the same module, and the few with
    // no modifier, such as iDNumber, fullNameEnglish, occupationCode, holderSignatureImage,
    // photoGraphy and both addresses, can be set by any caller.
    var iDNumber: String? = null
    var cardNumber: String? = null
        private set
    var iDType: String? = null
        internal set
    var issueDate: String? = null
        private set
    var expiryDate: String? = null
        private set
    var titleArabic: String? = null
        private set
    var fullNameArabic: String? = null
        private set
    var titleEnglish: String? = null
        private set
    var fullNameEnglish: String? = null
    var sex: String? = null
        internal set
    var nationalityArabic: String? = null
        private set
    var nationality: String? = null
        internal set
    var nationalityEnglish: String? = null
        private set
    var dateOfBirth: String? = null
        internal set
    var placeOfBirthArabic: String? = null
        private set
    var placeOfBirthEnglish: String? = null
        private set
    var cardHolderData_SF3_DataSigned: ByteArray? = null
        private set

    // occupationCode holds the translated and trimmed occupation code, not the raw value from
    // PublicData.
    var occupationCode: String? = null
    var occupationArabic: String? = null
        private set
    var occupationEnglish: String? = null
        private set
    var occupationTypeArabic: String? = null
        private set
    var occupationTypeEnglish: String? = null
        private set
    var occupationField: String? = null
        private set
    var companyNameArabic: String? = null
        internal set
    var companyNameEnglish: String? = null
        private set
    var maritalStatus: String? = null
        private set
    var sponsorUnifiedNumber: String? = null
        private set
    var sponsorType: String? = null
        private set
    var sponsorNumber: String? = null
        internal set
    var sponsorName: String? = null
        private set
    var residencyType: String? = null
        private set
    var residencyNumber: String? = null
        private set
    var residencyExpiryDate: String? = null
        private set
    var passportNumber: String? = null
        internal set
    var passportType: String? = null
        private set
    var passportCountry: String? = null
        private set
    var passportCountryDescriptionArabic: String? = null
        private set
    var passportCountryDescriptionEnglish: String? = null
        private set
    var passportIssueDate: String? = null
        private set
    var passportExpiryDate: String? = null
        private set

    var qualificationLevel: String? = null
        internal set

    var qualificationLevelDescriptionArabic: String? = null
        private set
    var qualificationLevelDescriptionEnglish: String? = null
        private set
    var degreeDescriptionArabic: String? = null
        private set
    var degreeDescriptionEnglish: String? = null
        private set
    var fieldofStudy: String? = null
        private set
    var fieldofStudyArabic: String? = null
        private set
    var fieldofStudyEnglish: String? = null
        private set
    var placeofStudyArabic: String? = null
        private set
    var placeofStudyEnglish: String? = null
        private set
    var dateofGraduation: String? = null
        private set
    var motherFullNameArabic: String? = null
        private set
    var motherFullNameEnglish: String? = null
        private set
    var cardHolderData_SF5_DataSigned: ByteArray? = null
        private set
    var holderSignatureImage: ByteArray? = null
    var holderSignature: ByteArray? = null
        private set
    var cardHolderData_SF7_Signature: ByteArray? = null
        private set
    var photoGraphy: ByteArray? = null

    var husbandsIDNCode: String? = null
        private set
    var familyID: String? = null
        private set
    var photography_dataSigned: ByteArray? = null
        private set

    var nFCHomeAddress: NFCHomeAddress? = null
    var nFCWorkAddress: NFCWorkAddress? = null

    // These two files are not written to or read from the parcel, so a copy rebuilt from a Parcel
    // always has both set to null.
    private var photographyFile: File? = null
    private var signatureFile: File? = null

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NFCPublicData> {
            override fun createFromParcel(parcel: Parcel): NFCPublicData {
                return NFCPublicData(parcel)
            }

            // Only allocates an array of the requested size filled with nulls; Android fills the
            // entries itself when it reads a Parcelable array.
            override fun newArray(size: Int): Array<NFCPublicData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
