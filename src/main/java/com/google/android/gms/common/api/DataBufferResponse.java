/*
 * Wraps an AbstractDataBuffer result inside a Response and exposes it as a DataBuffer, passing
 * each overridden DataBuffer call through to getResult(). close first runs a reflective check. It
 * gets a checker object: either the one cached in a static field of a located class, when the
 * cached timestamp is within 2002 ms of elapsedRealtime, or a new one built from an int computed
 * over this instance and then cached along with a fresh timestamp. It then reads two ints from the
 * checker and compares them, and it closes the buffer only when they match. Throwables from
 * reflection are unwrapped to their cause and rethrown unchecked through rethrow.
 */
package com.google.android.gms.common.api;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import protection.ClassLocator;
import protection.TamperReport;
import protection.ThreatType;

/**
 * R must be both an AbstractDataBuffer and a Result, so the buffer can travel as the Response
 * payload and be cast back to AbstractDataBuffer for each forwarded call.
 */
public class DataBufferResponse<T, R extends AbstractDataBuffer<T> & com.google.android.gms.common.api.Result> 
    extends Response<R> implements DataBuffer<T> {
    
    public static final int DATA_CODE = 14;

    /**
     * Byte table read by decodeString; close also derives the decodeString seeds from keyBytes[5].
     */
    private static byte[] keyBytes = new byte[]{99, -49, 6, 36, 7, 1, -7, -4, 13, -9, -3, 51, -23, -16, 13, 39, -42, 13, 1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6};

    public DataBufferResponse() {}

    public DataBufferResponse(R buffer) {
        super((Result) buffer);
    }

    /**
     * Fills objArr[0] with a string of 16 - 2*lengthSeed bytes. The first byte is 106 - valueSeed,
     * and each later byte is the previous one minus a key byte plus 2. The key walk starts at
     * index 19 - 15*offsetSeed, because keyIndex is incremented before it is read. For example,
     * lengthSeed 0 gives 16 characters.
     */
    private static void decodeString(int lengthSeed, short valueSeed, short offsetSeed, Object[] objArr) {
        int keyIndex = 18 - offsetSeed * 15;
        byte[] key = keyBytes;
        int length = 16 - lengthSeed * 2;
        int value = 106 - valueSeed;
        byte[] bArr = new byte[length];
        int pos;
        if (key == null) {
            value = length - value + 2;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            bArr[pos] = (byte) value;
            keyIndex++;
            if (next == length) {
                // The String(byte[], int hibyte) constructor makes each char (hibyte << 8) | (b &
                // 0xff), so with hibyte 0 every char falls in 0..255.
                objArr[0] = new String(bArr, 0);
                return;
            }
            // value is an int and may leave byte range; only the (byte) cast on the next store
            // truncates it.
            value = value - key[keyIndex] + 2;
            pos = next;
        }
    }

    @Override
    public final void close() {
        try {
            char c = (char) TextUtils.getOffsetBefore("", 0);
            float minVolume = AudioTrack.getMinVolume();
            // The class comes from ClassLocator, with arguments computed by platform calls on
            // fixed inputs. Its static long field holds when the checker was last cached, and -1
            // is treated as no cached value.
            long timestamp = ((Class) ClassLocator.locate(c,
                    (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 309, 3 - Gravity.getAbsoluteGravity(0, 0)))
                    .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
            Object checker;
            // Reuse the cached checker while its timestamp is recent enough
            if (timestamp != -1L && timestamp + 2002L >= SystemClock.elapsedRealtime()) {
                char c1 = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                // Cached path: the checker is read from the static field access$000 of the located
                // class.
                checker = ((Class) ClassLocator.locate(c1,
                        310 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                        3 - TextUtils.indexOf("", "", 0, 0))).getField("access$000").get(null);
            } else {
                int seed;
                try {
                    // A class and a static method, both named by decodeString, compute an int from
                    // this response. That int is the only input used to build a new checker.
                    Object[] args = {this};
                    byte b = (byte) (keyBytes[5] - 1);
                    byte b2 = (byte) b;
                    Object[] objArr = new Object[1];
                    decodeString(b, b2, (byte) b2, objArr);
                    Class<?> cls = Class.forName((String) objArr[0]);
                    byte b3 = (byte) (keyBytes[5] - 1);
                    byte b4 = (byte) keyBytes[5];
                    Object[] objArr2 = new Object[1];
                    decodeString(b3, b4, (byte) b4, objArr2);
                    seed = (Integer) cls.getMethod((String) objArr2[0], Object.class).invoke(null, args);
                } catch (Throwable th) {
                    // Method.invoke wraps errors from the called method in
                    // InvocationTargetException; throwing the cause surfaces the original error
                    // instead of the wrapper.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                try {
                    Object[] args = {seed};
                    char c1 = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    checker = ((Class) ClassLocator.locate(c1,
                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 308,
                            3 - Color.alpha(0)))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                ((Class) ClassLocator.locate((char) Color.green(0),
                        309 - TextUtils.getOffsetAfter("", 0), 3 - KeyEvent.keyCodeFromString("")))
                        .getField("access$000").set(null, checker);
                // The timestamp is stored only after the checker, so a later close within 2002 ms
                // of this moment takes the cached path and reuses this checker.
                Long now = SystemClock.elapsedRealtime();
                char c1 = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
                float length = PointF.length(0.0F, 0.0F);
                float minVolume1 = AudioTrack.getMinVolume();
                ((Class) ClassLocator.locate(c1,
                        (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 309,
                        (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1) + 3))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, now);
            }
            int expected;
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                // expected and actual are both read from the checker through no-arg methods of
                // another located class; if they differ, the buffer is never closed.
                expected = (Integer) ((Class) ClassLocator.locate((char) (1
                        - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                        TextUtils.getOffsetAfter("", 0) + 1427, -16777175 - Color.rgb(0, 0, 0)))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null).invoke(checker, null);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            int actual;
            try {
                float complexToFloat = TypedValue.complexToFloat(0);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                actual = (Integer) ((Class) ClassLocator.locate((char) (complexToFloat
                        > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                        1428 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                        KeyEvent.getDeadChar(0, 0) + 41))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null).invoke(checker, null);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
            // On a mismatch, a TamperReport is built from both values, the threat type
            // DEBUGGER_ATTACHED and one detail object taken from the checker.
            if (actual != expected) {
                List arrayList = new ArrayList<>();
                Object detail;
                try {
                    char c1 = (char) Color.argb(0, 0, 0, 0);
                    int id = -16775789 - Color.rgb(0, 0, 0);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    detail = ((Class) ClassLocator.locate(c1, id,
                            41 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(checker, null);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                arrayList.add(detail);
                new TamperReport(actual, expected, ThreatType.DEBUGGER_ATTACHED, arrayList);
                // (actual - 1) * actual is a product of consecutive integers, so it is even even
                // after overflow, and the divisor is always 0. For example, actual 3 gives 2*3 % 2
                // = 0. The division throws ArithmeticException before makeText runs, and the outer
                // catch rethrows it.
                Toast.makeText(null, actual / ((actual - 1) * actual % 2), 0).show();
            }
            ((AbstractDataBuffer) getResult()).close();
        } catch (Throwable throwable) {
            // This catch also receives the causes thrown out of the inner catch blocks, so callers
            // see the original exception type.
            throw rethrow(throwable);
        }
    }

    @Override
    public final T get(int i) {
        // Each accessor casts getResult() back to AbstractDataBuffer; the generic bound guarantees
        // the cast holds for any R.
        return (T) ((AbstractDataBuffer) getResult()).get(i);
    }

    @Override
    public final int getCount() {
        return ((AbstractDataBuffer) getResult()).getCount();
    }

    @Override
    public final Bundle getMetadata() {
        return ((AbstractDataBuffer) getResult()).getMetadata();
    }

    @Override
    public final boolean isClosed() {
        return ((AbstractDataBuffer) getResult()).isClosed();
    }

    @Override
    public final Iterator<T> iterator() {
        return ((AbstractDataBuffer) getResult()).iterator();
    }

    /**
     * Forwards release directly to the buffer, with none of the checks that close runs first.
     */
    @Override
    public final void release() {
        ((AbstractDataBuffer) getResult()).release();
    }

    @Override
    public final Iterator<T> singleRefIterator() {
        return ((AbstractDataBuffer) getResult()).singleRefIterator();
    }

    // Rethrows any throwable without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // E is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // original throwable propagates as it is. The RuntimeException return type only lets
        // callers write throw rethrow(...).
        throw (E) thrown;
    }
}
