/*
 * Holds one folder record that Gson parses from JSON, with each snake_case key mapped to a Kotlin
 * property through @SerializedName.
 */
package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only timeCreated and media are typed non-null; Gson fills properties by reflection rather than
 * through this constructor, so a response without a media key can still leave media null.
 */
data class FoldersResponse(
    @SerializedName("time_created") val timeCreated: Double,
    @SerializedName("time_updated") val timeUpdated: Double?,
    @SerializedName("meta_data") val metaData: MetaData?,
    @SerializedName("folder_id") val folderId: String?,
    @SerializedName("resolution_time") val resolutionTime: String?,
    @SerializedName("resolution_status") val resolutionStatus: String?,
    @SerializedName("resolution_endpoint") val resolutionEndpoint: String?,
    @SerializedName("resolution_state_hash") val resolutionStateHash: String?,
    @SerializedName("resolution_comment") val resolutionComment: String?,
    @SerializedName("resolution_suggest") val resolutionSuggest: String?,
    @SerializedName("is_archive") val isArchive: Boolean?,
    @SerializedName("media") val media: ArrayList<Media>
)
