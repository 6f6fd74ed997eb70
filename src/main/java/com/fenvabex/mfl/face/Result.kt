package com.fenvabex.mfl.face

import com.fenvabex.mfl.face.bestface.BestFaceResult
import com.fenvabex.mfl.face.model.FeedbackMessage

/**
 * The outcome of one liveness process, handed to SDK.CompletionHandler: the best face result
 * (status and portraits) and the last feedback messages (the first one is the overall outcome).
 */
class Result {
    @JvmField
    var bestFaceResult: BestFaceResult = BestFaceResult()

    @JvmField
    var lastWarningMessage: Array<FeedbackMessage> = emptyArray()

    // Clears the previous process's values before a new one starts.
    fun resetValues() {
        bestFaceResult.resetValues()
        lastWarningMessage = emptyArray()
    }
}
