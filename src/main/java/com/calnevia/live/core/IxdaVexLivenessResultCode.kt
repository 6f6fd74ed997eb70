/*
 * Constants for the outcome of a liveness run: one success code and separate codes for general,
 * attempt, recording, action, forced-close, camera and license errors.
 */
package com.calnevia.live.core

@Suppress("unused")
object IxdaVexLivenessResultCode {
    const val SUCCESS = -1
    const val ERROR = 3
    const val ATTEMPTS_EXHAUSTED_ERROR = 4
    const val VIDEO_RECORD_ERROR = 5
    const val NO_ACTIONS_ERROR = 6
    const val FORCE_CLOSED = 7
    const val DEVICE_HAS_NO_FRONT_CAMERA = 8
    const val DEVICE_HAS_NO_MAIN_CAMERA = 9
    const val DEVICE_CAMERA_CONFIGURATION_NOT_SUPPORTED = 10
    const val LIVENESS_DISABLED_BY_LICENSE = 11
}
