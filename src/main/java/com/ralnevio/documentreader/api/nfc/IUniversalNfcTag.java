package com.ralnevio.documentreader.api.nfc;

/**
 * The chip channel the core's RFID session talks through: an NFC IsoDep tag, a BLE reader, or
 * whatever the caller hands to readRFID.
 */
public interface IUniversalNfcTag {
    void connect();

    /**
     * @return the chip's response, or null when nothing came back
     */
    byte[] sendApduCommand(byte[] apduCommand);

    int getTransceiveTimeout();

    void setTransceiveTimeout(int timeout);
}
