/*
 * Holds the three values p, g and l, and compares and hashes them. getP is guarded by a cached
 * reflective consistency check: a verifier stored in a resolved class is reused for up to 2034 ms,
 * otherwise it is rebuilt from an application Context and a token derived from this instance, and
 * two integers it reports are then compared. equals and hashCode read p through getP, so they run
 * the check too. decodeA and decodeB rebuild the class and method names the check needs, and
 * rethrow lets checked reflection failures escape undeclared.
 */
package org.spongycastle.crypto.params;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.math.BigInteger;

import integrity.TamperCheck;
import integrity.BuildFlags;
import integrity.ClassResolver;

import org.spongycastle.crypto.CipherParameters;

public class ElGamalParameters
    implements CipherParameters
{
    /**
     * Source for decodeA. The running value starts at offset + 105, and each later byte adds the
     * next element plus 2. Element 5 is -1, which getP negates or increments to get 1 and 0.
     */
    private static byte[] encodedA = {55, -87, -10, 24, -7, -1, 7, 4, -13, 9, 3, -51, 23, 16, -13, -39, 42, -13, -1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 36, -8, -1, -17, 6};
    public static final int seedA;
    /**
     * Source for decodeB. The running value starts at offset * 2 + 97, and each later byte
     * subtracts the next element plus 7. Element 8 is -1.
     */
    private static byte[] encodedB = {29, -15, -78, 103, -20, 3, -21, -4, -1, -2, 47, -58, -22, -7, 59, -26, -41, -24, 4, -20, 6, -18, -12, 30, -27, -17, 6, -3, -10, -25, -4, -7, 6, -16, -13, 44, -54, -7, -3, -4, -1, -5, -26, 4, -13, -6};
    public static final int seedB;
    private BigInteger g;
    private int l;
    private BigInteger p;

    static {
        seedA = 157;
        seedB = 248;
    }

    // Decodes a hidden string from encodedA into out[0].
    private static void decodeA(byte offset, short start, int lengthKey, Object[] out) {
        // srcIndex is incremented before each read, so reading starts at 19 - start * 15, and the
        // output holds lengthKey * 3 + 16 bytes. With lengthKey 0, start 0 reads indexes 19 to 33
        // and start 1 reads 4 to 18, giving 16 bytes each.
        int val = offset + 105;
        int srcIndex = 18 - start * 15;
        byte[] src = ElGamalParameters.encodedA;
        int dstLen = lengthKey * 3 + 16;
        byte[] dest = new byte[dstLen];
        int last = dstLen - 1;
        int dstIndex;
        if (src == null) {
            val = val + last + 2;
            dstIndex = 0;
        } else {
            dstIndex = 0;
        }
        while (true) {
            srcIndex++;
            dest[dstIndex] = (byte) val;
            int next = dstIndex + 1;
            if (dstIndex == last) {
                out[0] = new String(dest, 0);
                return;
            }
            val = val + src[srcIndex] + 2;
            dstIndex = next;
        }
    }

    // Decodes a hidden string from encodedB into out[0].
    private static void decodeB(short offset, byte start, int lengthKey, Object[] out) {
        // The output holds 26 - lengthKey * 8 bytes, and the first read is at 29 - start * 25.
        // Start 1 with lengthKey 0 gives 26 bytes from indexes 4 to 28; start 0 with lengthKey 1
        // gives 18 bytes from 29 to 45.
        int val = offset * 2 + 97;
        int dstLen = 26 - (lengthKey << 3);
        byte[] src = encodedB;
        int srcIndex = 28 - start * 25;
        byte[] dest = new byte[dstLen];
        int last = dstLen - 1;
        int dstIndex;
        if (src == null) {
            val = srcIndex - last - 7;
            dstIndex = 0;
        } else {
            dstIndex = 0;
        }
        while (true) {
            dest[dstIndex] = (byte) val;
            srcIndex++;
            int next = dstIndex + 1;
            if (dstIndex == last) {
                out[0] = new String(dest, 0);
                return;
            }
            byte step = src[srcIndex];
            dstIndex = next;
            val = val - step - 7;
        }
    }

    /**
     * The two-argument form sets l to 0, so equals treats it the same as an explicit 0.
     */
    public ElGamalParameters(BigInteger p, BigInteger g) {
        this(p, g, 0);
    }

    public ElGamalParameters(BigInteger p, BigInteger g, int l) {
        this.g = g;
        this.p = p;
        this.l = l;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof ElGamalParameters)) {
            return false;
        }
        ElGamalParameters other = (ElGamalParameters) obj;
        // Reads the other object's p through getP, so comparing runs the check on that instance. A
        // null p or g in the other object throws NullPointerException.
        return other.getP().equals(this.p) && other.getG().equals(this.g) && other.getL() == this.l;
    }

    public BigInteger getG() {
        return this.g;
    }

    public int getL() {
        return this.l;
    }

    // Runs an integrity check (result cached for a short time) before returning p.
    public BigInteger getP() {
        try {
            // Reads the time of the last check from a static long field of the resolved class; -1
            // means none is stored.
            long lastCheck = ((Class<?>) ClassResolver.resolve((char) (ViewConfiguration.getPressedStateDuration()
                    >> 16), TextUtils.getOffsetAfter("", 0) + 309,
                    (ViewConfiguration.getScrollDefaultDelay() >> 16) + 3))
                    .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").getLong(null);
            Object verifier;
            // Reuses the stored verifier while it is at most 2034 ms old: a check stored at 5000
            // ms is reused up to 7034 ms and rebuilt from 7035.
            if (lastCheck != -1L && lastCheck + 2034L >= SystemClock.elapsedRealtime()) {
                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                verifier = ((Class<?>) ClassResolver.resolve((char) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                        TextUtils.getTrimmedLength("") + 309, Color.green(0) + 3)).getField("hashCode").get(null);
            } else {
                byte[] bytes = ElGamalParameters.encodedB;
                byte offset = (byte) (bytes[8] + 1);
                byte start = (byte) -bytes[8];
                Object[] objArr = new Object[1];
                // Offset 0, start 1 and lengthKey 0 yield the 26-byte class name used to obtain
                // the Context.
                decodeB(offset, start, (byte) (start - 1), objArr);
                Class<?> appClass = Class.forName((String) objArr[0]);
                byte[] bytes1 = ElGamalParameters.encodedB;
                byte offset1 = (byte) -bytes1[8];
                byte lengthKey1 = (byte) -bytes1[8];
                Object[] objArr1 = new Object[1];
                // Offset 1, start 0 and lengthKey 1 yield the 18-byte name of a static no-argument
                // method whose result is cast to Context.
                decodeB(offset1, (byte) (offset1 - 1), lengthKey1, objArr1);
                Context app = (Context) appClass.getMethod((String) objArr1[0]).invoke(null, (Object[]) null);
                if (app != null) {
                    app = app.getApplicationContext();
                }
                // Without a Context, p is returned unchecked and the cached time stays unchanged.
                if (app == null) {
                    return this.p;
                }
                int token;
                try {
                    Object[] tokenArgs = {this};
                    byte offset2 = (byte) -encodedA[5];
                    byte start2 = (byte) (offset2 - 1);
                    Object[] objArr2 = new Object[1];
                    // Offset 1, start 0 and lengthKey 0 yield the 16-byte class name read from
                    // indexes 19 to 33.
                    decodeA(offset2, start2, (byte) start2, objArr2);
                    Class<?> tokenClass = Class.forName((String) objArr2[0]);
                    byte offset3 = (byte) (encodedA[5] + 1);
                    byte start3 = (byte) -encodedA[5];
                    Object[] objArr3 = new Object[1];
                    decodeA(offset3, start3, (byte) (start3 - 1), objArr3);
                    // The token method is static, takes this object as its one argument, and
                    // returns an Integer that is unboxed; a null result throws.
                    token = (Integer) tokenClass.getMethod((String) objArr3[0], Object.class).invoke(null, tokenArgs);
                } catch (Throwable e) {
                    // Rethrows the cause so that an exception wrapped by Method.invoke surfaces as
                    // the original type.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] verifierArgs = new Object[2];
                    verifierArgs[1] = token;
                    verifierArgs[0] = app;
                    float minVolume = AudioTrack.getMinVolume();
                    // The verifier comes from a static method taking the Context and the token.
                    verifier = ((Class<?>) ClassResolver.resolve((char) (minVolume > 0.0F ? 1
                            : minVolume == 0.0F ? 0 : -1), 309 - View.resolveSizeAndState(0, 0, 0),
                            View.MeasureSpec.getSize(0) + 3))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", Context.class, int.class)
                            .invoke(null, verifierArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((Class<?>) ClassResolver.resolve((char) (-1
                        - ImageFormat.getBitsPerPixel(0)), ExpandableListView.getPackedPositionChild(0L) + 310,
                        Color.red(0) + 3)).getField("hashCode").set(null, verifier);
                // The timestamp is written after the verifier, so in call order the reuse branch
                // at the top only finds a fresh time once a verifier is stored.
                Long vaultTime = SystemClock.elapsedRealtime();
                ((Class<?>) ClassResolver.resolve((char) TextUtils.getCapsMode("", 0, 0),
                        View.combineMeasuredStates(0, 0) + 309, View.resolveSizeAndState(0, 0, 0) + 3))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, vaultTime);
            }
            // Both values come from no-argument methods on the verifier, each cast to Integer.
            int expected;
            try {
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                expected = (Integer) ((Class<?>) ClassResolver.resolve((char) (fraction
                        > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), 1427 - (android.os.Process.myPid() >> 22),
                        41 - (android.os.Process.getThreadPriority(0) + 20 >> 6)))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class<?>[]) null)
                        .invoke(verifier, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int actual;
            try {
                actual = (Integer) ((Class<?>) ClassResolver.resolve((char) (ViewConfiguration.getKeyRepeatDelay()
                        >> 16), View.MeasureSpec.getMode(0) + 1427, android.os.Process.getGidForName("") + 42))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", (Class<?>[]) null)
                        .invoke(verifier, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // On a mismatch a TamperCheck is built with the debug-keys flag. As in the selector
            // check, the index works out to -1 for any actual, so the array access throws before
            // the Toast.
            if (actual != expected) {
                new TamperCheck(actual, expected, BuildFlags.SIGNED_WITH_DEBUG_KEYS);
                int[] iArr = new int[actual];
                int last = actual - 1;
                iArr[last] = 1;
                Toast.makeText(null, iArr[actual * last % 2 - 1], 1).show();
            }
            // Reached only when the two values match.
            return this.p;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public int hashCode() {
        // Going through getP runs the check here too. The result is the XOR of the two hashes plus
        // l: hashes 6 and 3 with l 2 give (6 ^ 3) + 2 = 7. A null p or g throws
        // NullPointerException.
        return (getP().hashCode() ^ getG().hashCode()) + this.l;
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast rethrows the original Throwable unchanged; the return type only lets
        // getP write throw rethrow(x).
        throw (T) thrown;
    }
}
