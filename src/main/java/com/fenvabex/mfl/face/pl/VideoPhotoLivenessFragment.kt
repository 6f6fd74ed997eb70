/*
 * Drives one capture. On first creation it turns the SDK's liveness checks into capture actions,
 * sends an in-progress feedback and starts the capture activity. onActivityResult then sorts the
 * result code: on success, the best-shot image goes to FaceCropExecutor; a cancel goes to the
 * listener; every other code goes through captureFailed. Results and feedback are written to the
 * shared SDK singleton (its result and feedbackHandler), not kept here. Set the listener before
 * the capture ends, or cancel and failure are reported to no one.
 */
package com.fenvabex.mfl.face.pl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import capture.FaceCropResult
import com.calnevia.live.core.IxdaVexLivenessResultCode
import com.calnevia.live.core.IxdaVexLivenessSDK
import com.calnevia.live.core.model.IxdaVexAbstractMedia
import com.fenvabex.mfl.face.SDK
import com.fenvabex.mfl.face.liveness.LivenessCheck
import com.fenvabex.mfl.face.model.Feedback
import com.fenvabex.mfl.face.model.FeedbackMessage
import com.fenvabex.mfl.face.model.LivenessCheckState
import com.fenvabex.mfl.face.model.ProcessStatus
import facecapture.FaceCaptureActionListener
import facecapture.FaceCaptureCallback
import facecapture.FaceCropExecutor
import logging.DebugLog
import java.io.File
import java.io.IOException

/**
 * What MFLView shows: starts the liveness capture screen with the SDK's liveness checks (each
 * repeated for its cycles), reads the media it returns and hands the best shot to
 * FaceCropExecutor, which builds the command. A cancelled screen or one that ends in an error is
 * told to the listener the SDK gave.
 */
class VideoPhotoLivenessFragment : Fragment() {

    /**
     * Null until setLivenessStateListener is called. While null, cancel and failure reach no
     * listener.
     */
    var faceCaptureActionListener: FaceCaptureActionListener? = null
        private set

    // The media the liveness screen returned.
    var sdkMediaResult: List<IxdaVexAbstractMedia> = emptyList()
        /**
         * Replaced only on a SUCCESS result, and it becomes empty when the intent carries no
         * media.
         */
        private set

    private val faceCropExecutor = FaceCropExecutor()
    /**
     * A value of 0 means not started, and elapsedTimeSec then gives 0. For example, started at
     * 5000 ms and read at 12500 ms, elapsedTimeSec gives 7.5 s.
     */
    private var startedAt = 0L

    // Seconds since the capture started.
    val elapsedTimeSec: Float
        get() = if (startedAt == 0L) 0f else (SystemClock.elapsedRealtime() - startedAt) / 1000f

    fun setLivenessStateListener(listener: FaceCaptureActionListener?) {
        faceCaptureActionListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the capture is already running and its result still comes back here.
        // startedAt stays 0 in that case, so a failure reports 0 seconds.
        if (savedInstanceState == null) {
            startLivenessScreen()
        }
    }

    private fun startLivenessScreen() {
        val actions = ArrayList<IxdaVexLivenessSDK.IxdaVexAction>()
        for (process in SDK.getInstance().liveness.processingLivenessChecks) {
            // Each check is added cycle times, and at least once, so a cycle of 0 or below still
            // gives one action. For example, SMILE with cycle 3 followed by RAISE_HEAD_UP with
            // cycle 1 gives Smile, Smile, Smile, HeadUp.
            repeat(Math.max(process.cycle.toInt(), 1)) { actions.add(actionOf(process.code)) }
        }
        DebugLog.log("VideoPhotoLivenessFragment-> starting the liveness screen with $actions")
        startedAt = SystemClock.elapsedRealtime()
        val feedback = Feedback.newFeedback()
        feedback.livenessCheckState = getLivenessCheckState(ProcessStatus.INPROGRESS, 0)
        sendFeedback(feedback.build())
        startActivityForResult(IxdaVexLivenessSDK.createStartIntent(actions), REQUEST_LIVENESS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results of any other request go on to the base class untouched.
        if (requestCode != REQUEST_LIVENESS) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        DebugLog.log("VideoPhotoLivenessFragment-> liveness screen ended with code $resultCode, " +
            "error ${IxdaVexLivenessSDK.getErrorFromIntent(data)}")
        // Any result code not listed below is reported as ACTION_NOT_DETECTED.
        when (resultCode) {
            IxdaVexLivenessResultCode.SUCCESS -> {
                sdkMediaResult = IxdaVexLivenessSDK.getResultFromIntent(data) ?: emptyList()
                // Only the first video with a best-shot path counts. Photos, and videos without a
                // best shot, are skipped.
                val bestShot = sdkMediaResult.firstOrNull { it is IxdaVexAbstractMedia.IxdaVexVideo && it.bestShotPath != null }
                    ?.let { (it as IxdaVexAbstractMedia.IxdaVexVideo).bestShotPath }
                if (bestShot == null) {
                    captureFailed(FeedbackMessage.NO_FACE_DETECTED)
                    return
                }
                // The whole file is read into memory. A read error is reported the same way as a
                // missing best shot.
                val image = try {
                    File(bestShot).readBytes()
                } catch (e: IOException) {
                    DebugLog.log("VideoPhotoLivenessFragment-> best shot not readable: ${e.message}")
                    captureFailed(FeedbackMessage.NO_FACE_DETECTED)
                    return
                }
                // From here FaceCropExecutor reports through the callback, and this method reports
                // nothing more.
                faceCropExecutor.startCrop(FaceCropResult(image), FaceCropCallback(this))
            }
            // A plain cancel and a forced close are both reported as cancelled, and SDK.result is
            // left as it was.
            Activity.RESULT_CANCELED, IxdaVexLivenessResultCode.FORCE_CLOSED ->
                faceCaptureActionListener?.onFaceCaptureCancelled2()
            IxdaVexLivenessResultCode.LIVENESS_DISABLED_BY_LICENSE -> captureFailed(FeedbackMessage.INVALID_LICENSE)
            IxdaVexLivenessResultCode.DEVICE_HAS_NO_FRONT_CAMERA,
            IxdaVexLivenessResultCode.DEVICE_HAS_NO_MAIN_CAMERA,
            IxdaVexLivenessResultCode.DEVICE_CAMERA_CONFIGURATION_NOT_SUPPORTED ->
                captureFailed(FeedbackMessage.INCOMPATIBLE_HARDWARE)
            IxdaVexLivenessResultCode.NO_ACTIONS_ERROR -> captureFailed(FeedbackMessage.INVALID_INPUT)
            IxdaVexLivenessResultCode.VIDEO_RECORD_ERROR -> captureFailed(FeedbackMessage.INSUFFICIENT_VIDEOS)
            else -> captureFailed(FeedbackMessage.ACTION_NOT_DETECTED)
        }
    }

    // Reports a failed capture as FaceCropExecutor does for a failed crop.
    private fun captureFailed(message: FeedbackMessage) {
        val sdk = SDK.getInstance()
        // The warning is stored before the feedback goes out, and the FAILED status is set before
        // the listener call, so a listener reading SDK.getInstance().result sees both.
        sdk.result.lastWarningMessage = arrayOf(message)
        val feedback = Feedback.newFeedback()
        feedback.livenessCheckState = getLivenessCheckState(ProcessStatus.FAILED, elapsedTimeSec.toInt().toShort())
        sendFeedback(feedback.build())
        sdk.result.bestFaceResult.status = ProcessStatus.FAILED
        faceCaptureActionListener?.onFaceCaptureFailed2()
    }

    /**
     * The state always names the first check in the list, whatever check is running. With an empty
     * check list, the read at index 0 throws.
     */
    fun getLivenessCheckState(status: ProcessStatus, elapsedTimeSec: Short): LivenessCheckState {
        val checks = SDK.getInstance().liveness.processingLivenessChecks
        return LivenessCheckState(checks[0].code, status, elapsedTimeSec)
    }

    fun sendFeedback(feedback: Feedback) {
        // Without a feedback handler on the SDK, the feedback is dropped.
        SDK.getInstance().feedbackHandler?.onFeedback(feedback)
    }

    // Closes the liveness screen through its session's cancel, as the activity started it under a
    // request code of its own; the cancelled result then reaches the listener.
    fun closeProcess() {
        IxdaVexLivenessSDK.livenessScreenCancelable.cancel()
    }

    /**
     * The callback FaceCropExecutor reports the crop to; it leads back to this fragment.
     */
    class FaceCropCallback(val fragment: VideoPhotoLivenessFragment) : FaceCaptureCallback

    companion object {
        /**
         * onActivityResult matches against this code to pick out the capture screen's result.
         */
        private const val REQUEST_LIVENESS = 0x4c56

        @JvmStatic
        fun newInstance(): VideoPhotoLivenessFragment = VideoPhotoLivenessFragment()

        /**
         * The when has no else branch, so a new LivenessCheck value will not compile until it is
         * given an action here.
         */
        private fun actionOf(check: LivenessCheck): IxdaVexLivenessSDK.IxdaVexAction = when (check) {
            LivenessCheck.CLOSE_EYES_AND_OPEN -> IxdaVexLivenessSDK.IxdaVexAction.EyeBlink
            LivenessCheck.SMILE -> IxdaVexLivenessSDK.IxdaVexAction.Smile
            LivenessCheck.RAISE_HEAD_UP -> IxdaVexLivenessSDK.IxdaVexAction.HeadUp
            LivenessCheck.LOWER_HEAD_DOWN -> IxdaVexLivenessSDK.IxdaVexAction.HeadDown
            LivenessCheck.TURN_HEAD_TO_LEFT -> IxdaVexLivenessSDK.IxdaVexAction.HeadLeft
            LivenessCheck.TURN_HEAD_TO_RIGHT -> IxdaVexLivenessSDK.IxdaVexAction.HeadRight
            LivenessCheck.ZOOM_IN -> IxdaVexLivenessSDK.IxdaVexAction.ZoomIn
            LivenessCheck.ZOOM_OUT -> IxdaVexLivenessSDK.IxdaVexAction.ZoomOut
        }
    }
}
