/*
 * Holds the folder_id string that Gson reads from a JSON response.
 */
package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

data class AddFolderResponse(
    @SerializedName("folder_id")
    val folderId: String
)
