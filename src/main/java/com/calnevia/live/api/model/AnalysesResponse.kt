/*
 * Describes the JSON body of an analysis as Kotlin data classes that Gson fills by reflection,
 * with @SerializedName mapping snake_case keys to camelCase properties. The top-level response
 * holds a results block, lists of source and result media, and error fields. The same
 * ResultsDataResponse shape serves both the whole analysis and each result media entry.
 */
package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson does not honour Kotlin non-null types, so a response without time_created leaves
 * timeCreated at 0.0 rather than failing; every other field is nullable and may be absent.
 */
data class AnalysesResponse(
    @SerializedName("time_created")
    val timeCreated: Double,
    @SerializedName("time_updated")
    val timeUpdated: Double?,
    @SerializedName("analyse_id")
    val analyseId: String?,
    @SerializedName("folder_id")
    val folderId: String?,
    val type: String?,
    val state: String?,
    @SerializedName("results_data")
    val resultsData: ResultsDataResponse?,
    @SerializedName("source_media")
    val sourceMedia: List<SourceMediaResponse>?,
    @SerializedName("results_media")
    val resultsMedia: List<ResultsMediaResponse>?,
    @SerializedName("resolution_status")
    val resolutionStatus: String?,
    val resolution: String?,
    @SerializedName("error_code")
    val errorCode: Int?,
    @SerializedName("error_message")
    val errorMessage: String?,
    @SerializedName("error_details")
    val errorDetails: String?,
) {
    /**
     * The confidence value is stored as a raw Double, and no range is checked here.
     */
    data class ResultsDataResponse(
        @SerializedName("time_created")
        val timeCreated: Double?,
        @SerializedName("time_updated")
        val timeUpdated: Double?,
        @SerializedName("confidence_spoofing")
        val confidenceSpoofing: Double?,

    )

    data class SourceMediaResponse(
        @SerializedName("time_created")
        val timeCreated: Double?,
        @SerializedName("time_updated")
        val timeUpdated: Double?,
        @SerializedName("media_id")
        val mediaId: String?,
        @SerializedName("media_type")
        val mediaType: String?,
        val info: Info?,
        @SerializedName("original_name")
        val originalName: String?,
        @SerializedName("image_id")
        val imageId: String?,
        @SerializedName("original_url")
        val originalUrl: String?,
        @SerializedName("thumb_url")
        val thumbUrl: String?,
    )

    data class VideoResponse(
        val FPS: Int?,
        val md5: String?,
        val size: Int?,
        val width: Int?,
        val height: Int?,
        val duration: Int?,
    )

    /**
     * mediaAssociationId is a non-null Int, so it becomes 0 when the key is missing.
     */
    data class ResultsMediaResponse(
        @SerializedName("media_association_id")
        val mediaAssociationId: Int,
        @SerializedName("analyse_id")
        val analyseId: String?,
        @SerializedName("media_association_type")
        val mediaAssociationType: String?,
        @SerializedName("source_image_id")
        val sourceImageId: String?,
        @SerializedName("results_data")
        val resultsData: ResultsDataResponse?,
    )
}
