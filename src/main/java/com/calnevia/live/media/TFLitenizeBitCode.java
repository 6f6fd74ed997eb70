package com.calnevia.live.media;

import java.io.UnsupportedEncodingException;

/**
 * Holder of the compiled bitcode of the "tflitenize" RenderScript (ScriptC_TFLitenize), 32- and
 * 64-bit. The compiled script is not in the tree, so there is no bitcode to hand out: both getters
 * throw, and constructing ScriptC_TFLitenize fails with that error.
 */
public class TFLitenizeBitCode {

    public static byte[] getBitCode32() throws UnsupportedEncodingException {
        throw new IllegalStateException("tflitenize RenderScript bitcode (32-bit) is not in the tree");
    }

    public static byte[] getBitCode64() throws UnsupportedEncodingException {
        throw new IllegalStateException("tflitenize RenderScript bitcode (64-bit) is not in the tree");
    }
}
