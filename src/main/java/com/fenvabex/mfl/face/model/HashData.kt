/*
 * Carries the image hash that execution feedback compares with the command's imageHash.
 */
package com.fenvabex.mfl.face.model

data class HashData(
    @JvmField var image: String = ""
)
