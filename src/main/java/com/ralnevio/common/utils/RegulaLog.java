/*
 * Static debug logger that writes nothing unless isEnableLog is set. Each public method writes
 * through android.util.Log at debug level. The tag is built by getTag from the calling code's
 * stack frame, and the message is prefixed by the calling method's name from getMessage. getTag
 * looks up its accessor by reflection, using names that decodeString builds from encodedBytes. It
 * reports failures unchecked through rethrow.
 */
package com.ralnevio.common.utils;

import android.util.Log;

public class RegulaLog {
    /**
     * False by default, so every d and e call does nothing until a caller sets this.
     */
    public static boolean isEnableLog;

    public static final int seed = 109;
    private static byte[] encodedBytes = {0x46, 0x77, -0x49, -0x61, -0xb, 0x13, -0x17, -0x35, 0x3c, -0xd, 0xb, -0x9, -0x3b, 0x23, 0x1f, -0x15, 0x0, 0x6, -0x19, 0x1c, -0x13, 0x0, 0x0, -0x22, 0x25, -0x9, 0x6, -0xa, 0x7, 0x4, -0x4, 0xd, -0x33, 0x27, -0xd, 0x10, -0x2, -0x27, 0x11, 0xa, -0xa};

    public static void d(String tag, final Exception e) {
        if (isEnableLog) {
            Log.d(getTag(), getMessage(tag), e);
        }
    }

    public static void d(final String tag) {
        if (isEnableLog) {
            Log.d(getTag(), getMessage(tag));
        }
    }

    public static void d(final Exception e) {
        if (isEnableLog) {
            Log.d(getTag(), getMessage(""), e);
        }
    }

    public static void e(String tag, final Exception e) {
        if (isEnableLog) {
            Log.d(getTag(), getMessage(tag), e);
        }
    }

    public static void e(Exception e) {
        if (isEnableLog) {
            Log.d(getTag(), getMessage(""), e);
        }
    }

    public static void e(String tag) {
        if (isEnableLog) {
            Log.d(getTag(), getMessage(tag));
        }
    }

    private static String getTag() {
        try {
            StringBuilder builder = new StringBuilder().append("[");
            // Frame 0 is getTag, 1 is the public d/e method and 2 is that method's caller, so
            // getTag must be called directly from those methods or the tag describes the wrong
            // frame.
            StackTraceElement element = new Exception().getStackTrace()[2];
            String tagName;
            try {
                // Keeps the low two bits of seed, giving 1 for 109.
                byte indexSeed = (byte) (seed & 3);
                byte lengthSeed = encodedBytes[16];
                Object[] className = new Object[1];
                decodeString(indexSeed, indexSeed, lengthSeed, className);
                Class<?> cl = Class.forName((String) className[0]);
                byte methodSeed = encodedBytes[16];
                Object[] methodName = new Object[1];
                decodeString(methodSeed, methodSeed, (byte) (methodSeed + 1), methodName);
                tagName = (String) cl.getMethod((String) methodName[0], (Class<?>[]) null).invoke(element, (Object[]) null);
            } catch (Throwable throwable) {
                // Unwraps a reflective invocation's wrapper exception so the caller sees the
                // underlying throwable.
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw throwable;
            }
            return builder.append(tagName).append("]").toString();
        } catch (Throwable undeclared) {
            // Lets checked throwables leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    private static String getMessage(String tag) {
        final StackTraceElement[] traces = new Exception().getStackTrace();
        final String callerMethodName = traces[2].getMethodName();
        return "{" + callerMethodName + "}" + " " + tag;
    }

    // Builds a string from the running sum of the encoded byte table.
    private static void decodeString(byte indexSeed, byte valueSeed, int lengthSeed, Object[] out) {
        // The first output byte is valueSeed * 3 + 103, and each later byte adds table[index] + 2
        // to the previous one. Reads start at table[30 - 26 * indexSeed] because index is
        // incremented before each use.
        int value = valueSeed * 3 + 103;
        int index = 29 - indexSeed * 26;
        byte[] table = encodedBytes;
        // The output length is 27 - 15 * lengthSeed bytes; new String(bytes, 0) maps each byte
        // 0–255 straight to the char with that value.
        int length = 27 - lengthSeed * 15;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            pos = 0;
            value = value + index + 2;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            result[pos] = (byte) value;
            if (pos == last) {
                out[0] = new String(result, 0);
                return;
            }
            pos++;
            value = value + table[index] + 2;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler treat the throw as unchecked; no value is ever
        // returned, so callers write throw rethrow(...) only to satisfy flow analysis.
        throw (T) thrown;
    }
}
