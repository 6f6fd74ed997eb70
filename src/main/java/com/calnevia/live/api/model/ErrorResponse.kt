package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

/**
 * Ответ с ошибкой
 */
data class ErrorResponse(
    @SerializedName("error_code")
    val errorCode: Int?,
    @SerializedName("error_message")
    val errorMessage: String?,
    @SerializedName("error_details")
    val errorDetails: String?
)
