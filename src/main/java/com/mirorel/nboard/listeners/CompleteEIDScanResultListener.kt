/*
 * Callbacks for a full card read: parsed CompleteEIDCard, or Int code.
 */
package com.mirorel.nboard.listeners

import com.mirorel.nboard.models.CompleteEIDCard

interface CompleteEIDScanResultListener {
    fun onCardReadSuccess(completeEIDCard: CompleteEIDCard)
    fun onCardReadError(errorCode: Int)
}
