package com.valnodex

/** Body of the usage count (POST /api/validity/count): the app's package and the product used. */
class CountRequest {
    var packageName: String? = null
    var productName: String? = null
}
