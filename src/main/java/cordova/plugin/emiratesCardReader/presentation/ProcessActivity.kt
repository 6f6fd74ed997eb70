package cordova.plugin.emiratesCardReader.presentation

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenvabex.mfl.face.Result
import com.fenvabex.mfl.face.SDK
import com.fenvabex.mfl.face.command.ExecutionFeedback
import com.fenvabex.mfl.face.model.EFRSDKConfigurationData
import com.fenvabex.mfl.face.model.EFRSDKResponseData
import com.fenvabex.mfl.face.model.Feedback
import com.fenvabex.mfl.face.model.FeedbackMessage
import com.fenvabex.mfl.face.model.ProcessStatus
import com.fenvabex.mfl.face.model.SecretKey
import com.velmevex.cbx.R
import cordova.plugin.emiratesCardReader.DataRepository
import cordova.plugin.emiratesCardReader.EmiratesCardReader
import cordova.plugin.emiratesCardReader.Util
import cordova.plugin.emiratesCardReader.remote.IxdaVexSDKAPIClientImpl
import org.json.JSONObject
import java.util.Locale

/**
 * The scan action's screen. It initialises the face SDK with the settings EmiratesCardReader
 * stored (signed configuration, secret key and its code), sets the language and the liveness check
 * (from `animation`), and runs the capture in its MFLView once the camera may be used. The
 * command the SDK builds goes to the liveness server at `livenessUrl`; its answer goes back to
 * the SDK. Every outcome is sent through EmiratesCardReader.updateCallbackStatus1:
 * {"type":"status_update", ...} while the capture runs, then one {"type":"final_result",
 * "error", "status", "feedback", "error_code" (the feedback's code, on an error), "image" and
 * "image_hash" (Base64, a passed result's portrait), "server_error" (the server call's
 * failure), and the settings appRefID, deviceID, expiryDate, lang, animation}.
 */
class ProcessActivity : AppCompatActivity(), SDK.InitializationHandler, SDK.CompletionHandler,
    SDK.FeedbackHandler, ExecutionFeedback.ExecutionFeedbackHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process)
        if (savedInstanceState != null) return
        val sdk = SDK.getInstance()
        sdk.executionFeedback.setHandler(this)
        val data = EFRSDKConfigurationData(
            EFRSDKResponseData(EmiratesCardReader.initConfig),
            SecretKey(EmiratesCardReader.secretKey, EmiratesCardReader.initCode),
        )
        try {
            sdk.initialize(this, data, this)
        } catch (e: Exception) {
            // a configuration that can't even be decrypted
            answer(ProcessStatus.FAILED, FeedbackMessage.INVALID_CONFIGURATION, detail = e.toString())
            finish()
        }
    }

    override fun onInitialisationCompleted(message: FeedbackMessage) {
        if (message != FeedbackMessage.OK) {
            answer(ProcessStatus.FAILED, message)
            finish()
            return
        }
        val sdk = SDK.getInstance()
        val locale = Locale(EmiratesCardReader.lang)
        sdk.setLanguage(locale, mutableListOf(locale))
        sdk.liveness.setLivenessChecks(arrayOf(Util.generateLivenessCheckProcessFromDescriptor()))
        sdk.frameShape = DataRepository.frameStyle
        sdk.setMflView(findViewById(R.id.mflView))
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            sdk.startProcess(this, this)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA) return
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SDK.getInstance().startProcess(this, this)
        } else {
            answer(ProcessStatus.FAILED, FeedbackMessage.CAMERA_ACCESS_DENIED)
            finish()
        }
    }

    // The SDK's liveness command: sent to the server, whose answer the SDK checks.
    override fun onExecutionFeedback(feedback: String) {
        IxdaVexSDKAPIClientImpl.liveness(feedback).subscribe({ response ->
            try {
                SDK.getInstance().executionFeedback.execute(EFRSDKResponseData(response?.data ?: ""))
            } catch (e: Exception) {
                // an answer that can't be decrypted
                answer(ProcessStatus.FAILED, FeedbackMessage.SERVER_FAILURE, detail = e.toString())
                finish()
            }
        }, { error ->
            answer(ProcessStatus.FAILED, FeedbackMessage.SERVER_FAILURE, serverError = error.message)
            finish()
        })
    }

    override fun onCompleted(result: Result) {
        DataRepository.result = result
        answer(result.bestFaceResult.status, result.lastWarningMessage.firstOrNull(), result)
        finish()
    }

    override fun onFeedback(feedback: Feedback) {
        val state = feedback.livenessCheckState ?: return
        val json = JSONObject()
            .put("type", "status_update")
            .put("error", false)
            .put("status", state.processStatus.name)
            .put("check", state.livenessCheck.name)
            .put("elapsed_sec", state.elapsedTimeSec.toInt())
        EmiratesCardReader.updateCallbackStatus1(EmiratesCardReader.scancallbackContext, json)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // the SDK ends the process and completes with STOPPED
        SDK.getInstance().stopProcess()
    }

    private fun answer(
        status: ProcessStatus,
        message: FeedbackMessage?,
        result: Result? = null,
        serverError: String? = null,
        detail: String? = null,
    ) {
        val error = status != ProcessStatus.PASSED
        val json = JSONObject()
            .put("type", "final_result")
            .put("error", error)
            .put("status", status.name)
        if (message != null) {
            json.put("feedback", message.name)
            if (error) json.put("error_code", message.value)
        }
        if (serverError != null) json.put("server_error", serverError)
        if (detail != null) json.put("detail", detail)
        val portrait = result?.bestFaceResult?.portraits?.firstOrNull()
        if (portrait?.image != null) {
            json.put("image", Base64.encodeToString(portrait.image, Base64.NO_WRAP))
            json.put("image_hash", Base64.encodeToString(portrait.imageHash, Base64.NO_WRAP))
        }
        json.put("appRefID", EmiratesCardReader.appRefID)
            .put("deviceID", EmiratesCardReader.deviceID)
            .put("expiryDate", EmiratesCardReader.expiryDate)
            .put("lang", EmiratesCardReader.lang)
            .put("animation", EmiratesCardReader.animation)
        EmiratesCardReader.updateCallbackStatus1(EmiratesCardReader.scancallbackContext, json)
    }

    companion object {
        private const val REQUEST_CAMERA = 0x4341
    }
}
