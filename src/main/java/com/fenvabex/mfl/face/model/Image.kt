/*
 * Describes one checked image; any image with passed false fails liveness.
 */
package com.fenvabex.mfl.face.model

data class Image(
    @JvmField var fileName: String = "",
    @JvmField var passed: Boolean = false,
    @JvmField var sourceSet: String = ""
)
