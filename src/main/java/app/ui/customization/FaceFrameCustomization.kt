/*
 * Shape and stroke settings for the face frame. By default it is an oval with a stroke width of 5,
 * drawn red while the face is out of frame and green once it is in.
 */
package app.ui.customization

import android.graphics.Color
import androidx.annotation.ColorInt

public data class FaceFrameCustomization(
    val geometryType: FrameGeometry = FrameGeometry.OVAL,
    val cornerRadius: Float = 8f,
    val strokeWidth: Float = 5f,
    @ColorInt val strokeColorFaceOutOfFrame : Int = Color.RED,
    @ColorInt var strokeColorFaceInFrame : Int = Color.GREEN,
) {
    public enum class FrameGeometry {
        OVAL, RECTANGLE
    }

    override fun toString(): String {
        return "OzFaceFrameCustomization(geometryType=$geometryType, cornerRadius=$cornerRadius, " +
            "strokeWidth=$strokeWidth, strokeColorFaceOutOfFrame=$strokeColorFaceOutOfFrame, " +
            "strokeColorFaceInFrame=$strokeColorFaceInFrame)"
    }
}
