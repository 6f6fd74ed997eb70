package com.fenvabex.mfl.face.pl

/**
 * Outcome of the server's liveness answer once its signature is verified.
 */
enum class LivenessStatus {
    SUCCESS,
    FAILED
}
