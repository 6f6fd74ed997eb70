package com.gc.logging.listeners

/**
 * Result of the onboarding SDK's licence initialisation (GCOnBoarding.init, LicenseManager2):
 * onLicenseValid once the licence holds, else onError with the SDK's error code.
 */
interface GCSdkInitCallback {
    fun onLicenseValid()
    fun onError(errorCode: Int)
}
