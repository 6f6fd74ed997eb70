/*
 * Checks a dot-separated liveness response, turns it into a FeedbackMessage, writes that outcome
 * into the SDK singleton's result and hands the result to the SDK completion handler, then saves
 * the debug log to a file. The response data is split into parts, the third is decrypted with help
 * from the first two, and the signature is checked against executionCommand.publicKey before Gson
 * parses the payload into LivenessResponseData. The parsed data is stored on executionCommand, and
 * the OK branch reads livenessResponseData back through sdk.executionCommand. The SDK completion
 * handler must be set before execute runs, and it is cleared after one call.
 */
package com.fenvabex.mfl.face.command

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.fenvabex.mfl.face.SDK
import com.fenvabex.mfl.face.Version
import com.fenvabex.mfl.face.model.EFRSDKResponseData
import com.fenvabex.mfl.face.model.FeedbackMessage
import com.fenvabex.mfl.face.model.LivenessResponseData
import com.fenvabex.mfl.face.model.ProcessStatus
import com.fenvabex.mfl.face.pl.LivenessStatus
import com.google.gson.Gson
import crypto.CryptoHelper
import logging.DebugLog
import license.ExecutionCommand
import org.json.JSONException
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.text.DateFormat
import java.util.Date
import java.util.regex.Pattern

class ExecutionFeedback(private val executionCommand: ExecutionCommand) {

    /**
     * Set only through setHandler; execute itself never reads it.
     */
    var executionFeedbackHandler: ExecutionFeedbackHandler? = null
        private set
    private var executionInternalCallback: SDK.InternalCallback? = null

    interface ExecutionFeedbackHandler {
        @Throws(JSONException::class)
        fun onExecutionFeedback(feedback: String)
    }

    fun execute(response: EFRSDKResponseData) {
        DebugLog.d("ExecutionFeedback.execute() invoked from client application.")
        val executionCommand = this.executionCommand
        val data = response.data
        DebugLog.d("ExecutionCommand.processLivenessResult() invoked.")
        // the response consists of dot-separated parts, the fourth one being the signature
        val parts = Pattern.compile("\\.").split(data)
        val message: FeedbackMessage
        // Pattern.split drops trailing empty strings, so "a.b.c." yields three parts and fails
        // here, while any parts beyond the fourth are ignored.
        if (parts.size < 4) {
            DebugLog.d("processLivenessResult-> invalid configuration, config size is ${parts.size}")
            message = FeedbackMessage.SERVER_FAILURE
        } else {
            val encryptedKey = parts[0]
            val iv = parts[1]
            val encryptedPayload = parts[2]
            val signature = parts[3]
            // Parts 0 and 1 are passed with part 2 to CryptoHelper.decryptAes, whose string result
            // is both the JSON to parse and the text whose Base64 form is verified.
            val payload = CryptoHelper.decryptAes(encryptedPayload, encryptedKey, iv)
            // the signature is checked over the Base64 form of the decrypted payload
            val encodedPayload = String(Base64.encode(payload.toByteArray(Charsets.UTF_8), Base64.DEFAULT), Charsets.UTF_8)
            var signatureVerified: Boolean
            // Any exception thrown during verification counts as an unverified signature, so the
            // caller gets SERVER_FAILURE instead of a propagated error.
            try {
                signatureVerified = CryptoHelper.verifySignature(encodedPayload, signature, executionCommand.publicKey)
                DebugLog.d("processLivenessResult-> signature verification status $signatureVerified")
            } catch (e: Exception) {
                val error = "processLivenessResult-> exception thrown ${e.message}"
                if (!TextUtils.isEmpty(error)) {
                    Log.d("IXDAVEX-SDK:", error)
                }
                signatureVerified = false
            }
            if (!signatureVerified) {
                message = FeedbackMessage.SERVER_FAILURE
            } else {
                // Gson returns null for empty input, which the null check below turns into FAILED.
                val livenessResponseData = Gson().fromJson(payload, LivenessResponseData::class.java)
                // Stored before the checks, so a response that fails liveness is still kept on the
                // command.
                executionCommand.livenessResponseData = livenessResponseData
                var livenessStatus = LivenessStatus.SUCCESS
                if (livenessResponseData == null) {
                    DebugLog.d("processLivenessResult-> livenessResultData is null.")
                    livenessStatus = LivenessStatus.FAILED
                } else {
                    // A hash that differs from the one recorded on the command means the server
                    // judged another image, so the result fails.
                    if (livenessResponseData.hashData.image != executionCommand.imageHash) {
                        DebugLog.d("processLivenessResult-> image hash is different.")
                        livenessStatus = LivenessStatus.FAILED
                    }
                    // One image with passed false is enough to fail; later images cannot restore
                    // SUCCESS.
                    for (image in livenessResponseData.result.images.orEmpty()) {
                        if (!image.passed) {
                            livenessStatus = LivenessStatus.FAILED
                        }
                    }
                    // A missing or empty list fails as well, so images = [] gives FAILED even
                    // though the loop above found nothing wrong.
                    if (livenessResponseData.result.images.isNullOrEmpty()) {
                        DebugLog.d("processLivenessResult-> image list size is zero.")
                        livenessStatus = LivenessStatus.FAILED
                    }
                }
                // Every liveness failure maps to SPOOFING_DETECTED, while format, decryption-input
                // and signature problems above map to SERVER_FAILURE.
                message = if (livenessStatus == LivenessStatus.SUCCESS) {
                    FeedbackMessage.OK
                } else {
                    FeedbackMessage.SPOOFING_DETECTED
                }
            }
        }

        val sdk = SDK.getInstance()
        val okMessage = FeedbackMessage.OK
        // The OK branch needs sdk.faceCropList and the stored livenessResponseData to be non-null;
        // the !! operators throw NullPointerException otherwise.
        if (message == okMessage) {
            SDK.getInstance().result.lastWarningMessage = arrayOf(okMessage)
            SDK.getInstance().result.bestFaceResult.status = ProcessStatus.PASSED
            val faceCropList = sdk.faceCropList
            val responseData = sdk.executionCommand.livenessResponseData!!
            sdk.generateXMPData(faceCropList!!, responseData.requestId)
        } else {
            // On failure the portraits are cleared so the client gets no face images with a failed
            // result.
            SDK.getInstance().result.bestFaceResult.portraits.clear()
            SDK.getInstance().result.lastWarningMessage = arrayOf(message)
            SDK.getInstance().result.bestFaceResult.status = ProcessStatus.FAILED
        }
        sdk.assertCompletionHandler()
        // The handler is called once and then set to null, so it has to be set again before
        // another execute, or the !! here throws.
        SDK.getInstance().completionHandler!!.onCompleted(SDK.getInstance().result)
        SDK.getInstance().completionHandler = null
        DebugLog.d("submitFaceForLivenessCheck-> face liveness result sent to client application.")

        // write the collected debug log, preceded by a device header, to the app's files directory
        val context = sdk.context
        // The SDK context must be set; a null context throws here after the client has already
        // received its result.
        val applicationContext = context!!.applicationContext
        val packageName = context.packageName
        val version: Version = SDK.getInstance().version!!
        // A version with major 2, minor 1 and patch 0 gives "2.1.0".
        val versionName = "${version.major}.${version.minor}.${version.patch}"
        val date = DateFormat.getDateTimeInstance().format(Date())
        val header = StringBuilder()
            .append("|========================================================").append("\n")
            .append("\u2502 EFR MobileSDK ").append(versionName).append("\n")
            .append("\u2502 Device: ").append("${Build.MANUFACTURER} ${Build.MODEL}").append("\n")
            .append("\u2502 OS Version: ").append(Build.VERSION.SDK_INT).append("\n")
            .append("\u2502 Bundle ID: ").append(packageName).append("\n")
            .append("\u2502 Date: ").append(date).append("\n")
            .append("|========================================================").append("\n")
            .toString()
        val logBuffer = DebugLog.buffer
        val log = StringBuilder().append(header).append(logBuffer.entries.toString()).toString()
        var writer: Writer? = null
        try {
            // FileWriter replaces any existing file, so mfl_log.txt holds only the log of the
            // latest execute.
            writer = FileWriter(File(applicationContext.filesDir, "mfl_log.txt"))
            writer.write(log)
            writer.close()
        } catch (e: IOException) {
            // the log file is skipped, the buffer is still cleared below
        } finally {
            // Clearing in finally keeps old entries out of the next run's log even when writing
            // failed.
            logBuffer.clear()
            if (writer != null) {
                try {
                    writer.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun setExecutionInternalCallback(executionInternalCallback: SDK.InternalCallback?) {
        this.executionInternalCallback = executionInternalCallback
    }

    fun setHandler(executionFeedbackHandler: ExecutionFeedbackHandler?) {
        this.executionFeedbackHandler = executionFeedbackHandler
    }

}
