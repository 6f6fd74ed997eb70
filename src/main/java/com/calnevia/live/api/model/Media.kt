/*
 * Gson model for one media item: each property maps to the snake_case JSON key named in its
 * SerializedName annotation, and every field is nullable, so keys missing from the JSON are left
 * as null rather than failing the parse.
 */
package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

/**
 * Both timestamps are kept as nullable Double values, just as parsed.
 */
data class Media(
    @SerializedName("time_created") val timeCreated: Double?,
    @SerializedName("time_updated") val timeUpdated: Double?,
    @SerializedName("meta_data") val metaData: MetaData?,
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("media_type") val mediaType: String?,
    @SerializedName("info") val info: Info?,
    @SerializedName("tags") val tags: List<String>?,
    @SerializedName("original_name") val originalName: String?,
    @SerializedName("video_id") val videoId: String?,
    @SerializedName("video_url") val videoUrl: String?,
    @SerializedName("preview_url") val previewUrl: String?,
    @SerializedName("image_id") val imageId: String?,
    @SerializedName("original_url") val originalUrl: String?,
    @SerializedName("thumb_url") val thumbUrl: String?
)
