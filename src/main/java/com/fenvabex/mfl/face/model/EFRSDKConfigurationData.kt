package com.fenvabex.mfl.face.model

/**
 * What SDK.initialize needs: the signed configuration and the client's secret key.
 */
data class EFRSDKConfigurationData(
    val configuration: EFRSDKResponseData,
    val secretKey: SecretKey?
)
