/*
 * Adapts an Android IsoDep tag to the same tag interface: connect opens the link only when it is
 * not already open, sendApduCommand passes bytes straight to transceive, and the timeout accessors
 * map to IsoDep's own. I/O failures are logged rather than thrown, so a failed connect leaves the
 * tag unconnected and a failed exchange returns null.
 */
package com.ralnevio.documentreader.api.nfc;

import android.nfc.tech.IsoDep;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.utils.ByteUtil;

import java.io.IOException;

public class IsoDepTag implements IUniversalNfcTag {
    private final IsoDep tag;

    public IsoDepTag(IsoDep tag) {
        this.tag = tag;
    }

    @Override
    public void connect() {
        RegulaLog.d("Connect to IsoDep");
        if (tag.isConnected()) {
            return;
        }
        RegulaLog.d("Try to connect to IsoDep");
        try {
            tag.connect();
        } catch (IOException e) {
            RegulaLog.d(e);
        }
    }

    @Override
    public byte[] sendApduCommand(byte[] apduCommand) {

        RegulaLog.d("APDU to TAG: " + ByteUtil.bytesToHex(apduCommand));
        final long timeStart = System.currentTimeMillis();
        // Stays null when transceive throws, which is what the caller receives.
        byte[] bytesResult = null;
        try {
            bytesResult = tag.transceive(apduCommand);
        } catch (IOException e) {
            RegulaLog
                    .e(e);
        }
        RegulaLog.d("APDU to CORE (" + (System.currentTimeMillis() - timeStart) + " ms): " + ByteUtil.bytesToHex(bytesResult));

        return bytesResult;
    }

    @Override
    public int getTransceiveTimeout() {
        return tag.getTimeout();
    }

    @Override
    public void setTransceiveTimeout(int timeout) {
        RegulaLog.d("Set timeout of transceive: " + timeout);
        tag.setTimeout(timeout);
    }
}
