package com.valnodex

import com.mirorel.nboard.models.EIDACardData

/**
 * Implementations must accept a null errorCode in onNfcError.
 */
interface NfcCardListener {
    fun onCardRead(eidaCardData: EIDACardData)

    fun onStatusUpdate(statusCode: Int)

    /**
     * Called when an error occurs during NFC operations.
     * @param errorCode The error code
     */
    fun onNfcError(errorCode: Int?)
}
