/*
 * Produces two fixed-length byte arrays, a 32-bit and a 64-bit variant, each built from an
 * embedded string segment. Each public getter calls a private builder, which allocates a
 * zero-filled buffer of the length held in a static field and copies the matching segment into its
 * start. The only shared state is the two length fields.
 */
package com.calnevia.live.media;

import java.io.UnsupportedEncodingException;

public class Rotate270BitCode {

    /**
     * The segment methods hard-code the same sizes, 1536 and 1628; a longer segment would make the
     * builder's copy throw, and a shorter one leaves trailing zero bytes.
     */
    private static int bitCode32Length = 1536;
    private static int bitCode64Length = 1628;


    public static byte[] getBitCode32() throws UnsupportedEncodingException {
        return getBitCode32Internal();
    }

    private static byte[] getBitCode32Internal() throws UnsupportedEncodingException {
        int bytenum = bitCode32Length;
        byte[] bitcode = new byte[bytenum];
        byte[] tem = getSegment32();
        // Copies the segment to offset 0, so any buffer bytes past tem.length stay zero.
        System.arraycopy(tem, 0, bitcode, 0, tem.length);
        return bitcode;
    }

    public static byte[] getBitCode64() throws UnsupportedEncodingException {
        return getBitCode64Internal();
    }

    private static byte[] getBitCode64Internal() throws UnsupportedEncodingException {
        int bytenum = bitCode64Length;
        byte[] bitcode = new byte[bytenum];
        byte[] tem = getSegment64();
        System.arraycopy(tem, 0, bitcode, 0, tem.length);
        return bitcode;
    }

    // Decodes the embedded segment string into raw bytes (one byte per char).
    private static byte[] getSegment32() throws UnsupportedEncodingException {

        byte[] result = new byte[1536];
        byte[] tem = new byte[1536];

        System.arraycopy(""
                .getBytes("ISO-8859-1"), 0, tem, 0, 1536);
        // Copies into a fresh array, so each call returns a new array.
        System.arraycopy(tem, 0, result, 0, 1536);
        return result;
    }


    // Decodes the embedded segment string into raw bytes (one byte per char).
    private static byte[] getSegment64() throws UnsupportedEncodingException {
        byte[] result = new byte[1628];
        byte[] tem = new byte[1628];

        System.arraycopy(""
                .getBytes("ISO-8859-1"), 0, tem, 0, 1628);
        System.arraycopy(tem, 0, result, 0, 1628);
        return result;
    }

}
