/*
 * Builds a key string for a wake lock. The current process id is shifted into the upper 32 bits
 * and OR'ed with an int that a reflectively called static method computes from the wake lock; the
 * result is written in decimal and followed by str when str is non-empty. decodeString supplies
 * the class and method names for that call from keyBytes.
 */
package com.google.android.gms.common.stats;

import android.os.PowerManager;
import android.text.TextUtils;

@Deprecated
public class StatsUtils {
    public static final int EVENT_CODE = 17;

    private static byte[] keyBytes = new byte[]{119, -32, -76, -93, -7, -1, 7, 4, -13, 9, 3, -51, 23, 16, -13, -39, 42, -13, -1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 36, -8, -1, -17, 6};

    /**
     * Fills objArr[0] with 16 + 2*lengthSeed bytes. The first byte is 106 - valueSeed, and each
     * later byte is the previous one plus a key byte plus 2. Here the key is read before keyIndex
     * is incremented, so the walk starts at index 4 + 15*offsetSeed itself.
     */
    private static void decodeString(int offsetSeed, int lengthSeed, short valueSeed, Object[] objArr) {
        int value = 106 - valueSeed;
        int keyIndex = offsetSeed * 15 + 4;
        byte[] key = keyBytes;
        int length = lengthSeed * 2 + 16;
        byte[] bArr = new byte[length];
        decode: {
            int pos;
            int delta;
            if (key == null) {
                pos = 0;
                delta = keyIndex;
            } else {
                int first = 0;
                pos = first + 1;
                bArr[first] = (byte) value;
                if (pos == length) {
                    break decode;
                }
                delta = key[keyIndex];
            }
            while (true) {
                keyIndex++;
                value = value + delta + 2;
                int current = pos;
                pos = current + 1;
                bArr[current] = (byte) value;
                if (pos == length) {
                    break;
                }
                delta = key[keyIndex];
            }
        }
        objArr[0] = new String(bArr, 0);
    }

    public static String getEventKey(PowerManager.WakeLock wakeLock, String str) {
        try {
            long pid = android.os.Process.myPid();
            int lockHash;
            try {
                Object[] args = {wakeLock};
                byte b = (byte) -keyBytes[5];
                byte b2 = (byte) (b - 1);
                Object[] objArr = new Object[1];
                decodeString(b, b2, (byte) b2, objArr);
                Class<?> cls = Class.forName((String) objArr[0]);
                byte b3 = (byte) (keyBytes[5] + 1);
                byte b4 = (byte) -keyBytes[5];
                Object[] objArr2 = new Object[1];
                decodeString(b3, (byte) b3, b4, objArr2);
                lockHash = (Integer) cls.getMethod((String) objArr2[0], Object.class).invoke(null, args);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // lockHash is sign-extended to long before the OR, so a negative value sets all upper
            // 32 bits over the pid. For example, pid 5 with lockHash 7 gives 21474836487.
            String prefix = String.valueOf(String.valueOf(pid << 32 | lockHash));
            // TextUtils.isEmpty is true for both null and "", so either case leaves the key as the
            // number alone.
            String suffix = String.valueOf(true == TextUtils.isEmpty(str) ? "" : str);
            return suffix.length() != 0 ? prefix.concat(suffix) : new String(prefix);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
