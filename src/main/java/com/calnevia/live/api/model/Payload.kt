package com.calnevia.live.api.model

import com.google.gson.annotations.SerializedName

/**
 * The "payload" part of a folder or media upload: the folder's meta data, the tags of each media
 * part (keyed by the part's name) and, for a reference upload, the kind of media.
 */
data class Payload(
    @SerializedName("media:response_fields")
    val responseFields: String? = null,
    @SerializedName("folder:meta_data")
    val meta: MetaData? = null,
    @SerializedName("media:tags")
    val processes: Map<String, List<String>>? = null,
) {
    data class MetaData(
        @SerializedName("phone_info")
        val phoneInfo: PhoneInfo? = null,
    ) {
        data class PhoneInfo(
            val manufacturer: String?,
            val product: String?,
            @SerializedName("device_model") val deviceModel: String?,
            @SerializedName("platform_version") val platformVersion: String?,
            @SerializedName("sdk_version") val sdkVersion: String?,
            val sdk: String?,
        )
    }
}
