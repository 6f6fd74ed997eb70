/*
 * Holds a process-wide debug switch, set directly and read through isDebugEnabled.
 */
package com.valnodex

class DebugFlags {
    companion object {
        @JvmField
        var debugEnabled = false

        @JvmStatic
        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }
    }
}
