/*
 * Holds a certificate status code, which defaults to UNREVOKED, and an optional revocation date.
 * The getters and setRevocationDate only access fields. setCertStatus stores the code only after
 * an environment check runs through classes and members that ClassResolver looks up reflectively.
 * A checker object and the time it was made are kept in static fields of resolved classes, so
 * checks within about two seconds reuse it. When the checker's two integers differ, a CheckReport
 * of type EMULATOR is built and a RuntimeException carrying the actual value is thrown.
 */
package org.spongycastle.jce.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import guard.CheckReport;
import guard.CheckType;
import guard.ClassResolver;

class CertStatus {

 /**
  * Static constant assigned 134 in the static initializer.
  */
 public static final  int hashCode;
    public static final int UNDETERMINED = 12;
    public static final int UNREVOKED = 11;
    /**
     * Encoded input for the string builder below; each byte is a step added to a running character
     * value.
     */
    private static byte[] $r8$backportedMethods$utility$Double$1$hashCode = {
            (byte) 68,
            (byte) 121,
            (byte) 30,
            (byte) -96,
            (byte) 20,
            (byte) -3,
            (byte) 21,
            (byte) 4,
            (byte) 1,
            (byte) 2,
            (byte) -47,
            (byte) 58,
            (byte) 22,
            (byte) 7,
            (byte) -59,
            (byte) 26,
            (byte) 41,
            (byte) 24,
            (byte) -4,
            (byte) 20,
            (byte) -6,
            (byte) 18,
            (byte) 12,
            (byte) -30,
            (byte) 27,
            (byte) 17,
            (byte) -6,
            (byte) 3,
            (byte) 10,
            (byte) 25,
            (byte) 4,
            (byte) 7,
            (byte) -6,
            (byte) 16,
            (byte) 13,
            (byte) -44,
            (byte) 54,
            (byte) 7,
            (byte) 3,
            (byte) 4,
            (byte) 1,
            (byte) 5,
            (byte) 26,
            (byte) -4,
            (byte) 13,
            (byte) 6
    };

    static {
        hashCode = 134;
    }

    /**
     * New instances start as UNREVOKED until a call to setCertStatus succeeds.
     */
    public int certStatus = UNREVOKED;
    public Date revocationDate = null;

    public CertStatus() {
    }

    // Builds a string from the encoded table; the arguments select its length, first character and offset.
    private static void $r8$backportedMethods$utility$Long$1$hashCode(short s, short s2, int i, Object[] objArr) {
        byte[] bArr = $r8$backportedMethods$utility$Double$1$hashCode;
        // The first argument sets the output length: 0 gives 26 characters and 1 gives 18.
        int length = 26 - (s << 3);
        // The third argument picks the first character code, 97 plus twice its value.
        int value = i * 2 + 97;
        // The second argument picks where decoding starts in the table: 0 starts at index 29 and 1
        // at index 4.
        int index = 29 - s2 * 25;
        byte[] bArr2 = new byte[length];
        int last = length - 1;
        int i2;
        if (bArr == null) {
            i2 = 0;
            value = index++ + last - 7;
        } else {
            i2 = 0;
        }
        // Each pass stores the current value, then adds the next table byte minus 7 to form the
        // following character. After the last one, the bytes become a String through the
        // constructor that takes a high byte of 0, handed back in objArr[0].
        while (true) {
            bArr2[i2] = (byte) value;
            if (i2 == last) {
                objArr[0] = new String(bArr2, 0);
                return;
            }
            i2++;
            byte b = bArr[index];
            index++;
            value = value + b - 7;
        }
    }

    public int getCertStatus() {
        return this.certStatus;
    }

    public Date getRevocationDate() {
        return this.revocationDate;
    }

    // Runs an environment check before storing the status; a failed check is reported and aborts with an exception.
    public void setCertStatus(int certStatus) {
        try {
            // The key, id and third argument given to ClassResolver are computed from platform
            // calls with fixed arguments. The sign term adds -1, 0 or 1, so with a positive
            // elapsedRealtime the third argument is 3.
            char lastCheckKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 45848);
            int lastCheckId = 315 - Drawable.resolveOpacity(0, 0);
            long now = SystemClock.elapsedRealtime();
            // Reads a static long holding when the checker was last created; -1 means none has
            // been created yet.
            long lastCheck = ((Class<?>) ClassResolver.resolve(lastCheckKey, lastCheckId,
                    4 - (now < 0L ? -1 : now == 0L ? 0 : 1)))
                    .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
            Object checker;
            // The checker is reused when it was created no more than 2018 milliseconds before.
            if (lastCheck != -1L && lastCheck + 2018L >= SystemClock.elapsedRealtime()) {
                // A checker created shortly before is reused.
                char checkerKey = (char) (Drawable.resolveOpacity(0, 0) + 45847);
                int checkerId = KeyEvent.normalizeMetaState(0) + 315;
                float complexToFloat = TypedValue.complexToFloat(0);
                checker = ((Class<?>) ClassResolver.resolve(checkerKey, checkerId,
                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 3))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").get(null);
            } else {
                byte[] table = $r8$backportedMethods$utility$Double$1$hashCode;
                byte first = (byte) (table[8] - 1);
                byte second = (byte) table[8];
                Object[] className = new Object[1];
                // Builds a class name and then a method name from the table, with arguments taken
                // from table[8]. The method is invoked statically with no arguments and its result
                // is cast to Context.
                $r8$backportedMethods$utility$Long$1$hashCode(first, second, (byte) (second - 1), className);
                Class<?> loadedClass = Class.forName((String) className[0]);
                byte[] table1 = $r8$backportedMethods$utility$Double$1$hashCode;
                byte third = (byte) table1[8];
                byte fourth = (byte) table1[8];
                Object[] methodName = new Object[1];
                $r8$backportedMethods$utility$Long$1$hashCode(third, (byte) (third - 1), fourth, methodName);
                Context context = (Context) loadedClass.getMethod((String) methodName[0]).invoke(null, (Object[]) null);
                if (context != null) {
                    context = context.getApplicationContext();
                }
                // Without a context no check can run, so the status is stored unchecked and the
                // method returns.
                if (context == null) {
                    this.certStatus = certStatus;
                    return;
                }
                try {
                    // The factory receives the context, the requested status and the constant 4 as
                    // its three parameters.
                    Object[] args = new Object[3];
                    args[2] = 4;
                    args[1] = certStatus;
                    args[0] = context;
                    checker = ((Class<?>) ClassResolver.resolve((char) (45847
                            - View.MeasureSpec.makeMeasureSpec(0, 0)),
                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 315,
                            3 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class, int.class,
                                    int.class).invoke(null, args);
                } catch (Throwable e) {
                    // Reflection wraps a thrown exception in InvocationTargetException, so the
                    // cause is rethrown to surface the original failure. A throwable without a
                    // cause is rethrown as it is.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The new checker is stored in the shared static field, and the current time is
                // stored next, so a call within the window takes the reuse path.
                double decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                float complexToFloat = TypedValue.complexToFloat(0);
                float maxVolume = AudioTrack.getMaxVolume();
                ((Class<?>) ClassResolver.resolve((char) ((decDegrees
                        > 0.0 ? 1 : decDegrees == 0.0 ? 0 : -1) + 45847),
                        315 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                        (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 2))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, checker);
                Long checkTime = SystemClock.elapsedRealtime();
                ((Class<?>) ClassResolver.resolve((char) ((ViewConfiguration.getEdgeSlop()
                        >> 16) + 45847), TextUtils.indexOf("", '0', 0, 0) + 316, View.MeasureSpec.getMode(0) + 3))
                        .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, checkTime);
            }
            int expected;
            try {
                char expectedKey = (char) (47787 - android.os.Process.getGidForName(""));
                long elapsed = SystemClock.elapsedRealtime();
                // expected and actual come from two no-argument methods on the checker; each must
                // return an Integer or the cast fails.
                expected = (Integer) ((Class<?>) ClassResolver.resolve(expectedKey,
                        1469 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1), Color.green(0) + 5))
                        .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", (Class<?>[]) null)
                        .invoke(checker, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int actual;
            try {
                char actualKey = (char) (AndroidCharacter.getMirror('0') + 47740);
                int actualId = 1468 - TextUtils.getOffsetBefore("", 0);
                float minVolume = AudioTrack.getMinVolume();
                actual = (Integer) ((Class<?>) ClassResolver.resolve(actualKey, actualId,
                        (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 5))
                        .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", (Class<?>[]) null)
                        .invoke(checker, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // On a mismatch, two more values from the checker are collected as the report's
            // entries.
            if (actual != expected) {
                List<Object> list = new ArrayList<>();
                Object firstEntry;
                try {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    firstEntry = ((Class<?>) ClassResolver.resolve((char) (47788
                            - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                            TextUtils.lastIndexOf("", '0', 0) + 1469, Color.red(0) + 5))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class<?>[]) null)
                            .invoke(checker, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                list.add(firstEntry);
                Object secondEntry;
                try {
                    secondEntry = ((Class<?>) ClassResolver.resolve((char) (View.resolveSizeAndState(0,
                            0, 0) + 47788), (ViewConfiguration.getFadingEdgeLength() >> 16) + 1468,
                            ExpandableListView.getPackedPositionType(0L) + 5))
                            .getMethod("run", (Class<?>[]) null).invoke(checker, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                list.add(secondEntry);
                // The report is built from actual, expected, the EMULATOR type and the two
                // entries. The stored status stays unchanged, and the exception message is the
                // actual value.
                new CheckReport(actual, expected, CheckType.EMULATOR, list);
                throw new RuntimeException(String.valueOf(actual));
            }
            // Reached only when both checker values match.
            this.certStatus = certStatus;
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves through rethrow$ unchanged, so callers
            // see the original type even though the method declares none.
            throw rethrow$(thrown);
        }
    }

    public void setRevocationDate(Date date) {
        this.revocationDate = date;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat the throw as unchecked. At runtime the
        // same object is thrown, and the declared return value is never produced.
        throw (T) thrown;
    }
}
