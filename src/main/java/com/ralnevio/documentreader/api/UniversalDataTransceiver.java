package com.ralnevio.documentreader.api;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IRfidReaderRequest;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

/**
 * The core's channel to the chip during an RFID reading: the core hands each command APDU
 * (byte[]) in, and gets the chip's response back. Set as the core's sender after a successful
 * initialization; readRFID puts the tag and the caller's completions on it.
 */
class UniversalDataTransceiver implements CoreWrapper.DataTransceiver {
    volatile IDocumentReaderCompletion rfidCompletion;
    volatile IRfidReaderRequest rfidRequestCompletion;
    volatile IUniversalNfcTag nfcTag;

    @Override
    public RequestResponseData send(RequestResponseData data) {
        RequestResponseData response = new RequestResponseData();
        IUniversalNfcTag tag = nfcTag;
        Object request = data.getRequestResponse();
        if (tag == null || !(request instanceof byte[])) {
            // No chip to talk to: the session cannot go on.
            RegulaLog.d("No NFC tag for the core's request");
            SharedObject.rfidSessionWasInvalidated = true;
            return response;
        }
        byte[] answer = tag.sendApduCommand((byte[]) request);
        if (answer == null) {
            SharedObject.rfidSessionWasInvalidated = true;
        }
        response.setRequestResponse(answer);
        return response;
    }
}
