/*
 * Wraps the native plane routines with bounds checks, so that undersized arrays and non-direct
 * buffers fail with IllegalArgumentException before any native code runs. Each wrapper checks its
 * sizes and then calls through checkRun, which throws RuntimeException when the native call
 * returns false.
 */
package com.calnevia.live.media

import android.graphics.Rect
import android.media.Image
import java.nio.Buffer
import java.nio.ByteBuffer

fun ByteArray.copyPlaneTo(
    offset: Int,
    rowStride: Int,
    pixelStride: Int,
    target: Image.Plane,
    width: Int,
    height: Int
) {
    // The array must reach the last source pixel's index plus one. For example, width 4, height 2,
    // rowStride 8, pixelStride 1 and offset 0 need 8+0+3+1 = 12 bytes.
    require(
        size >= (height - 1) * rowStride +
                offset +
                (width - 1) * pixelStride +
                1
    ) { "Invalid source array size" }
    require(target.buffer.isDirect) { "Non-direct target buffer" }
    checkRun {
        ImageUtils.copyPlane(
            this,
            offset,
            rowStride,
            pixelStride,
            target.buffer,
            target.rowStride,
            target.pixelStride,
            width,
            height,
        )
    }
}

fun Image.Plane.extractTo(
    target: ByteArray,
    offset: Int,
    stride: Int,
    shift: Int,
    crop: Rect
) {
    require(buffer.isDirect) { "Non-direct source buffer" }
    // The output shrinks by 2^shift on each axis. For example, a 640x480 crop with shift 1 gives
    // 320*240 samples, placed stride bytes apart after offset.
    require(target.size >= ((crop.width() shr shift) * (crop.height() shr shift) - 1) * stride + offset + 1)
    { "Invalid target array size" }
    checkRun {
        ImageUtils.extractPlaneCropped(
            buffer,
            rowStride,
            pixelStride,
            crop.left,
            crop.top,
            crop.right,
            crop.bottom,
            target,
            offset,
            stride,
            shift
        )
    }
}

fun ByteBuffer.putPairsSwapped(array: ByteArray, offset: Int, count: Int) {
    require(array.size >= offset + (count shl 1)) { "Invalid source array size" }
    require(isDirect) { "Non-direct target buffer" }
    val pos = position()
    // count is measured in pairs, so 2*count bytes are written starting at the current position.
    require(capacity() >= pos + (count shl 1)) { "Invalid target buffer size" }
    // The position moves past the written bytes only after the native call succeeds.
    checkRun { ImageUtils.putPairsSwapped(this, pos, array, offset, count) }
    (this as Buffer).position(pos + (count shl 1))
}

fun ByteArray.sampleNV12To(target: ByteArray, width: Int, height: Int, sample: Int) {
    // An NV12 frame takes 1.5 bytes per pixel. For example, 640x480 with sample 1 needs 460800
    // source bytes and 115200 target bytes.
    require(size >= (width * height * 3 / 2)) { "Invalid source array size" }
    require(target.size >= ((width shr sample) * (height shr sample) * 3 / 2)) { "Invalid target array size" }
    checkRun { ImageUtils.sampleNV12(target, this, width, height, sample) }
}

private inline fun checkRun(callback: () -> Boolean) {
    if (!callback()) throw RuntimeException("JNI error")
}
