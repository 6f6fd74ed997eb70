/*
 * Exposes a static initialize call that ignores its context and does nothing.
 */
package com.valnodex

import android.content.Context

object Bootstrap {
    @JvmStatic
    fun initialize(context: Context?) {
        // no-op
    }
}
