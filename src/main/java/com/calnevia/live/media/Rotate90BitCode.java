/*
 * Supplies two fixed-size byte arrays, 1540 bytes for the 32-bit variant and 1628 for the 64-bit
 * one, each built by encoding an embedded string as ISO-8859-1. The public getters delegate to
 * private builders, which allocate a buffer of the recorded length and copy the matching segment
 * into its start; the two length fields are the only shared state.
 */
package com.calnevia.live.media;

import java.io.UnsupportedEncodingException;

public class Rotate90BitCode {
    /**
     * Must match the array sizes in getSegment32 and getSegment64, since the builders copy
     * segment.length bytes into a buffer of this length.
     */
    private static int bitCode32Length = 1540;
    private static int bitCode64Length = 1628;

    public static byte[] getBitCode32() throws UnsupportedEncodingException {
        return getBitCode32Internal();
    }

    private static byte[] getBitCode32Internal() throws UnsupportedEncodingException {
        byte[] bitCode = new byte[bitCode32Length];
        byte[] segment32 = getSegment32();
        System.arraycopy(segment32, 0, bitCode, 0, segment32.length);
        return bitCode;
    }

    public static byte[] getBitCode64() throws UnsupportedEncodingException {
        return getBitCode64Internal();
    }

    private static byte[] getBitCode64Internal() throws UnsupportedEncodingException {
        byte[] bitCode = new byte[bitCode64Length];
        byte[] segment = getSegment64();
        System.arraycopy(segment, 0, bitCode, 0, segment.length);
        return bitCode;
    }

    // Bitcode bytes are embedded as an ISO-8859-1 string.
    private static byte[] getSegment32() throws UnsupportedEncodingException {
        byte[] data = new byte[1540];
        // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so the string's
        // length sets the byte count.
        byte[]   source  =    ("").getBytes("ISO-8859-1");
        System.arraycopy(source, 0, data, 0, data.length);
        // Copies into a new array, so each call returns its own array.
        byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        return bytes;
    }

    // Bitcode bytes are embedded as an ISO-8859-1 string.
    private static byte[] getSegment64() throws UnsupportedEncodingException {
        byte[] data = new byte[1628];
        byte[]   source  =    ("").getBytes("ISO-8859-1");
        System.arraycopy(source, 0, data, 0, data.length);
        byte[] bytes = new byte[data.length];
        System.arraycopy(data, 0, bytes, 0, data.length);
        return bytes;
    }
}
