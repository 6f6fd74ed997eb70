/*
 * Declares the texts a caller can replace: 42 read-only Int properties with no defaults, so every
 * implementation must supply each one. The suffix tells where a text shows: HintAction for
 * guidance during an action, Status for upload and analysis progress, Error for failures and
 * DialogTitle for the failed-action dialog.
 */
package com.calnevia.live.localization

/**
 * String resources that replace the SDK's own texts for the locales given with it
 * (IxdaVexLivenessSDK.setCustomLocalization). Each property names a string resource id.
 */
interface CustomLocalization {
    /**
     * Only resource ids are held here, so the text itself still comes from the app's resources for
     * the device locale.
     */
    val analysisIsInProgressStatusStringRes: Int
    val blinkGoHintActionStringRes: Int
    val cameraConfigurationNotSupportedErrorStringRes: Int
    val cameraErrorStringRes: Int
    val dontMoveHeadLeftOrRightHintActionStringRes: Int
    val dontSmileHintActionStringRes: Int
    val faceAlignedHintActionStringRes: Int
    val failedActionDialogTitleStringRes: Int
    val headDownGoHintActionStringRes: Int
    val headLeftGoHintActionStringRes: Int
    val headRightGoHintActionStringRes: Int
    val headUpGoHintActionStringRes: Int
    val imageUploadErrorStatusStringRes: Int
    val licenseDisablesLivenessErrorStringRes: Int
    val lookAtScreenHintActionStringRes: Int
    val lookAtTextHintActionStringRes: Int
    val lookStraightHintActionStringRes: Int
    val moreThanOneFaceStringRes: Int
    val moveAwayHintActionStringRes: Int
    val moveCloserHintActionStringRes: Int
    val moveEvenAwayHintActionStringRes: Int
    val moveEvenCloserHintActionStringRes: Int
    val noFrontCameraErrorStringRes: Int
    val noMainCameraErrorStringRes: Int
    val notCenteredHintActionStringRes: Int
    val numberOfAttemptsExhaustedStringRes: Int
    val okIntermediateHintActionStringRes: Int
    val openEyesWideHintActionStringRes: Int
    val photoUploadedStatusStringRes: Int
    val removeMaskOrGlassesHintActionStringRes: Int
    val repeatHintActionStringRes: Int
    val scanGoHintActionStringRes: Int
    val smileGoHintActionStringRes: Int
    val tooBlurryHintActionStringRes: Int
    val tooDarkHintActionStringRes: Int
    val unknownErrorStringRes: Int
    val uploadErrorStatusStringRes: Int
    val uploadingPhotoStatusStringRes: Int
    val uploadingVideoStatusStringRes: Int
    val videoUploadedStatusStringRes: Int
    /**
     * The Go variants ask the user to start an action, while the plain hints correct the pose
     * during it.
     */
    val zoomInGoHintActionStringRes: Int
    val zoomOutGoHintActionStringRes: Int
}
