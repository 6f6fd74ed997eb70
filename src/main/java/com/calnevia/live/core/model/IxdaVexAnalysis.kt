/*
 * Lists the analysis kinds, each carrying an internal lowercase string value.
 */
package com.calnevia.live.core.model

enum class IxdaVexAnalysis(internal val value: String) {
    BIOMETRY("biometry"), DOCUMENTS("documents"), QUALITY("quality")
}
