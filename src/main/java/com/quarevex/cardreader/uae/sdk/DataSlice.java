package com.quarevex.cardreader.uae.sdk;

import com.obviza.smartcard.uae.ResponseAPDU;

/**
 * A response APDU (data, then SW1 SW2); the smart-card library's ResponseAPDU under this SDK's
 * name.
 */
public class DataSlice extends ResponseAPDU {

    public DataSlice(byte[] apdu) {
        super(apdu);
    }

    public int getStatusWord() {
        return getSW();
    }
}
