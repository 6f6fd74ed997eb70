/*
 * Builds the capture screen from the SDK's customization, gets the camera permission, then has the
 * presenter start the intent's actions and opens the camera once the preview's surface exists. The
 * presenter and session call back through the View and ActionView methods to show hints, record,
 * offer a retry and end the screen. Every end goes through shutDown, which the presenter's
 * shutDowned flag lets run once. A debug extra adds a face overlay, live log text and a file-log
 * overlay stacked in the same container.
 */
package com.calnevia.live.screens

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.util.Size
import android.view.TextureView
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.capture.model.MediaSource
import app.capture2.LivenessSession
import app.capture2.LogScrollToBottom
import app.journal.LogEvent.AnalysisResult.AnalyseItem
import app.journal.LogManager
import app.liveness.session.LivenessService
import com.calnevia.live.R
import com.calnevia.live.adapter.toIxdaVexMedia
import com.calnevia.live.core.IxdaVexLivenessSDK
import com.calnevia.live.core.model.IxdaVexAbstractMedia
import com.calnevia.live.databinding.ActivityActionBinding
import com.calnevia.live.databinding.ActivityLogBinding
import com.calnevia.live.databinding.LayoutContainerBinding
import com.calnevia.live.screens.presentation.LivenessMVPContract
import com.calnevia.live.screens.presentation.LivenessPresenter
import com.calnevia.live.security.LicenseManager
import com.calnevia.live.security.exception.LicenseException
import java.util.LinkedList

/**
 * The liveness capture screen: the view of [LivenessPresenter] and of its [LivenessSession]. It
 * runs the actions of its start intent once the camera permission is granted and ends with a
 * result code (-1 success, else an error code) and an intent that [IxdaVexLivenessSDK]'s
 * getResultFromIntent and getErrorFromIntent read.
 */
class LivenessActivity : AppCompatActivity(), LivenessMVPContract.View, LivenessSession.ActionView {

    /**
     * The outer layout; the action screen and, on demand, the log overlay are both inflated into
     * its inner container.
     */
    private lateinit var container: LayoutContainerBinding
    private lateinit var binding: ActivityActionBinding
    /**
     * Non-null exactly while the log overlay is shown; onBackPressed uses it to decide between
     * closing the overlay and cancelling.
     */
    private var logBinding: ActivityLogBinding? = null
    private lateinit var presenter: LivenessPresenter
    private var debugVisualization = false

    /**
     * Set from outside this class; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var logCameraInfo: AnalyseItem
    /**
     * Reads the presenter, so it is valid only after onCreate has created it.
     */
    override val scenarioSessionId: String get() = presenter.scenarioSessionId
    override val context: Context get() = this
    override val activity: Activity get() = this
    override val ozOval get() = binding.ozOval
    override val scanTextView: TextView get() = binding.scanHint

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first, because the permission result, the click handlers and onDestroy all go
        // through it.
        presenter = LivenessPresenter(this)
        container = LayoutContainerBinding.inflate(layoutInflater)
        // Attached to the inner container at once, so a later log overlay added to the same
        // container lies on top of it.
        binding = ActivityActionBinding.inflate(layoutInflater, container.container, true)
        setContentView(container.root)

        val customization = LivenessService.config.customization
        binding.close.setImageResource(customization.cancelButtonCustomization.customImage)
        // Each hint attribute is applied only when set, so unset ones keep the layout's values.
        customization.centerHintCustomization.let { hint ->
            hint.textSize?.let { binding.centerHint.textSize = it }
            hint.typeface?.let { binding.centerHint.typeface = it }
            hint.textColor?.let { binding.centerHint.setTextColor(it) }
            hint.letterSpacing?.let { binding.centerHint.letterSpacing = it }
        }
        binding.versionText.text = IxdaVexLivenessSDK.version
        binding.versionText.setTextColor(customization.versionTextCustomization.textColor)

        debugVisualization = intent.getBooleanExtra(IxdaVexLivenessSDK.Extra.EXTRA_ALLOW_DEBUG_VISUALIZATION, false)
        if (debugVisualization) {
            binding.ozOval.debugVisualization = true
            binding.logText.visibility = View.VISIBLE
            binding.viewLog.visibility = View.VISIBLE
        }
        binding.close.setOnClickListener { cancel() }
        binding.viewLog.setOnClickListener { showLog() }

        // With the permission already granted the check starts at once; otherwise start waits for
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            start()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != CAMERA_PERMISSION_REQUEST) return
        // An empty result array, as when the request is interrupted, counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            start()
        } else {
            presenter.onError(SecurityException("Camera permission denied"))
        }
    }

    /**
     * The presenter checks the licence first: a licence that was never accepted answers with the
     * licence code as well.
     */
    private fun start() {
        // A missing actions extra gives an empty list rather than null.
        val actions = LinkedList(intent.getStringArrayExtra(IxdaVexLivenessSDK.Extra.EXTRA_ACTIONS)?.toList().orEmpty())
        // hasExtra is checked so that a missing extra gives null, not the default 0;
        // createStartIntent leaves it out when the caller passed null.
        val singleAttempts = intent.takeIf { it.hasExtra(IxdaVexLivenessSDK.Extra.EXTRA_ATTEMPTS) }
            ?.getIntExtra(IxdaVexLivenessSDK.Extra.EXTRA_ATTEMPTS, 0)
        val commonAttempts = intent.takeIf { it.hasExtra(IxdaVexLivenessSDK.Extra.EXTRA_TOTAL_ATTEMPTS) }
            ?.getIntExtra(IxdaVexLivenessSDK.Extra.EXTRA_TOTAL_ATTEMPTS, 0)
        try {
            presenter.startLiveness(this, actions, singleAttempts, commonAttempts, this)
        } catch (e: LicenseException) {
            // Code 11 ends with the licence text from ERROR_TEXTS.
            return shutDown(11)
        }
        // startLiveness may already have ended the screen, for example through an error; the
        // camera must then not be opened.
        if (presenter.shutDowned) return

        binding.logo.visibility = if (LicenseManager.isLogoVisible()) View.VISIBLE else View.GONE
        presenter.previewSize?.let {
            try {
                // The preview stands upright: the sensor's width is the screen's height.
                binding.preview.setAspectRatio(it.height, it.width)
            } catch (e: Exception) {
                // A bad preview size is reported as an error and the camera stays closed.
                return presenter.onError(e)
            }
        }
        if (binding.preview.isAvailable) {
            // Opened directly when the texture already exists, since onSurfaceTextureAvailable
            // would not be called again.
            presenter.openCamera(binding.preview.surfaceTexture!!)
        } else {
            binding.preview.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    presenter.openCamera(surface)
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        }
    }

    private fun cancel() {
        presenter.stopLiveness()
        // Code 7 has no entry in ERROR_TEXTS, so the result carries no error message.
        shutDown(7)
    }

    override fun onBackPressed() {
        val log = logBinding
        if (log != null) {
            container.container.removeView(log.root)
            logBinding = null
        } else {
            cancel()
        }
    }

    override fun onDestroy() {
        // Guards against a destroy that comes before onCreate assigned the presenter.
        if (::presenter.isInitialized) {
            presenter.stopLiveness()
            presenter.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Goes through the SDK's resource provider rather than getString, so the SDK decides which
     * resource each id resolves to.
     */
    private fun text(res: Int): String = IxdaVexLivenessSDK.resourceProvider.getString(this, res)

    /** The file log over the screen, with copy and clear. */
    private fun showLog() {
        // An existing overlay is reused, so repeated taps never stack a second one; only its text
        // and listeners are refreshed.
        val log = logBinding ?: ActivityLogBinding.inflate(layoutInflater, container.container, true)
        logBinding = log
        log.logText.text = LogManager.getFileLoggingStringContent()
        // Posted so that the scroll happens after the new text has been laid out.
        log.scrollView.post(LogScrollToBottom(log))
        log.copyButton.setOnClickListener {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("log", log.logText.text))
        }
        log.clearButton.setOnClickListener {
            // Only the shown text is blanked here; the file content is left to LogManager.
            LogManager.reReadFileLoggingIfNeed()
            log.logText.text = ""
        }
    }

    // region LivenessMVPContract.View
    override fun updateBounds(analyzedSize: Size?, boundingBox: RectF?) {
        // Needs the debug mode and both values; otherwise the overlay keeps its last rectangle.
        if (!debugVisualization || analyzedSize == null || boundingBox == null) return
        // Analyser coordinates are scaled to the oval view per axis, for example an oval 1080 px
        // wide over a 540 px analysed frame gives scaleX 2, so a box left of 100 becomes 200.
        val scaleX = binding.ozOval.width.toFloat() / analyzedSize.width
        val scaleY = binding.ozOval.height.toFloat() / analyzedSize.height
        binding.ozOval.faceRect = RectF(
            boundingBox.left * scaleX, boundingBox.top * scaleY,
            boundingBox.right * scaleX, boundingBox.bottom * scaleY
        )
    }

    /**
     * The level is not used; any report shows the same too-dark hint.
     */
    override fun lowLightDetected(level: Float) {
        binding.hint.text = text(R.string.action_hint_too_dark)
    }

    override fun updateLogText(log: String?) {
        if (debugVisualization) binding.logText.text = log
    }

    /**
     * Ends the screen once: the media go under EXTRA_MEDIA_RESULT, the error text (the given one,
     * else the code's own) under EXTRA_ERROR_MESSAGE.
     */
    override fun shutDown(resultCode: Int, result: List<IxdaVexAbstractMedia.IxdaVexVideo?>?, errorMessage: String?) {
        // Posted to the UI thread because the presenter and session may call it from other
        // threads; the flag check makes the first call win, so a later cancel or error cannot
        // replace the result.
        runOnUiThread {
            if (presenter.shutDowned) return@runOnUiThread
            presenter.shutDowned = true
            val data = Intent()
            // Null entries are dropped; a null list puts no media extra at all.
            result?.filterNotNull()?.let { data.putExtra(IxdaVexLivenessSDK.Extra.EXTRA_MEDIA_RESULT, it.toTypedArray()) }
            (errorMessage ?: ERROR_TEXTS[resultCode]?.let { text(it) })
                ?.let { data.putExtra(IxdaVexLivenessSDK.Extra.EXTRA_ERROR_MESSAGE, it) }
            // -1 is Activity.RESULT_OK, the success code IxdaVexLivenessSDK reads.
            setResult(resultCode, data)
            finish()
        }
    }
    // endregion

    // region LivenessSession.ActionView
    override fun startRecordAction(string: String) {
        presenter.startRecord(this, string)
    }

    override fun stopRecordAction() {
        presenter.stopRecord(false)
    }

    override fun cancelRecordAction() {
        presenter.stopRecord(true)
    }

    override fun noMoreActions(uploadItems: List<MediaSource.VideoSource>?) {
        // No upload items ends with code 6, which has no text of its own.
        if (uploadItems == null) return shutDown(6)
        // Each video source is converted to the SDK's media type and returned with the success
        // code.
        shutDown(-1, uploadItems.map { it.toIxdaVexMedia() as IxdaVexAbstractMedia.IxdaVexVideo })
    }

    /** The failed action is run again once the user asks for it. */
    override fun actionTimeOut() {
        runOnUiThread {
            // A dialog shown on a finishing activity would have no window to attach to.
            if (isFinishing) return@runOnUiThread
            AlertDialog.Builder(this, LivenessService.config.customization.dialogCustomization.style)
                .setTitle(text(R.string.alert_dialog_fail_action_title))
                .setCancelable(false)
                .setPositiveButton(text(R.string.action_repeat)) { _, _ ->
                    presenter.actionsDelegate?.changeAction("Repeat", null)
                }
                .show()
        }
    }

    /**
     * Code 4 ends with the attempts-exhausted text.
     */
    override fun attemptsExhausted() {
        shutDown(4)
    }

    override fun showHint(result: Int?) {
        // A null id clears the hint.
        binding.centerHint.text = result?.let { text(it) } ?: ""
    }
    // endregion

    companion object {
        /**
         * Matched in onRequestPermissionsResult to pick out this screen's camera request.
         */
        private const val CAMERA_PERMISSION_REQUEST = 1

        /** The text each error code ends with when no message is given. */
        private val ERROR_TEXTS = mapOf(
            3 to R.string.unknown_error,
            4 to R.string.number_of_attempts_exhausted,
            5 to R.string.camera_error,
            8 to R.string.no_front_camera_error,
            9 to R.string.no_main_camera_error,
            10 to R.string.camera_configuration_not_supported,
            11 to R.string.license_disables_liveness_error,
        )

        /**
         * The intent that starts the screen with the actions to run, in order, the attempts
         * allowed per action and in all (null: the screen's defaults) and whether debug overlays
         * show.
         */
        fun createStartIntent(
            context: Context,
            actions: Array<String>,
            singleAttempts: Int?,
            commonAttempts: Int?,
            allowDebugVisualization: Boolean,
        ): Intent = Intent(context, LivenessActivity::class.java).apply {
            putExtra(IxdaVexLivenessSDK.Extra.EXTRA_ACTIONS, actions)
            // The attempt extras are put only when non-null, which start reads as the screen's
            // defaults.
            singleAttempts?.let { putExtra(IxdaVexLivenessSDK.Extra.EXTRA_ATTEMPTS, it) }
            commonAttempts?.let { putExtra(IxdaVexLivenessSDK.Extra.EXTRA_TOTAL_ATTEMPTS, it) }
            putExtra(IxdaVexLivenessSDK.Extra.EXTRA_ALLOW_DEBUG_VISUALIZATION, allowDebugVisualization)
        }
    }
}
