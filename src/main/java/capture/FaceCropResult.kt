package capture

import android.graphics.Bitmap
import android.graphics.PointF
import android.media.FaceDetector
import com.fenvabex.mfl.face.model.FeedbackMessage

/**
 * One captured image and what FaceCropExecutor finds in it: the face it detected (in the
 * coordinates of its 320x240 detection copy), the cropped face, its size relative to the image
 * width and the crop's corners. The landmarks and the distance are worked out from the detected
 * face; they are null (distance 0) while no face is found.
 */
class FaceCropResult(val imageData: ByteArray) {
    var feedbackMessages: Array<FeedbackMessage> = emptyArray()
    var faceBitmap: Bitmap? = null
    var faceSize: Float = 0f
    var face: FaceDetector.Face? = null
    var topLeft: PointF? = null
    var bottomRight: PointF? = null

    // The portrait the SDK returns: the cropped face.
    val image: Bitmap?
        get() = faceBitmap

    // The detected face; pose(FaceDetector.Face.EULER_X/Y/Z) gives its angles.
    val facePose: FaceDetector.Face
        get() = face!!

    // The eye on the image's left and on its right: the detector gives the midpoint between the
    // eyes and their distance.
    val leftEye: PointF?
        get() = eye(-1f)

    val rightEye: PointF?
        get() = eye(1f)

    /**
     * Estimated distance between face and camera in centimetres, from the eye distance relative
     * to the image width, for an average eye distance of 6.3 cm and a 60 degree wide camera view.
     */
    val distanceFromPhone: Float
        get() = if (faceSize > 0f) 6.3f / (2f * Math.tan(Math.toRadians(30.0)).toFloat() * faceSize) else 0f

    private fun eye(side: Float): PointF? {
        val detected = face ?: return null
        val mid = PointF()
        detected.getMidPoint(mid)
        return PointF(mid.x + side * detected.eyesDistance() / 2f, mid.y)
    }
}
