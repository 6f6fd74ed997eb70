/*
 * Callbacks for a card scan: the EmirateIDCard, or Int error code.
 */
package com.mirorel.nboard.listeners

import com.mirorel.nboard.models.EmirateIDCard

interface  EmirateIDScanResultListener{
    fun onCardReadSuccess(emirateIDCard: EmirateIDCard)
    fun onCardReadError(errorCode:Int)
}
