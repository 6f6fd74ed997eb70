package app.capture

import android.graphics.ImageFormat
import android.media.Image
import com.calnevia.live.media.copyPlaneTo
import com.calnevia.live.media.extractTo
import kotlin.LazyThreadSafetyMode

/**
 * Lazy YUV_420_888 → packed semi-planar converter backed by a [ReusableBuffer].
 *
 * Conversion is deferred to the first [getBytes] call and cached thereafter. The output layout is:
 * [Y plane (w×h bytes)] [chroma bytes interleaved (w×h/2 bytes)]; [isInterleaved] tells whether the
 * chroma bytes start with V (NV21 order) or with U (NV12 order).
 */
class YuvFrame(
    /** Source camera image. */
    val image: Image,
    /** Reusable output buffer, owned by the caller. */
    private val buffer: ReusableBuffer,
) {
    // Converts on first access; cached thereafter.
    // First: byte array. Second: true when the chroma bytes are in V-first (NV21) order.
    private val converted = lazy(LazyThreadSafetyMode.NONE) {
        // Runs inside a NONE-mode lazy, so the first getBytes or isInterleaved call must not race
        // with another thread. Any other format throws IllegalArgumentException there.
        if (image.format != ImageFormat.YUV_420_888) {
            throw IllegalArgumentException("Illegal image format: ${image.format}")
        }
        val crop = image.cropRect
        val imgW = crop.width()
        val imgH = crop.height()
        val planes = image.planes

        // Sizes come from the crop, not the image. For example, a 640×480 crop gives yLen 307200
        // and uvLen 153600.
        val yLen    = imgW * imgH
        val uvLen   = yLen / 2

        // A 640×480 crop needs 460800 bytes. Frames sharing one ReusableBuffer at the same size
        // get the same array, so converting a later frame overwrites an earlier frame's cached
        // bytes.
        val dst  = buffer.obtain(yLen * 3 / 2)
        // The crop must cover the whole image before any fast path is valid.
        val noCrop = crop.left == 0 && crop.top == 0 &&
            imgW == image.width && imgH == image.height

        // Shared condition: all planes are tightly packed with no row padding and packed chroma
        // (pixelStride=2 on both chroma planes).
        val fastPathLayout = noCrop &&
            planes[0].rowStride   == imgW &&
            planes[0].pixelStride == 1    &&
            planes[1].rowStride   == imgW &&
            planes[1].pixelStride == 2    &&
            planes[2].rowStride   == imgW &&
            planes[2].pixelStride == 2

        // V and U share one buffer with V first: copy V[0], then the rest of the interleaved bytes.
        if (fastPathLayout && planesOverlap(planes[2], planes[1])) {
            planes[0].buffer.get(dst, 0, yLen)                              // Y: w×h
            // The U buffer starts one byte after V[0], so V[0] plus uvLen - 1 bytes read from U
            // fill the whole chroma area.
            planes[2].buffer.get(dst, yLen, 1)                              // V[0]
            planes[1].buffer.get(dst, yLen + 1, uvLen - 1)                  // U[0], V[1], U[1], …
            return@lazy dst to true
        }

        // U and V share one buffer with U first: copy U[0], then the rest of the interleaved bytes.
        if (fastPathLayout && planesOverlap(planes[1], planes[2])) {
            planes[0].buffer.get(dst, 0, yLen)                              // Y: w×h
            // This mirrors the V-first case: U[0] goes here, and the rest is read from the V
            // buffer, which starts one byte later.
            planes[1].buffer.get(dst, yLen, 1)                              // U[0]
            planes[2].buffer.get(dst, yLen + 1, uvLen - 1)                  // V[0], U[1], V[1], …
            return@lazy dst to false
        }

        // Fallback: copy each plane within the crop rectangle, chroma in V-first order.
        planes[0].extractTo(dst, 0, 1, 0, crop)
        // V at yLen and U at yLen + 1 give the V-first order that is reported as true below.
        planes[1].extractTo(dst, yLen + 1, 2, 1, crop)
        planes[2].extractTo(dst, yLen,     2, 1, crop)
        dst to true
    }

    /** Returns true if the chroma bytes are in V-first (NV21) order, false for U-first (NV12) order. */
    val isInterleaved: Boolean get() = converted.value.second

    /**
     * Returns a [ByteArray] of w×h+w×h/2 bytes containing the frame data in the layout described
     * in the class doc.
     *
     * Allocates no new arrays after the first call; reuses the [ReusableBuffer] buffer.
     */
    fun getBytes(): ByteArray = converted.value.first

    /**
     * This is the full image size, which differs from the getBytes layout when the crop rectangle
     * is smaller.
     */
    fun getWidth(): Int = image.width
    fun getHeight(): Int = image.height

    /** Frame capture time in microseconds. */
    fun getTimestampMicros(): Long = image.timestamp / 1000L

    /**
     * Copies this frame's bytes into the planes of [source] (an encoder's input image), using this
     * frame's crop size and chroma order. No heap allocation per call.
     */
    fun copyFrom(source: Image) {
        // The conversion must run first so that the chroma order used below is known.
        val dst     = getBytes()                         // triggers lazy conversion on first call
        val w       = image.cropRect.width()
        val h       = image.cropRect.height()
        val yLen    = w * h
        val planes  = source.planes

        dst.copyPlaneTo(0, w, 1, planes[0], w, h)

        // Keeps the order that isInterleaved reports: V-first puts V at yLen and U at yLen + 1.
        // Each chroma plane is w/2 × h/2, e.g. 320×240 for 640×480.
        if (converted.value.second) {
            dst.copyPlaneTo(yLen + 1, w, 2, planes[1], w / 2, h / 2)
            dst.copyPlaneTo(yLen,     w, 2, planes[2], w / 2, h / 2)
        } else {
            dst.copyPlaneTo(yLen,     w, 2, planes[1], w / 2, h / 2)
            dst.copyPlaneTo(yLen + 1, w, 2, planes[2], w / 2, h / 2)
        }
    }

    /**
     * Returns true when the first byte of [second] is the same memory as the second byte of
     * [first], i.e. both chroma planes are views of one interleaved buffer. The probed byte is
     * restored afterwards.
     */
    private fun planesOverlap(first: Image.Plane, second: Image.Plane): Boolean {
        // Different values prove separate memory without writing anything. Equal values may be a
        // coincidence, so a write probe follows.
        if (first.buffer.get(1) != second.buffer.get(0)) return false
        val saved = first.buffer.get(1)
        // The bitwise complement always differs from saved, so reading it back through second
        // proves shared memory.
        val flipped = saved.toInt().inv().toByte()
        return try {
            // A read-only buffer throws here; that counts as no overlap and leads to the per-plane
            // fallback copy.
            first.buffer.put(1, flipped)
            second.buffer.get(0) == flipped
        } catch (e: Exception) {
            false
        } finally {
            // Restores the probed byte on every path, including success.
            try {
                first.buffer.put(1, saved)
            } catch (e: Exception) {
                // A failed restore is ignored.
            }
        }
    }

    /**
     * Reusable byte array holder. [obtain] reallocates only when the requested size differs from
     * the current allocation.
     */
    class ReusableBuffer {
        private var data: ByteArray? = null

        /**
         * Returns a reusable byte array of exactly [size] bytes. The array is reallocated only when
         * [size] differs from the current allocation; otherwise the same instance is returned.
         */
        fun obtain(size: Int): ByteArray {
            var buf = data
            // Contents are not cleared, so a reused array still holds the previous frame's bytes
            // until they are overwritten.
            if (buf == null || buf.size != size) {
                buf = ByteArray(size)
                data = buf
            }
            return buf
        }
    }
}
