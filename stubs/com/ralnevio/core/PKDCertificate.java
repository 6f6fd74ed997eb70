package com.ralnevio.core;

/**
 * STAND-IN for the native core's certificate type (see NativeWrapper): the public fields the API's
 * PKDCertificate is copied into by name.
 */
public class PKDCertificate {
    public byte[] binaryData;
    public int resourceType;
    public byte[] privateKey;
}
