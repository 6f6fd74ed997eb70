package com.calnevia.live.security.model

/**
 * Every field defaults to null, so a missing entry reads as null, not false.
 */
data class LicensePayload(
    var expires: Float? = null,
    var features: Features? = null,
    var appIds: List<String>? = null,
    var configs: GetABTestingConfigurationResponse? = null,
) {
    class Features(
        var watermark: Boolean? = null,
        var liveness: Boolean? = null,
        var onDeviceLiveness: Boolean? = null,
    )
}
