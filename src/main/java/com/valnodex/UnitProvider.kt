/*
 * Hands out Kotlin's Unit singleton, typed as nullable Unit, through one accessor.
 */
package com.valnodex

object UnitProvider {
    /**
     * Returns [Unit].
     */
    fun unit(): Unit? = Unit
}
