/*
 * Adapts a Single into a Completable by subscribing one SourceSubscriber to the source Single,
 * mapping its success value through mapper to a Completable, subscribing that same subscriber to
 * the Completable, and forwarding the Completable's completion or error downstream. The subscriber
 * is given to the downstream before the source is subscribed, and the inner Completable's
 * subscription is added to it, so unsubscribing it reaches both stages. Before forwarding any
 * error, onError runs a check through classes obtained from ClassResolver. The check builds or
 * reuses a checker object, caches it and a timestamp in static fields, and compares two integers
 * read from it. On a mismatch it builds a TamperReport and throws instead of forwarding.
 */
package rx.internal.operators;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import protection.ClassResolver;
import protection.TamperReason;
import protection.TamperReport;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Maps a {@link Single}'s success value to a {@link Completable}, subscribes to it and
 * relays its events to the downstream {@link CompletableSubscriber}
 * which is subscribed to the Single.
 *
 * @param <T> the value type
 */
public final class CompletableFlatMapSingleToCompletable<T> implements Completable.OnSubscribe {

    /**
     * Subscribed once for each call, with a fresh SourceSubscriber as its subscriber.
     */
    final Single<T> source;
    
    /**
     * Applied to the Single's success value; the same function instance is handed to every
     * SourceSubscriber.
     */
    final Func1<? super T, ? extends Completable> mapper;

    public CompletableFlatMapSingleToCompletable(Single<T> source, Func1<? super T, ? extends Completable> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public final void call(CompletableSubscriber s) {
        // A new parent per downstream subscriber, so no state is shared between subscriptions.
        SourceSubscriber<T> parent = new SourceSubscriber<T>(s, mapper);
        // Handing the parent to the downstream first lets it unsubscribe while the Single is still
        // pending.
        s.onSubscribe(parent);
        source.subscribe(parent);
    }
    
    /**
     * Serves as the subscriber of both the Single and the mapped Completable; since it is a
     * SingleSubscriber, subscriptions passed to onSubscribe join its own subscription list, so
     * unsubscribing it also cancels the inner Completable.
     */
    static final class SourceSubscriber<T> extends SingleSubscriber<T> implements CompletableSubscriber {

        /**
         * Source bytes read by decodeString; entry 5 also supplies the argument bytes onError
         * passes to it.
         */
        private static byte[] encodedBytes = new byte[]{ 40, 103, 100, 60, 7, 1, -7, -4, 13, -9, -3, 51, -23, -16, 13, 39, -42, 13, 1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6 };

        public static final int ENCODED_KEY;

        /**
         * Receives the terminal event, either completion of the mapped Completable or an error
         * from either stage.
         */
        final CompletableSubscriber actual;
        
        final Func1<? super T, ? extends Completable> mapper;

        static {
            ENCODED_KEY = 224;
        }

        public SourceSubscriber(CompletableSubscriber actual,
                Func1<? super T, ? extends Completable> mapper) {
            this.actual = actual;
            this.mapper = mapper;
        }

        /**
         * Fatal mapper throwables are rethrown by throwIfFatal, other throwables go to onError,
         * and a null result becomes a NullPointerException, so the downstream always gets exactly
         * one terminal signal from this path.
         */
        @Override
        public final void onSuccess(T value) {
            Completable co;
            try {
                co = mapper.call(value);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                onError(ex);
                return;
            }
            if (co == null) {
                onError(new NullPointerException("The mapper returned a null Completable"));
                return;
            }
            
            // Reusing this as the Completable's subscriber routes its onSubscribe, onCompleted and
            // onError back through the methods below.
            co.subscribe(this);
        }

        /**
         * Every throwable raised in the body, including those from reflective calls, is rethrown
         * unchecked via sneakyThrow, so a failing check propagates to whoever called onError and
         * the downstream is not notified.
         */
        @Override
        public final void onError(Throwable e) {
            try {
                char zeroChar = (char) TextUtils.indexOf("", "");
                double zeroDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                // Reads the timestamp of the last check from a static long field of a resolved
                // class; -1 is treated as not set.
                long lastCheck = ((Class) ClassResolver.resolve(zeroChar,
                        (zeroDegrees > 0.0 ? 1 : zeroDegrees == 0.0 ? 0 : -1) + 309,
                        (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
                Object checker;
                // A cached checker is reused while it is younger than 1882 ms
                if (lastCheck != -1L && lastCheck + 1882L >= SystemClock.elapsedRealtime()) {
                    float length = PointF.length(0.0F, 0.0F);
                    char resolveKey = (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                    int resolveOffset = 309 - Drawable.resolveOpacity(0, 0);
                    float minVolume = AudioTrack.getMinVolume();
                    // Within the window, the checker stored by an earlier call is read back from a
                    // static field instead of being rebuilt.
                    checker = ((Class) ClassResolver.resolve(resolveKey, resolveOffset,
                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 3)).getField("access$000").get(null);
                } else {
                    // The seed comes from a static method whose class and method names are
                    // produced by decodeString and which receives this subscriber as its argument.
                    int seed;
                    try {
                        Object[] args = {this};
                        byte lengthByte = (byte) (encodedBytes[5] - 1);
                        byte seedByte = (byte) encodedBytes[5];
                        Object[] className = new Object[1];
                        decodeString(lengthByte, (byte) (lengthByte | 0xe), seedByte, className);
                        Class<?> decodedClass = Class.forName((String) className[0]);
                        byte methodLengthByte = (byte) (encodedBytes[5] - 1);
                        byte methodStartByte = (byte) -encodedBytes[5];
                        Object[] methodName = new Object[1];
                        decodeString(methodLengthByte, methodStartByte, (byte) (methodStartByte + 1), methodName);
                        seed = (Integer) decodedClass.getMethod((String) methodName[0], Object.class).invoke(null, args);
                    } catch (Throwable ex) {
                        // Reflective invocations wrap thrown exceptions, so the cause is rethrown
                        // when present to surface the invoked method's own exception; the same
                        // unwrapping follows every reflective call here.
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
                    try {
                        Object[] args = {seed};
                        // The seed is passed to a static factory whose result becomes the new
                        // checker.
                        checker = ((Class) ClassResolver.resolve((char) (ViewConfiguration.getEdgeSlop()
                                >> 16), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 309,
                                3 - (android.os.Process.myTid() >> 22)))
                                .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class)
                                .invoke(null, args);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
                    ((Class) ClassResolver.resolve((char) TextUtils.indexOf("", ""),
                            (KeyEvent.getMaxKeyCode() >> 16) + 309, TextUtils.lastIndexOf("", '0', 0, 0) + 4))
                            .getField("access$000").set(null, checker);
                    // Stamping the current elapsedRealtime after storing the checker lets calls
                    // within the next 1882 ms take the cached branch.
                    Long now = SystemClock.elapsedRealtime();
                    char resolveKey = (char) (TextUtils.lastIndexOf("", '0') + 1);
                    int resolveOffset = KeyEvent.getDeadChar(0, 0) + 309;
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    ((Class) ClassResolver.resolve(resolveKey, resolveOffset,
                            3 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, now);
                }
                // Expected and actual values come from two different no-argument methods invoked
                // on the same checker.
                int expected;
                try {
                    expected = (Integer) ((Class) ClassResolver.resolve((char) (android.os.Process.getThreadPriority(0)
                            + 20 >> 6), 1427 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                            41 - (android.os.Process.myPid() >> 22)))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                            .invoke(checker, null);
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw ex;
                }
                int actualValue;
                try {
                    actualValue = (Integer) ((Class) ClassResolver.resolve((char) Drawable.resolveOpacity(0,
                            0), 1427 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                            40 - ImageFormat.getBitsPerPixel(0)))
                            .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null).invoke(checker, null);
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw ex;
                }
                // On a mismatch, one extra detail from the checker is collected into the report
                // list before the report is constructed.
                if (actualValue != expected) {
                    List list = new ArrayList<>();
                    Object detail;
                    try {
                        float complexToFloat = TypedValue.complexToFloat(0);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        detail = ((Class) ClassResolver.resolve((char) (complexToFloat
                                > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                1428 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                ExpandableListView.getPackedPositionType(0L) + 41))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(checker, null);
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
                    list.add(detail);
                    // The report is built with DEBUGGER_ATTACHED as its reason; the
                    // ArithmeticException raised on the next statement is caught by the outer
                    // handler and rethrown.
                    new TamperReport(actualValue, expected, TamperReason.DEBUGGER_ATTACHED, list);
                    // (n - 1) * n is always even, so this divides by zero
                    Toast.makeText(null, actualValue / ((actualValue - 1) * actualValue % 2), 0).show();
                }
                // Reached only when both values match, so errors are forwarded only after a
                // passing check.
                actual.onError(e);
            } catch (Throwable thrown) {
                // Declared to return RuntimeException so this can be written as a throw statement;
                // the call itself never returns normally.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Only completion of the mapped Completable gets here; success of the Single alone never
         * completes the downstream.
         */
        @Override
        public final void onCompleted() {
            actual.onCompleted();
        }

        @Override
        public final void onSubscribe(Subscription d) {
            // The inner Completable's subscription joins this subscriber's list, so it is
            // cancelled with the parent.
            add(d);
        }

        /**
         * Decodes a string from {@link #encodedBytes} into {@code arr[0]}.
         */
        private static void decodeString(final short offset0, final short offset1, final byte rowIncr0, final Object[] arr) {
            // Output length is offset0 * 4 + 16 bytes, starting at index offset1 + 4. The first
            // byte is rowIncr0 + 105, and each later byte is the previous one minus the next
            // source byte plus 2.
            byte[] source = encodedBytes;
            int length = offset0 * 4 + 16;
            int index = offset1 + 4;
            int current = rowIncr0 + 105;
            byte[] out = new byte[length];
            int last = length - 1;
            int pos;
            if (source == null) {
                pos = 0;
                current = index - current + 2;
            } else {
                pos = 0;
            }
            while (true) {
                index++;
                out[pos] = (byte) current;
                int next = pos + 1;
                if (pos == last) {
                    // The two-argument String constructor uses 0 as the high byte, so each output
                    // byte maps to one char in the range 0 to 255.
                    arr[0] = new String(out, 0);
                    return;
                }
                byte delta = source[index];
                pos = next;
                current = current - delta + 2;
            }
        }

        /**
         * The unchecked cast to E is erased at runtime, so any throwable, checked or not, is
         * thrown without being wrapped or declared.
         */
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }
}
