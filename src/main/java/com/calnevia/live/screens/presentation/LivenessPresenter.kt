/*
 * Runs a camera2 liveness capture. startLiveness picks a camera and its sizes, and openCamera
 * builds a capture session with three kinds of output surface: the on-screen preview, a frame
 * reader for face analysis and, in one mode, a persistent MediaRecorder input. Reader frames are
 * throttled, converted and queued to TfliteFaceAnalyzer, whose results update the view and go on
 * to the LivenessSession held in actionsDelegate. Recording takes one of two paths, fixed once by
 * useImageCapture. Calls must run as startLiveness, openCamera, then startRecord/stopRecord,
 * because the lateinit sizes, cameraId and session are filled in that order.
 */
package com.calnevia.live.screens.presentation

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.WindowManager
import app.liveness.analysis.AnalysisListener
import app.liveness.analysis.TfliteFaceAnalyzer
import app.capture.ConfigProvider
import app.capture.ConfigProvider.Orientation
import app.capture.ImageCapture
import app.capture.YuvFrame
import app.network.SdkInfo
import app.journal.LogEvent
import app.journal.LogEvent.AnalysisResult.AnalyseItem
import app.journal.LogManager
import app.capture2.LivenessSession
import app.capture2.LivenessSession.ActionView
import app.capture2.PreviewSizeSelector
import app.liveness.session.Cancellable
import app.liveness.session.ErrorCallback
import app.liveness.session.LivenessService
import app.sdk.abtesting.AbTestingSettings
import com.calnevia.live.security.LicenseManager
import java.io.File
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.UUID

private const val LOG_TAG = "OzLivenessSDK"
/**
 * Orders groups of FPS ranges that share an upper bound by the smallest lower bound in each group,
 * with ties going to the smaller upper bound (the map key). For groups 30:[15..30] and 15:[7..15,
 * 15..15], group 15 sorts first because 7 < 15. minBy cannot hit an empty group, since groupBy
 * only creates groups that have elements.
 */
private class FpsRangeComparator : Comparator<Map.Entry<Int, List<Range<Int>>>> {


    override fun compare(
        o1: Map.Entry<Int, List<Range<Int>>>,
        o2: Map.Entry<Int, List<Range<Int>>>
    ): Int {
        val a = o1.value.minBy { it.lower }
        val b = o2.value.minBy { it.lower }

        if (a.lower < b.lower) return -1
        if (a.lower > b.lower) return 1

        if (o1.key < o2.key) return -1
        return o1.key.compareTo(o2.key)
    }
}

class LivenessPresenter(
    private val livenessView: LivenessMVPContract.View
) : ErrorCallback, LivenessMVPContract.Presenter {
    @Volatile
    override var shutDowned = false
    override var actionsDelegate: LivenessSession? = null
    var cameraStartedAt = 0L

    /**
     * Generated once per presenter and also published to SdkInfo.sessionId at construction, so
     * both refer to the same value.
     */
    override val scenarioSessionId = UUID.randomUUID().toString().also { SdkInfo.sessionId = it }

    /**
     * True on API 22 and lower, or when DeviceHelper.disallowMultipleOutputs is set. In that case
     * frames for analysis and the recorded video both come from ImageCapture, and the
     * MediaRecorder surface is never built.
     */
    private val useImageCapture = android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
            || DeviceHelper.disallowMultipleOutputs
    private var cameraThread: HandlerThread? = null
    var cameraHandler: Handler? = null
    lateinit var session: CameraCaptureSession
    private lateinit var cameraManager: CameraManager
    override var previewSize: Size? = null
    private lateinit var videoSize: Size

    private var mediaRecorder: MediaRecorder? = null
    /**
     * Builds a persistent input surface and prepares, then releases, a recorder writing to
     * /dev/null on it. The surface has then been set up with videoSize and orientation before
     * initAndCollectSurfaces hands it to the session. startRecord later binds a real recorder to
     * the same surface. It throws in ImageCapture mode or below API 23, and it needs checkCamera
     * to have run first.
     */
    private val mediaRecorderSurface = lazy {
        if (useImageCapture || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) throw IllegalStateException()

        MediaCodec.createPersistentInputSurface().also {
            createMediaRecorder(it, "/dev/null")
                .run {
                    prepare()
                    release()
                }
        }
    }
    /**
     * Sized to videoSize when ImageCapture also records the video, otherwise to the analysis size.
     * It must not be created before checkCamera sets videoSize. Its frames arrive at
     * onImageAvailableListener.
     */
    private val imageCapture = lazy {
        val size = if (useImageCapture) {
            videoSize
        } else {
            getAnalyzeFromVideoSize()
        }
        ImageCapture(
            size.width,
            size.height,
            onImageAvailableListener
        )
    }

    private var videoRecorder: ImageCapture.Releasable? = null

    private lateinit var previewSurface: Surface
    private var cameraDevice: CameraDevice? = null
    private var fpsRange: Range<Int>? = null

    private lateinit var orientation: Orientation
    private lateinit var customFaceAnalyzer : TfliteFaceAnalyzer

    /**
     * Selects the first camera whose facing matches config.useMainCamera, then fills cameraId,
     * orientation, videoSize, previewSize and fpsRange for later use by openCamera and
     * startRecord. It also logs the camera capabilities and hands them to actionView. Any
     * exception is routed to onError.
     */
    private fun checkCamera(context: Context, actionView: ActionView) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        try {
            LogManager.log(LOG_TAG, "check camera")

            val shouldUseBackCamera = LivenessService.config.useMainCamera
            val cameraLensFacing = if (shouldUseBackCamera) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT

            // choose camera ID
            val cameraInfo = cameraManager.cameraIdList.asSequence()
                .map { Pair(it, cameraManager.getCameraCharacteristics(it)) }
                .firstOrNull {
                    val cx = it.second.get(CameraCharacteristics.LENS_FACING)
                    cx == cameraLensFacing
                }

            // No camera with the wanted facing: the view is shut down with a code that depends on
            // which facing was requested.
            if (cameraInfo == null)
                if (LivenessService.config.useMainCamera)
                    return livenessView.shutDown(9)
                else
                    return livenessView.shutDown(8)

            cameraId = cameraInfo.first
            val characteristics = cameraInfo.second

            // get camera sensor orientation & set to Orientation value
            val sensorOrientationDegrees =
                characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
            // orientation is only assigned when the sensor reports one of the Orientation values;
            // otherwise it stays unset and the view is shut down further below.
            val sensorOrientation = Orientation.all().firstOrNull { it.degrees == sensorOrientationDegrees }
            sensorOrientation?.let {
                orientation = it
            }
            val displayRotation = windowManager.defaultDisplay.rotation

            // Swap width and height sizes when needed
            val swappedDimensions =
                (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180)
                        && (sensorOrientationDegrees == 90 || sensorOrientationDegrees == 270) ||
                        (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270)
                        && (sensorOrientationDegrees == 0 || sensorOrientationDegrees == 180)

            // Camera sensor specs
            val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)?.let {
                if (swappedDimensions) {
                    Pair(it.height, it.width)
                } else {
                    Pair(it.width, it.height)
                }
            }

            val focalLengths = characteristics
                .get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                ?.toList() ?: emptyList()

            val fovs = sensorSize?.let { (w, h) ->
                focalLengths.map { focalLength ->
                    val zoomFactor = 2 * focalLength
                    // Horizontal field of view in degrees is 2*atan(w/(2f)). For example, a sensor
                    // 4.8 mm wide with a 4 mm focal length gives 2*atan(0.6), about 61.9 degrees.
                    val hFov = (Math.atan((w / zoomFactor).toDouble()).toFloat() * 2 * 180 / Math.PI).toFloat()
                    val vFov = (Math.atan((h / zoomFactor).toDouble()).toFloat() * 2 * 180 / Math.PI).toFloat()

                    Pair(hFov, vFov)
                }
            }

            // Get device and preferred resolution values
            val displayMetrics = context.resources.displayMetrics

            // With sensor orientation 270 and ROTATION_0 the dimensions swap, so a 1080x2340
            // portrait screen becomes 2340x1080 and matches the landscape sizes the camera lists
            // when the closest preview size is chosen.
            val displaySize = Size(
                if (swappedDimensions) displayMetrics.heightPixels else displayMetrics.widthPixels,
                if (swappedDimensions) displayMetrics.widthPixels else displayMetrics.heightPixels
            )

            val screenSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)

            val map = (characteristics
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!)

            // MediaRecorder Recorder
            val options =
                map
                    .getOutputSizes(if (useImageCapture) ImageReader::class.java else MediaRecorder::class.java)
                    ?.takeIf { it.isNotEmpty() } ?: map.getOutputSizes(
                    ImageFormat.YUV_420_888
                )

            // options falls back to the YUV_420_888 sizes when the query for the target class
            // returns null or an empty array.
            val videoSizeCandidates = options

            videoSize = PreviewSizeSelector.chooseVideoSize(videoSizeCandidates)

            actionsDelegate?.apply {
                // Recording is enabled only for an exact 16:9 ratio. 1280x720 gives 1.7777778f,
                // equal to 16f/9, while 640x480 gives 1.3333334f and disables it.
                setRecordVideo(videoSize.let {
                    it.width.toFloat() / it.height == 16f/9
                })
            }

            // Choose preview size
            val previewSizesCaps = map.getOutputSizes(SurfaceTexture::class.java)!!

            previewSize =
                PreviewSizeSelector.chooseClosestSize(previewSizesCaps, displaySize.width, displaySize.height)

            // Keeps ranges whose upper bound is at most 30 and lower bound at most 20, groups them
            // by upper bound, sorts the groups with FpsRangeComparator and takes the first range
            // of the first group. From [15,30], [30,30], [7,15] and [15,15], the filter drops
            // [30,30] and the result is [7,15]. The value stays null when nothing qualifies, and
            // capture requests then leave the AE target FPS unset.
            fpsRange = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                ?.asSequence()
                ?.filter { it.upper <= 30 && it.lower <= 20 }
                ?.groupBy { it.upper }
                ?.asSequence()
                ?.sortedWith(FpsRangeComparator())
                ?.map { it.value }
                ?.flatten()
                ?.firstOrNull()

            LogManager.enqueue(
                LogEvent.LogEventBuilder(LogEvent.LogEventType.CAMERA_RESOLUTIONS)
                    .withSessionId(scenarioSessionId)
                    .withResult(LogEvent.AnalysisResult(cameraResolutions = options.map { "${it.width}x${it.height}" }))
                    .build()
            )

            LogManager.log(LOG_TAG, "  displaySize - $screenSize")
            LogManager.log(LOG_TAG, "  videoSize - $videoSize")
            LogManager.log(LOG_TAG, "  previewSize - $previewSize")

            // Send to UI
            actionView.logCameraInfo = (
                AnalyseItem(
                    AnalyseItem.IntSize(screenSize.width, screenSize.height),
                    AnalyseItem.IntSize(videoSize.width, videoSize.height),
                    AnalyseItem.IntSize(previewSize?.width ?: 0, previewSize?.height ?: 0),
                    sensorSize?.let { AnalyseItem.FloatPair(it.first, it.second) },
                    focalLengths,
                    fovs?.map { AnalyseItem.FloatPair(it.first, it.second) },
                    ImageCapture.getEncoderNames()
                )
            )
            // Runs after the camera info has been logged and handed to actionView, so that data is
            // still recorded when the orientation is unsupported.
            if (sensorOrientation == null) {
                livenessView.shutDown(10)
            }

        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Returns the analyzer model's input size, turned to match the orientation of videoSize. With
     * a 320x240 model and a 720x1280 video, one is landscape and the other portrait, so the result
     * is 240x320; a 1280x720 video keeps 320x240.
     */
    private fun getAnalyzeFromVideoSize(): Size {
        return TfliteFaceAnalyzer.modelHolder.value.second.let {
            val sizesAreLandscape = it.width >= it.height == videoSize.let { it.width >= it.height }
            if (sizesAreLandscape)
                it
            else
                Size(it.height, it.width)
        }
    }

    /**
     * Resets the analyzer session, creates an empty file in the app's private pl_video directory
     * (deleted on JVM exit) and starts recording into it. Exceptions go to onError.
     */
    override fun startRecord(context: Context, fileName: String) {
        customFaceAnalyzer.resetSession()

        try {
            LogManager.log(LOG_TAG, "start record media recorder before")

            val folder = context.getDir("pl_video", Context.MODE_PRIVATE)
            folder.exists() || folder.mkdir()
            val outputFile = File(folder, fileName)
            outputFile.exists() || outputFile.createNewFile()

            outputFile.deleteOnExit()

            // ImageCapture mode records from the same frames used for analysis at 30 fps, passing
            // this presenter as the error callback. A missing A/B bitrate is passed as 0.
            if (useImageCapture) {
                videoRecorder = imageCapture.value.createRecorder(
                    outputFile,
                    AbTestingSettings.bitrate ?: 0,
                    30, orientation.degrees, this
                )
            } else {
                // Always true on this branch, since useImageCapture is false only from API 23 on.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The repeating request is switched to the one that also targets the recorder
                    // surface before the recorder starts, so the encoder receives camera frames.
                    session.setRepeatingRequest(previewWithMediaRecorderRequest, null, cameraHandler)

                    mediaRecorder = createMediaRecorder(mediaRecorderSurface.value, outputFile.absolutePath).apply {
                        prepare()
                        start()
                    }
                }
            }

            LogManager.log(LOG_TAG, "start record media recorder after")
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * Both requests read session, so they must first be accessed after onConfigured has stored it.
     * Each is built only once.
     */
    internal val previewRequest by lazy { createCaptureRequest(false) }

    private val previewWithMediaRecorderRequest by lazy { createCaptureRequest(true) }

    /**
     * Every target added here is also among the surfaces passed to createCaptureSession by
     * initAndCollectSurfaces. TEMPLATE_RECORD is used for both variants, and fpsRange is applied
     * only when checkCamera found one.
     */
    private fun createCaptureRequest(useMediaRecorder: Boolean) = session.device
            .createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            .apply {
                addTarget(previewSurface)
                addTarget(imageCapture.value.getSurface())

                if (useMediaRecorder)
                    addTarget(mediaRecorderSurface.value)

                fpsRange?.let { set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it) }
            }.build()

    /**
     * The setters follow MediaRecorder's required order: source, then output format, then the
     * encoder, file, size and rate, all before prepare. A bitrate is set only when it is positive,
     * otherwise the encoder default applies. Requires orientation and videoSize from checkCamera.
     */
    private fun createMediaRecorder(surface: Surface, filePath: String): MediaRecorder {
        return MediaRecorder()
            .apply {
                setOrientationHint(orientation.degrees)
                setVideoSource(MediaRecorder.VideoSource.SURFACE)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                setOutputFile(filePath)
                AbTestingSettings.bitrate?.let {
                    if (it > 0) {
                        setVideoEncodingBitRate(it)
                    }
                }
                videoSize.let {
                    setVideoSize(it.width, it.height)
                }
                setVideoFrameRate(30)
                setInputSurface(surface)
            }
    }

    // minimal interval in ms between analysed frames (about 30 per second)
    private val throttleDelay = 1000 / 30
    /**
     * Only advanced when a frame is actually converted and queued, so a frame that fails to
     * convert does not delay the next one.
     */
    private var lastImageTime = 0.toLong()

    private val imageHandler = ConfigProvider()

    /**
     * Accepts a frame only if more than throttleDelay ms (33 with integer division) have passed
     * since the last accepted one. The frame is converted to the analysis size and sensor
     * orientation, then queued with its microsecond timestamp. A conversion error is reported to
     * onError and the frame is dropped.
     */
    private val onImageAvailableListener: (YuvFrame) -> (Unit) = { image ->
        val curTime = SystemClock.elapsedRealtime()
        if (curTime - lastImageTime > throttleDelay) {
            try {
                (imageHandler.convert(
                    image,
                    getAnalyzeFromVideoSize(),
                    orientation
                ))
            } catch (e: Exception) {
                onError(e)
                null
            }?.let {
                lastImageTime = curTime
                customFaceAnalyzer.enqueue(it to image.getTimestampMicros())

            }
        }
    }

    /**
     * Each result updates the face bounds and debug text on the view, may raise the low-light
     * warning, and is forwarded with the previous result to actionsDelegate. Face-count errors go
     * straight to handleFaceOutOfFrame.
     */
    private val faceAnalyzeListener = object : AnalysisListener{
        override fun onAnalyzed(result: AnalysisListener.AnalysisResult,
                                previous : AnalysisListener.AnalysisResult,
                                frameBytes: ByteArray?
        ) {
            livenessView.updateBounds(result.frameSize, result.faceBounds)

            val logText =
                "analyzedSize ${result.frameSize}" +
                        "\nboundingBox ${result.faceBounds}" +
                        "\nleftEyeOpenProbability ${String.format("%.2f", result.eulerX)}" +
                        "\nrightEyeOpenProbability ${String.format("%.2f", result.eulerY)}" +
                        "\nheadEulerAngleY ${String.format("%.2f", result.eulerZ)}" +
                        "\nheadEulerAngleZ ${String.format("%.2f", result.smilingProbability)}" +
                        "\nsmilingProbability ${String.format("%.2f", result.leftEyeOpenProbability)}" +
                        "\nupDown ${String.format("%.2f", result.rightEyeOpenProbability)}" +
                        "\nmaskProbability ${String.format("%.2f", result.worstEyeOpenProbability)}" +
                        "\nglassesProbability ${String.format("%.2f", result.mouthOpenScore)}" +
                        "\nbrightness  ${String.format("%.2f", result.estimatedAge)}" +
                        "\nface light  ${String.format("%.2f", result.velocityY)}" +
                        "\nsharpness  ${String.format("%.2f", result.eyeSeparationNorm)}" +
                        "\nweighted glasses score  ${String.format("%.2f", result.averageSharpness)}" +
                        "\nweighted masks score  ${String.format("%.2f", result.livenessScore)}" +
                        "\nweighted smiling score  ${String.format("%.2f", result.blurScore)}" +
                        "\nweighted headEulerAngleY score  ${String.format("%.2f", result.blinkScore)}" +
                        "\nframe score  ${String.format("%.2f", result.yawScore)}"

            livenessView.updateLogText(logText)

            // Warns when estimatedAge is below 0.3, but only once more than 1000 ms have passed
            // since the session was configured. A null value is treated as 1.0, so no warning is
            // raised for it.
            if ((result.estimatedAge?:1.0f) < 0.3f &&
                SystemClock.elapsedRealtime() - cameraStartedAt > 1000
            ) {
                livenessView.lowLightDetected(result.estimatedAge?:1.0f)
            }
            actionsDelegate?.onFrameData(result,previous,frameBytes )
        }

        override fun onFaceCountError(count: Int, imageBytes: ByteArray?) {
            actionsDelegate?.handleFaceOutOfFrame(count, imageBytes)
        }
    }

    /**
     * LivenessService holds this only through a WeakReference, so the presenter's field is what
     * keeps the object alive while it is registered.
     */
    private val livenessCancelable = object : Cancellable {
        override fun cancel() {
            livenessView.shutDown(7)
        }
    }

    /**
     * Returns null instead of forcing creation. This keeps onDestroy from building
     * mediaRecorderSurface, which throws in ImageCapture mode, or an ImageCapture just to close
     * it.
     */
    private fun <T> getInitializedValue(lazyValue: Lazy<T>) = if (lazyValue.isInitialized()) lazyValue.value else null

    /**
     * Sizes the preview buffer to previewSize and collects the preview, reader and (outside
     * ImageCapture mode) recorder surfaces, creating the lazy ones here. On an exception it
     * reports to onError and returns whatever was added so far.
     */
    private fun initAndCollectSurfaces(previewSurfaceTexture: SurfaceTexture): List<Surface> {
        LogManager.log("OzLivenessSDK", "initAndCollectSurfaces")
        return ArrayList<Surface>().apply {
            try {
                previewSize?.let { previewSurfaceTexture.setDefaultBufferSize(it.width, it.height) }
                previewSurface = Surface(previewSurfaceTexture).also { add(it) }

                add(imageCapture.value.getSurface())
                if (!useImageCapture) {
                    add(mediaRecorderSurface.value)
                }
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    // region lifecycle
    private fun startBackgroundThread() {
        try {
            cameraThread = HandlerThread("CameraBackground")
                .apply { start() }

            cameraHandler = Handler(cameraThread!!.looper)
        } catch (e: Exception) {
            onError(e)
        }
    }

    /**
     * quitSafely followed by join blocks the caller until the camera thread has finished its
     * queued messages and ended. The handler is cleared after that.
     */
    private fun stopBackgroundThread() {
        try {
            cameraThread?.quitSafely()
            cameraThread?.join()
            cameraThread = null
            cameraHandler = null
        } catch (e: Exception) {
            onError(e)
        }
    }

    private var cameraId: String? = null
    /**
     * The service callback is cleared only if it still points to this presenter's canceller, so
     * one registered by another presenter is left alone.
     */
    override fun onDestroy() {
        if (LivenessService.getCallback()?.get() == livenessCancelable)
            LivenessService.setCallback(null)

        // Each cleanup step has its own try, so a failure in one does not skip the later ones, and
        // errors here are only logged.
        listOf<() -> Unit>(
            { mediaRecorder?.release() },
            { getInitializedValue(mediaRecorderSurface)?.release() },
            { getInitializedValue(imageCapture)?.close() },
            { imageHandler.release() },
            { stopBackgroundThread() }
        ).forEach {
            try {
                it.invoke()
            } catch (e: Exception) {
                LogManager.log("OzLivenessSDK", "exception in onDestroy: ${e.message}")
            }
        }
    }

    /**
     * Logs the message and stack trace, notifies the configured liveness error callback, then
     * shuts down the view.
     */
    override fun onError(throwable: Throwable) {
        val logMsg = (throwable.message ?: "") + "\n" + throwable.stackTrace.joinToString("\n")
        LogManager.log("OzLivenessSDK", logMsg)
        LogManager.logError(
            logMsg,
            scenarioSessionId = this.scenarioSessionId,
            sessionId = this.actionsDelegate?.getCurrentAction()?.sessionId
        )
        LivenessService.config.livenessErrorCallback?.onError(throwable)
        // Code 5 for an IllegalStateException whose message mentions CameraDevice, code 3 for
        // everything else.
        val code =
            if (throwable is IllegalStateException && throwable.message?.contains("CameraDevice") == true) {
                5
            } else {
                3
            }
        livenessView.shutDown(code, null, throwable.message ?: throwable.javaClass.simpleName)
    }

    /**
     * Requires cameraId and cameraHandler from startLiveness. onOpened creates the capture session
     * on the camera thread, and onConfigured starts the preview.
     */
    override fun openCamera(previewSurfaceTexture: SurfaceTexture) {
        if (shutDowned) return

        val cameraStateCallback = object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                val captureStateCallback = object : CameraCaptureSession.StateCallback() {
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        val message = "Camera ${device.id} session configuration failed"
                        LogManager.log("OzLivenessSDK", message)
                        livenessView.shutDown(5, null, message)
                    }

                    // Stores the session before setRepeatingRequest, because previewRequest reads
                    // it. It then records the start time used by the low-light check and starts
                    // the action sequence.
                    override fun onConfigured(session: CameraCaptureSession) {
                        this@LivenessPresenter.session = session
                        session.setRepeatingRequest(previewRequest, null, cameraHandler)
                        cameraStartedAt = SystemClock.elapsedRealtime()
                        actionsDelegate?.start()
                    }
                }

                cameraDevice = device
                try {
                    device.createCaptureSession(
                        initAndCollectSurfaces(previewSurfaceTexture),
                        captureStateCallback,
                        cameraHandler
                    )
                } catch (e: Exception) {
                    this@LivenessPresenter.onError(e)
                }
            }

            override fun onDisconnected(device: CameraDevice) {
                try {
                    LogManager.log("OzLivenessSDK", "Camera $cameraId has been disconnected")
                    device.close()
                    cameraDevice = null
                } catch (e: Exception) {
                    this@LivenessPresenter.onError(e)
                }
            }

            override fun onError(device: CameraDevice, error: Int) {
                // 4 is CameraDevice.StateCallback.ERROR_CAMERA_DEVICE; that case is also recorded
                // in DeviceHelper before the shutdown.
                if (error == 4) {
                    DeviceHelper.setDeviceHasCameraErrorFatalDevice()
                }

                val description = when (error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
                    else -> "Unknown"
                }

                val message = "Camera $cameraId error: ($error) $description"
                LogManager.log("OzLivenessSDK", message)
                livenessView.shutDown(5, null, message)
            }
        }

        cameraManager.openCamera(cameraId!!, cameraStateCallback, cameraHandler)
    }

    /**
     * Returns early with a shutdown when the license does not enable liveness. Otherwise it
     * registers the canceller, creates the session, acquires cameraManager and the background
     * thread before checkCamera, which needs both, and creates the analyzer last.
     */
    override fun startLiveness(
        context: Context,
        challenges: LinkedList<String>,
        maxTimeouts: Int?,
        maxAttempts: Int?,
        actionView: ActionView
    ) {
        if(!LicenseManager.isLivenessEnabled()) return livenessView.shutDown(11)

        LivenessService.setCallback(WeakReference(livenessCancelable))
        actionsDelegate = LivenessSession(challenges, maxTimeouts, maxAttempts, actionView)
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        startBackgroundThread()

        checkCamera(context, actionView)
        customFaceAnalyzer = TfliteFaceAnalyzer(faceAnalyzeListener)
    }

    /**
     * Cancels the actions, closes the camera and stops the thread. Exceptions are only logged.
     */
    override fun stopLiveness() {
        try {
            this.actionsDelegate?.cancel()
            this.cameraDevice?.close()
            stopBackgroundThread()
        } catch (e: Exception) {
            LogManager.log("OzLivenessSDK", "exception in onStop: ${e.message}")
        }
    }

    /**
     * Releases whichever recorder the mode uses and clears its field even if release fails, since
     * runCatching swallows that error.
     */
    override fun stopRecord(isCancel: Boolean) {
        val stopfn = {
            LogManager.log("OzLivenessSDK", "stop record media recorder before")
            if (useImageCapture) {
                runCatching { videoRecorder?.release() }
                videoRecorder = null
            } else {
                // Goes back to the request without the recorder surface before releasing the
                // recorder that consumes that surface.
                session.setRepeatingRequest(previewRequest, null, cameraHandler)
                runCatching { mediaRecorder?.release() }
                mediaRecorder = null
            }

            LogManager.log("OzLivenessSDK", "stop record media recorder after")
            Unit
        }

        // On cancel, other errors are only logged; otherwise they go to onError, which shuts the
        // view down.
        if (isCancel) {
            try {
                stopfn.invoke()
            } catch (e: Exception) {
                LogManager.log("OzLivenessSDK", "error in stopRecord (cancelling): ${e.message}")
            }
        } else {
            try {
                stopfn.invoke()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

}
// endregion
