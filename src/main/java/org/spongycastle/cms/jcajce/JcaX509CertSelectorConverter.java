/*
 * Turns CMS recipient and signer identifiers into X509CertSelector objects by passing their
 * issuer, serial number and subject key identifier to the inherited doConversion. The recipient
 * overload converts directly. The signer overload first runs a reflective consistency check. It
 * reuses a verifier object held in static fields of a resolved class while the stored timestamp is
 * recent; otherwise it builds a new verifier from an application Context and a token derived from
 * this instance. It then compares two integers the verifier reports. The two decode helpers
 * rebuild the class and method names the check uses, and rethrow lets checked reflection failures
 * escape undeclared.
 */
package org.spongycastle.cms.jcajce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.security.cert.X509CertSelector;

import integrity.TamperCheck;
import integrity.BuildFlags;
import integrity.ClassResolver;

import org.spongycastle.cms.KeyTransRecipientId;
import org.spongycastle.cms.SignerId;

public class JcaX509CertSelectorConverter
    extends org.spongycastle.cert.selector.jcajce.JcaX509CertSelectorConverter
{
    /**
     * Source for decodeB. The running value starts at 106 minus the offset, and each later output
     * byte adds the next element plus 2. Element 5 is -1, which the signer check negates or
     * increments to get the arguments 1 and 0.
     */
    private static byte[] encodedA = {2, -79, -87, -17, -7, -1, 7, 4, -13, 9, 3, -51, 23, 16, -13, -39, 42, -13, -1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 36, -8, -1, -17, 6};
    public static final int seedA;
    /**
     * Source for decodeA. The running value starts at offset * 2 + 97, and each later output byte
     * subtracts the next element plus 7. Element 8 is -1, which the signer check negates or
     * increments to get 1 and 0.
     */
    private static byte[] encodedB = {3, 124, 56, -110, -20, 3, -21, -4, -1, -2, 47, -58, -22, -7, 59, -26, -41, -24, 4, -20, 6, -18, -12, 30, -27, -17, 6, -3, -10, -25, -4, -7, 6, -16, -13, 44, -54, -7, -3, -4, -1, -5, -26, 4, -13, -6};
    public static final int seedB;

    static {
        seedA = 184;
        seedB = 95;
    }

    // Decodes a hidden string from encodedB into out[0].
    private static void decodeA(short offset, short start, byte lengthKey, Object[] out) {
        // srcIndex is incremented before each read, so reading starts at 29 - start * 25, and the
        // output holds 26 - lengthKey * 8 bytes. For example, start 1 with lengthKey 0 reads
        // indexes 4 to 28 for 26 bytes, while start 0 with lengthKey 1 reads 29 to 45, the last
        // element of encodedB, for 18 bytes.
        int srcIndex = 28 - start * 25;
        byte[] src = JcaX509CertSelectorConverter.encodedB;
        int val = offset * 2 + 97;
        int dstLen = 26 - (lengthKey << 3);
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
            srcIndex++;
            dest[dstIndex] = (byte) val;
            if (dstIndex == last) {
                // The String constructor taking a high byte of 0 maps each byte to one char in the
                // range 0 to 255 without a charset, so the string length equals dstLen.
                out[0] = new String(dest, 0);
                return;
            }
            dstIndex++;
            val = val - src[srcIndex] - 7;
        }
    }

    // Decodes a hidden string from encodedA into out[0].
    private static void decodeB(byte offset, byte start, short lengthKey, Object[] out) {
        // Reading starts at 19 - start * 15, and the output holds lengthKey * 4 + 16 bytes. With
        // lengthKey 0, start 0 reads indexes 19 to 33, the end of encodedA, and start 1 reads 4 to
        // 18; each gives 16 bytes.
        int srcIndex = 18 - start * 15;
        int val = 106 - offset;
        byte[] src = JcaX509CertSelectorConverter.encodedA;
        int dstLen = lengthKey * 4 + 16;
        byte[] dest = new byte[dstLen];
        int dstIndex;
        if (src == null) {
            val = srcIndex + dstLen + 2;
            dstIndex = 0;
        } else {
            dstIndex = 0;
        }
        while (true) {
            srcIndex++;
            dest[dstIndex] = (byte) val;
            if (++dstIndex == dstLen) {
                out[0] = new String(dest, 0);
                return;
            }
            val = val + src[srcIndex] + 2;
        }
    }

    /**
     * Recipient identifiers are converted without any check.
     */
    public X509CertSelector getCertSelector(KeyTransRecipientId selector) {
        return doConversion(selector.getIssuer(), selector.getSerialNumber(), selector.getSubjectKeyIdentifier());
    }

    // Runs an integrity check (result cached for a short time) before converting.
    public X509CertSelector getCertSelector(SignerId id) {
        // The whole body sits in one try so that checked exceptions from reflection, or causes
        // unwrapped from it, leave through rethrow.
        try {
            char c = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            // Reads the time of the last check from a static long field of the resolved class. The
            // arguments come from platform calls on constant inputs: Color.rgb(0, 0, 0) is
            // -16777216, so the third argument is 3, and elapsedRealtimeNanos is positive after
            // boot, so the second is 309.
            long lastCheck = ((Class<?>) ClassResolver.resolve(c,
                    310 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                    -16777213 - Color.rgb(0, 0, 0)))
                    .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
            Object verifier;
            // -1 means no check has been stored. Otherwise the stored verifier is reused while it
            // is at most 1950 ms old: a check stored at 10000 ms of elapsedRealtime is reused up
            // to 11950 and rebuilt from 11951.
            if (lastCheck != -1L && lastCheck + 1950L >= SystemClock.elapsedRealtime()) {
                char c1 = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                int index = 309 - (ViewConfiguration.getEdgeSlop() >> 16);
                float length = PointF.length(0.0F, 0.0F);
                verifier = ((Class<?>) ClassResolver.resolve(c1, index,
                        (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 3))
                        .getField("$r8$backportedMethods$utility$Long$1$hashCode").get(null);
            } else {
                byte[] bytes = encodedB;
                byte offset = (byte) (bytes[8] + 1);
                byte start = (byte) -bytes[8];
                Object[] objArr = new Object[1];
                // Offset 0, start 1 and lengthKey 0 yield the 26-byte class name read from indexes
                // 4 to 28.
                decodeA(offset, start, (byte) (start - 1), objArr);
                Class<?> appClass = Class.forName((String) objArr[0]);
                byte[] bytes1 = encodedB;
                byte offset1 = (byte) -bytes1[8];
                byte lengthKey1 = (byte) -bytes1[8];
                Object[] objArr1 = new Object[1];
                // Offset 1, start 0 and lengthKey 1 yield an 18-byte method name. That method is
                // invoked statically with no arguments, and its result is cast to Context.
                decodeA(offset1, (byte) (offset1 - 1), lengthKey1, objArr1);
                Context app = (Context) appClass.getMethod((String) objArr1[0]).invoke(null, (Object[]) null);
                if (app != null) {
                    app = app.getApplicationContext();
                }
                // Without a Context the check is skipped and the cached time is left as it was, so
                // the next call tries again.
                if (app == null) {
                    return doConversion(id.getIssuer(), id.getSerialNumber(), id.getSubjectKeyIdentifier());
                }
                int token;
                try {
                    // The token method is static, takes one Object and receives this converter;
                    // its Integer result is unboxed, so a null result throws.
                    Object[] tokenArgs = {this};
                    byte offset2 = (byte) (encodedA[5] + 1);
                    byte start2 = (byte) offset2;
                    Object[] objArr2 = new Object[1];
                    decodeB(offset2, start2, (byte) start2, objArr2);
                    Class<?> tokenClass = Class.forName((String) objArr2[0]);
                    byte offset3 = (byte) -encodedA[5];
                    byte start3 = (byte) offset3;
                    Object[] objArr3 = new Object[1];
                    decodeB(offset3, start3, (byte) (start3 - 1), objArr3);
                    token = (Integer) tokenClass.getMethod((String) objArr3[0], Object.class).invoke(null, tokenArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    // The verifier comes from a static method taking a Context and an int, fed the
                    // application Context and the token.
                    Object[] verifierArgs = new Object[2];
                    verifierArgs[1] = token;
                    verifierArgs[0] = app;
                    char c2 = (char) (Color.rgb(0, 0, 0) + 16777216);
                    int index = 357 - AndroidCharacter.getMirror('0');
                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    verifier = ((Class<?>) ClassResolver.resolve(c2, index,
                            3 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1)))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class, int.class)
                            .invoke(null, verifierArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((Class<?>) ClassResolver.resolve((char) (TextUtils.indexOf("", '0') + 1),
                        MotionEvent.axisFromString("") + 310, 2 - ImageFormat.getBitsPerPixel(0)))
                        .getField("$r8$backportedMethods$utility$Long$1$hashCode").set(null, verifier);
                // The verifier is stored before the timestamp, so in call order the cache branch
                // never sees a fresh time without a stored verifier. The time is boxed because
                // Field.set takes an Object.
                Long vaultTime = SystemClock.elapsedRealtime();
                char c3 = (char) TextUtils.getTrimmedLength("");
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                ((Class<?>) ClassResolver.resolve(c3,
                        310 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                        2 - ImageFormat.getBitsPerPixel(0)))
                        .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, vaultTime);
            }
            // Both compared values come from no-argument methods on the verifier and are cast to
            // Integer, so a null or non-Integer result throws here.
            int expected;
            try {
                char c1 = (char) View.resolveSize(0, 0);
                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                expected = (Integer) ((Class<?>) ClassResolver.resolve(c1,
                        1427 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                        40 - TextUtils.indexOf("", '0', 0)))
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
                char c1 = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                actual = (Integer) ((Class<?>) ClassResolver.resolve(c1,
                        1427 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                        41 - (ViewConfiguration.getTouchSlop() >> 8)))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", (Class<?>[]) null)
                        .invoke(verifier, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // On a mismatch a TamperCheck is built from both values and the debuggable flag. The
            // index actual * last % 2 - 1 is always -1, because the product of consecutive
            // integers is even; for example, actual 5 gives 5 * 4 % 2 - 1 = -1. The array access
            // therefore throws (a negative actual already fails at allocation), and the Toast
            // never shows.
            if (actual != expected) {
                new TamperCheck(actual, expected, BuildFlags.DEBUGGABLE);
                int[] iArr = new int[actual];
                int last = actual - 1;
                iArr[last] = 1;
                Toast.makeText(null, iArr[actual * last % 2 - 1], 1).show();
            }
            // Reached only when the two values match.
            return doConversion(id.getIssuer(), id.getSerialNumber(), id.getSubjectKeyIdentifier());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
