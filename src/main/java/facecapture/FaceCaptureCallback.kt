package facecapture

/**
 * What FaceCropExecutor.startCrop reports its crop to (VideoPhotoLivenessFragment.FaceCropCallback).
 */
interface FaceCaptureCallback
