package com.fenvabex.mfl.face.model

/**
 * A single image with passed set to false fails the whole liveness result.
 */
data class Image(
    var fileName: String,
    var passed: Boolean,
    var sourceSet: String
)
