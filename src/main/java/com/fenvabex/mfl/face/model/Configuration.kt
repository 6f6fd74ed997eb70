package com.fenvabex.mfl.face.model

/**
 * Holds minimum and maximum image and video counts plus license details.
 */
data class Configuration(
    var bundleIds: List<String>?,
    var imageMaxCount: Int,
    var imageMinCount: Int,
    var licenseUpdatedOn: String?,
    var licenseUrl: String?,
    var namespace: String?,
    var status: String,
    var updatedOn: String?,
    var videoMaxCount: Int,
    var videoMinCount: Int
)
