/*
 * Nested metadata of a Media item; its single nullable field uses its Kotlin name as the JSON key.
 */
package com.calnevia.live.api.model

data class MetaData(
    val property: String?
)
