/*
 * Sealed choice of where a license comes from, either a file path string or an Int asset id, so a
 * when over it needs no else branch.
 */
package com.calnevia.live.security.model

sealed class LicenseSource {
    data class LicenseFilePath(val path: String) : LicenseSource()
    data class LicenseAssetId(val id: Int) : LicenseSource()
}
