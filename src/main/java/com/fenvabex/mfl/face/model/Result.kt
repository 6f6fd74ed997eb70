/*
 * Response payload part holding the returned images, empty when absent.
 */
package com.fenvabex.mfl.face.model

data class Result(
    @JvmField var images: List<Image> = emptyList()
)
