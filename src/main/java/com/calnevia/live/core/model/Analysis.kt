/*
 * Groups an analysis type, whether it runs on device or remotely, and its media list.
 */
package com.calnevia.live.core.model

data class Analysis (
    val type: Type,
    val mode: Mode,
    val mediaList: List<IxdaVexAbstractMedia>,
) {
    enum class Mode {
        ON_DEVICE,
        REMOTE
    }

    enum class Type {
        BIOMETRY,
        QUALITY,
        DOCUMENTS
    }
}
