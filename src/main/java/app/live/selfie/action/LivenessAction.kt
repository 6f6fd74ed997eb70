/*
 * Drives one liveness action from face alignment to a logged result. Each analyzed frame enters
 * onFrameAnalyzed, which turns face geometry and scores into Hint objects and shows a hint
 * message. The mode moves from PREPARING to STARTED once the face stays aligned for more than 800
 * ms. While STARTED, the subclass's analyzeFrame judges each frame, and the companion pollProgress
 * loop scheduled by start() turns completion or elapsed time into SUCCESS or TIMEOUT and calls
 * finish. Each lifecycle step is enqueued to LogManager under sessionId, and the flags startSent,
 * finishSent and resultSent keep the record-finish and finish events from repeating.
 */
package app.live.selfie.action

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.util.SizeF
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.Toast
import app.live.selfie.action.head.HeadDownAction
import app.live.selfie.action.head.HeadLeftAction
import app.live.selfie.action.head.HeadRightAction
import app.live.selfie.action.head.HeadUpAction
import app.liveness.challenge.zoom.ZoomInChallenge
import app.liveness.challenge.zoom.ZoomOutChallenge
import app.liveness.analysis.AnalysisListener
import app.sdk.abtesting.AbTestingSettings
import app.capture.model.Challenge
import app.capture.model.MediaTag
import app.journal.LogEvent
import app.journal.LogManager
import app.util.DigestUtils
import app.util.TaskRunner
import com.calnevia.live.R
import integrity.ClassLocator
import integrity.TamperEvent
import integrity.TamperReason
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.math.abs

/**
 * Subclasses supply analyzeFrame, startHintRes and type. The init block logs ACTION_START during
 * construction, so the callback must already answer getRecordState, getRecordBuilder and
 * getScenarioSessionId when an action is created.
 */
@Suppress("TooManyFunctions", "LongParameterList")
abstract class LivenessAction(
    val callback: ActionView,
    sessionInfo: SessionInfo,
) {

    /**
     * PREPARING lasts until the face has stayed aligned long enough. STARTED means analyzeFrame is
     * being fed. COMPLETED means analyzeFrame returned true, and pollProgress later turns it into
     * SUCCESS or TIMEOUT. TIMEOUT and HINTS_OVERFLOW silence detection-failure and empty-hint
     * reports.
     */
    enum class ActionState {
        PREPARING, STARTED, COMPLETED, SUCCESS, TIMEOUT, HINTS_OVERFLOW, ERROR_NO_IMAGE_FOR_ANALYSE
    }
    /**
     * Long.MAX_VALUE means no aligned streak is running. Any other value is the elapsedRealtime of
     * the first aligned frame in the current streak.
     */
    private var smoothingCounter = Long.MAX_VALUE
    /**
     * Passed to getFrameAtTime, which MediaMetadataRetriever reads as microseconds. start() resets
     * it to -1, and each STARTED frame that carries an expirationTimestamp overwrites it.
     */
    private var recordingDuration: Long = 0
    /**
     * Changed only through changeMode, so the callback and the log always see each transition.
     */
    var mode = ActionState.PREPARING
        private set
    /**
     * elapsedRealtime taken in start(). pollProgress measures both success delays and timeouts
     * from it.
     */
    var startTime: Long = 0
        private set
    /**
     * Null until start() runs, and reportDetectionFailure stays silent while it is null.
     */
    private var faceRect: RectF? = null
    /**
     * Updated on every frame before the mode is handled, so analyzeFrame in a subclass can read
     * both this and previousFrame.
     */
    var currentFrame: AnalysisListener.AnalysisResult? = null
        private set
    /**
     * Frame that preceded [currentFrame].
     */
    var previousFrame: AnalysisListener.AnalysisResult? = null
        private set
    /**
     * Set by start(). finishRecording logs nothing until it is true.
     */
    private var startSent = false
    /**
     * Ensures ACTION_RECORD_FINISH is enqueued at most once.
     */
    private var finishSent = false
    /**
     * Ensures finish() schedules its MD5 and ACTION_FINISH work at most once.
     */
    private var resultSent = false
    /**
     * Checked by pollProgress at each tick; once true, the loop stops rescheduling itself.
     */
    private var stopped = false

    /**
     * Copied into every log event and shared with follow-up actions through SessionInfo(central).
     */
    val sessionId: String = sessionInfo.sessionId
    /**
     * Random base name of the recorded video; videoFileName appends ".mp4" to it.
     */
    private val videoName: String = sessionInfo.videoName
    val isLegacyOval = sessionInfo.legacyOval


    /**
     * Carries the ids an action is built with. Building one from an existing action lets the next
     * action log under the same session and read the same video file.
     */
    class SessionInfo {
        val sessionId: String
        val videoName: String
        val legacyOval: Boolean

        /**
         * Draws two independent random UUIDs, one for the session and one for the video name.
         */
        constructor(legacyOval: Boolean) {
            this.sessionId = UUID.randomUUID().toString()
            this.videoName = UUID.randomUUID().toString()
            this.legacyOval = legacyOval
        }

        /**
         * Copies ids and the oval flag from a running action instead of drawing new ones.
         */
        constructor(central: LivenessAction) {
            this.sessionId = central.sessionId
            this.videoName = central.videoName
            this.legacyOval = central.isLegacyOval
        }
    }

    /**
     * Callback that receives the action's hints, mode changes and logging data.
     */
    interface ActionView {
        /**
         * Read for every LogEvent.AnalysisResult this class builds.
         */
        fun getRecordBuilder(): LogEvent.AnalysisResult.FaceStats
        fun setOvalScale(scale: Float)
        fun setStartTime(time: Long)
        /**
         * Called by changeMode before the mode field is updated, and once from init with
         * PREPARING.
         */
        fun setMode(mode: ActionState)
        /**
         * Receives a comma-joined list of failure codes from reportDetectionFailure.
         */
        fun showHint(frame: AnalysisListener.AnalysisResult, hint: String?)
        /**
         * Null is passed when pollProgress declares a timeout.
         */
        fun showHintRes(hint: Int?)
        /**
         * Receives the combined hint list after every frame, whatever the mode.
         */
        fun reportFaceStates(faceStates: List<Hint?>)
        fun getRecordState(): LogEvent.AnalysisResult
        fun getScenarioSessionId(): String?
    }

    /**
     * Maps the concrete subclass to its Challenge, and the first matching branch wins. Unlisted
     * subclasses give null, so their log events carry an empty name and reportDetectionFailure
     * applies both the frontal and the distance checks to them.
     */
    private val actionType: Challenge?
        get() = when (this) {
            is SmileAction -> Challenge.Smile
            is ZoomInChallenge -> Challenge.ZoomIn
            is ZoomOutChallenge -> Challenge.ZoomOut
            is EyesOpenAction -> Challenge.EyeBlink
            is HeadUpAction -> Challenge.HeadUp
            is HeadDownAction -> Challenge.HeadDown
            is HeadLeftAction -> Challenge.HeadLeft
            is HeadRightAction -> Challenge.HeadRight
            is ScanAction -> Challenge.Scan
            is BlankFaceAction -> Challenge.Blank
            is OneShotAction -> Challenge.OneShot
            else -> null
        }

    /**
     * Called for every analyzed frame. Collects the face hints, starts the action once the face
     * stays aligned and, while recording, passes the frame to [analyzeFrame].
     * @param minFaceSize size of the analyzed image
     * @param newFrame current frame state
     * @param prevFrame previous frame state
     * @param hints any hints from analyzer
     */
    open fun onFrameAnalyzed(minFaceSize: Size, newFrame: AnalysisListener.AnalysisResult, prevFrame: AnalysisListener.AnalysisResult, hints: List<Hint?> = emptyList()) {
        val detectedFaceBounds = newFrame.faceBounds

        // Runs first with a looser 15% centring tolerance, but only after start() has fixed
        // faceRect.
        reportDetectionFailure(minFaceSize, newFrame)

        // top holds the horizontal offset of the face centre and left the vertical one. Example:
        // in a 640-wide image a face centred at x=360 gives top=40, and 40/640=0.0625 is below
        // 0.075, so that axis counts as centred. The integer division rounds an odd width down.
        val top = Math.abs(detectedFaceBounds.centerX() - minFaceSize.width / 2)
        val left = Math.abs(detectedFaceBounds.centerY() - minFaceSize.height / 2)
        val centered = top / minFaceSize.width.toFloat() < 0.075f && left / minFaceSize.height.toFloat() < 0.075f

        // Filled only when still null, so a frame object seen twice keeps its first values. These
        // fields only feed buildLogPair.
        if(newFrame.zoomStart == null) {
            newFrame.zoomStart = 0.075f
            val scaledTop = top / minFaceSize.width.toFloat()
            val scaledLeft = left / minFaceSize.height.toFloat()
            newFrame.scaledSize = SizeF(scaledTop, scaledLeft)
        }

        // Example with ovalSize 0.55 and scale 1 (margin 0.07): a 300 px face in a 640 px image
        // gives 0.79*300/640≈0.37, and 0.55-0.37=0.18 > 0.07 makes it tooFar. A 400 px face gives
        // ≈0.494, which is within the margin either way.
        var zoomRatio = detectedFaceBounds.width() * (0.79f) / minFaceSize.width
        val tooClose = zoomRatio - ovalSize > scale * 0.07f
        val tooFar = ovalSize - zoomRatio > scale * 0.07f
        // Snapshot of the margin and ratio used above, stored on the frame only for logging.
        if(newFrame.zoomThreshold == null) {
            newFrame.zoomThreshold = scale * 0.07f
            newFrame.zoomRatio = detectedFaceBounds.width() * 0.79f / minFaceSize.width
        }

        // Stored before the mode switch, so analyzeFrame sees this frame as currentFrame.
        currentFrame = newFrame
        previousFrame = prevFrame

        // True when either Euler value is below 0.15. It adds EyesClosedHint, which blocks
        // alignment.
        val canRotate = newFrame.eulerX < 0.15 || newFrame.eulerY < 0.15
        // A null blinkScore counts as 0. A rightEyeOpenProbability of 0 gives an infinite
        // reciprocal, which satisfies the first comparison. The result adds NotFrontalHint, and
        // isFaceAligned requires that hint to be present.
        val notFrontal = (abs(newFrame.blinkScore?: 0f) < 15f) && ((1 / newFrame.rightEyeOpenProbability) > 0.96 || newFrame.rightEyeOpenProbability > 0.84)

        // Null scores get defaults that keep their hints off: velocityY 1 is not below 0.3, and
        // eyeSeparationNorm 250 is not below 150. livenessScore is compared with threshold (0.95)
        // and averageSharpness with targetRatio (0.98).
        val override = listOf(if (centered) FaceDetectedHint else null,
                if (tooClose) TooCloseHint else null,
                if (tooFar) TooFarHint else null,
                if (notFrontal) NotFrontalHint else null,
                if (canRotate) EyesClosedHint else null,
                if ((newFrame.livenessScore?: 0f) > threshold) GlassesHint else null,
                if ((newFrame.averageSharpness?: 0f) > targetRatio) MaskedHint else null,
                if ((newFrame.velocityY?: 1f) < 0.3f) TooDarkHint else null,
                if ((newFrame.eyeSeparationNorm?: 250f) < 150f) BlurredHint else null
        ).filterNotNull()
        // Caller hints come first, then the computed ones. Duplicates are possible but harmless,
        // since every consumer only uses contains.
        val faceStates = hints.filterNotNull() + override

        when (mode) {
            ActionState.PREPARING -> {
                // The hint is refreshed on every PREPARING frame, even when the face is aligned.
                callback.showHintRes(getHintMessageRes(faceStates))

                // the face has to stay aligned for a while before the action starts
                if (isFaceAligned(faceStates)) {
                    // Example: aligned frames at t=1000, 1500 and 1850 ms. The first stores 1000,
                    // the second waits (500 ≤ 800) and the third starts the action (850 > 800).
                    // Any unaligned frame in between resets the streak.
                    if (smoothingCounter == Long.MAX_VALUE) {
                        smoothingCounter = SystemClock.elapsedRealtime()
                    } else if (SystemClock.elapsedRealtime() - smoothingCounter > 800) {
                        // start() switches to STARTED, so this branch cannot fire again for the
                        // same action.
                        start(newFrame, prevFrame)
                    }
                } else {
                    smoothingCounter = Long.MAX_VALUE
                }
            }

            ActionState.STARTED -> {
                // COMPLETED does not finish the action by itself; pollProgress picks it up on a
                // later tick.
                if (analyzeFrame(newFrame, faceStates)) {
                    changeMode(ActionState.COMPLETED)
                    callback.showHintRes(if(isCountdownMode) R.string.look_at_screen else R.string.action_hint_OK_intermediate)
                }

                // Extreme distance hints come only from caller hints, never from the computed
                // list. They replace the in-action hint, even on the frame that just completed.
                if(faceStates.contains(TooFarExtremeHint) || faceStates.contains(TooCloseExtremeHint)) {
                    callback.showHintRes(getHintMessageRes(faceStates))
                }
            }

            else -> Unit
        }

        // The mode is read after the when, so the frame that completed the action does not update
        // recordingDuration.
        if(mode == ActionState.STARTED) {
            newFrame.expirationTimestamp?.let {
                recordingDuration = it.toLong()
            }
        }
        // Sent on every frame in every mode, including after a timeout.
        callback.reportFaceStates(faceStates)
    }

    /**
     * Builds the same path as finish(): the app-private "pl_video" directory plus videoFileName,
     * creating both when missing and marking the file for deletion at VM exit. The retriever is
     * released in finally even if setDataSource throws. The result is null when no frame is
     * available.
     */
    @Throws(IOException::class)
    fun getRecordedFrame(): Bitmap? {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        val context = AbTestingSettings.appContext
        val fileName = videoFileName
        val dir = context.getDir("pl_video", Context.MODE_PRIVATE)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val file = File(dir, fileName)
        if(!file.exists()) {
            file.createNewFile()
        }
        file.deleteOnExit()

        try {
            mediaMetadataRetriever.setDataSource(file.absolutePath)
            return mediaMetadataRetriever.getFrameAtTime(recordingDuration)
        } finally {
            mediaMetadataRetriever.release()
        }
    }

    /**
     * Called once per frame while STARTED, with the combined hint list. Returning true moves the
     * action to COMPLETED.
     */
    protected abstract fun analyzeFrame(frame: AnalysisListener.AnalysisResult, hints: List<Hint?>): Boolean

    /**
     * Needs FaceDetectedHint and NotFrontalHint present and none of the seven other listed hints.
     * Extreme distance hints are not checked here.
     */
    open fun isFaceAligned(faceStates: List<Hint?>): Boolean {
        return faceStates.isNotEmpty() && faceStates.contains(FaceDetectedHint) &&
                !faceStates.contains(TooFarHint) && !faceStates.contains(GlassesHint) && !faceStates.contains(MaskedHint)
                && !faceStates.contains(TooDarkHint) && !faceStates.contains(BlurredHint) && !faceStates.contains(TooCloseHint)
                && !faceStates.contains(EyesClosedHint) && faceStates.contains(NotFrontalHint)
    }

    /**
     * True in every mode other than PREPARING. In PREPARING it is true only for an aligned face.
     */
    fun canProceed(faceStates: List<Hint?>): Boolean {
        return (mode == ActionState.PREPARING && isFaceAligned(faceStates)) || mode != ActionState.PREPARING
    }

    /**
     * Once the face was fixed, reports to the callback why the face is not suitable
     * (off-center, too far, too close or not frontal).
     */
    private fun reportDetectionFailure(minFaceSize: Size, newFrame: AnalysisListener.AnalysisResult) {
        // don't send reports after a timeout or a hints overflow
        if(mode == ActionState.TIMEOUT || mode == ActionState.HINTS_OVERFLOW) return

        // don't send reports until the face was fixed
        if(faceRect == null) return
        // Read once here, since each read walks the type checks again.
        val analyze = actionType

        val f = newFrame.faceBounds
        val top = Math.abs(f.centerX() - minFaceSize.width / 2)
        val left = Math.abs(f.centerY() - minFaceSize.height / 2)
        // The tolerance is 0.15 per axis, twice the 0.075 used for FaceDetectedHint.
        val centered = top / minFaceSize.width.toFloat() < 0.15f && left / minFaceSize.height.toFloat() < 0.15f

        // head turn actions skip the frontal check
        val isFrontal = if (listOf(Challenge.HeadDown, Challenge.HeadUp, Challenge.HeadRight, Challenge.HeadLeft).contains(analyze) ) {
            true
        } else {
            (abs(newFrame.blinkScore?: 0f) < 25.5f) && (newFrame.rightEyeOpenProbability < 1.536f) && (1 / newFrame.rightEyeOpenProbability < 1.092f)
        }

        // zoom actions skip the distance checks
        val isZoomAction = listOf(Challenge.ZoomIn, Challenge.ZoomOut).contains(analyze)

        // The margin is 1.7 times wider than in onFrameAnalyzed. With ovalSize 0.55 and scale 1
        // the ratio must exceed 0.669, which is a face wider than about 85% of the image.
        val tooClose = !isZoomAction && f.width() * 0.79f / minFaceSize.width - ovalSize > scale * 0.07f * 1.7f
        // A fixed floor independent of ovalSize: a face narrower than about 0.25/0.79≈32% of the
        // image width counts as too far.
        val tooFar = !isZoomAction && f.width() * 0.79f / minFaceSize.width < 0.25f

        // Within this branch at least one code is present, so the callback receives a string such
        // as "too_far, not_centered".
        if (!centered || tooFar || tooClose || !isFrontal) {
            val hint = listOf(
                    if (tooFar) "too_far" else null,
                    if (tooClose) "too_close" else null,
                    if (!isFrontal) "not_frontal" else null,
                    if (!centered) "not_centered" else null
            ).filterNotNull()

            val hintString = if (hint.isEmpty()) null else hint.joinToString()
            callback.showHint(newFrame, hintString)
        }
    }

    /**
     * Starts recording: logs the fixed face and the record start, shows the start hint and
     * begins polling for the action's result.
     */
    open fun start(newFrame: AnalysisListener.AnalysisResult, prevFrame: AnalysisListener.AnalysisResult) {
        // Setting faceRect enables reportDetectionFailure from the next frame on.
        faceRect = newFrame.faceBounds
        // The mode changes before any event is built, so the callback already sees STARTED when
        // the events are logged.
        changeMode(ActionState.STARTED)
        // Only the first box (the previous frame's) goes into ACTION_FACE_FIXED.
        val pair = buildLogPair(newFrame, prevFrame)
        val data = LogEvent.AnalysisResult(record = callback.getRecordState().requestedActions, name = actionType?.name ?: "", recordBuilder = callback.getRecordBuilder(), analysisData = pair.first)
        val eventBuilder = LogEvent.LogEventBuilder(LogEvent.LogEventType.ACTION_FACE_FIXED).withScenarioSessionId(callback.getScenarioSessionId()).withSessionId(sessionId).withResult(data).build()
        LogManager.enqueue(eventBuilder)
        // From here on, finishRecording is allowed to log.
        startSent = true
        val record1 = LogEvent.AnalysisResult(record = callback.getRecordState().requestedActions, name = actionType?.name ?: "", recordBuilder = callback.getRecordBuilder())
        val startEventBuilder = LogEvent.LogEventBuilder(LogEvent.LogEventType.ACTION_RECORD_START).withScenarioSessionId(callback.getScenarioSessionId()).withSessionId(sessionId).withResult(record1).build()
        LogManager.enqueue(startEventBuilder)
        callback.showHintRes(startHintRes)
        // Must be set before the first poll, because every timeout is measured from it.
        startTime = SystemClock.elapsedRealtime()
        recordingDuration = -1
        // The first poll comes 500 ms after start, and pollProgress then reschedules itself every
        // 50 ms.
        TaskRunner.runAfterDelay(500) { pollProgress(this) }
    }

    /**
     * First holds the previous frame's box and scores, second holds newFrame's. Both take
     * scaledSize and the zoom fields from newFrame. finishRecording passes one frame twice and
     * keeps the first box.
     */
    fun buildLogPair(newFrame: AnalysisListener.AnalysisResult, prevFrame: AnalysisListener.AnalysisResult): Pair<LogEvent.AnalysisResult.FaceBox, LogEvent.AnalysisResult.FaceBox> {
        val newFace = newFrame.faceBounds
        val prevFace = prevFrame.faceBounds
        val pair = Pair(
        LogEvent.AnalysisResult.FaceBox(prevFace, prevFrame.rightEyeOpenProbability, prevFrame.leftEyeOpenProbability, prevFrame.eulerX, prevFrame.eulerZ, prevFrame.worstEyeOpenProbability, prevFrame.mouthOpenScore, prevFrame.velocityY, prevFrame.yawScore, prevFrame.eyeSeparationNorm, newFrame.scaledSize, newFrame.zoomStart, newFrame.zoomRatio, newFrame.zoomThreshold, prevFrame.averageSharpness, prevFrame.livenessScore, prevFrame.blurScore, prevFrame.blinkScore),
        LogEvent.AnalysisResult.FaceBox(newFace, newFrame.rightEyeOpenProbability, newFrame.leftEyeOpenProbability, newFrame.eulerX, newFrame.eulerZ, newFrame.worstEyeOpenProbability, newFrame.mouthOpenScore, newFrame.velocityY, newFrame.yawScore, newFrame.eyeSeparationNorm, newFrame.scaledSize, newFrame.zoomStart, newFrame.zoomRatio, newFrame.zoomThreshold, newFrame.averageSharpness, newFrame.livenessScore, newFrame.blurScore, newFrame.blinkScore)
        )
        return pair
    }

    /**
     * The callback and the log see the new value while the mode field still holds the old one.
     */
    protected fun changeMode(value: ActionState) {
        callback.setMode(value)
        LogManager.log(TAG, "${this::class.java.simpleName}: mode changed to: $value")
        mode = value
    }

    /**
     * Logs once and only after start(). Calls before start or repeats are ignored silently.
     */
    fun finishRecording(info: String, newFrame: AnalysisListener.AnalysisResult? = null) {
        if (!finishSent && startSent) {
            val data = LogEvent.AnalysisResult(record = callback.getRecordState().requestedActions, name = actionType?.name ?: "", recordBuilder = callback.getRecordBuilder(), info = info,
                    analysisData = newFrame?.let { buildLogPair(it, it).first })
            val eventBuilder = LogEvent.LogEventBuilder(LogEvent.LogEventType.ACTION_RECORD_FINISH).withScenarioSessionId(callback.getScenarioSessionId()).withSessionId(sessionId).withResult(data).build()
            LogManager.enqueue(eventBuilder)
            finishSent = true
        }
    }

    /**
     * Logs ACTION_RESTART on every call, with no guard flag, and changes neither the mode nor the
     * flags.
     */
    fun restart(reason: String, code: Int? = null) {
        val record1 = LogEvent.AnalysisResult(record = callback.getRecordState().requestedActions, name = actionType?.name ?: "", recordBuilder = callback.getRecordBuilder(),
                        info = reason, restartStatusCode = code)
        val restartEventBuilder = LogEvent.LogEventBuilder(LogEvent.LogEventType.ACTION_RESTART).withScenarioSessionId(callback.getScenarioSessionId()).withSessionId(sessionId).withResult(record1).build()
        LogManager.enqueue(restartEventBuilder)
    }

    /**
     * finishRecording runs first, so a started action logs record-finish before its finish event.
     */
    fun finish(info: String, isSuccess: Boolean) {
        if(!resultSent) {
            finishRecording(info)
            // Written by the first block and read by the second. On failure, or on any hashing
            // exception, it stays null and the event carries no hash.
            var md5: String? = null
            TaskRunner.runAsync({
                md5 = if (isSuccess) {
                    try {
                        val context = AbTestingSettings.appContext
                        val fileName = videoFileName
                        val dir = context.getDir("pl_video", Context.MODE_PRIVATE)
                        if (!dir.exists()) {
                            dir.mkdir()
                        }
                        val file = File(dir, fileName)
                        if(!file.exists()) {
                            file.createNewFile()
                        }
                        file.deleteOnExit()
                        DigestUtils.toHexString(DigestUtils.computeMd5(file))
                    } catch (e: Exception) {
                        LogManager.logError("Failed to calculate MD5: $e", sessionId = sessionId, scenarioSessionId = callback.getScenarioSessionId())
                        null
                    }
                } else {
                    null
                }
            }, {
                val eventData = LogEvent.AnalysisResult(
                        record = callback.getRecordState().requestedActions,
                        name = actionType?.name ?: "",
                        recordBuilder = callback.getRecordBuilder(),
                        info = info,
                        md5 = md5
                )
                val eventBuilder = LogEvent.LogEventBuilder(LogEvent.LogEventType.ACTION_FINISH).withScenarioSessionId(callback.getScenarioSessionId()).withSessionId(sessionId).withResult(eventData).build()
                LogManager.enqueue(eventBuilder)
            })
            // Set right after scheduling rather than after logging, so a second call returns at
            // once.
            resultSent = true
        }
    }

    /**
     * Only sets the flag. pollProgress stops at its next tick, and no finish event is logged.
     */
    fun stop() {
        stopped = true
    }

    /**
     * Shown by start() once recording begins.
     */
    protected abstract val startHintRes: Int

    val videoFileName: String
        get() = "$videoName.mp4"

    /**
     * Evaluated once at construction from the relative oval sizes for the chosen oval type,
     * falling back to 0.55.
     */
    open val ovalSize: Float = AbTestingSettings.getRelativeOvalSizes(isLegacyOval)?.default_?.toFloat() ?: 0.55f

    /**
     * A livenessScore above this value adds GlassesHint.
     */
    open val threshold: Float
        get() = 0.95f

    /**
     * Read on every analyzed frame as the MaskedHint limit for averageSharpness. Every normal
     * return gives 0.98f.
     */
    open val targetRatio: Float
        get() {
            // integrity check; a mismatch ends in a deliberate out-of-bounds crash
            val lastCheck = (ClassLocator.locate(Color.blue(0).toChar(),
                    309 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    ExpandableListView.getPackedPositionChild(0L) + 4) as Class<*>)
                    .getField("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode").getLong(null)
            val checkState: Any?
            if (lastCheck != -1L && lastCheck + 1855L >= SystemClock.elapsedRealtime()) {
                checkState = (ClassLocator.locate(ExpandableListView.getPackedPositionType(0L).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 309, 3 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>)
                        .getField("hashCode").get(null)
            } else {
                val holderLengthKey = (-CONTEXT_LOOKUP_DATA[8]).toByte()
                val holderOffsetKey = (holderLengthKey - 1).toByte()
                val holderName = arrayOfNulls<Any>(1)
                decodeContextLookup(holderLengthKey, holderOffsetKey.toInt(), holderOffsetKey.toShort(), holderName)
                val contextHolder = Class.forName(holderName[0] as String)
                val getterLengthKey = (CONTEXT_LOOKUP_DATA[8] + 1).toByte()
                val getterOffsetKey = (-CONTEXT_LOOKUP_DATA[8]).toByte()
                val getterName = arrayOfNulls<Any>(1)
                decodeContextLookup(getterLengthKey, getterOffsetKey.toInt(), getterOffsetKey.toShort(), getterName)
                var context = contextHolder.getMethod(getterName[0] as String).invoke(null) as Context?
                if (context != null) {
                    context = context.applicationContext
                }
                // Without an application context, the check is skipped and the default is
                // returned.
                if (context == null) {
                    return 0.98f
                }
                val objectCheck: Int = try {
                    val checkerOffsetKey = (OBJECT_CHECK_SEED and 0xf).toByte()
                    val checkerLengthKey = (OBJECT_CHECK_DATA[5] - 1).toByte()
                    val checkerSeedKey = OBJECT_CHECK_DATA[5]
                    val checkerName = arrayOfNulls<Any>(1)
                    decodeObjectCheck(checkerOffsetKey, checkerLengthKey.toInt(), checkerSeedKey.toShort(), checkerName)
                    val checker = Class.forName(checkerName[0] as String)
                    val checkOffsetKey = (-OBJECT_CHECK_DATA[5]).toByte()
                    val checkLengthKey = (checkOffsetKey + 1).toByte()
                    val checkName = arrayOfNulls<Any>(1)
                    decodeObjectCheck(checkOffsetKey, checkLengthKey.toInt(), checkLengthKey.toShort(), checkName)
                    checker.getMethod(checkName[0] as String, Any::class.java).invoke(null, this) as Int
                } catch (e: Throwable) {
                    // Rethrows the exception thrown inside the reflected method rather than its
                    // reflection wrapper.
                    throw e.cause ?: e
                }
                checkState = try {
                    (ClassLocator.locate(ExpandableListView.getPackedPositionType(0L).toChar(),
                            309 - (android.os.Process.myPid() shr 22),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3) as Class<*>)
                            .getMethod("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode", Context::class.java, Int::class.javaPrimitiveType)
                            .invoke(null, context, objectCheck)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (ClassLocator.locate((KeyEvent.getMaxKeyCode() shr 16).toChar(),
                        308 - android.os.Process.getGidForName(""), ExpandableListView.getPackedPositionChild(0L) + 4) as Class<*>)
                        .getField("hashCode").set(null, checkState)
                (ClassLocator.locate(Drawable.resolveOpacity(0, 0).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 309,
                        3 - ExpandableListView.getPackedPositionType(0L)) as Class<*>)
                        .getField("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode").set(null, SystemClock.elapsedRealtime())
            }
            val expected: Int = try {
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                (ClassLocator.locate(TextUtils.indexOf("", "", 0).toChar(),
                        1428 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                        41 - TextUtils.getOffsetBefore("", 0)) as Class<*>)
                        .getMethod("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(checkState) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val actual: Int = try {
                (ClassLocator.locate(AndroidCharacter.getMirror('0') - 48,
                        AndroidCharacter.getMirror('0').code + 1379, MotionEvent.axisFromString("") + 42) as Class<*>)
                        .getMethod("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").invoke(checkState) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (actual != expected) {
                TamperEvent(actual, expected, TamperReason.SIGNED_WITH_DEBUG_KEYS)
                val slots = IntArray(actual)
                val last = actual - 1
                slots[last] = 1
                Toast.makeText(null, slots[actual * last % 2 - 1], Toast.LENGTH_LONG).show()
            }
            return 0.98f
        }

    /**
     * Multiplies the 0.07 distance margin in both distance checks.
     */
    open val scale: Float
        get() = 1f

    abstract val type: MediaTag

    /**
     * When true, completion shows the look-at-screen hint, and pollProgress uses the short
     * duration with no lead time.
     */
    open val isCountdownMode: Boolean
        get() = false

    /**
     * When true, pollProgress accepts completion on its next tick and times out after 10 s instead
     * of 5 s.
     */
    open val isTimed: Boolean
        get() = false

    /**
     * Logs that this action's record was saved.
     */
    fun reportRecordSaved() {
        val actionEvent = LogEvent.LogEventBuilder(LogEvent.LogEventType.ACTION_RECORD_SAVED).withScenarioSessionId(callback.getScenarioSessionId()).withSessionId(sessionId).withResult(
                LogEvent.AnalysisResult(record = callback.getRecordState().requestedActions, name = actionType?.name ?: "", recordBuilder = callback.getRecordBuilder())
        ).build()
        LogManager.enqueue(actionEvent)
    }

    /**
     * Shows the hint for an empty hint list unless the action timed out or overflowed its hints.
     */
    fun reportEmptyHints() {
        if (mode == ActionState.TIMEOUT || mode == ActionState.HINTS_OVERFLOW) {
            return
        }
        // An empty list maps to the not-centered hint.
        callback.showHintRes(getHintMessageRes(emptyList()))
    }

    /**
     * Order sets priority and the first match wins. Example: [FaceDetected, TooFar, NotFrontal]
     * passes the blur, empty, dark, detected, glasses and extreme checks and yields move_closer.
     * BlurredHint outranks even an empty list.
     */
    private fun getHintMessageRes(faceStates: List<Hint>): Int {
        return when {
            faceStates.contains(BlurredHint) -> R.string.action_hint_too_blurry
            faceStates.isEmpty() -> R.string.action_hint_not_centered
            faceStates.contains(TooDarkHint) -> R.string.action_hint_too_dark
            !faceStates.contains(FaceDetectedHint) -> R.string.action_hint_not_centered
            (faceStates.contains(GlassesHint) || faceStates.contains(MaskedHint)) ->
                R.string.action_hint_mask_or_glasses
            faceStates.contains(TooCloseExtremeHint) -> R.string.action_hint_move_even_away
            faceStates.contains(TooFarExtremeHint) -> R.string.action_hint_move_even_closer
            faceStates.contains(TooFarHint) -> R.string.action_hint_move_closer
            faceStates.contains(TooCloseHint) -> R.string.action_hint_move_away
            !faceStates.contains(NotFrontalHint) -> R.string.action_hint_look_straight
            faceStates.contains(EyesClosedHint) -> R.string.action_hint_open_eyes_wide
            else -> getExtraHintRes(faceStates) ?: R.string.action_hint_face_aligned
        }
    }

    /**
     * Extra hint shown when none of the other checks triggered; null keeps the default hint.
     */
    protected open fun getExtraHintRes(faceStates: List<Hint?>): Int? = null

    /**
     * Marker type. Each hint is a singleton object, so contains matches by identity.
     */
    interface Hint
    object TooCloseHint : Hint
    object TooFarExtremeHint : Hint
    object TooFarHint : Hint
    object TooCloseExtremeHint : Hint
    object FaceDetectedHint : Hint
    object EyesClosedHint : Hint
    object NotFrontalHint : Hint
    object MaskedHint : Hint
    object TooDarkHint : Hint
    object GlassesHint : Hint
    object BlurredHint : Hint

    companion object {
        private const val TAG = "OzLivenessSDK"

        const val OBJECT_CHECK_SEED = 190

        const val RESERVED_CHECK_VALUE = 217

        private val OBJECT_CHECK_DATA: ByteArray = byteArrayOf(10, -57, -81, 9, 7, 1, -7, -4, 13, -9, -3,
                51, -23, -16, 13, 39, -42, 13, 1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6)

        private val CONTEXT_LOOKUP_DATA: ByteArray = byteArrayOf(102, 28, 95, -85, -20, 3, -21, -4, -1, -2, 47, -58,
                -22, -7, 59, -26, -41, -24, 4, -20, 6, -18, -12, 30, -27, -17, 6, -3, -10, -25, -4, -7, 6, -16, -13, 44,
                -54, -7, -3, -4, -1, -5, -26, 4, -13, -6)

        /**
         * Example for a non-timed, non-countdown action: duration 5000 and lead 2000, so a
         * COMPLETED action succeeds once more than 3000 ms have passed since start. A countdown
         * action succeeds after shortActionDuration (600 ms by default). A timed action succeeds
         * on the first tick after completion.
         */
        fun pollProgress(livenessAction: LivenessAction) {
            if (livenessAction.stopped) {
                return
            }
            val actionDuration: Int
            if(livenessAction.isCountdownMode) {
                actionDuration = AbTestingSettings.shortActionDuration ?: 600
            }
            else if(!livenessAction.isTimed) {
                actionDuration = 5000
            }
            else {
                actionDuration = 10
            }
            // Lead time subtracted from the duration before a completed action counts as a
            // success.
            val timeBomb = if (livenessAction.isCountdownMode) 0 else if(!livenessAction.isTimed) 2000 else 0

            val startTime = livenessAction.startTime
            val endTime = SystemClock.elapsedRealtime()
            if (livenessAction.isTimed && livenessAction.mode == ActionState.COMPLETED) {
                livenessAction.changeMode(ActionState.SUCCESS)
                livenessAction.finish("Action success", true)
                return
            } else if (!livenessAction.isTimed && livenessAction.mode == ActionState.COMPLETED && startTime + actionDuration - endTime < timeBomb) {
                livenessAction.changeMode(ActionState.SUCCESS)
                livenessAction.finish("Action success", true)
                return
            } else if (livenessAction.isTimed && (SystemClock.elapsedRealtime() - livenessAction.startTime) > 10000) {
                livenessAction.callback.showHintRes(null)
                livenessAction.changeMode(ActionState.TIMEOUT)
                livenessAction.finish("Action timeout", false)
                return
            } else if (!livenessAction.isTimed && (SystemClock.elapsedRealtime() - livenessAction.startTime) > 5000) {
                livenessAction.callback.showHintRes(null)
                livenessAction.changeMode(ActionState.TIMEOUT)
                livenessAction.finish("Action timeout", false)
                return
            }
            // Keeps polling every 50 ms until stopped or until a terminal mode is reached.
            TaskRunner.runAfterDelay(50) {
                pollProgress(livenessAction)
            }
        }

        /**
         * Builds a string of (lengthKey shl 3) + 18 characters from CONTEXT_LOOKUP_DATA. Each
         * character is the previous value minus a table entry minus 7, and the result goes into
         * out[0].
         */
        private fun decodeContextLookup(lengthKey: Byte, offsetKey: Int, seedKey: Short, out: Array<Any?>) {
            var value = seedKey * 2 + 97
            var index = offsetKey * 25 + 4
            val length = (lengthKey.toInt() shl 3) + 18
            val table = CONTEXT_LOOKUP_DATA
            val decoded = ByteArray(length)
            val last = length - 1
            var position: Int
            if (table == null) {
                value = value - last - 7
                position = 0
                index++
            } else {
                position = 0
            }
            while (true) {
                decoded[position] = value.toByte()
                if (position == last) {
                    // Each byte is masked to 0..255 before becoming a char.
                    out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                val step = table[index]
                position++
                value = value - step - 7
                index++
            }
        }

        /**
         * Builds a string of 16 - lengthKey*4 characters from OBJECT_CHECK_DATA. Each character is
         * the previous value minus a table entry plus 2, and the result goes into out[0].
         */
        private fun decodeObjectCheck(offsetKey: Byte, lengthKey: Int, seedKey: Short, out: Array<Any?>) {
            var index = offsetKey + 4
            val table = OBJECT_CHECK_DATA
            var value = seedKey + 105
            val length = 16 - lengthKey * 4
            val decoded = ByteArray(length)
            var position = -1
            val last = length - 1
            if (table == null) {
                value = last - index + 2
                position = -1
            }
            while (true) {
                position++
                decoded[position] = value.toByte()
                if (position == last) {
                    out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value = value - table[index] + 2
            }
        }
    }

    /**
     * Runs after every property initializer above, ovalSize included. It logs ACTION_START, puts
     * the callback into PREPARING and, 10 ms later, shows the not-centered hint.
     */
    init {
        val data = LogEvent.AnalysisResult(record = callback.getRecordState().requestedActions, name = actionType?.name ?: "", recordBuilder = callback.getRecordBuilder())
        LogManager.enqueue(
                LogEvent.LogEventBuilder(LogEvent.LogEventType.ACTION_START).withScenarioSessionId(callback.getScenarioSessionId()).withSessionId(sessionId).withResult(data).build()
        )
        LogManager.log(TAG, "${this::class.java.simpleName}: started")
        TaskRunner.runAfterDelay(10) { callback.showHintRes(R.string.action_hint_not_centered) }
        callback.setMode(ActionState.PREPARING)
    }
}
