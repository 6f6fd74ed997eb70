/*
 * Receives NFC read results, integer status updates, and nullable error codes.
 */
package com.mirorel.nboard.listeners

import com.mirorel.nboard.models.NFCPublicData

interface  NfcResultListener{
    fun onNfcDataFetched(nfcPublicData: NFCPublicData)
    fun onStatusUpdate(statusTypeCode: Int)
    fun onNfcError(errorCode:Int?)
}
