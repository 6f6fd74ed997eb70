package facecapture

/**
 * Told by the liveness capture when it was cancelled or failed.
 */
interface FaceCaptureActionListener {
    fun onFaceCaptureCancelled2()
    fun onFaceCaptureFailed2()
}
