package com.quarevex.cardreader.uae.sdk;

import com.obviza.smartcard.uae.CommandAPDU;

/**
 * A command APDU as bytes; the smart-card library's CommandAPDU under this SDK's name.
 */
public class CommandApdu extends CommandAPDU {

    public CommandApdu(byte[] apdu) {
        super(apdu);
    }

    public byte[] toBytes() {
        return getBytes();
    }
}
