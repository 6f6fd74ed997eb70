/*
 * Gson model of media metadata with up to four renditions, each null when absent. Each rendition
 * holds frame rate, checksum, byte size, dimensions and duration; JSON keys match field names
 * unless SerializedName gives the key, as with "mime-type".
 */
package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

data class Info(
    val thumb: ThumbResponse?,
    val original: OriginalResponse?,
    val preview: PreviewResponse?,
    val video: VideoResponse?
) {
    /**
     * Thumb, original and preview share this field layout, including the mime type.
     */
    data class ThumbResponse(
        @SerializedName("FPS")
        val FPS: Double?,
        val md5: String?,
        val size: Int?,
        val width: Int?,
        val height: Int?,
        val duration: Double?,
        @SerializedName("mime-type")
        val mimeType: String?
    )

    data class OriginalResponse(
        @SerializedName("FPS")
        val FPS: Double?,
        val md5: String,
        val size: Int?,
        val width: Int?,
        val height: Int?,
        val duration: Double?,
        @SerializedName("mime-type")
        val mimeType: String?
    )

    data class PreviewResponse(
        @SerializedName("FPS")
        val FPS: Double?,
        val md5: String?,
        val size: Int?,
        val width: Int?,
        val height: Int?,
        val duration: Double?,
        @SerializedName("mime-type")
        val mimeType: String?
    )

    /**
     * Unlike the other renditions, size is a Long, FPS and duration are Floats, and there is no
     * mime type.
     */
    data class VideoResponse(
        val FPS: Float?,
        val md5: String?,
        val size: Long?,
        val width: Int?,
        val height: Int?,
        val duration: Float?
    )
}
