/*
 * Declares native image-plane routines from a shared library. Each routine reports success as a
 * Boolean, and the wrappers in ImageUtilsKt turn a false result into an exception.
 */
package com.calnevia.live.media

import java.nio.ByteBuffer

internal object ImageUtils {
    init {
        // Runs once, before any of the external functions can be called.
        System.loadLibrary("aa492d")
    }

    external fun copyPlane(
        from: ByteArray, fromOffset: Int, fromRowStride: Int, fromPixelStride: Int,
        to: ByteBuffer, toRowStride: Int, toPixelStride: Int, width: Int, height: Int
    ): Boolean

    external fun extractPlaneCropped(
        from: ByteBuffer, fromRowStride: Int, fromPixelStride: Int,
        fromLeft: Int, fromTop: Int, fromRight: Int, fromBottom: Int,
        to: ByteArray, toOffset: Int, toPixelStride: Int, toShift: Int
    ): Boolean

    external fun putPairsSwapped(
        to: ByteBuffer, position: Int, from: ByteArray, offset: Int, count: Int
    ): Boolean

    external fun sampleNV12(to: ByteArray, from: ByteArray, width: Int, height: Int, sample: Int): Boolean
}
