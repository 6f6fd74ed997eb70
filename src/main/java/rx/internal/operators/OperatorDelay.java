/*
 * Delays each item and the completion signal by a fixed time on a scheduler worker, while errors
 * go through the worker with no delay. The untyped call entry first runs a check: it reads a
 * cached result object and its timestamp from static fields of reflectively loaded classes,
 * refreshes both when the timestamp is -1 or more than 2020 ms old, then compares two integers
 * read from that result. On a mismatch it builds a ThreatReport tagged DEBUGGER_ATTACHED and
 * throws out of the method; otherwise it hands off to the typed call, which wraps the downstream
 * subscriber.
 */
package rx.internal.operators;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import guard.ClassDecoder;
import guard.ThreatReport;
import guard.ThreatType;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;

public final class OperatorDelay<T> implements Observable.Operator {
    public static final int CODE = 88;
    /**
     * Byte table read by buildString, and also the source of the seed bytes that choose which
     * strings it builds.
     */
    private static byte[] encodedBytes = new byte[]{79, -85, 44, -93, 7, 1, -7, -4, 13, -9, -3, 51, -23, -16, 13, 39, -42, 13, 1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6};
    final long delay;
    final Scheduler scheduler;
    final TimeUnit unit;

    @Override
    public final Object call(Object subscriber) {
        try {
            char stateKey = (char) View.resolveSizeAndState(0, 0, 0);
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            // The timestamp comes from a static long field, so it is shared by every instance and
            // every subscription.
            long lastCheck = ((Class) ClassDecoder.loadClass(stateKey,
                    (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 309,
                    TextUtils.indexOf("", '0', 0, 0) + 4)).getField("$r8$backportedMethods$utility$Double$1$hashCode")
                    .getLong(null);
            Object state;
            // reuse the stored result if the last check is recent enough
            if (lastCheck != -1L && lastCheck + 2020L >= SystemClock.elapsedRealtime()) {
                state = ((Class) ClassDecoder.loadClass((char) Color.alpha(0),
                        (KeyEvent.getMaxKeyCode() >> 16) + 309, Color.blue(0) + 3)).getField("access$000").get(null);
            } else {
                int token;
                try {
                    // The checker's class name and method name are built at runtime by
                    // buildString; the static method receives this operator and returns an int
                    // token.
                    Object[] args = {this};
                    byte seed = encodedBytes[5];
                    byte offset = (byte) (seed - 1);
                    Object[] className = new Object[1];
                    buildString(seed, offset, offset, className);
                    Class<?> checkerClass = Class.forName((String) className[0]);
                    byte methodSeed = (byte) (encodedBytes[5] - 1);
                    byte methodOffset = encodedBytes[5];
                    Object[] methodName = new Object[1];
                    buildString(methodSeed, methodOffset, (byte) (methodOffset - 1), methodName);
                    token = (Integer) checkerClass.getMethod((String) methodName[0], Object.class).invoke(null, args);
                } catch (Throwable e) {
                    // Reflective invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so rethrowing the cause surfaces the original
                    // exception.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = {token};
                    // The token is turned into the result object by a static method taking an int.
                    state = ((Class) ClassDecoder.loadClass((char) View.getDefaultSize(0, 0),
                            309 - (android.os.Process.myTid() >> 22), Drawable.resolveOpacity(0, 0) + 3))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((Class) ClassDecoder.loadClass((char) (ImageFormat.getBitsPerPixel(0) + 1),
                        View.MeasureSpec.getMode(0) + 309,
                        3 - (android.os.Process.getThreadPriority(0) + 20 >> 6))).getField("access$000").set(null, state);
                // The time is boxed because Field.set takes an Object; it is unboxed again when
                // stored into the long field.
                Long now = SystemClock.elapsedRealtime();
                ((Class) ClassDecoder.loadClass((char) Color.alpha(0),
                        MotionEvent.axisFromString("") + 310, 3 - View.combineMeasuredStates(0, 0)))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, now);
            }
            int expected;
            try {
                char key = (char) (android.os.Process.getGidForName("") + 1);
                int classId = (ViewConfiguration.getEdgeSlop() >> 16) + 1427;
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                // Both integers are read from the same result object by no-argument instance
                // methods; a mismatch between them triggers the report.
                expected = (Integer) ((Class) ClassDecoder.loadClass(key, classId,
                        (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 41))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null).invoke(state, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int actual;
            try {
                char key = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                actual = (Integer) ((Class) ClassDecoder.loadClass(key,
                        1427 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                        View.resolveSizeAndState(0, 0, 0) + 41))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null).invoke(state, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (actual != expected) {
                List list = new ArrayList<>();
                Object detail;
                try {
                    detail = ((Class) ClassDecoder.loadClass((char) TextUtils.getOffsetBefore("", 0),
                            ImageFormat.getBitsPerPixel(0) + 1428, 41 - (KeyEvent.getMaxKeyCode() >> 16)))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(state, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The report's list holds one extra detail value read from the result object.
                list.add(detail);
                new ThreatReport(actual, expected, ThreatType.DEBUGGER_ATTACHED, list);
                // (n - 1) * n is always even, so this divides by zero
                Toast.makeText(null, actual / ((actual - 1) * actual % 2), 0).show();
            }
            // The cast selects the Subscriber overload rather than recursing into this Object
            // overload.
            return call((Subscriber) subscriber);
        } catch (Throwable th) {
            // Every failure, including the ArithmeticException from the mismatch path, is rethrown
            // unchanged through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    public OperatorDelay(long d, TimeUnit t, Scheduler s) {
        this.delay = d;
        this.unit = t;
        this.scheduler = s;
    }

    public final Subscriber<? super T> call(final Subscriber<? super T> subscriber) {
        // One worker per subscription; adding it to the child means unsubscribing downstream
        // cancels any delayed actions still pending.
        final Scheduler.Worker inner = this.scheduler.createWorker();
        subscriber.add(inner);
        // Passing the child to the Subscriber constructor makes the wrapper share the child's
        // subscription list.
        return new Subscriber<T>(subscriber) {
            // Set only inside worker actions, so once a terminal signal has run, items that fire
            // later are dropped.
            boolean done;

            @Override
            public void onNext(final T t) {
                // Each item is scheduled separately: with a delay of 500 ms, an item arriving at
                // t=0 is emitted at about t=500.
                inner.schedule(new Action0() {
                    @Override
                    public void call() {
                        if (!done) {
                            subscriber.onNext(t);
                        }
                    }
                }, OperatorDelay.this.delay, OperatorDelay.this.unit);
            }

            @Override
            public void onError(final Throwable e) {
                // Errors are scheduled with no delay, so an error can overtake items still
                // waiting; those items are then dropped by the done check.
                inner.schedule(new Action0() {
                    @Override
                    public void call() {
                        if (!done) {
                            done = true;
                            subscriber.onError(e);
                            // Unsubscribing the worker after the error cancels any delayed actions
                            // still queued.
                            inner.unsubscribe();
                        }
                    }
                });
            }

            @Override
            public void onCompleted() {
                // Completion uses the same delay as items, so it reaches the child after every
                // item that arrived before it.
                inner.schedule(new Action0() {
                    @Override
                    public void call() {
                        if (!done) {
                            done = true;
                            subscriber.onCompleted();
                        }
                    }
                }, OperatorDelay.this.delay, OperatorDelay.this.unit);
            }
        };
    }

    // decodes a string from the encoded byte table
    private static void buildString(int value, short start, short size, Object[] result) {
        // The first character is value plus 105, and each later one is the previous value minus
        // the next table byte plus 2.
        int current = value + 105;
        // The output length is twice size plus 16; for example, a size of 3 gives 22 characters.
        int length = size * 2 + 16;
        byte[] table = encodedBytes;
        // The walk through the table starts at 18 minus 15 times start and moves forward one byte
        // per character.
        int index = 18 - start * 15;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            current = current - index + 2;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            chars[pos] = (byte) current;
            index++;
            if (pos == last) {
                // The hibyte constructor with 0 maps each byte to the char with that low byte,
                // unsigned.
                result[0] = new String(chars, 0);
                return;
            }
            pos++;
            current = current - table[index] + 2;
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, and the cast is erased, so any
     * Throwable, checked or not, leaves undeclared; the return type exists only so callers can
     * write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
            throws T {
        throw ((T) paramThrowable);
    }
}
