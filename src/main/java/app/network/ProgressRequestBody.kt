package app.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.ByteArrayInputStream

/**
 * Wraps a byte array into a `RequestBody`. Once [sizeThreshold] writes have happened, the content
 * is written in 8 KiB chunks and an optional [ProgressListener] gets the percentage written so far
 * before each chunk.
 */
class ProgressRequestBody(
    private val content: ByteArray,
    private val mediaType: MediaType,
    private val listener: ProgressListener?,
) : RequestBody() {

    companion object {
        /**
         * Number of initial [writeTo] calls that write the content in one go without reporting
         * progress.
         */
        var sizeThreshold = 1
    }

    private var callCount = 0

    override fun contentLength(): Long = content.size.toLong()

    override fun contentType(): MediaType = mediaType

    override fun writeTo(sink: BufferedSink) {
        val totalBytes = content.size.toLong()

        val buffer = ByteArray(8 * 1024)
        // With the default threshold of 1, only the first writeTo on each body sends the array in
        // one go without progress.
        if (callCount >= sizeThreshold) {
            ByteArrayInputStream(content).use { stream ->
                var uploadedBytes = 0L
                var bytesRead: Int
                while (stream.read(buffer).also { bytesRead = it } != -1) {
                    // Progress is computed before each chunk is written, so it starts at 0 and
                    // never reaches 100; 20 KiB reports 0, 40, 80. Empty content reads -1 at once,
                    // so it never divides by zero.
                    val progress = (uploadedBytes * 100f / totalBytes).toInt()
                    listener?.onProgress(progress)
                    uploadedBytes += bytesRead
                    sink.write(buffer, 0, bytesRead)
                }
            }
        } else {
            sink.write(content)
        }
        // Counted on both paths, so each call moves this body toward chunked writing.
        callCount++
    }

    interface ProgressListener {
        fun onProgress(progress: Int)
    }
}
