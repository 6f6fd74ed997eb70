/*
 * Reads camera frames from an ImageReader surface as YUV_420_888 images on its own handler thread
 * and hands each one to the frame callback, then to every open video recorder. Each recorder owns
 * an AVC encoder set to the capture's width and height. The image thread queues frames into that
 * encoder, while a separate drain thread moves its encoded output into an MP4 muxer. The recorders
 * list is guarded by lock, so a recorder is never fed while it is being released. getSurface is
 * what the camera writes to; close releases every recorder before closing the reader and stopping
 * the image thread.
 */
package app.capture

import android.graphics.ImageFormat
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import app.liveness.session.ErrorCallback
import app.storage.Prefs
import com.calnevia.live.media.putPairsSwapped
import java.io.File
import kotlin.concurrent.thread

class ImageCapture(
    private val width: Int,
    private val height: Int,
    onFrame: (YuvFrame) -> Unit,
) {

    interface Releasable {
        fun release()
    }

    companion object {
        /**
         * Names of every regular encoder that accepts AVC video, in MediaCodecList order, read
         * once when the companion is first used.
         */
        private val encoderNames =
            MediaCodecList(MediaCodecList.REGULAR_CODECS)
                .codecInfos
                .asSequence()
                .filter { it.isEncoder && MediaFormat.MIMETYPE_VIDEO_AVC in it.supportedTypes }
                .map { it.name }
                .toList()

        /**
         * Holds one encoder name when the preference is set, so that encoder is passed over. The
         * preference is read only when the companion is initialised, so a change made by onError
         * applies in a later process.
         */
        private val disabledEncoders =
            if (Prefs.getBoolean("com.ozforensics.liveness.sdk.KEY_DISABLE_EXYNOS_ENCODER")) {
                setOf("OMX.Exynos.AVC.Encoder")
            } else {
                emptySet()
            }

        fun getEncoderNames(): List<String> = encoderNames
    }

    /**
     * One recording: an encoder fed from the image thread and drained into file by its own thread.
     * It joins recorders once its codec has started, and gets frames from then until release.
     */
    private inner class VideoRecorder(
        file: File,
        bitrate: Int,
        fps: Int,
        rotation: Int?,
        private val callback: ErrorCallback,
    ) : ErrorCallback, Releasable {

        private val codec: MediaCodec
        /**
         * True when the encoder took COLOR_FormatYUV420SemiPlanar; then feedFrame puts the frame's
         * bytes straight into the input ByteBuffer.
         */
        private val flexibleYuv: Boolean
        private val drainThread: Thread

        init {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
            if (bitrate > 0) {
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            }
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
            // A negative interval asks the encoder for a key frame only at the start of the
            // stream.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, -1)
            // Takes the first encoder that is not disabled, falling back to the first listed if
            // all are disabled. With no AVC encoder at all, first() throws NoSuchElementException
            // out of the constructor.
            codec =
                MediaCodec.createByCodecName(/* name = */ (encoderNames - disabledEncoders).firstOrNull() ?: encoderNames.first())
            @Suppress("DEPRECATION")
            flexibleYuv = try {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                codec.configure(
                    /* format = */ format,
                    /* surface = */ null,
                    /* crypto = */ null,
                    /* flags = */ MediaCodec.CONFIGURE_FLAG_ENCODE,
                )
                true
            } catch (e: MediaCodec.CodecException) {
                // The encoder rejects semi-planar input: frames go through its input images instead.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                codec.configure(
                    /* format = */ format,
                    /* surface = */ null,
                    /* crypto = */ null,
                    /* flags = */ MediaCodec.CONFIGURE_FLAG_ENCODE,
                )
                false
            }
            // The codec is started before it joins recorders, so feedFrame never meets an
            // unstarted codec.
            codec.start()
            synchronized(lock) {
                recorders += this
            }
            // Loops until release interrupts it, polling for output with a 10 microsecond timeout.
            // On any exception it reports through onError and stops; either way it then closes the
            // muxer if one was made.
            drainThread = thread(name = "ImageCapture.Recorder") {
                val bufferInfo = MediaCodec.BufferInfo()
                var muxerHolder: Pair<MediaMuxer, Int>? = null
                try {
                    while (Thread.interrupted().not()) {
                        val outputBufferIdx = codec.dequeueOutputBuffer(bufferInfo, 10)
                        if (outputBufferIdx >= 0) {
                            try {
                                // Codec-config buffers are skipped because their data reaches the
                                // muxer through codec.outputFormat in addTrack; end-of-stream
                                // buffers carry no frame.
                                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 &&
                                    (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                                ) {
                                    // The muxer is created lazily, once the encoder's output format is known.
                                    if (muxerHolder == null) {
                                        val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                                        if (rotation != null) {
                                            muxer.setOrientationHint(rotation)
                                        }
                                        // A single track is added, and the muxer must be started
                                        // before the first writeSampleData.
                                        val trackIndex = muxer.addTrack(codec.outputFormat)
                                        muxer.start()
                                        muxerHolder = muxer to trackIndex
                                    }
                                    val (muxer, trackIndex) = muxerHolder
                                    @Suppress("DEPRECATION") muxer.writeSampleData(
                                        /* trackIndex = */ trackIndex,
                                        /* byteBuf = */ codec.getOutputBuffer(outputBufferIdx)!!,
                                        /* bufferInfo = */ bufferInfo,
                                    )
                                }
                            } finally {
                                // Every dequeued buffer is handed back, whether written or not, so
                                // the encoder keeps free output buffers.
                                codec.releaseOutputBuffer(outputBufferIdx, false)
                            }
                        }
                    }
                } catch (e: Exception) {
                    onError(e)
                }
                // runCatching keeps a failing stop from skipping release.
                muxerHolder?.also {
                    it.first.runCatching { stop() }
                    it.first.runCatching { release() }
                }
            }
        }

        /**
         * Called on the image thread with lock held. If no input buffer frees up within 10
         * microseconds, the frame is dropped for this recorder.
         */
        fun feedFrame(frame: YuvFrame) {
            try {
                val inputBufIdx = codec.dequeueInputBuffer(10)
                if (inputBufIdx >= 0) {
                    var position: Int
                    val size: Int
                    val timestamp: Long
                    @Suppress("DEPRECATION")
                    if (flexibleYuv) {
                        val buffer = codec.getInputBuffer(inputBufIdx)!!
                        position = buffer.position()
                        val bytes = frame.getBytes()
                        if (frame.isInterleaved) {
                            // For 4:2:0 data, luma is two thirds of the bytes. For 640x480 that is
                            // 460800 bytes, with ySize 307200 and a count of 76800 chroma pairs
                            // covering the remaining 153600 bytes.
                            val ySize = bytes.size * 2 / 3
                            buffer.put(bytes, 0, ySize)
                            buffer.putPairsSwapped(
                                array = bytes,
                                offset = ySize,
                                count = bytes.size / 6,
                            )
                        } else {
                            // Non-interleaved bytes are copied as they are.
                            buffer.put(bytes)
                        }
                        size = bytes.size
                        timestamp = frame.getTimestampMicros()
                    } else {
                        val buffer = codec.getInputBuffer(inputBufIdx)!!
                        position = buffer.position()
                        // On this path the codec's input Image is handed to frame.copyFrom instead
                        // of bytes being put into buffer.
                        val image = codec.getInputImage(inputBufIdx)
                        if (image != null) {
                            frame.copyFrom(image)
                            // The crop's 4:2:0 size: for 640x480, 640 * 480 * 3 / 2 = 460800.
                            size = frame.getBytes().size
                            timestamp = frame.getTimestampMicros()
                        } else {
                            // Without an input image, an empty buffer is still queued with the
                            // frame's timestamp, so the dequeued index goes back to the codec.
                            size = 0
                            timestamp = frame.getTimestampMicros()
                            position = 0
                        }
                    }
                    // Flags stay 0, so no end-of-stream buffer is ever queued and the drain loop
                    // ends only by interrupt.
                    codec.queueInputBuffer(
                        /* index = */ inputBufIdx,
                        /* offset = */ position,
                        /* size = */ size,
                        /* presentationTimeUs = */ timestamp,
                        /* flags = */ 0,
                    )
                }
            } catch (e: Exception) {
                onError(e)
            }
        }

        /**
         * Runs for any feed or drain failure, from either thread. It reports to the caller and
         * sets the preference that fills disabledEncoders.
         */
        override fun onError(e: Throwable) {
            callback.onError(e)
            Prefs.putBoolean("com.ozforensics.liveness.sdk.KEY_DISABLE_EXYNOS_ENCODER", true)
        }

        override fun release() {
            // remove returns true only once, so a second release, or one after close, does
            // nothing.
            if (synchronized(lock) { recorders.remove(this) }) {
                drainThread.interrupt()
                // join waits until the drain thread has closed the muxer, so the codec is stopped
                // only when nothing is dequeuing from it any more.
                drainThread.join()
                runCatching { codec.stop() }
                runCatching { codec.release() }
            }
        }
    }

    /**
     * Guards recorders. It is taken on the image thread while frames are fed, and by recorder
     * construction, release and close.
     */
    private val lock = Any()

    private val recorders = mutableListOf<VideoRecorder>()

    private val imageThread = HandlerThread("ImageCapture").apply { start() }

    /**
     * Holds at most two images. acquireLatestImage drops older ones, so a slow callback or encoder
     * skips frames rather than queueing them.
     */
    private val imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2)

    init {
        // One buffer is shared by every frame of this capture, and it is used only on the image
        // thread.
        val reusableBuffer = YuvFrame.ReusableBuffer()
        imageReader.setOnImageAvailableListener(
            /* listener = */ { imageReader ->
                imageReader.acquireLatestImage()?.use { image ->
                    val frame = YuvFrame(image = image, buffer = reusableBuffer)
                    // onFrame sees each frame before the recorders get it, all on the image
                    // thread.
                    onFrame(frame)
                    synchronized(lock) {
                        recorders.forEach { recorder -> recorder.feedFrame(frame) }
                    }
                    image.close()
                }
            },
            /* handler = */ Handler(imageThread.looper),
        )
    }

    fun getSurface(): Surface = imageReader.surface

    fun createRecorder(
        file: File,
        bitrate: Int,
        fps: Int,
        rotation: Int?,
        callback: ErrorCallback,
    ): Releasable = VideoRecorder(file, bitrate, fps, rotation, callback)

    fun close() {
        synchronized(lock) {
            // A copy is iterated because release removes from recorders. The lock is re-entrant,
            // so release can take it again.
            recorders.toList().forEach { it.release() }
        }
        // The reader is closed only after every recorder is released, so no frame is being fed
        // while it closes.
        imageReader.runCatching { close() }
        imageThread.quit()
    }
}
