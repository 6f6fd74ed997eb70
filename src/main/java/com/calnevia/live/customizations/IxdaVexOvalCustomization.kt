package com.calnevia.live.customizations

import android.graphics.Color

/**
 * Customize the oval
 * @param strokeWidth Defines how thick the stroke of the frame is
 * @param strokeColorFaceOutOfFrame Border colour when the face is out of the frame
 * @param strokeColorFaceInFrame Border colour when the face is fully in the frame
 */
data class IxdaVexOvalCustomization(
    val strokeWidth: Float = 10f,
    val strokeColorFaceOutOfFrame: Int = Color.RED,
    var strokeColorFaceInFrame: Int = Color.GREEN,
)
