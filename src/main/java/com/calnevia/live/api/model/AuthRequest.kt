/*
 * Authorization body that nests email and password under a credentials object for Gson; any of
 * them may be null.
 */
package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

/**
 * Запрос авторизации
 */
data class AuthRequest(
    @SerializedName("credentials")
    val credentials: Credentials?
) {
    data class Credentials(
        @SerializedName("email")
        val email: String?,
        @SerializedName("password")
        val password: String?
    )
}
