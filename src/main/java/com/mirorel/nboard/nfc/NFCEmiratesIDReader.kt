/*
 * Reads an Emirates ID card over NFC and delivers the result to whichever of the two listener
 * types it was given. startReading checks the product license, queues the data groups to read, and
 * enables foreground dispatch so the activity's onNewIntent receives tags. onNewIntent starts a
 * worker thread that runs readCardFromIntent; it opens and connects the card for each queued
 * group, merges each part into publicData, then goes through processHolderSignature and
 * callNfcResultListener. Delivery returns to the UI thread, where the MRZ key is compared before
 * data or an error code reaches the listener. stopReading turns reading off only when no read is
 * running.
 */
package com.mirorel.nboard.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.Toast

import com.quarevex.cardreader.uae.sdk.InvalidMRZKeyException
import com.quarevex.cardreader.uae.sdk.PublicData
import com.quarevex.cardreader.uae.sdk.UAECard
import com.quarevex.cardreader.uae.sdk.UAECard.DataGroups
import com.mirorel.nboard.R
import com.mirorel.nboard.listeners.NfcResultListener
import com.mirorel.nboard.models.EIDACardData
import com.mirorel.nboard.models.EmirateIDCard
import com.mirorel.nboard.models.NFCPublicData
import com.valnodex.DateUtils
import com.valnodex.TaskTimer
import com.valnodex.SafeRunner
import com.valnodex.TextUtils2
import com.valnodex.LicenseManager2
import com.valnodex.GcLog
import com.valnodex.LogEntry
import com.valnodex.NfcCardListener
import com.valnodex.ImageSaver
import com.valnodex.ReaderConfig
import com.obviza.ccid.NFCReader
import com.obviza.smartcard.SCException

import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.Locale

import integrity.ClassResolver
import integrity.IntegrityViolation
import integrity.ViolationType

import org.beyka.tiffbitmapfactory.TiffBitmapFactory

import timber.log.Timber

/**
 * Start the NFC reading and process the results on [NFCEmiratesIDReader.startReading]
 * @param activity activity on which you want to receive the data back
 * @param resultListener a listener which you want to notify once we have the data
 * @param emiratesIdCard [EmirateIDCard] containing required emirates id, mrz key and expiry date for reading the NFC
 */
class NFCEmiratesIDReader private constructor(
    activity: Activity?,
    private var resultListener: NfcResultListener?,
    private var eidaResultListener: NfcCardListener?,
    private val emiratesIdCard: EmirateIDCard,
    private val liteMode: Boolean
) {

    /**
     * you can use this constructor to get data from nfc
     * @param activity activity on which you want to receive the data back
     * @param resultListener a listener which you want to notify once we have the data
     * @param emiratesIdCard [EmirateIDCard] containing required emirates id, mrz key and expiry date for reading the NFC
     */
    constructor(
        activity: Activity?,
        resultListener: NfcResultListener?,
        emiratesIdCard: EmirateIDCard,
        isNFCLite: Boolean
    ) : this(activity, resultListener, null, emiratesIdCard, isNFCLite)


    /**
     * you can use this constructor to get data from nfc
     * @param activity activity on which you want to receive the data back
     * @param eidaResultListener a listener which you want to notify once we have the data
     * @param emiratesIdCard [EmirateIDCard] containing required emirates id, mrz key and expiry date for reading the NFC
     */
    constructor(
        activity: Activity?,
        eidaResultListener: NfcCardListener?,
        emiratesIdCard: EmirateIDCard,
        isNFCLite: Boolean
    ) : this(activity, null, eidaResultListener, emiratesIdCard, isNFCLite)

    /**
     * Kept as a constant; nothing in this class reads it.
     */
    private val readerVersion = 1
    /**
     * Default locale saved by startReading, which then forces English; stopReading restores it.
     */
    private var originalLocale: Locale? = Locale.getDefault()
    private var nfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    private var intentFilters: Array<IntentFilter>? = null
    private var techLists: Array<Array<String>>? = null
    private var readAttempts = 0
    /**
     * True while the worker thread runs readCardFromIntent; stopReading refuses to stop while it
     * is set.
     */
    private var readInProgress = false
    /**
     * Gate for every listener callback; set by startReading and cleared by stopReading, so results
     * arriving after a stop are dropped.
     */
    private var readingEnabled = false
    /**
     * Set once the reader opens, so a later SCException is reported as the card having moved
     * rather than as a non-matching card.
     */
    private var cardOpened = false
    private var foregroundDispatchEnabled = false
    private var debuggingMode = false
    private var errorCode: Int? = null
    /**
     * Set by startReading on the licensed path, and required by callNfcResultListener before it
     * schedules any delivery.
     */
    private var shouldNotifyUi = false
    private var startTimeMillis: Long = 0
    private var sessionId = ""
    private var initialized = false
    private var bypassed = false
    private var paused = false
    /**
     * Weak, so the reader never keeps the activity alive; every UI and listener path checks get()
     * for null first.
     */
    private var readerContext = WeakReference(activity)
    val deltaTimeUtils = TaskTimer()
    /**
     * Each entry is one batch of data groups read in its own open-connect-read-close cycle;
     * groupIndex points at the next batch.
     */
    private val dataGroupsQueue = mutableListOf<Array<DataGroups>>()
    /**
     * Not reset when a read fails, so the next tag intent resumes from the batch that failed
     * rather than starting over; startReading sets it back to 0.
     */
    private var groupIndex = 0
    private var resumed = false
    /**
     * Accumulates the merged result across batches; callNfcResultListener overwrites it with the
     * value being delivered.
     */
    private var publicData: NFCPublicData? = NFCPublicData()
    /**
     * Set at the start of each batch so readPartwisePublicData can log how long that batch took.
     */
    private var readStartTime: Long = 0

    companion object {
        /**
         * Status codes passed to the listener's onStatusUpdate, in the order connecting, reading
         * started, and moved when a read fails after the reader opened.
         */
        const val CARD_CONNECTING = 101
        const val CARD_MOVED = 103
        const val CARD_READING_STARTED = 102
        const val CARD_READING_STARTED_GENERAL = 104
        const val CARD_READING_STARTED_FACE_IMAGE = 105
        const val CARD_READING_STARTED_SIGNATURE_IMAGE = 106
        private var tagCount: ByteArray? = ByteArray(0)

        @JvmField
        val tagCheckSum: Int = 246

        // builds a string from the encoded table and stores it in out[0]
        private fun xor(seed: Byte, offset: Int, lengthFactor: Byte, out: Array<Any?>) {
            // Each output byte after the first equals the previous byte minus the next table entry
            // plus 2, with the table read from seed * 15 + 4 onward.
            var tableIndex = seed * 15 + 4
            // The output length grows in steps of 4 with lengthFactor, starting from 16 bytes.
            val size = lengthFactor * 4 + 16
            var current = offset + 105
            val table = tagCount
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no table, the start value and table position are adjusted once, before the
            // loop.
            if (table == null) {
                current = current - tableIndex + 2
                tableIndex++
            }

            // The loop ends only after writing the last byte, so the result always holds exactly
            // size bytes, read as ISO-8859-1 (one char per byte).
            while (true) {
                result[index] = current.toByte()

                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }

                index++
                val next = table!![tableIndex]
                tableIndex++
                current = current - next + 2
            }
        }

        /**
         * The lite flag picks which of two product keys LicenseManager2 is asked about; the same
         * choice is repeated in startReading.
         */
        fun isAuthorized(isNFCLite: Boolean): Boolean {

            val product = if (isNFCLite)
                "INVALID_NFC_READER_LITE"
            else
                "VELMEVEX_NFC_READER"

            return LicenseManager2.isProductLicensed(product)
        }

        /**
         * Called from init, so constructing an unlicensed reader throws RuntimeException and no
         * instance is created.
         */
        fun requireAuthorized(isNFCLite: Boolean) {
            if (!isAuthorized(isNFCLite)) {
                throw RuntimeException("UnAuthorized Access!!")
            }
        }
    }

    init {

        requireAuthorized(liteMode)
    }

    /**
     * reads the given data groups of the card by MRZ and closes the reader afterwards
     */

    @Throws(SCException::class)
    private fun readPartwisePublicData(
        deltaTimeUtils: TaskTimer,
        emiratesIdCard: EmirateIDCard,
        card: UAECard,
        nfcReader: NFCReader,
        dataGroups: Array<DataGroups>,
        logKey: String
    ): PublicData? {

        // Reads one batch of data groups with the card number, birth date and expiry date as the
        // access key, then disconnects and closes the reader; each batch therefore needs its own
        // open and connect in readCardFromIntent.
        var publicDataPart: PublicData? = null

        GcLog.logDebug("partwise setting %s data groups", logKey)

        deltaTimeUtils.startTask("readPublicData$logKey")

        updateStatusOnUiThread(CARD_READING_STARTED_GENERAL)
        try {

            publicDataPart = card.readPublicDataByMRZ(
                emiratesIdCard.getNumber(),
                emiratesIdCard.dobYYMMDD,
                emiratesIdCard.expiryYYMMDD, dataGroups
            )


        } catch (e: InvalidMRZKeyException) {
            // Rethrown unchanged so onNewIntent can tell a wrong key apart and report error 303.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "got SCException while reading %s", logKey)
            // Any other failure is wrapped in SCException, keeping the message but losing the
            // original type.
            throw SCException(e.message)
        }

        // Measured from readStartTime, so the logged time also covers opening and connecting the
        // reader.
        val readTime = System.currentTimeMillis() - readStartTime

        GcLog.logDebug("part wise read %s data group successfully in %d ms", logKey, readTime)

        try {

            // A failed disconnect is only logged; Close still runs, and an exception from Close
            // propagates to the caller.
            nfcReader.DisConnectCard()

        } catch (e: SCException) {

            GcLog.logErrorWithMessage(e, "error while disconnecting card after %s", logKey)
            e.printStackTrace()
        }

        nfcReader.Close()

        GcLog.logDebug("summary %s", deltaTimeUtils.summary())

        return publicDataPart
    }

    /**
     * parse a field value from the home address part of raw public data
     */
    fun extractHomeAddress(publicDataIn: String, fieldNameIN: String): String? {
        // Works on a lowercased copy, so the value returned is lowercase. For
        // "homeaddress\nareacode: 12\nworkaddress\nareacode: 34\n" and field "areacode:", home
        // comes first, no cut is made, and the first match gives "12".
        var addressValue: String? = ""

        SafeRunner.runSafely {
            var publicData = publicDataIn.lowercase(Locale.ROOT)
            val fieldDataInput = fieldNameIN.lowercase(Locale.ROOT)

            // These early assignments are overwritten by the assignment at the end of the block
            // whenever it completes.
            if (!publicData.contains(fieldDataInput))
                addressValue = null
            val homeAddressIndex = publicData.indexOf("homeaddress")
            val workAddressIndex = publicData.indexOf("workaddress")

            if (homeAddressIndex == -1)
                addressValue = ""
            Timber.d("workAddressIndex-> %s homeAddressIndex-> %s", workAddressIndex, homeAddressIndex)

            // When the work address comes first, the text is cut right after "homeaddress" (11
            // characters), so the field lookup finds the home section's copy.
            if (workAddressIndex != -1 && workAddressIndex < homeAddressIndex)
                publicData = publicData.substring(publicData.indexOf("homeaddress") + 11)

            // Takes everything after the first occurrence of the field name in the possibly-cut
            // text; the value ends at the next newline.
            val fieldValue = publicData.substring(
                publicData.indexOf(fieldDataInput) + fieldDataInput.length
            )

            val nextNewLineIndex = fieldValue.indexOf("\n")

            addressValue = fieldValue.substring(0, nextNewLineIndex).trim()

        }
        return addressValue
    }

    /**
     * parse a field value from the work address part of raw public data
     */
    fun extractWorkAddress(publicDataIn: String, fieldNameIN: String): String? {
        // Mirrors extractHomeAddress for the work section. For "homeaddress\nareacode:
        // 12\nworkaddress\nareacode: 34\n", work comes after home, so the text is cut after
        // "workaddress" and the result is "34".
        var addressValue: String? = ""

        SafeRunner.runSafely {
            var publicData = publicDataIn.lowercase(Locale.ROOT)
            val fieldDataInput = fieldNameIN.lowercase(Locale.ROOT)

            if (!publicData.contains(fieldDataInput))
                addressValue = null
            val homeAddressIndex = publicData.indexOf("homeaddress")
            val workAddressIndex = publicData.indexOf("workaddress")

            if (workAddressIndex == -1)
                addressValue = ""
            Timber.d("workAddressIndex-> %s homeAddressIndex-> %s", workAddressIndex, homeAddressIndex)

            // Cutting happens only when both sections exist and work follows home; if work comes
            // first, its field is the first match anyway.
            if (homeAddressIndex != -1 && workAddressIndex > homeAddressIndex)
                publicData = publicData.substring(publicData.indexOf("workaddress") + 11)

            val fieldValue = publicData.substring(
                publicData.indexOf(fieldDataInput) + fieldDataInput.length
            )

            val nextNewLineIndex = fieldValue.indexOf("\n")

            addressValue = fieldValue.substring(0, nextNewLineIndex).trim()

        }
        return addressValue
    }

    /**
     * joins the names of the data groups, each one preceded by a comma
     */
    private fun dataGroupNames(dataGroups: Array<DataGroups>): String {
        // Every name is preceded by a comma, so [SF1, SF3] gives ",SF1,SF3"; used as a log and
        // timer key.
        val builder = StringBuilder()
        for (group in dataGroups) {
            builder.append(",")
            builder.append(group.name)
        }
        return builder.toString()
    }


    /**
     * Does nothing unless dispatch was enabled, and leaves the flag set if the activity is already
     * gone; any exception from the adapter is swallowed.
     */
    private fun disableForegroundDispatch() {
        if (!foregroundDispatchEnabled)
            return
        try {
            if (nfcAdapter != null) {
                val activityObj = readerContext.get()
                if (activityObj != null) {
                    nfcAdapter!!.disableForegroundDispatch(activityObj)
                    foregroundDispatchEnabled = false
                }
            }
        } catch (e: Exception) {
            // ignored
        }
    }


    /**
     * Reports a read error to the listener while reading is enabled
     */
    fun reportReadError(errorCode: Int) {
        // Goes through callNfcResultListener, which delivers the error and stops reading.
        GcLog.logDebug("onNFCReadError %s", readingEnabled)
        if (readingEnabled && readerContext.get() != null) {
            callNfcResultListener(null, errorCode)
        }
    }


    /**
     * Runs on the worker thread started by onNewIntent. Each loop pass handles one queued batch:
     * it builds an IsoDep reader from the intent's tag, opens it, connects the card, reads the
     * batch, and merges the fields into this.publicData. After every batch is done, the merged
     * data goes to processHolderSignature.
     */
    private fun readCardFromIntent(intent: Intent) {

        // Starts from the current groupIndex, so a retry after a thrown exception skips batches
        // that already succeeded.
        while (dataGroupsQueue.size > groupIndex) {

            val isoDep =
                IsoDep.get(intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG))

            // The tag is taken again for each batch because readPartwisePublicData closes the
            // previous reader.
            readStartTime = System.currentTimeMillis()
            this.deltaTimeUtils.startTask("opening reader")

            val result: UAECard
            val nfcReader: NFCReader
            GcLog.logDebug("partwise reading card by mrz")

            // An SCException from Open or ConnectCard leaves the loop and is handled in
            // onNewIntent.
            nfcReader = NFCReader(isoDep)

            if (ReaderConfig.isLogApdu)
                nfcReader.logLevel(NFCReader.LOG_APDU)

            try {
                nfcReader.Open()
            } catch (e1: SCException) {
                Timber.d(
                    "partwise delta time summary e11 %s ",
                    deltaTimeUtils.summary()
                )
                throw e1
            }
            this.deltaTimeUtils.endTask("opening reader")
            GcLog.logDebug("partwise nfc reader opened")

            // Set before connecting, so a failure from ConnectCard on is reported as CARD_MOVED.
            cardOpened = true
            updateStatusOnUiThread(CARD_CONNECTING)
            deltaTimeUtils.startTask("connecting card")

            // A null connection result is turned into NullPointerException; on SCException the
            // reader is closed before rethrowing.
            try {
                result =
                    nfcReader.ConnectCard(
                        UAECard::class.java.name,
                        3.toByte()
                    ) as UAECard?
                        ?: throw NullPointerException(
                            "null cannot be cast to non-null type com.quarevex.cardreader.uae.sdk.UAECard",
                        )
            } catch (e: SCException) {
                try {
                    nfcReader.Close()
                } catch (ex: Exception) {
                    Timber.e(ex, "problem in closing reader")
                }
                GcLog.logDebug(
                    "partwise delta time summary e12 %s ",
                    deltaTimeUtils.summary()
                )
                throw e
            }

            deltaTimeUtils.endTask("connecting card")
            GcLog.logDebug("setting license key 2")

            result.setLicenseKey("")
            updateStatusOnUiThread(CARD_READING_STARTED)

            // Reads the current batch; the batch's comma-joined names serve as the timer and log
            // key.
            val publicData = readPartwisePublicData(
                deltaTimeUtils,
                emiratesIdCard,
                result,
                nfcReader,
                dataGroupsQueue[groupIndex],
                dataGroupNames(dataGroupsQueue[groupIndex])
            )

            try {

                // Recreated when a previous delivery has set it to null.
                if (this.publicData == null)
                    this.publicData = NFCPublicData()


                // A null part throws here and is caught below, so parsing failures are only logged
                // and the loop still moves to the next batch.
                this.publicData?.updateCardData(publicData!!)

                // Fields are pulled from the part's text form by label; each one is written only
                // when a non-blank value is found. The IDType field is filled this way only when
                // updateCardData left it blank.
                var occupation = TextUtils2.extractValueAfter(
                    publicData.toString(), "Occupation:"
                )

                if (!occupation.isNullOrBlank())
                    this.publicData?.occupationCode = occupation?.trim()

                if (this.publicData?.iDType.isNullOrBlank()) {

                    occupation = TextUtils2.extractValueAfter(
                        publicData.toString(), "IDType:"
                    )

                    if (!occupation.isNullOrBlank())
                        this.publicData?.iDType = occupation?.trim()
                }

                occupation = TextUtils2.extractValueAfter(
                    publicData.toString(), "SponsorNumber:"
                )

                if (!occupation.isNullOrBlank())
                    this.publicData?.sponsorNumber = occupation?.trim()

                val qualification = TextUtils2.extractValueAfter(
                    publicData.toString(), "QualificationLevel:"
                )

                val dob = TextUtils2.extractValueAfter(
                    publicData.toString(), "DateOfBirth:"
                )

                // The raw birth date is reformatted by DateUtils.formatYyyymmdd before it is
                // stored.
                if (!dob.isNullOrBlank())
                    this.publicData?.dateOfBirth = DateUtils.formatYyyymmdd(dob.trim())


                if (!qualification.isNullOrBlank())
                    this.publicData?.qualificationLevel = qualification?.trim()


                // A stored area code longer than 10 characters is replaced by the value parsed
                // from the raw text, and only when that value is not blank.
                if ((this.publicData?.nFCHomeAddress?.areaCode?.length ?: 0) > 10) {
                    val areaCodeHome =
                        extractHomeAddress(publicData.toString(), "areacode:")
                    if (!areaCodeHome.isNullOrBlank())
                        this.publicData?.nFCHomeAddress?.areaCode = areaCodeHome

                    Timber.d("parsed homeaddress areacode $areaCodeHome")
                }

                if ((this.publicData?.nFCWorkAddress?.areaCode?.length ?: 0) > 10) {
                    val areaCodeWork =
                        extractWorkAddress(publicData.toString(), "areacode:")

                    if (!areaCodeWork.isNullOrBlank())
                        this.publicData?.nFCWorkAddress?.areaCode = areaCodeWork

                    Timber.d("parsed workaddress areacode $areaCodeWork")

                }

            } catch (e: Exception) {

                GcLog.logErrorWithMessage(
                    e,
                    "Error while parsing Occupation from public data"
                )
            }

            // Advanced only after a batch's read and parse finish, so an exception thrown earlier
            // leaves the batch queued for the next tag.
            groupIndex++
        }

        GcLog.logDebug("delta time summary end %s ", deltaTimeUtils.summary())

        // Passes the field, which holds the merged result of all batches.
        processHolderSignature(publicData)
    }

    /**
     * Converts the holder signature from TIFF to PNG when ReaderConfig.isIncludeTiff is set and
     * the activity still exists, then always hands the data to callNfcResultListener. For the
     * conversion, the bytes are written to a file, decoded with TiffBitmapFactory, compressed to
     * PNG, and stored back on the card data.
     */
    private fun processHolderSignature(cardData: NFCPublicData?) {
        GcLog.logDebug("onReadingImageFromNFC %s", readingEnabled)
        SafeRunner.runSafely {

            GcLog.logDebug(
                "include tiff %s and activityWeakReference.get() %s",
                ReaderConfig.isIncludeTiff,
                readerContext.get() != null
            )

            if (readerContext.get() != null) {
                if (ReaderConfig.isIncludeTiff) {
                    val file = ImageSaver.saveImageToFile(
                        readerContext.get()!!,
                        cardData!!.holderSignatureImage
                    )
                    // The temporary file is deleted right after decoding; a failed delete is only
                    // logged.
                    val png = TiffBitmapFactory.decodeFile(file)
                    // delete the temporary tiff file
                    try {
                        file.delete()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                    val bos = ByteArrayOutputStream()
                    png.compress(Bitmap.CompressFormat.PNG, 100, bos)

                    // Replaces the TIFF bytes in place, so the listener receives PNG bytes.
                    cardData.holderSignatureImage = bos.toByteArray()

                    png.recycle()
                }
            }
        }

        // Runs even if the conversion block fails, so a result is still delivered.
        callNfcResultListener(cardData, null)

    }


    /**
     * Does anything only while reading is enabled and the activity exists. It stores the data and
     * error code for deliverResult. readInProgress is cleared before stopReading, because
     * stopReading does nothing while a read is marked as running.
     */
    private fun callNfcResultListener(
        nfcPublicData: NFCPublicData?,
        errorCode: Int?
    ) {
        GcLog.logDebug("callNfcResultListener %s", readingEnabled)
        if (readingEnabled && readerContext.get() != null) {
            publicData = nfcPublicData
            this.errorCode = errorCode
            if (shouldNotifyUi) {
                deliverResultOnUiThread()
            }
            readInProgress = false
            stopReading()
        }
    }

    /**
     * Compares the caller's MRZ key with the one built from the card data;
     * ReaderConfig.isBypassEnabled forces a match.
     */
    private fun isMrzKeyMatching(
        emiratesIdCard: EmirateIDCard,
        nfcPublicData: NFCPublicData?
    ): Boolean {
        val mrzKeyInput = emiratesIdCard.mrzKey
        val mrzKeyResult = nfcPublicData?.getMrzKey()
        Timber.d("mrzKey matching %s", mrzKeyInput == mrzKeyResult)
        return (mrzKeyInput == mrzKeyResult) || ReaderConfig.isBypassEnabled
    }

    /**
     * Returns false once the activity is gone, so the caller then takes the non-MRZ branches.
     */
    private fun isInvalidMrzKey(sc: SCException): Boolean {
        if (readerContext.get() == null) {
            return false
        }

        return sc is InvalidMRZKeyException
    }

    /**
     * The MRZ comparison runs on the calling thread against the stored publicData, and only the
     * listener calls are posted to the UI thread.
     */
    private fun deliverResultOnUiThread() {

        val matchMrzKey = isMrzKeyMatching(emiratesIdCard, publicData)

        readerContext.get()!!.runOnUiThread {
            deliverResult(matchMrzKey)
        }

    }

    /**
     * The plain resultListener takes priority whenever both listeners are present. An error code
     * wins over data; data is sent only when the MRZ keys match, and a mismatch becomes error 303.
     * The final-result log entry is written only when a listener exists and the method has not
     * returned early.
     */
    private fun deliverResult(mrzKeyMatching: Boolean) {
        if (resultListener != null || eidaResultListener != null) {

            // Used, for example, for 301, 302, 304, or 103 set by startReading when the license
            // check fails.
            if (errorCode != null) {
                if (resultListener != null) {
                    resultListener!!.onNfcError(errorCode!!)
                } else {
                    eidaResultListener!!.onNfcError(errorCode!!)
                }
            } else {
                // A match with no data returns early, so no callback is made and no final log
                // entry is written.
                if (mrzKeyMatching) {
                    if (publicData == null) {
                        return
                    }
                    if (resultListener != null) {
                        resultListener!!.onNfcDataFetched(publicData!!)
                    } else {
                        eidaResultListener!!.onCardRead(
                            EIDACardData(
                                readerContext.get(),
                                publicData!!
                            )
                        )
                    }
                } else {
                    // Stored in the field as well, so logFinalResult records 303.
                    errorCode = 303
                    if (resultListener != null) {
                        resultListener!!.onNfcError(errorCode!!)
                    } else {
                        eidaResultListener!!.onNfcError(errorCode!!)
                    }
                }
            }
            logFinalResult(publicData, errorCode)
        }
    }

    /**
     * Posts to the UI thread, where notifyStatusUpdate checks readingEnabled again before calling
     * a listener.
     */
    private fun updateStatusOnUiThread(statusCode: Int) {
        GcLog.logDebug("updateStatus %s", statusCode)
        if (readerContext.get() == null) {
            return
        }

        readerContext.get()!!.runOnUiThread {
            notifyStatusUpdate(statusCode)
        }
    }

    /**
     * Success is recorded as whether data was present; the time span runs from startReading to
     * now, under that call's sessionId.
     */
    private fun logFinalResult(
        nfcPublicData: NFCPublicData?,
        errorCode: Int?
    ) {
        LogEntry()
            .product("VELMEVEX_NFC_READER")
            .event("final_result")
            .startTime(startTimeMillis).endTime(System.currentTimeMillis())
            .message("")
            .sessionId(sessionId)
            .errorCode(errorCode)
            .success(nfcPublicData != null)
            .record(readerContext.get())
    }


    /**
     * Returns a list holding one batch. fullDataGroups is checked before dataGroupVariant.
     * Variants 2 to 6 each pick a fixed subset, and any other value reads all eight groups SF1,
     * SF2, SF3, SF5, SF6, SF7, HomeAddress and WorkAddress.
     */
    private fun buildDataGroups(): MutableList<Array<DataGroups>> {

        val dataGroupsList = mutableListOf<Array<DataGroups>>()

        return if (ReaderConfig.fullDataGroups) {
            dataGroupsList.add(
                arrayOf(
                    DataGroups.SF1,
                    DataGroups.SF3,
                    DataGroups.SF5,
                    DataGroups.SF7,
                    DataGroups.HomeAddress
                )
            )
            dataGroupsList
        } else if (ReaderConfig.dataGroupVariant == 2) {
            dataGroupsList.add(
                arrayOf(
                    DataGroups.SF1,
                    DataGroups.SF2,
                    DataGroups.SF3,
                    DataGroups.SF5,
                    DataGroups.SF7,
                    DataGroups.HomeAddress,
                    DataGroups.WorkAddress
                )
            )
            dataGroupsList
        } else if (ReaderConfig.dataGroupVariant == 3) {
            dataGroupsList.add(
                arrayOf(
                    DataGroups.SF1,
                    DataGroups.SF2,
                    DataGroups.SF3,
                    DataGroups.SF5,
                    DataGroups.SF6,
                    DataGroups.HomeAddress
                )
            )
            dataGroupsList
        } else if (ReaderConfig.dataGroupVariant == 4) {
            dataGroupsList.add(
                arrayOf(
                    DataGroups.SF1,
                    DataGroups.SF2,
                    DataGroups.SF3,
                    DataGroups.SF5
                )
            )
            dataGroupsList
        } else if (ReaderConfig.dataGroupVariant == 5) {
            dataGroupsList.add(
                arrayOf(
                    DataGroups.SF1,
                    DataGroups.SF3,
                    DataGroups.SF7,
                    DataGroups.HomeAddress
                )
            )
            dataGroupsList
        } else if (ReaderConfig.dataGroupVariant == 6) {
            dataGroupsList.add(
                arrayOf(
                    DataGroups.SF1,
                    DataGroups.SF2,
                    DataGroups.SF3,
                    DataGroups.SF5,
                    DataGroups.SF6,
                    DataGroups.WorkAddress,
                    DataGroups.HomeAddress
                )
            )
            dataGroupsList
        } else {
            dataGroupsList.add(
                arrayOf(
                    DataGroups.SF1,
                    DataGroups.SF2,
                    DataGroups.SF3,
                    DataGroups.SF5,
                    DataGroups.SF6,
                    DataGroups.SF7,
                    DataGroups.HomeAddress,
                    DataGroups.WorkAddress
                )
            )
            dataGroupsList
        }.also {
            val dataGroupNameList = StringBuilder()
            it.forEach { arrayOfGroup ->
                dataGroupNameList.append(dataGroupNames(arrayOfGroup))
                    .append(" and ")
            }

            GcLog.logDebug("data groups to read %s", dataGroupNameList.toString())
        }


    }

    /**
     * Skipped unless reading is enabled and the activity exists. It prepares the pending intent,
     * filter and tech list for foreground dispatch, returns quietly when NFC is on, and otherwise
     * reports 301 when there is no adapter or 302 when NFC is off.
     */
    private fun initializeNfcReader() {
        GcLog.logDebug("initializeNfcReader %s", readingEnabled)
        if (!readingEnabled || readerContext.get() == null) {
            return
        }

        GcLog.logDebug("initializing nfc reader sdk")

        nfcAdapter = NfcAdapter.getDefaultAdapter(readerContext.get())
        // FLAG_ACTIVITY_SINGLE_TOP sends discovered tags to the running activity's onNewIntent
        // instead of starting a new copy of it.
        pendingIntent = PendingIntent.getActivity(
            readerContext.get(),
            0,
            Intent(
                readerContext.get(),
                readerContext.get()!!.javaClass
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_MUTABLE else 0
        )
        // Limits dispatch to tags that support IsoDep.
        val technology = arrayOf(arrayOf(IsoDep::class.java.name))
        val filter = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        try {
            filter.addDataType("*/*")
        } catch (e: IntentFilter.MalformedMimeTypeException) {
            e.printStackTrace()
        }
        intentFilters = arrayOf(filter)
        techLists = technology
        var errorCode: Int? = null
        when {
            nfcAdapter == null -> {

                val message =
                    readerContext.get()!!.getString(
                        R.string.your_device_does_not_support_nfc
                    )

                GcLog.logDebug(message)
                errorCode = 301
            }

            // Checked only after the null case, so the non-null assertion cannot fail here.
            nfcAdapter!!.isEnabled -> {
                GcLog.logDebug("nfc reader initialized")

                return
            }

            else -> {
                GcLog.logDebug("Nfc not enabled.showTurnOnNFCDialog")
                errorCode = 302
            }
        }

        // Reached only on the two error branches.
        callNfcResultListener(null, errorCode)
    }


    /**
     * Runs the reflective check first, then builds an NFCPublicData without reading a card and
     * sends it down the same path a real read ends with. startReading schedules it only when
     * ReaderConfig.isBypassEnabled is set, so isMrzKeyMatching reports a match at delivery.
     */
    @Throws(Exception::class)
    private fun bypassNfcView() {

        // reflective integrity check; a mismatch reports a violation and then throws
        val lastCheckTime =
            (ClassResolver.resolve(
                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 309,
                2 - MotionEvent.axisFromString("")
            ) as Class<*>)
                .getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode")
                .getLong(null)

        // Taken from a static field when the stored time is still within a fixed window of
        // elapsedRealtime; otherwise it is computed again and written back together with the
        // current time.
        val checkState: Any?

        if (lastCheckTime != -1L && lastCheckTime + 1933L >= SystemClock.elapsedRealtime()) {
            val uptimeMillis = SystemClock.uptimeMillis()

            checkState =
                (ClassResolver.resolve(
                    Color.blue(0).toChar(),
                    310 - uptimeMillis.compareTo(0L),
                    2 - TextUtils.indexOf("", '0')
                ) as Class<*>)
                    .getField("")
                    .get(null)

        } else {

            // The class and method names are built with xor from the companion table, and the
            // method is called with this reader as its argument.
            val instanceCode: Int = try {
                val seed = tagCount!![5]
                val className = arrayOfNulls<Any>(1)
                xor(seed, seed.toInt(), (seed - 1).toByte(), className)
                val checkClass = Class.forName(className[0] as String)
                val methodSeed = (tagCount!![5] - 1).toByte()
                val methodName = arrayOfNulls<Any>(1)
                xor(methodSeed, methodSeed.toInt(), methodSeed, methodName)
                checkClass
                    .getMethod(methodName[0] as String, Any::class.java)
                    .invoke(null, this) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Any reflective failure rethrows the underlying cause, so the exception from the
            // invoked code reaches the caller rather than InvocationTargetException.
            checkState = try {
                (ClassResolver.resolve(
                    View.MeasureSpec.getSize(0).toChar(),
                    (KeyEvent.getMaxKeyCode() shr 16) + 309,
                    2 - ExpandableListView.getPackedPositionChild(0L)
                ) as Class<*>)
                    .getMethod(
                        "\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode",
                        Int::class.javaPrimitiveType
                    )
                    .invoke(null, instanceCode)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            (ClassResolver.resolve(
                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                Color.rgb(0, 0, 0) + 16777525,
                4 - elapsedRealtime.compareTo(0L)
            ) as Class<*>)
                .getField("")
                .set(null, checkState)

            val checkTime = SystemClock.elapsedRealtime()
            val uptimeMillis = SystemClock.uptimeMillis()
            (ClassResolver.resolve(
                (uptimeMillis.compareTo(0L) - 1).toChar(),
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 309,
                (ViewConfiguration.getEdgeSlop() shr 16) + 3
            ) as Class<*>)
                .getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode")
                .set(null, checkTime)
        }

        // Both codes are read from checkState, and the violation branch runs only when they
        // differ.
        val expectedCode: Int = try {
            (ClassResolver.resolve(
                (android.os.Process.myPid() shr 22).toChar(),
                1426 - KeyEvent.getModifierMetaStateMask().toByte(),
                Gravity.getAbsoluteGravity(0, 0) + 41
            ) as Class<*>)
                .getMethod("")
                .invoke(checkState) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val actualCode: Int = try {
            val uptimeMillis = SystemClock.uptimeMillis()
            (ClassResolver.resolve(
                (1 - uptimeMillis.compareTo(0L)).toChar(),
                TextUtils.lastIndexOf("", '0', 0) + 1428,
                41 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            ) as Class<*>)
                .getMethod("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode")
                .invoke(checkState) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Records an IntegrityViolation of type DEBUGGER_ATTACHED, with an extra value read from
        // checkState.
        if (actualCode != expectedCode) {
            val dynamicList = ArrayList<Any?>()
            val detail: Any? = try {
                val complexToFloat = TypedValue.complexToFloat(0)
                (ClassResolver.resolve(
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                    1427 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 41
                ) as Class<*>)
                    .getMethod("\$r8\$backportedMethods\$utility\$Long\$1\$hashCode")
                    .invoke(checkState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            dynamicList.add(detail)

            IntegrityViolation(actualCode, expectedCode, ViolationType.DEBUGGER_ATTACHED, dynamicList)

            // (actualCode - 1) * actualCode multiplies consecutive integers, so it is even and % 2
            // gives 0; the integer division throws ArithmeticException before Toast.makeText runs.
            Toast.makeText(
                null,
                actualCode / ((actualCode - 1) * actualCode % 2),
                Toast.LENGTH_SHORT
            ).show()
        }


        Timber.d("bypassing nfc view")

        // Filled on this thread, which is the main looper when scheduled from startReading.
        val nfcData = NFCPublicData()

        nfcData.iDNumber = ""
        nfcData.fullNameEnglish = ""
        nfcData.companyNameArabic = "SAMPLE HOLDINGS LLC"
        nfcData.passportNumber = ""
        nfcData.dateOfBirth = ""
        nfcData.nationality = ""
        nfcData.sex = ""

        val decodedImage = ByteArray(1784)
        val fullImage = ByteArray(1784)

        val partialImage = "".toByteArray(Charsets.ISO_8859_1)
        System.arraycopy(partialImage, 0, fullImage, 0, 1784)
        System.arraycopy(fullImage, 0, decodedImage, 0, 1784)

        nfcData.photoGraphy = decodedImage


        // Goes through the same signature conversion and delivery as a card read.
        processHolderSignature(nfcData)

    }


    /**
     * Call from the activity's onNewIntent. Intents arriving while reading is off are ignored. The
     * read runs on a new thread, so NFC I/O stays off the UI thread.
     */
    fun onNewIntent(intent: Intent) {
        GcLog.logDebug("onNewIntent1 %s", readingEnabled)
        if (!readingEnabled) {
            return
        }
        GcLog.logDebug("onNewIntent2 %s", readingEnabled)
        // Nothing stops a second tag intent from starting another thread while one is still
        // running; both would share the same queue and fields.
        Thread {
            try {
                readInProgress = true
                readCardFromIntent(intent)
            } catch (e: SCException) {
                if (readerContext.get() == null) {
                    GcLog.logDebug("activityWeakReference.get is null")
                } else {
                    val errorMessage = readerContext.get()
                        ?.getString(R.string.gc_nfc_exception)
                        ?: "nfc exception"
                    GcLog.logErrorWithMessage(e, errorMessage)
                    // A wrong key is reported as 303. A failure after the reader opened is
                    // reported as CARD_MOVED, so the user can present the card again and continue
                    // from the current batch. A failure before that is only logged.
                    if (isInvalidMrzKey(e)) {
                        reportReadError(303)
                    } else if (cardOpened) {
                        updateStatusOnUiThread(CARD_MOVED)
                    } else {
                        GcLog.logDebug("Card is not UAE Card")
                    }
                }
            } finally {
                // Cleared even on failure, so a later stopReading can take effect.
                readInProgress = false
            }
        }.start()
    }

    /**
     * Call from the activity's onPause; foreground dispatch may only be active while the activity
     * is resumed.
     */
    fun onPause() {
        Timber.d("onPause")
        disableForegroundDispatch()
        resumed = false
    }

    /**
     * Call from the activity's onResume; does nothing until initializeNfcReader has found an
     * adapter.
     */
    fun onResume() {
        Timber.d("onResume")
        if (nfcAdapter != null && readerContext.get() != null) {
            nfcAdapter!!.enableForegroundDispatch(
                readerContext.get(),
                pendingIntent,
                intentFilters,
                techLists
            )
            foregroundDispatchEnabled = true
            resumed = true
        }
    }

    /**
     * Saves the locale and forces English, resets the per-session state, and checks the license
     * again. When licensed, it queues batches, enables dispatch, checks the card input (304 when
     * invalid), and with bypass enabled schedules bypassNfcView after 5000 ms. When not licensed,
     * it delivers error 103 and stops.
     */
    fun startReading() {

        GcLog.logDebug("test1 %d", 1000)


        // Saved before the change so stopReading can restore it.
        originalLocale = Locale.getDefault()

        Locale.setDefault(Locale.ENGLISH)
        GcLog.logDebug("test2 %d", 1000)
        GcLog.logDebug("startReading")
        cardOpened = false
        // The queue itself is not cleared here; buildDataGroups' batch is appended to whatever the
        // queue already holds.
        groupIndex = 0
        initialized = false
        bypassed = false
        paused = false
        readAttempts = 0
        startTimeMillis = System.currentTimeMillis()
        sessionId = System.currentTimeMillis().toString()
        shouldNotifyUi = false
        publicData = null
        errorCode = null
        val product = if (liteMode)
            "INVALID_NFC_READER_LITE"
        else
            "VELMEVEX_NFC_READER"

        // Uses the same product choice as isAuthorized.
        if (LicenseManager2.isProductLicensed(product)) {
            dataGroupsQueue.addAll(buildDataGroups())
            shouldNotifyUi = true
            readingEnabled = true
            initializeNfcReader()
            if (nfcAdapter != null && readerContext.get() != null) {
                // Disabling first lets this call follow an earlier enable without calling enable
                // twice in a row.
                nfcAdapter!!.disableForegroundDispatch(readerContext.get())
                nfcAdapter!!.enableForegroundDispatch(
                    readerContext.get(),
                    pendingIntent,
                    intentFilters,
                    techLists
                )
                foregroundDispatchEnabled = true
                resumed = true
            }
            // Checked after dispatch is enabled, so on invalid input the error is delivered and
            // stopReading disables dispatch again.
            if (!emiratesIdCard.isDataValid()) {
                reportReadError(304)
                return
            }

            if (ReaderConfig.isBypassEnabled) {
                Handler(Looper.getMainLooper()).postDelayed({
                    bypassNfcView()
                }, 5000)
                return
            }
        } else {
            // shouldNotifyUi is false on this path, so this direct call is the only way the 103
            // error reaches the listener.
            publicData = null
            errorCode = 103
            deliverResultOnUiThread()
            readInProgress = false
            stopReading()
        }
    }

    /**
     * Returns whether reading was stopped; it returns false while a read is running. In that case
     * the session stays enabled until callNfcResultListener stops it.
     */
    fun stopReading(): Boolean {
        Timber.d("stopReading")
        // Locale restore happens only on this branch, together with the stop.
        if (!readInProgress) {
            readingEnabled = false
            disableForegroundDispatch()

            originalLocale?.let {
                Timber.d("original locale was %s", it.displayName)
                Locale.setDefault(it)
            }

        }
        return !readInProgress
    }

    fun turnOnDebuggingMode() {
        debuggingMode = true
    }

    /**
     * Runs on the UI thread; a status that arrives after stopReading is dropped.
     */
    private fun notifyStatusUpdate(statusCode: Int) {
        if (!readingEnabled) {
            return
        }
        // As in deliverResult, the plain listener wins when both are present.
        if (resultListener != null) {
            resultListener!!.onStatusUpdate(statusCode)
        } else eidaResultListener?.onStatusUpdate(statusCode)
    }
}
