package com.ralnevio.documentreader.api.params.rfid;

/**
 * A certificate for the chip's passive or terminal authentication. The public fields are copied
 * by name into the core's certificate object.
 */
public class PKDCertificate {
    public byte[] binaryData;
    public int resourceType;
    public byte[] privateKey;

    public PKDCertificate() {
    }

    public PKDCertificate(byte[] binaryData, int resourceType, byte[] privateKey) {
        this.binaryData = binaryData;
        this.resourceType = resourceType;
        this.privateKey = privateKey;
    }
}
