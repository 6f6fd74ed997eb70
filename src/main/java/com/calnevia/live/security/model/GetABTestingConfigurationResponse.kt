/*
 * Holds A/B settings as Gson fills them from JSON: each SerializedName gives the JSON key, and the
 * nested classes mirror nested JSON objects whose keys match their field names. Nothing here
 * checks a value or supplies a default, so a missing key leaves null and callers must test each
 * field before use.
 */
package com.calnevia.live.security.model

import com.google.gson.annotations.SerializedName

/**
 * The A/B testing configuration: from the server's ab-testings-configs answer, a licence's
 * configs, or the copy cached in prefs. ABTestingManager applies it to AbTestingSettings. Every
 * field may be absent (null).
 */
class GetABTestingConfigurationResponse {
    @JvmField @SerializedName("attempts_count") var attemptsCount: AttemptsCount? = null
    @JvmField @SerializedName("record_settings") var recordSettings: RecordSettings? = null
    @JvmField @SerializedName("relative_oval_sizes_16_9") var relativeOvalSizes169: RelativeOvalSizes? = null
    @JvmField @SerializedName("relative_oval_sizes_4_3") var relativeOvalSizes43: RelativeOvalSizes? = null
    /**
     * This field is bound to the JSON key disable_mediarecorder, not to a key named after the
     * field, so a search for either name should lead here.
     */
    @JvmField @SerializedName("disable_mediarecorder") var disallowMultipleOutputs: Boolean? = null
    @JvmField @SerializedName("save_failed_action_video") var saveFailedActionVideo: Boolean? = null
    @JvmField @SerializedName("save_failed_align_video") var saveFailedAlignVideo: Boolean? = null
    @JvmField @SerializedName("send_best_shot") var sendBestShot: Boolean? = null
    @JvmField @SerializedName("log_level") var logLevel: String? = null
    @JvmField @SerializedName("selfie_glasses_threshold") var selfieGlassesThreshold: Float? = null
    @JvmField @SerializedName("selfie_mask_threshold") var selfieMaskThreshold: Float? = null
    @JvmField @SerializedName("short_action_duration") var shortActionDuration: Int? = null

    /**
     * With JvmField, Kotlin generates no getter, so these explicit getters do not clash with the
     * fields. Only these three fields have one.
     */
    fun getSendBestShot(): Boolean? = sendBestShot

    fun getSelfieMaskThreshold(): Float? = selfieMaskThreshold

    fun getSelfieGlassesThreshold(): Float? = selfieGlassesThreshold

    class AttemptsCount {
        @JvmField var common: Int? = null
        @JvmField var single: Int? = null
    }

    class RecordSettings {
        @JvmField var bitrate: Int? = null
        @JvmField var resolution: Resolution? = null

        class Resolution {
            /**
             * Unlike the other numbers, these default to 0 rather than null, so an absent width or
             * height cannot be told apart from an explicit 0.
             */
            @JvmField var width: Int = 0
            @JvmField var height: Int = 0
        }
    }

    class RelativeOvalSizes {
        @JvmField var big: Float? = null
        @JvmField var blank: Float? = null
        /**
         * The trailing underscore keeps the field usable from Java, where default is a keyword.
         * The JSON key stays default.
         */
        @JvmField @SerializedName("default") var default_: Float? = null
        @JvmField var small: Float? = null
    }
}
