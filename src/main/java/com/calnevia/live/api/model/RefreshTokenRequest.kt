/*
 * Request body with one field, serialized as expire_token, that defaults to an empty string.
 */
package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(
    @SerializedName("expire_token")
    var expireToken: String = ""
)
