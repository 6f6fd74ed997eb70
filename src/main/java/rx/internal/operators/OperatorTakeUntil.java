/*
 * Mirrors items from the upstream source to the child until a second Observable emits or
 * completes, then completes the child. The returned subscriber, main, forwards events into a
 * SerializedSubscriber that wraps the child, while a second subscriber, so, listens to the other
 * Observable. Both are added to the serialized wrapper, which is itself added to the child, so
 * unsubscribing any of them tears down the whole chain. Before completing, so reads or rebuilds a
 * cached state object through reflection, reusing it for 1929 ms, and only completes main when two
 * integers read from that state are equal.
 */
package rx.internal.operators;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import integrity.ClassLocator;
import integrity.FailureReason;
import integrity.IntegrityViolation;

import rx.Observable;
import rx.Subscriber;
import rx.observers.SerializedSubscriber;

/**
 * The operator keeps no per-subscription state in its fields, so one instance can be applied to
 * many subscriptions.
 */
public final class OperatorTakeUntil<T, E> implements Observable.Operator<T, T> {

    /**
     * Trigger stream: its first item or its completion ends the mirrored stream, and its error is
     * passed downstream.
     */
    private final Observable<? extends E> other;

    /**
     * Only stores the trigger; nothing is subscribed until call runs.
     */
    public OperatorTakeUntil(Observable<? extends E> other) {
        this.other = other;
    }

    @Override
    public final Subscriber<? super T> call(Subscriber<? super T> child) {
        // Serializes delivery, because main's onNext and so's terminal events may arrive on
        // different threads; the false flag keeps it from sharing the child's subscription list,
        // so it is linked to the child explicitly further down.
        final Subscriber<T> serial = new SerializedSubscriber<T>(child, false);
        // Subscriber handed back to the upstream source; built around serial, so it has its own
        // subscription list and its requests for items go through serial.
        final Subscriber<T> main = new Subscriber<T>(serial, false) {
            @Override
            public void onNext(T t) {
                    serial.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                // The finally block unsubscribes serial even if the child's onError throws, which
                // also unsubscribes main and so since both were added to serial.
                try {
                        serial.onError(e);
                } finally {
                        serial.unsubscribe();
                }
            }

            @Override
            public void onCompleted() {
                // Same teardown as onError, so a completing source stops the trigger subscription
                // too.
                try {
                        serial.onCompleted();
                } finally {
                        serial.unsubscribe();
                }
            }

        };

        // Subscriber to the trigger stream; every event it gets ends or fails the mirrored stream.
        Subscriber<E> so = new Subscriber<E>() {

            @Override
            public void onCompleted() {
                try {
                    // The three arguments to ClassLocator.find come from platform calls; the
                    // CPU-time sign is folded to -1, 0 or 1 and then shifted by 2.
                    char key = (char) (Color.blue(0) + 25551);
                    int offset = Gravity.getAbsoluteGravity(0, 0) + 255;
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    // Reads a long timestamp from a static field named hashCode; -1 means no state
                    // has been stored yet.
                    long lastCheck = ((Class<?>) ClassLocator.find(key, offset,
                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 2)).getField("hashCode")
                            .getLong(null);
                    // For example, a timestamp of 10000 is reused while elapsedRealtime is at most
                    // 11929.
                    Object state;
                    // The stored state is reused for a short time, otherwise it is rebuilt and stored again.
                    if (lastCheck != -1L && lastCheck + 1929L >= SystemClock.elapsedRealtime()) {
                        char stateKey = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 25551);
                        int stateOffset = (byte) KeyEvent.getModifierMetaStateMask() + 256;
                        float maxVolume = AudioTrack.getMaxVolume();
                        // Reuse path: reads the cached state object from a static field instead of
                        // rebuilding it.
                        state = ((Class<?>) ClassLocator.find(stateKey, stateOffset,
                                4 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)))
                                .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").get(null);
                    } else {
                        Object instance;
                        // Rebuild path: creates a fresh instance through its no-argument
                        // constructor.
                        try {
                            char instanceKey = (char) KeyEvent.getDeadChar(0, 0);
                            int instanceOffset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 376;
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            instance = ((Class<?>) ClassLocator.find(instanceKey, instanceOffset,
                                    4 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)))
                                    .getDeclaredConstructor().newInstance();
                        } catch (Throwable throwable) {
                            // Rethrows the wrapped cause when there is one, so an exception thrown
                            // inside the reflected constructor surfaces as itself rather than as a
                            // reflection wrapper.
                            Throwable cause = throwable.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw throwable;
                        }
                        int computed;
                        try {
                            Object[] objects1 = {instance};
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            // Calls a static method with the new instance and unboxes the Integer
                            // it returns.
                            computed = (Integer) ((Class<?>) ClassLocator.find((char) ((packedPositionForGroup
                                    < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 25551),
                                    (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 254,
                                    3 - Color.red(0)))
                                    .getMethod("$r8$backportedMethods$utility$Long$1$hashCode",
                                    (Class<?>) ClassLocator.find((char) (21440
                                    - TextUtils.getOffsetBefore("", 0)), TextUtils.lastIndexOf("", '0', 0, 0) + 259,
                                    51 - Color.argb(0, 0, 0, 0))).invoke(null, objects1);
                        } catch (Throwable throwable) {
                            Throwable cause = throwable.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw throwable;
                        }
                        try {
                            // The state is built through a two-int constructor, with 0 first and
                            // the computed value second.
                            Object[] objects2 = new Object[2];
                            objects2[1] = computed;
                            objects2[0] = 0;
                            state = ((Class<?>) ClassLocator.find((char) (36838
                                    - View.combineMeasuredStates(0, 0)), 1421 - ImageFormat.getBitsPerPixel(0),
                                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 5))
                                    .getDeclaredConstructor(int.class, int.class).newInstance(objects2);
                        } catch (Throwable throwable) {
                            Throwable cause = throwable.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw throwable;
                        }
                        ((Class<?>) ClassLocator.find((char) ((ViewConfiguration.getScrollDefaultDelay()
                                >> 16) + 25551), View.getDefaultSize(0, 0) + 255,
                                3 - (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, state);
                        // The state is stored before the timestamp, and the boxed Long is unboxed
                        // by Field.set into the long field, so the next call within the window
                        // takes the reuse path.
                        Long now = SystemClock.elapsedRealtime();
                        ((Class<?>) ClassLocator.find((char) (25550
                                - TextUtils.lastIndexOf("", '0', 0, 0)), (android.os.Process.myPid() >> 22) + 255,
                                3 - (ViewConfiguration.getScrollDefaultDelay() >> 16))).getField("hashCode")
                                .set(null, now);
                    }
                    // Reads the first integer from the state by a no-argument instance method.
                    int first;
                    try {
                        first = (Integer) ((Class<?>) ClassLocator.find((char) (36837
                                - TextUtils.lastIndexOf("", '0', 0)),
                                1422 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                KeyEvent.normalizeMetaState(0) + 5))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU")
                                .invoke(state);
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    }
                    // Reads the second integer from the same state object for comparison.
                    int second;
                    try {
                        second = (Integer) ((Class<?>) ClassLocator.find((char) (View.MeasureSpec.getMode(0)
                                + 36838), Color.green(0) + 1422, ExpandableListView.getPackedPositionType(0L) + 5))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode").invoke(state);
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    }
                    // On a mismatch an IntegrityViolation is created, and unboxing the null
                    // Integer on the next line throws, so main.onCompleted is skipped and the
                    // exception goes to the outer catch.
                    if (second != first) {
                        new IntegrityViolation(second, first, FailureReason.DEBUG_BLOCKER_FAILED);
                        Toast.makeText(null, second + ((Integer) null).intValue(), 1).show();
                    }
                    // Reached only when both integers match; completing main completes the child
                    // and unsubscribes serial, so, and main.
                    main.onCompleted();
                } catch (Throwable throwable) {
                    // Rethrows any throwable, checked ones included, without wrapping it.
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failing trigger ends the mirrored stream with the trigger's error.
                main.onError(e);
            }

            @Override
            public void onNext(E t) {
                // Any item from the trigger counts as the signal to stop, so it runs the same path
                // as completion.
                onCompleted();
            }

            @Override
            public void onStart() {
                // Asks for every item at once so backpressure never holds back the trigger.
                request(Long.MAX_VALUE);
            }

        };

        // Adding main and so to serial means one unsubscribe on serial stops both the source and
        // the trigger.
        serial.add(main);
        serial.add(so);

        // Links the chain to the child, so unsubscribing the child cancels everything.
        child.add(serial);

        // The trigger is subscribed before main is returned, so it can end the stream before the
        // source sends anything; unsafeSubscribe adds no safety wrapper around so.
        other.unsafeSubscribe(so);

        // The upstream operator chain subscribes main to the source.
        return main;
    }

    /**
     * The cast to the erased type parameter is unchecked, which lets any throwable be thrown
     * without declaring it; the method never returns normally, and its RuntimeException return
     * type lets callers write throw sneakyThrow(...).
     */
    private <T extends Throwable> RuntimeException sneakyThrow(Throwable targetException) throws T {
        throw (T) targetException;
    }
}
