/*
 * Runs a queue of liveness challenges one at a time and ties each challenge step to the host
 * screen, recording, hints and logging. start() calls startNextAction(), which polls the next
 * challenge name and builds its step through Challenge.createStep with actionCallbacks and a
 * SessionInfo. Frames arrive through onFrameData and handleFaceOutOfFrame, and the step reports
 * back through actionCallbacks: setMode starts recording in PREPARING, uploads on SUCCESS and
 * counts TIMEOUT against the limits. Hints are spaced out on a main-looper Handler, and
 * finishCheck logs the end of the check once.
 */
package app.capture2

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import app.capture.model.Challenge
import app.capture.model.LanguageCode
import app.capture.model.MediaSource
import app.capture.model.UploadResult
import app.journal.LogEvent
import app.journal.LogEvent.AnalysisResult.AnalyseItem
import app.journal.LogEvent.AnalysisResult.FaceStats
import app.journal.LogEvent.LogEventType
import app.journal.LogManager
import app.live.selfie.action.LivenessAction
import app.live.selfie.action.LivenessAction.ActionView as ActionCallbacks
import app.live.selfie.action.LivenessAction.ActionState
import app.live.selfie.action.LivenessAction.ActionState.HINTS_OVERFLOW
import app.live.selfie.action.LivenessAction.ActionState.PREPARING
import app.live.selfie.action.LivenessAction.ActionState.SUCCESS
import app.live.selfie.action.LivenessAction.ActionState.TIMEOUT
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import app.live.selfie.action.OneShotAction
import app.liveness.analysis.AnalysisListener
import app.liveness.session.LivenessService
import app.liveness.session.ResultCallback
import app.network.SdkInfo
import app.preview.FaceOverlayView
import app.sdk.abtesting.AbTestingSettings
import app.sdk.exception.SdkException
import app.util.DisplayUtils
import app.util.TaskRunner
import com.calnevia.live.R
import java.io.File
import java.util.LinkedList

/**
 * actionQueue is consumed by poll() as actions start, so it holds only the challenges not yet
 * started; a null maxTimeouts or maxAttempts means that limit is never checked.
 */
class LivenessSession(
    private val actionQueue: LinkedList<String>,
    private val maxTimeouts: Int?,
    private val maxAttempts: Int?,
    internal val view: ActionView,
) {

    /**
     * Consecutive timeouts: reset to 0 on SUCCESS, while attemptCount counts every timeout and is
     * not reset in this class.
     */
    private var timeoutCount = 0
    private var attemptCount = 0
    private var recordVideo = false
    private var currentAction: LivenessAction? = null
    /** Session of the action being built: its constructor starts the recording (PREPARING). */
    private var pendingSessionInfo: SessionInfo? = null
    /*** Стратегия последнего действия  */
    private var currentActionType: String? = null
    /**
     * Last resource id accepted by showHintRes, used to drop repeats of the same hint.
     */
    private var lastHintValue: Int? = null
    /**
     * Reset whenever a step is created, so the 10-second preparing check measures time spent in
     * the current step.
     */
    private var startTime = SystemClock.elapsedRealtime()
    /**
     * Set once and never cleared here, so at most one ACTION_PREPARING_TIMEOUT frame is logged per
     * session.
     */
    private var preparingTimedOut = false
    /**
     * Makes finishCheck a no-op after its first call, so cancel() after an earlier finish logs
     * nothing more.
     */
    private var finished = false
    /**
     * Copies the requested actions at construction, before poll() empties the queue;
     * getRecordState hands this same object to every step.
     */
    private val logData = LogEvent.AnalysisResult(
        requestedActions = actionQueue.toList()
    )
    /**
     * Posts hint runnables on the main thread, where view.showHint is called.
     */
    private val handler = Handler(Looper.getMainLooper())
    internal val uploadItems: MutableList<MediaSource.VideoSource> = mutableListOf()
    /**
     * Fixed to English so that hint messages logged by logFaceRecommendation do not depend on the
     * device language.
     */
    private val context = DisplayUtils.withLocale(
        AbTestingSettings.appContext,
        LanguageCode.EN
    )

    fun getCurrentAction(): LivenessAction? = currentAction

    fun setRecordVideo(record: Boolean) {
        recordVideo = record
    }

    /**
     * The wait is counted from the last shown hint, not from now: with the last hint shown at 1000
     * ms, delay 250 and now at 1100 ms, it posts with 150 ms. A negative result, as with delay 0
     * after a quiet spell, runs as soon as the looper allows.
     */
    private fun postHint(hint: Int?, delay: Long = 250) {
        // A hint equal to the last requested one is not posted again; one still pending stays.
        if (hint != pendingHint) {
            // Only the newest hint stays queued; a replaced one is never shown.
            pendingHintTask?.let { handler.removeCallbacks(it) }
            pendingHint = hint
            pendingHintTask = Runnable { dispatchHint(hint) }
            handler.postDelayed(pendingHintTask!!, lastHintTime + delay - SystemClock.elapsedRealtime())
        }
    }

    /**
     * Stamps lastHintTime when the hint is actually shown, so the next postHint waits at least its
     * delay after this moment.
     */
    private fun dispatchHint(hint: Int?) {
        pendingHintTask = null
        lastHintTime = SystemClock.elapsedRealtime()
        view.showHint(hint)
    }

    /**
     * Logs CHECK_FINISH with the live queue, so requestedActions here lists only the challenges
     * never started, unlike logData.
     */
    fun finishCheck(result: String) {
        if (finished) return
        val scenarioId = view.scenarioSessionId
        val analysisData = LogEvent.AnalysisResult(
            requestedActions = actionQueue,
            status = result,
        )
        LogEvent.LogEventBuilder(LogEventType.CHECK_FINISH)
            .withScenarioSessionId(scenarioId)
            .withResult(analysisData)
            .build().let(LogManager::enqueue)
        finished = true
    }

    /**
     * Hint scheduling state shared by postHint, dispatchHint and cancel().
     */
    private var lastHintTime = 0L
    private var pendingHint: Int? = null
    private var pendingHintTask: Runnable? = null

    /**
     * imageNumber is used as a face count: 0 means no face and more than 1 means several faces.
     * The showHint callback calls this with 0 and no frame data.
     */
    fun handleFaceOutOfFrame(
        imageNumber: Int,
        frameData: ByteArray? = null,
        message: String? = null,
        result: AnalysisListener.AnalysisResult? = null,
    ) {
        // Logs one frame after 10 000 ms in PREPARING; the showHint path passes no frameData, so
        // it never triggers this.
        if (!preparingTimedOut && frameData != null &&
            currentAction?.mode == PREPARING &&
            SystemClock.elapsedRealtime() - startTime >= 10_000
        ) {
            preparingTimedOut = true
            LogManager.logCompressed(LogEventType.ACTION_PREPARING_TIMEOUT, frameData)
        }
        if (imageNumber == 0) {
            currentAction?.reportEmptyHints()
        }
        // With no current action the mode is null, so the first branch runs: the ?. calls do
        // nothing, but the view calls and changeAction still run.
        if (currentAction?.mode !in listOf(TIMEOUT, HINTS_OVERFLOW)) {
            if (currentAction?.mode !in listOf(PREPARING)) {
                // Once recording has begun, losing the face aborts the attempt: the recording is
                // cancelled and kept only through saveFailedRecording, then the same challenge
                // starts again.
                currentAction?.finishRecording("Face is out of frame${message?.let { "($it)" } ?: ""}", result)
                currentAction?.stop()
                view.cancelRecordAction()
                saveFailedRecording()
                view.ozOval.stopScan(view.scanTextView)
                // currentActionType is unchanged, so this retries the same challenge rather than
                // advancing the queue.
                changeAction("Face is out of frame", faceCount = imageNumber)
            } else if (imageNumber > 1) {
                // Delay 0 shows the several-faces hint as soon as the spacing from the last shown
                // hint allows.
                postHint(R.string.more_than_one_face, 0)
            }
        }
    }

    /**
     * Rebuilds a step of the current challenge type; the old step is restarted with the reason
     * before the new one is created. If no challenge has been polled yet, currentAction becomes
     * null and the oval falls back to 0.55.
     */
    fun changeAction(reason: String, faceCount: Int?) {
        val actionType = this.currentActionType
        var nextAction: LivenessAction? = null
        if (actionType != null) {
            // The SessionInfo comes from the current step when there is one, otherwise it is built
            // from recordVideo; it is stored in pendingSessionInfo before createStep because the
            // step's setMode(PREPARING) reads it for the video name.
            val sessionInfo = (currentAction?.let { SessionInfo(it) } ?: SessionInfo(recordVideo)).also { pendingSessionInfo = it }
            SdkInfo.sessionId = sessionInfo.sessionId
            currentAction?.restart(reason, faceCount)
            startTime = SystemClock.elapsedRealtime()
            nextAction = Challenge.valueOf(actionType).createStep(actionCallbacks, sessionInfo)
        }
        currentAction = nextAction
        view.ozOval.relativeWidth = currentAction?.ovalSize ?: 0.55f
        view.ozOval.faceFitted = false
    }

    fun failCurrentAction(reason: String) {
        currentAction?.finish(reason, isSuccess = false)
    }

    /**
     * Only a frame with exactly one face reaches the step; for any other count the oval is marked
     * unfitted and reportFaceStates is given an empty list, so the final faceFitted comes from
     * canProceed on no hints.
     */
    fun onFrameData(
        analysisResult: AnalysisListener.AnalysisResult,
        prevAnalysisResult: AnalysisListener.AnalysisResult,
        binaryImage: ByteArray?,
    ) {
        if (!preparingTimedOut && binaryImage != null &&
            currentAction?.mode == PREPARING &&
            SystemClock.elapsedRealtime() - startTime >= 10_000
        ) {
            preparingTimedOut = true
            LogManager.logCompressed(LogEventType.ACTION_PREPARING_TIMEOUT, binaryImage)
        }
        if (analysisResult.faceCount != 1) {
            view.ozOval.faceFitted = false
            actionCallbacks.reportFaceStates(listOf())
        } else {
            currentAction?.onFrameAnalyzed(analysisResult.frameSize, analysisResult, prevAnalysisResult)
        }
    }

    /**
     * The queue is passed to PodiumLauncher before the first poll, so it still holds every
     * challenge at that point.
     */
    fun start() {
        PodiumLauncher.launch(
            view.scenarioSessionId,
            actionQueue,
            view.logCameraInfo)
        startNextAction()
    }

    /**
     * Stops the step and the recording, drops any queued hint and ends the check with "OK"; a
     * failed video is saved only when the step is no longer in PREPARING.
     */
    fun cancel() {
        currentAction?.let { currentAction ->
            currentAction.stop()
            view.cancelRecordAction()
            currentAction.restart("Cancelled")
            if (currentAction.mode != PREPARING) {
                saveFailedRecording()
            }
        }
        pendingHintTask?.let { handler.removeCallbacks(it) }
        pendingHintTask = null
        finishCheck("OK")
    }

    /**
     * Does nothing unless saveFailedActionVideo is on. Otherwise it renames the step's video to
     * the current time in milliseconds, with no extension, and uploads it for analysis tagged as
     * ACTION_FAILED.
     */
    private fun saveFailedRecording() {
        if (AbTestingSettings.saveFailedActionVideo) {
            val currentAction = currentAction ?: return
            val baseName = currentAction.videoFileName
            val videoDir = view.context.getDir("pl_video", Context.MODE_PRIVATE)
            if (!videoDir.exists()) {
                videoDir.mkdir()
            }
            var videoFile = File(videoDir, baseName)
            if (!videoFile.exists()) videoFile.createNewFile()
            videoFile.deleteOnExit()
            val newName = System.currentTimeMillis().toString()
            val videoDir2 = view.context.getDir("pl_video", Context.MODE_PRIVATE)
            if (!videoDir2.exists()) {
                videoDir2.mkdir()
            }
            val newVideoFile = File(videoDir2, newName)
            if (!newVideoFile.exists()) newVideoFile.createNewFile()
            newVideoFile.deleteOnExit()
            // The result of renameTo is not checked; if the rename fails, newVideoFile is the
            // empty file created above, so the length check below skips the upload.
            videoFile.renameTo(newVideoFile)
            newVideoFile.deleteOnExit()
            if (newVideoFile.length() > 0) {
                LogManager.log("OzLivenessSDK", "Action failed: video recorded ${newVideoFile.name}, exists ${newVideoFile.exists()}, size ${newVideoFile.length() / 1024} KB")
                val media = listOf(MediaSource.VideoSource(currentAction.type, newVideoFile.absolutePath, null, null))
                LivenessService.analyzeRemotely(media,
                    ActionUploadListener(newVideoFile, this),
                    mapOf("debug_type" to LogEventType.ACTION_FAILED.value)
                )
            }
        }
    }

    /**
     * Callbacks the step uses to drive the oval, recording, hints and counters of this session.
     */
    private val actionCallbacks: ActionCallbacks = object : ActionCallbacks {
        override fun setOvalScale(scale: Float) {
            view.ozOval.relativeWidth = scale
        }

        override fun setStartTime(timestamp: Long) {
            view.ozOval.startScan(timestamp, view.scanTextView)
        }

        override fun setMode(mode: ActionState) {
            when (mode) {
                PREPARING -> {
                    // Starts recording under the session's video name plus ".mp4", or an empty
                    // name when no SessionInfo is pending.
                    view.startRecordAction(pendingSessionInfo?.let { "${it.videoName}.mp4" } ?: "")
                }

                SUCCESS -> {
                    // Success ends the consecutive-timeout streak but not attemptCount, then the
                    // kept recording is uploaded.
                    timeoutCount = 0
                    view.stopRecordAction()
                    currentAction?.restart("Success")
                    currentAction?.reportRecordSaved()
                    uploadRecording(this@LivenessSession)
                }

                TIMEOUT -> {
                    // Example with maxAttempts 3 and maxTimeouts 2: two timeouts in a row reach
                    // timeoutCount 2 and end the check; with a success between them, the third
                    // timeout overall reaches attemptCount 3 instead.
                    timeoutCount++
                    attemptCount++
                    view.cancelRecordAction()
                    currentAction?.restart("Timeout")
                    saveFailedRecording()
                    if (maxAttempts != null && attemptCount >= maxAttempts ||
                        maxTimeouts != null && timeoutCount >= maxTimeouts
                    ) {
                        view.attemptsExhausted()
                        // Skips actionTimeOut, so the view gets either attemptsExhausted or
                        // actionTimeOut, never both.
                        return
                    }
                    view.actionTimeOut()
                }

                else -> {}
            }
        }

        // Treats an analysis hint as the face leaving the frame with a face count of 0.
        override fun showHint(message: AnalysisListener.AnalysisResult, details: String?) {
            handleFaceOutOfFrame(0, null, details, message)
        }

        // A hint in TIMEOUT is dropped without updating lastHintValue, so the same hint can still
        // show later; in HINTS_OVERFLOW hints are ignored, and they are logged only while
        // PREPARING.
        override fun showHintRes(resId: Int?) {
            if (resId != lastHintValue) {
                if (currentAction?.mode == TIMEOUT) {
                    return
                }
                if (currentAction?.mode != HINTS_OVERFLOW) {
                    lastHintValue = resId
                    postHint(resId)
                    if (currentAction?.mode == PREPARING) {
                        logFaceRecommendation(this@LivenessSession, resId)
                    }
                }
            }
        }

        // Remaining counts are the limit minus what is used: maxTimeouts 3 with timeoutCount 1
        // gives 2; an unlimited counter gives null for both values.
        override fun getRecordBuilder(): FaceStats = FaceStats(
            maxTimeouts?.let { it - timeoutCount },
            maxTimeouts,
            maxAttempts?.let { it - attemptCount },
            maxAttempts)

        // With no current step the oval is never marked as fitted.
        override fun reportFaceStates(hints: List<Hint?>) {
            view.ozOval.faceFitted = currentAction?.canProceed(hints) ?: false
        }

        override fun getRecordState(): LogEvent.AnalysisResult = logData

        override fun getScenarioSessionId(): String = view.scenarioSessionId
    }

    /**
     * On an empty queue it clears the step and passes uploadItems to the view, or null when that
     * list is empty. Otherwise poll() cannot return null, because the queue was just checked.
     */
    internal fun startNextAction() {
        if (actionQueue.isEmpty()) {
            currentAction = null
            view.noMoreActions(uploadItems.ifEmpty { null })
        } else {
            currentActionType = actionQueue.poll()!!
            val sessionInfo = SessionInfo(recordVideo).also { pendingSessionInfo = it }
            SdkInfo.sessionId = sessionInfo.sessionId
            currentActionType?.let { savedLogData ->
                startTime = SystemClock.elapsedRealtime()
                currentAction = Challenge.valueOf(savedLogData).createStep(actionCallbacks, sessionInfo)
            }
            // runOnUiThread runs at once on the UI thread and posts otherwise, so the oval width
            // is only changed on the UI thread.
            view.activity.runOnUiThread { updateOvalWidth() }
        }
    }

    private fun updateOvalWidth() {
        view.ozOval.relativeWidth = currentAction?.ovalSize ?: 0.55f
    }

    /**
     * What the session needs from the host screen: recording control, the oval and scan views,
     * identifiers and end-of-flow notifications.
     */
    interface ActionView {
        fun startRecordAction(string: String)
        fun stopRecordAction()
        fun cancelRecordAction()
        var logCameraInfo: AnalyseItem
        val scenarioSessionId: String
        val context: Context
        val activity: Activity
        val ozOval: FaceOverlayView
        val scanTextView: TextView
        fun noMoreActions(uploadItems: List<MediaSource.VideoSource>?)
        fun actionTimeOut()
        fun attemptsExhausted()
        fun showHint(result: Int?)
    }

    /**
     * Handles the upload of a failed-action video: on success it logs an ACTION_FAILED event with
     * the returned folder id; errors and status changes are only written to the log or ignored.
     */
    class ActionUploadListener(private val file: File, private val session: LivenessSession) : ResultCallback<UploadResult> {
        override fun onStatusChanged(status: String) {}

        override fun onSuccess(result: UploadResult) {
            val uploadResult = result
            LogManager.log("OzLivenessSDK", "Action failed: video uploaded success ${file.name} to folder ${uploadResult.folderId}")
            session.run {
                val scenarioId = this.view.scenarioSessionId
                val analysisData = LogEvent.AnalysisResult(folderId = uploadResult.folderId)
                LogEvent.LogEventBuilder(LogEventType.ACTION_FAILED)
                    .withScenarioSessionId(scenarioId)
                    .withResult(analysisData)
                    .build().let { LogManager.enqueue(it) }
            }
        }

        override fun onError(e: SdkException) {
            LogManager.log("OzLivenessSDK", "Action failed: upload error ${file.name}: $e")
        }
    }

    companion object {

        /**
         * Finds the step's video in the private "pl_video" directory; createNewFile means the file
         * always exists, so the logged size, in whole KB (1536 bytes shows as 1), is what tells
         * whether anything was recorded. The saving and upload then run through TaskRunner with
         * the step, the one-shot flag and the file.
         */
        private fun uploadRecording(session: LivenessSession) {
            val action = session.currentAction ?: return
            val isOneShot = action is OneShotAction
            val videoDir = session.view.context.getDir("pl_video", Context.MODE_PRIVATE)
            if (!videoDir.exists()) {
                videoDir.mkdir()
            }
            val videoFile = File(videoDir, action.videoFileName)
            if (!videoFile.exists()) videoFile.createNewFile()
            videoFile.deleteOnExit()
            LogManager.log("OzLivenessSDK", "Video record success: file ${videoFile.name} exists ${videoFile.exists()}, size ${videoFile.length() / 1024} KB")
            TaskRunner.runAsync(
                BitmapSaveAction(action, isOneShot, session),
                SaveResultHandler(isOneShot, session, action, videoFile)
            )
        }

        /**
         * Logs a face-position hint in English, with markup from the first element of the step's
         * frame pair when both the current and previous frames are set; null resource ids are not
         * logged.
         */
        private fun logFaceRecommendation(session: LivenessSession, messageRes: Int?) {
            if (messageRes != null) {
                val frames = session.currentAction?.let {
                    it.takeIf { it.currentFrame != null && it.previousFrame != null }
                }?.let {
                    val first = it.currentFrame!!
                    val second = it.previousFrame!!
                    it.buildLogPair(first, second)
                }
                val message = session.context.getString(messageRes)
                val logData = LogEvent.AnalysisResult(status = message, markup = frames?.first)
                LogEvent.LogEventBuilder(LogEventType.ACTION_FACE_POSITION_RECOMMENDATION)
                    .withScenarioSessionId(session.view.scenarioSessionId)
                    .withSessionId(session.currentAction?.sessionId)
                    .withResult(logData)
                    .build()
                    .let { LogManager.enqueue(it) }
            }
        }
    }

}
