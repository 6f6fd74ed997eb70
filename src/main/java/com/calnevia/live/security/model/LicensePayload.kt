/*
 * Mutable license contents where every field is nullable and defaults to null, so a missing field
 * stays null; @JvmField makes each a plain Java field with no getter or setter.
 */
package com.calnevia.live.security.model

data class LicensePayload(
    @JvmField var expires: Float? = null,
    @JvmField var features: Features? = null,
    @JvmField var appIds: List<String>? = null,
    @JvmField var configs: GetABTestingConfigurationResponse? = null,
) {
    class Features(
        @JvmField var watermark: Boolean? = null,
        @JvmField var liveness: Boolean? = null,
        @JvmField var onDeviceLiveness: Boolean? = null,
    )
}
