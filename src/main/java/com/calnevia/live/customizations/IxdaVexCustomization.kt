package com.calnevia.live.customizations

/**
 * Customize the pure live screen
 * @param cancelButtonCustomization Customize cancel button
 * @param centerHintCustomization Customize center hint
 * @param dialogCustomization Customize dialog
 * @param frameCustomization Customize face frame
 * @param ovalCustomization Customize oval
 * @param versionTextCustomization Customize version text
 */
data class IxdaVexCustomization(
    val cancelButtonCustomization: IxdaVexCancelButtonCustomization = IxdaVexCancelButtonCustomization(),
    val centerHintCustomization: IxdaVexCenterHintCustomization = IxdaVexCenterHintCustomization(),
    val dialogCustomization: IxdaVexDialogCustomization = IxdaVexDialogCustomization(),
    val frameCustomization: IxdaVexFaceFrameCustomization = IxdaVexFaceFrameCustomization(),
    val ovalCustomization: IxdaVexOvalCustomization = IxdaVexOvalCustomization(),
    val versionTextCustomization: IxdaVexVersionTextCustomization = IxdaVexVersionTextCustomization()
)
