/*
 * Holds license configuration fields, bundle IDs, image and video count limits, license URL,
 * timestamps, namespace and status, defaulting to null, zero or empty.
 */
package com.fenvabex.mfl.face.model

data class Configuration(
    @JvmField var bundleIds: List<String>? = null,
    @JvmField var imageMaxCount: Int = 0,
    @JvmField var imageMinCount: Int = 0,
    @JvmField var licenseUpdatedOn: String? = null,
    @JvmField var licenseUrl: String? = null,
    @JvmField var namespace: String? = null,
    @JvmField var status: String = "",
    @JvmField var updatedOn: String? = null,
    @JvmField var videoMaxCount: Int = 0,
    @JvmField var videoMinCount: Int = 0
)
