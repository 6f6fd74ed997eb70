package com.calnevia.live.customizations

import android.graphics.Color

/**
 * Customize the face frame; stroke colours are ARGB ints such as android.graphics.Color constants.
 */
data class IxdaVexFaceFrameCustomization(
    /**
     * Defines the geometry type for the frame, e.g. rectangle or oval
     */
    val geometryType: GeometryType = GeometryType.OVAL,
    /***
     * Define the corner radius
     * if the geometry type is an RECTANGLE with 8f you have a soft rounded border frame style
     */
    val cornerRadius: Float = 8f,
    /***
     * Defines how thick the stroke of the frame is
     */
    val strokeWidth: Float = 5f,
    /**
     *  Border colour when the face is out of the frame
     */
    val strokeColorFaceOutOfFrame: Int = Color.RED,
    /**
     * Border colour when the face is fully in the frame
     */
    var strokeColorFaceInFrame: Int = Color.GREEN
){
    /**
     * Shape drawn for the frame; OVAL is the default.
     */
    enum class GeometryType {
        OVAL,
        RECTANGLE,
    }
}
