/*
 * Singleton that checks a signed, encrypted configuration, prepares a license file and starts the
 * liveness library, then runs a face capture and turns each captured face crop into a JPEG with
 * embedded XMP metadata and an appended hash. Callers get the shared object through getInstance(),
 * call initialize() and wait for the InitializationHandler, then call setMflView() and
 * startProcess(). startProcess() refuses to run until the asynchronous license callback has set
 * isInitialized. Results build up in the shared result object: generateXMPData() fills it with
 * portraits, and the capture listener hands it to the completion handler and then clears that
 * handler. The context, handlers and face-file path are plain mutable fields on the one instance,
 * so every step reads the same state.
 */
package com.fenvabex.mfl.face

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import capture.FaceCropResult
import com.fenvabex.mfl.R
import com.fenvabex.mfl.face.bestface.Portrait
import com.fenvabex.mfl.face.command.ExecutionFeedback
import com.fenvabex.mfl.face.liveness.Liveness
import com.fenvabex.mfl.face.model.Configuration
import com.fenvabex.mfl.face.model.EFRSDKConfigurationData
import com.fenvabex.mfl.face.model.Feedback
import com.fenvabex.mfl.face.model.FeedbackMessage
import com.fenvabex.mfl.face.model.FeedbackMessageDescriptor
import com.fenvabex.mfl.face.model.License
import com.fenvabex.mfl.face.model.LivenessConfiguration
import com.fenvabex.mfl.face.model.ProcessStatus
import com.fenvabex.mfl.face.model.SecretKey
import com.google.gson.Gson
import com.calnevia.live.core.IxdaVexLivenessSDK
import com.calnevia.live.core.StatusListener
import com.calnevia.live.core.exceptions.LicenseException
import com.calnevia.live.core.exceptions.IxdaVexException
import com.calnevia.live.security.model.LicensePayload
import com.calnevia.live.security.model.LicenseSource
import crypto.CryptoHelper
import lifecycle.ActivityStateListener
import license.ExecutionCommand
import stream.StreamUtils
import facecapture.FaceCaptureActionListener
import facecapture.LocalizationStringRes
import logging.DebugLog
import util.FaceDataEncoder
import util.Hasher
import xmp.FaceCaptureCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/*
 * Singular class that handles all applications interactions with SDK.
 */
class SDK private constructor() {
    // Client feedback & completion handler callbacks.
    var feedbackHandler: FeedbackHandler? = null
        /**
         * Assigned only by startProcess(), which throws if it is null, so it is non-null while a
         * run is active.
         */
        private set

    /**
     * Assigned by startProcess() and set back to null by the capture listener after it delivers
     * the result. A second cancel or failure after that fails assertCompletionHandler() with a
     * NullPointerException instead of reporting twice.
     */
    @JvmField
    var completionHandler: CompletionHandler? = null

    /**
     * Filled by setVersion() in the license success callback. generateXMPData() dereferences it
     * with !!, so building XMP requires a completed initialization.
     */
    var version: Version? = null
        private set

    // Activity passed by the client application on initialization.
    @JvmField
    var context: Activity? = null

    /**
     * resetSDKState() clears this list but does not replace it, so it stays null until something
     * assigns a list.
     */
    @JvmField
    var faceCropList: ArrayList<FaceCropResult>? = null

    // Temporary path of captured face image
    @JvmField
    var faceImageFilePath: String? = null

    /**
     * Copied from the configuration data only after the configuration verifies. Its code becomes
     * the key passed to FaceDataEncoder.encode() when a portrait is built.
     */
    var hmacSecretKey: SecretKey? = null
        private set

    /**
     * Becomes true only on the UI thread after the license callback succeeds. startProcess()
     * throws IllegalStateException while it is false.
     */
    private var isInitialized = false

    /*
     * Logging purpose variables
     */
    @JvmField
    var enableDebug = false

    /*
     ** Shape and style of the frame that is rendered on SCAN SCREEN.
     */
    @JvmField
    var frameShape = FrameStyle.OVAL

    /**
     * Frame colors are ARGB ints parsed from hex strings when the object is built.
     * Color.parseColor throws IllegalArgumentException on a malformed string.
     */
    @JvmField
    var frameColorNeutralFeedbackMessage = Color.parseColor("#4CAF50")

    @JvmField
    var frameColorWarningFeedbackMessage = Color.parseColor("#F44336")

    /**
     * Radius and stroke width start at zero until the client sets them.
     */
    @JvmField
    var frameCornerRadius = 0f

    @JvmField
    var frameStrokeWidth = 0f

    /*
     * Core objects that contains major process parameters and values.
     */
    @JvmField
    val liveness = Liveness()

    /*
     * This object contains final result values form this process.
     */
    @JvmField
    val result = Result()

    /*
     * This object holds the verified configuration, its public key and the license storage.
     */
    @JvmField
    val executionCommand = ExecutionCommand()

    /**
     * Built from the executionCommand property declared above. Kotlin runs property initializers
     * in order, so executionCommand must keep its place before this line.
     */
    @JvmField
    var executionFeedback = ExecutionFeedback(executionCommand)

    // An ActivityStateListener instance tracks the activity state change events in the current applications context.
    private val clientActivityStateListener: ActivityStateListener = ActivityStateListener()

    // Reference of view taken by client, where the liveness activity is started.
    private var mflView: MFLView? = null

    // Callback handler that handle face capture results as well as error events.
    private val faceCaptureActionListener: FaceCaptureActionListener = object : FaceCaptureHandler() {
        // Reports a stop: drops any portraits gathered so far, sets the last warning to
        // ACTION_STOPPED and the best-face status to STOPPED, then delivers the result and drops
        // the handler. Needs result.bestFaceResult to be non-null. stopProcess() also calls this
        // directly when no capture activity is in front.
        override fun onFaceCaptureCancelled2() {
            DebugLog.log("faceCaptureActionListener-> onFaceCaptureCancelled().")
            assertCompletionHandler()
            getInstance().result.bestFaceResult!!.portraits.clear()
            getInstance().result.lastWarningMessage = arrayOf(FeedbackMessage.ACTION_STOPPED)
            getInstance().result.bestFaceResult!!.status = ProcessStatus.STOPPED
            getInstance().completionHandler!!.onCompleted(getInstance().result)
            getInstance().completionHandler = null
        }

        // Delivers the result as it stands, without clearing portraits or changing the status,
        // then drops the handler so that a later callback fails the assert.
        override fun onFaceCaptureFailed2() {
            DebugLog.log("faceCaptureActionListener-> onFaceCaptureFailed().")
            assertCompletionHandler()
            getInstance().completionHandler!!.onCompleted(getInstance().result)
            getInstance().completionHandler = null
        }
    }

    /**
     * Checks the singleton rather than this object. Since getInstance() always returns the one
     * instance, the check and the listener callbacks act on the same state.
     */
    fun assertCompletionHandler() {
        // Failsafe check: completion handler can not be null at the moment.
        if (getInstance().completionHandler == null) {
            throw NullPointerException("SDK.getInstance().completionHandler is null.")
        }
    }

    /**
     * Empty implementation of the marker interface InternalCallback, which declares no methods.
     */
    @JvmField
    val executionInternalCallback: InternalCallback =
        object : InternalCallback {
        }

    /*
     * This method is responsible for SDK initialization, Configuration data is passed through
     * the EFRSDKConfigurationData object. License and prepossessing of data is completed over here.
     */
    fun initialize(context: Activity?, data: EFRSDKConfigurationData?, handler: InitializationHandler) {
        // Runs in three stages. It parses and verifies the dot-separated configuration. Only if
        // that verifies and names this app's package does it store the secret key, register
        // lifecycle tracking and write the license file. It then starts the liveness library. A
        // failure before the library stage reports INVALID_CONFIGURATION at once through the
        // handler; the library stage reports later.
        DebugLog.log("SDK.initialize() invoked from client application.")
        if (context == null)
            throw IllegalArgumentException("SDK initialize called with null activity context.")
        // The activity is stored before the configuration is checked, so even a rejected call
        // replaces the previous context.
        this.context = context

        if (data == null)
            throw IllegalArgumentException("SDK initialize called with null configuration data.")

        // Verify the configuration, its signature and the bundle id of the application.
        DebugLog.log("ExecutionCommand.verifyConfiguration() invoked.")
        // The configuration must split into at least five dot-separated parts. For "a.b.c.d.e",
        // parts 2, 0 and 1 go to decryptAes, part 3 is the signature and part 4 is the Base64
        // public key. Fewer parts leave feedbackMessage at INVALID_CONFIGURATION.
        val configParts = Pattern.compile("\\.").split(data.configuration.data)
        var feedbackMessage = FeedbackMessage.INVALID_CONFIGURATION
        if (configParts.size < 5) {
            DebugLog.log("verifyConfiguration-> invalid configuration, config size is ${configParts.size}")
        } else {
            // The decoded PEM text loses its header, footer and platform line separators, leaving
            // the bare key body that verifySignature() receives and executionCommand keeps.
            val publicKey = String(Base64.decode(configParts[4], Base64.DEFAULT), Charsets.UTF_8)
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace(System.lineSeparator(), "")
                .replace("-----END PUBLIC KEY-----", "")
            executionCommand.publicKey = publicKey
            val payload = CryptoHelper.decryptAes(configParts[2], configParts[0], configParts[1])
            // The signature is checked against the Base64 form of the decrypted payload, not the
            // raw text. Base64.DEFAULT wraps lines, and those line breaks are part of the string
            // passed to verification.
            val encodedPayload = String(
                Base64.encode(payload.toByteArray(Charsets.UTF_8), Base64.DEFAULT),
                Charsets.UTF_8,
            )
            // Any exception during verification leaves verified false, so a malformed signature or
            // key ends as INVALID_CONFIGURATION instead of propagating.
            var verified = false
            try {
                verified = CryptoHelper.verifySignature(encodedPayload, configParts[3], publicKey)
                DebugLog.log("verifyConfiguration-> signature verification status $verified")
            } catch (e: Exception) {
                val error = "verifyConfiguration-> exception thrown ${e.message}"
                if (!TextUtils.isEmpty(error)) {
                    Log.d("IXDAVEX-SDK:", error)
                }
            }
            if (verified) {
                // Undoes escaping in the decrypted text. Literal backslash-n and backslash-r pairs
                // are removed, then every remaining backslash, and quoted objects are unquoted, so
                // "\"{...}\"" becomes "{...}" and Gson can read nested objects.
                val json = payload
                    .replace("\\n", "")
                    .replace("\\r", "")
                    .replace("\\", "")
                    .replace("\"{", "{")
                    .replace("}\"", "}")
                val configuration = Gson().fromJson(json, LivenessConfiguration::class.java)
                executionCommand.livenessConfiguration = configuration
                // The !! throws if Gson returned null. A missing configuartion section only means
                // that no bundle id can match.
                val configuartion: Configuration? = configuration!!.configuartion
                var bundleIdAvailable = false
                val bundleIds = configuartion?.bundleIds
                if (bundleIds != null) {
                    for (bundleId in bundleIds) {
                        // The match is a case-insensitive substring test, so bundle id
                        // "Com.Example.App.Beta" accepts package "com.example.app". An empty or
                        // missing bundleIds list leaves the configuration rejected.
                        if (bundleId.lowercase(Locale.ROOT).contains(context.packageName.lowercase(Locale.ROOT))) {
                            bundleIdAvailable = true
                            break
                        }
                    }
                }
                if (bundleIdAvailable) {
                    DebugLog.log("verifyConfiguration-> valid bundle id IS available.")
                    feedbackMessage = FeedbackMessage.OK
                } else {
                    DebugLog.log("getConfiguration-> valid bundle id NOT available.")
                }
            }
        }

        if (feedbackMessage == FeedbackMessage.OK) {
            // executionCommand.publicKey and livenessConfiguration were already set during
            // verification. Everything else, including the secret key and lifecycle tracking, is
            // applied only on this OK branch.
            hmacSecretKey = data.secretKey

            // Start tracking of activities of current application context.
            this.context!!.application.registerActivityLifecycleCallbacks(clientActivityStateListener)

            // Get and validate license.
            DebugLog.log("ExecutionCommand.verifyLicense() invoked.")
            // licensePath stays null when the configuration carries no license, which makes
            // initialIxdaVexSDK() fall back to the bundled raw resource.
            var licensePath: String? = null
            val license: License? = executionCommand.livenessConfiguration?.license
            if (license != null) {
                // licenseUpdatedOn is the freshness marker: an existing file is rewritten only
                // when isLicenseMetaCurrent() reports the stored marker as not current. Writing
                // the meta requires this value, so a missing one throws once a save is needed.
                val licenseUpdatedOn = executionCommand.livenessConfiguration!!.configuartion!!.licenseUpdatedOn
                // Repackages the configuration's license fields into the library's License model
                // and serializes them to the JSON that is written to disk.
                val licenseJson = Gson().toJson(com.calnevia.live.security.model.License(license.payload_b64, license.signature, license.enc_public_key))
                val licenseStorage = executionCommand.licenseStorage
                val licenseFile = File(licenseStorage.getLicenseDir(context), "forensics.license")
                // saveMessage also serves as the decision flag. Non-null means write both the
                // license JSON and its meta, which covers both a missing file and an outdated one.
                var saveMessage: String? = null
                if (File(licenseStorage.getLicenseDir(context), "forensics.license").exists()) {
                    DebugLog.log("validateIxdaVexLicenseFile-> license file already exist in local file storage.")
                    if (!licenseStorage.isLicenseMetaCurrent(context, licenseUpdatedOn)) {
                        saveMessage = "validateIxdaVexLicenseFile-> saving new license data to file system."
                    }
                } else {
                    saveMessage = "validateIxdaVexLicenseFile-> license file is not SAVED yet, need to be CREATED."
                }
                if (saveMessage != null) {
                    DebugLog.log(saveMessage)
                    licenseStorage.writeForensicsLicense(context, licenseJson)
                    licenseStorage.writeLicenseMeta(context, licenseUpdatedOn!!)
                }
                // The path is returned even when nothing was written, because an existing current
                // file is reused.
                licensePath = licenseFile.absolutePath
            } else {
                DebugLog.log("ExecutionCommand.verifyLicense() -> livenessConfiguration or license is NULL.")
                DebugLog.log("verifyLicense-> null license object from configuration object.")
            }

            // Initial Forensics Liveness SDK to be used.
            // The SDK should also be initialized, to access its getVersion() method.
            initialIxdaVexSDK(context, licensePath, handler)
        } else
              handler.onInitialisationCompleted(feedbackMessage)
    }

    /**
     * For each crop, it saves the image twice as face_1 and face_2 and builds a JSON block inside
     * an XMP envelope. It then copies face_1 into face_2 with that metadata, reads face_2 back
     * into memory, appends an encoded key block, hashes the bytes and adds a Portrait to
     * result.bestFaceResult. Both temporary files are deleted on each pass. Needs
     * faceImageFilePath, version, processingLivenessChecks and lastWarningMessage to be set
     * beforehand.
     */
    fun generateXMPData(faceCrops: ArrayList<FaceCropResult>, requestId: String) {
        DebugLog.log("generateXMPData-> Generating meta data and hash for image(s).")

        val encoder = FaceDataEncoder.getInstance()
        val mediaIds = ArrayList<String>()
        // Only the file name of faceImageFilePath is used, as the single MediaID. A path that is
        // still null makes the File constructor throw.
        val imageFilePath = File(faceImageFilePath)
        val imageName = imageFilePath.name
        mediaIds.add(imageName)

        for (cropResult in faceCrops) {
            val port = Portrait()
            port.feedbackMessage = cropResult.feedbackMessages
            val context = this.context

            // Save the face image as face_1 and face_2.
            encoder.saveImage(cropResult.image, "face_1", context)
            encoder.saveImage(cropResult.image, "face_2", context)

            val builder = StringBuilder("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">")
            builder.append("<EFR>")
            builder.append("{\"Device\" :")
            builder.append("\"")
            // The manufacturer is put in front of the model unless the model already starts with
            // it, compared case-insensitively. Manufacturer "Acme" with model "X1" gives "Acme
            // X1", while model "acme X1" is kept as is.
            val manufacturer = Build.MANUFACTURER
            var model = Build.MODEL
            if (!model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) {
                model = "$manufacturer $model"
            }
            builder.append(model)
            builder.append("\"")
            // Pose index 1 is read as yaw, 2 as pitch and 0 as roll. Negative angles are shifted
            // by 360, so -15 becomes 345 and 20 stays 20, and toInt() then truncates, so 344.7 is
            // written as 344.
            var yaw = cropResult.facePose.pose(1)
            var pitch = cropResult.facePose.pose(2)
            var roll = cropResult.facePose.pose(0)

            // Negative pose angles are moved into the [0-360] range.
            if (yaw < 0) yaw += 360
            if (pitch < 0) pitch += 360
            if (roll < 0) roll += 360
            builder.append(",\"FacePose\" : { \"Yaw\" :")
            builder.append("\"")
            builder.append(yaw.toInt())
            builder.append("\"")
            builder.append(",\"Pitch\" :")
            builder.append("\"")
            builder.append(roll.toInt())
            builder.append("\"")
            builder.append(",\"Roll\" :")
            builder.append("\"")
            builder.append(pitch.toInt())
            builder.append("\"}")

            // Phone pose is not available.
            builder.append(",\"PhonePose\" : { \"Yaw\" :")
            builder.append("\"")
            builder.append(-1)
            builder.append("\"")
            builder.append(",\"Pitch\" :")
            builder.append("\"")
            builder.append(-1)
            builder.append("\"")
            builder.append(",\"Roll\" :")
            builder.append("\"")
            builder.append(-1)
            builder.append("\"}")

            // FeedbackData message
            builder.append(",\"FeedbackMessage\" : [")
            val feedbackMessages = cropResult.feedbackMessages
            // Each message is written as {"Code" :value} followed by a comma, and setLength drops
            // the last character. Two codes 3 and 7 therefore end as [{"Code" :3},{"Code" :7}].
            for (message in feedbackMessages) {
                builder.append("{\"Code\" :")
                builder.append(message.value)
                builder.append("},")
            }
            builder.setLength(builder.length - 1)
            builder.append("]")

            // Creation date and time
            val times =
                SimpleDateFormat(
                    "yyyyMMdd HHmmss", Locale.getDefault(),
                )
                    .format(Calendar.getInstance().time).split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // The timestamp is formatted once per crop as date and time separated by a space, then
            // split. times[0] holds the yyyyMMdd part and times[1] the HHmmss part, both in the
            // device's default time zone and locale.
            builder.append(", \"CreatedDate\" :")
            builder.append("\"")
            builder.append(times[0])
            builder.append("\"")
            builder.append(", \"CreatedTime\" :")
            builder.append("\"")
            builder.append(times[1])
            builder.append("\"")

            builder.append(",\"Landmarks\" : { \"LeftEye\" : { \"X\" :")
            builder.append("\"")
            // Eye landmarks are dereferenced with !!, so a crop without either eye throws and
            // stops the whole loop.
            builder.append(cropResult.leftEye!!.x)
            builder.append("\"")
            builder.append(",\"Y\" :")
            builder.append("\"")
            builder.append(cropResult.leftEye!!.y)
            builder.append("\"}")
            builder.append(",\"RightEye\" : { \"X\" :")
            builder.append("\"")
            builder.append(cropResult.rightEye!!.x)
            builder.append("\"")
            builder.append(",\"Y\" :")
            builder.append("\"")
            builder.append(cropResult.rightEye!!.y)
            builder.append("\"}}")

            builder.append(",\"Checks\" :[")
            // Each liveness check name is quoted and followed by a comma, and the last comma is
            // trimmed as above. The shared liveness.processingLivenessChecks list must be
            // non-null.
            for (code in getInstance().liveness.processingLivenessChecks!!) {
                builder.append("\"")
                builder.append(code.code!!.name)
                builder.append("\",")
            }
            builder.setLength(builder.length - 1)
            builder.append("]")

            builder.append(",\"OverallStatus\" :")
            builder.append("\"")
            // OverallStatus reads only the first entry of result.lastWarningMessage, so that array
            // must be non-empty.
            builder.append(getInstance().result.lastWarningMessage[0])
            builder.append("\"")

            builder.append(",\"MediaID\" :[")
            for (id in mediaIds) {
                builder.append("\"")
                builder.append(id)
                builder.append("\",")
            }
            builder.setLength(builder.length - 1)
            builder.append("]")

            builder.append(",\"RequestID\" :")
            builder.append("\"")
            builder.append(requestId)
            builder.append("\"")

            builder.append(",\"DistanceFromPhone\" :")
            builder.append("\"")
            builder.append(cropResult.distanceFromPhone.toInt())
            builder.append("\"")

            builder.append(",\"Sharpness\" :")
            builder.append("\"")
            builder.append(-1)
            builder.append("\"") // sharpness quality
            builder.append(",\"Tool\" :")
            // Tool becomes "EFR MobileSDK major.minor.patch". The closing brace after it ends the
            // JSON object before the XMP tags close.
            val version = getInstance().version!!
            val toolVers = StringBuilder().append(version.major)
                .append(".").append(version.minor)
                .append(".").append(version.patch).toString()
            val toolVersns = "\"EFR MobileSDK $toolVers\" }"
            builder.append(toolVersns)
                .append("</EFR></x:xmpmeta>")
            val metaDataToSave = builder.toString()
            // Both face files live in the app-private faceDir directory. face_1 is the source
            // without metadata, and face_2 is the target that StreamUtils.copy writes using the
            // FaceCaptureCallback that carries the XMP text.
            val wrapper = ContextWrapper(context)
            val directory = wrapper.getDir("faceDir", Context.MODE_PRIVATE)
            val tmpFaceImagePath = File(directory, "face_1.jpg")
            val finalFaceImagePath = File(directory, "face_2.jpg")
            try {
                // Copy face_1 into face_2 with the XMP metadata embedded.
                FileInputStream(tmpFaceImagePath).use { inputStream ->
                    FileOutputStream(finalFaceImagePath).use { outputStream ->
                        StreamUtils.copy(inputStream, outputStream, FaceCaptureCallback(metaDataToSave))
                    }
                }
            } catch (e: IOException) {
                // A copy failure is only printed. face_1 is still deleted, and the loop then tries
                // to read whatever face_2 holds.
                e.printStackTrace()
            } finally {
                // Let's remove the last image that lacks xmp
                val res = tmpFaceImagePath.delete()
                DebugLog.log("INFO-> best face input temp image deleted, is deleted: $res")
            }

            // face_2 is reopened and read fully into memory in 1024-byte chunks. If it cannot be
            // opened, the crop is skipped and no Portrait is added.
            var outputStream: ByteArrayOutputStream? = null
            var fis: FileInputStream? = null
            val context1 = context
            val wrapper1 = ContextWrapper(context1)
            val directory1 = wrapper1.getDir("faceDir", Context.MODE_PRIVATE)
            val output = File(directory1, "face_2.jpg")
            try {
                fis = FileInputStream(output)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                continue
            }
            outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len = 0
            try {
                while (fis!!.read(buffer).also { len = it } != -1) {
                    outputStream.write(buffer, 0, len)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Closing and deleting happen even after a read error, so a partial read still
                // produces a portrait from the bytes read so far.
                runCatching { fis?.close() }
                // Delete the best face image once it has been read.
                val res = output.delete()
                DebugLog.log("INFO-> best face image deleted after xmp generation, is deleted: $res")
            }
            // The client key is the secret key's code widened to Long. FaceDataEncoder.encode()
            // turns it into the bytes appended after the JPEG data.
            val client_key: Long = if (getInstance().hmacSecretKey != null)
                getInstance().hmacSecretKey!!.code.toLong() else 0L
            var imageByteArray = outputStream.toByteArray()
            val completeImageBytes = ByteArrayOutputStream()
            try {
              val faceHash = FaceDataEncoder.encode(client_key)
              completeImageBytes.write(imageByteArray)
              completeImageBytes.write(faceHash)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            imageByteArray = completeImageBytes.toByteArray()
            // The hash covers the JPEG plus the appended block, so image and imageHash describe
            // the same bytes.
            port.imageHash = Hasher.hash(imageByteArray)
            port.image = imageByteArray
            // Portraits accumulate across crops in bestFaceResult, which onFaceCaptureCancelled2()
            // empties.
            getInstance().result.bestFaceResult!!.portraits.add(port)
        }
    }

    /**
     * Gives the library one license source: the prepared file path when there is one, otherwise
     * the bundled raw resource for a null or empty path. Success and error callbacks switch to the
     * activity's UI thread before updating state and notifying the handler. A LicenseException
     * thrown directly by init is reported on the calling thread instead.
     */
    private fun initialIxdaVexSDK(
        activity: Activity,
        licensePath: String?,
        handler: InitializationHandler,
    ) {
        DebugLog.log("initialIxdaVexSDK() invoked.")
        try {
            val sources = ArrayList<LicenseSource>()

            // Use the license file loaded/stored on local file system.
            if (licensePath != null && licensePath.isNotEmpty()) {
                DebugLog.log("initialLivenessSDK()-> loaded pure live license file from local storage.")
                sources.add(LicenseSource.LicenseFilePath(licensePath))
            } else {
                DebugLog.log("initialLivenessSDK()-> file path is invalid, loading license from RAW folder.")
                sources.add(LicenseSource.LicenseAssetId(R.raw.forensics)) //Load forensics.license file from RAW folder.
            }
            IxdaVexLivenessSDK.init(
                activity,
                sources,
                object : StatusListener<LicensePayload> {
                    override fun onSuccess(o: LicensePayload) {
                        dispatchSuccess(o as LicensePayload)
                    }

                    // Intermediate status strings are ignored.
                    override fun onStatusChanged(s: String) {}

                    // Every library error is reported to the client as INVALID_LICENSE; the
                    // message is only logged.
                    override fun onError(e: IxdaVexException) {
                        activity.runOnUiThread {
                            DebugLog.log("initialLivenessSDK()-> ERROR : " + e.message)
                            handler.onInitialisationCompleted(FeedbackMessage.INVALID_LICENSE)
                        }
                    }

                    private fun applyLicenseSuccess(
                        payload: LicensePayload,
                        handler: InitializationHandler,
                    ) {
                        DebugLog.log("initialLivenessSDK()-> SUCCESS.")
                        // Version and attempt settings are applied before isInitialized becomes
                        // true and the handler is told OK, so a client reacting to OK already sees
                        // them.
                        setVersion(payload)
                        // Number of attempts to perform liveness detection
                        val attemptsSettings = IxdaVexLivenessSDK.IxdaVexAttemptsSettings(1, 1)
                        val livenessConfig = IxdaVexLivenessSDK.config
                        livenessConfig.attemptSettings = attemptsSettings
                        isInitialized = true
                        handler.onInitialisationCompleted(FeedbackMessage.OK)
                    }

                    fun dispatchSuccess(payload: LicensePayload) {
                        activity.runOnUiThread { applyLicenseSuccess(payload, handler) }
                    }
                },
            )
        } catch (e: LicenseException) {
            DebugLog.log("initialLivenessSDK()-> EXCEPTION : ${e.message}")
            e.printStackTrace()
            handler.onInitialisationCompleted(FeedbackMessage.INVALID_LICENSE)
        }
    }

    // Handle the internal state of this SDK.
    private fun resetSDKState() {
        // Clears the result values, the crop list and the face path. Configuration, license state
        // and handlers are kept, so a new run reuses the same initialization.
        DebugLog.log("resetSDKState() invoked.")
        // previous operation values.
        result.resetValues()
        faceCropList?.clear()
        faceImageFilePath = null
    }

    /*
     * Use PureLivLicensePayload object, to have the software version with expiry of license.
     */
    private fun setVersion(payload: LicensePayload?) {
        // Without a payload only the fixed version string is stored. Otherwise expires is treated
        // as seconds and multiplied by 1000 into epoch milliseconds, so an expires value of 1000
        // gives the date 1,000,000 ms after the epoch, formatted in the default locale's date
        // style.
        version = if (payload == null) {
            Version("4.1.2", null)
        } else
            Version(
                "4.1.2",
                DateFormat.getDateInstance().format(Date(payload.expires!!.toFloat().times(1000).toLong())),
            )
    }

    /*
     ** Returns all the available feedback message along with normal and
     * warning level markers and files.
     */
    fun getAvailableFeedbackMessages(): Array<FeedbackMessageDescriptor>? {
        return FeedbackMessageDescriptor.getFeedbackMessageDescriptor()
    }

    /**
     * A null locale leaves the library's localization untouched. Otherwise the custom strings and
     * the supported list are registered before currentLocale is switched.
     */
    fun setLanguage(aLang: Locale?, supportedLanguages: MutableList<Locale>) {
        if (aLang == null) return
        val myStrings = LocalizationStringRes()

        IxdaVexLivenessSDK.setCustomLocalization(myStrings, supportedLanguages)
        IxdaVexLivenessSDK.config.currentLocale = aLang
    }

    /**
     * Stores the view that startProcess() uses to launch the capture activity. It must be called
     * before startProcess(), which dereferences it with !!.
     */
    fun setMflView(mflView: MFLView?) {
        if (mflView == null)
            throw IllegalArgumentException("MFLView should not be null.")

        DebugLog.log("setMflView() invoked with id= ${mflView.id}")
        this@SDK.mflView = mflView
    }

    /*
     * Starts the liveness capture process with the given client handlers.
     */
    fun startProcess(completionHandler: CompletionHandler?, feedbackHandler: FeedbackHandler?) {
        // Order matters here. Handlers are stored before the null checks, so a rejected call still
        // overwrites the previous handlers. State is reset only after all checks pass, and the
        // capture starts with the shared faceCaptureActionListener.
        DebugLog.log("startProcess() invoked, initialisation state is=$isInitialized")
        if (!isInitialized) throw IllegalStateException("SDK is not initialized.")

        this.completionHandler = completionHandler
        this.feedbackHandler = feedbackHandler
        // Failsafe check: completion handler can not be null at the start.
        if (completionHandler == null) throw IllegalStateException("CompletionHandler cannot not be null.")

        // Failsafe check: feedback handler can not be null at the start.
        if (feedbackHandler == null) throw IllegalStateException("FeedbackHandler cannot not be null.")

        // Reset any face state before starting new process.
        resetSDKState()

        // start Pure Live Liveness detection activity.
        mflView!!.startLivenessActivity(faceCaptureActionListener)
    }

    // Stops the running process: finishes the pure live activity if it is active, else cancels the capture.
    fun stopProcess() {
        DebugLog.log("stopProcess() invoked.")
        // Decides by the activity held in clientActivityStateListener. If that is the library's
        // LivenessActivity, it is finished. Otherwise cancellation is reported directly, which
        // requires a completion handler and a bestFaceResult.
        val clientActivity = clientActivityStateListener.activity
        // If required, finish the pure live console activity programmatically.
        if (clientActivity != null &&
            clientActivity.localClassName == "com.calnevia.live.screens.LivenessActivity"
        ) {
            DebugLog.log("stopProcess-> pure live camera activity destroyed.")
            clientActivity.finish()
        } else {
            DebugLog.log("stopProcess-> pure live camera activity not active, closing SDK.")
            faceCaptureActionListener.onFaceCaptureCancelled2()
        }
    }

    // Delegate classes that notifies the client application about various activities.
    interface FeedbackHandler {
        fun onFeedback(feedback: Feedback)
    }

    /**
     * Receives the shared result object itself. The capture listener clears the handler right
     * after calling it.
     */
    interface CompletionHandler {
        fun onCompleted(result: Result)
    }

    interface InternalCallback

    // The listener handed to the capture; FaceCropExecutor reaches the SDK and the failure through it.
    abstract inner class FaceCaptureHandler : FaceCaptureActionListener {
        /**
         * Gives holders of the listener access to the enclosing SDK.
         */
        val sdk: SDK
            get() = this@SDK

        /**
         * Forwards to onFaceCaptureFailed2(), which each concrete listener supplies.
         */
        fun onFaceCaptureFailed() = onFaceCaptureFailed2()
    }

    /**
     * Receives OK, INVALID_CONFIGURATION or INVALID_LICENSE from the paths in initialize() and
     * initialIxdaVexSDK().
     */
    interface InitializationHandler {
        fun onInitialisationCompleted(message: FeedbackMessage)
    }

    companion object {
        /**
         * Holds one SDK, which keeps an Activity reference, for the life of the process; the lint
         * suppression covers that static reference.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: SDK? = null

        /*
         * Access the singleton instance of this sdk.
         * Using synchronized so it can be ensured that only one instance is ever created.
         */
        @JvmStatic
        fun getInstance(): SDK {
            // The outer lock already covers the null check, the creation and the read into sdk, so
            // concurrent first calls still produce a single instance.
            val sdk: SDK
            synchronized(SDK::class.java) {
                if (instance == null) {
                    synchronized(SDK::class.java) {
                        if (instance == null) {
                            instance = SDK()
                            DebugLog.log("Pure Live SDK instance created.")
                        }
                    }
                }
                sdk = instance!!
            }
            return sdk
        }
    }
}
