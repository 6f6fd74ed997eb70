package com.valnodex

/**
 * SdkConfig manages SDK configuration, including expiry and timeout settings.
 */
object SdkConfig {
    var connectTimeoutA = 15000
    var readTimeoutA = 30000
    var writeTimeoutA = 30000

    var connectTimeoutB = 15000
    var readTimeoutB = 15000
    /**
     * By their names, retryDelayMs and pollIntervalMs are in milliseconds: 20000 is 20 s and 10000
     * is 10 s.
     */
    var retryDelayMs = 20000
    var pollIntervalMs = 10000
    var maxRetriesB = 9

    var maxRetriesA = 9
    var retryCountA = 2
    var retryCountB = 2

    var connectTimeoutC = 15000
    var readTimeoutC = 15000
    var maxRetriesC = 9

    var maxRetriesD = 9
    var retryCountC = 2

    var connectTimeoutD = 15000
    var readTimeoutD = 15000
    var maxRetriesE = 9
    var maxRetriesF = 9
    var retryCountD = 2
    var retryCountE = 2

    var packageName: String = "com.example.partner"
    var enabled = true
    /** Leave out the address type, street, building and flat of the card's addresses. */
    var skipDetailedAddress = false
    /** SDK validity expiry, one day after 30-12-2022, in milliseconds. */
    val expiryDateMillis: Long = "30-12-2022".parseToMillis("dd-MM-yyyy").plusDays(1)

    /**
     * @return Expiry date in milliseconds.
     */
    @JvmStatic
    fun getExpiryMillis(): Long {
        // The value is fixed when SdkConfig is first loaded. LicenseManager2's offline path
        // accepts only while System.currentTimeMillis() is below it.
        return expiryDateMillis
    }
}
