package com.valnodex

/** Body of the licence check (POST /api/validity/check): the app's package name. */
class LicenseRequest {
    var packageName: String? = null
}
