/*
 * Runs a chain of environment checks when the fragment is created, then drives an RFID read and
 * reports its outcome to the hosting activity. onCreate builds or reuses detector objects from
 * reflectively resolved classes, compares two integers read from each one, and crashes or throws
 * on a mismatch after building an RfidError tagged with a kind such as ErrorKind.EMULATOR,
 * DEBUGGER_ATTACHED, DEBUGGABLE, SIGNED_WITH_DEBUG_KEYS, DEBUG_BLOCKER_FAILED or ROOTED.
 * readNfcTag passes a tag to DocumentReader.readRFID and turns completion codes into
 * NfcReadingCallbacks calls, holding a finished result while the fragment is detached until
 * onAttach delivers it. rfidProgress keeps the current data-group text and progress shared with
 * those callbacks.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.enums.eRFID_DataFile_Type;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.results.DocumentReaderNotification;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.util.ArrayList;
import java.util.List;

import integrity.RfidError;
import integrity.ErrorKind;
import integrity.ClassResolver;

/**
 * Once onCreate passes its checks it calls setRetainInstance(true), so one instance and its
 * read-state fields outlive activity recreation. That is why onAttach may find a finished result
 * waiting that arrived while no activity was attached.
 */
public class RfidFragment extends Fragment {

    public static final int MASK_A = 0xa0;
    public static final int MASK_B = 0x62;
    /**
     * Null while no data group is being read or after a read finishes; otherwise the formatted
     * text built in rfidProgress. It is sent with every onRfidNotification call.
     */
    String currentDataGroup;

    /**
     * Last value from DocumentReaderNotification.getProgress; readNfcTag never resets it, so it
     * keeps the last reported value after a read ends.
     */
    int progress = 0;
    /**
     * Fallback tag used when readNfcTag is called with null. Completion codes 1 and 2 clear it, so
     * a later null-argument read passes null on to readRFID unless this field was set again.
     */
    IUniversalNfcTag nfcTag;
    /**
     * Application context captured in onAttach; rfidProgress uses it for resource lookups when a
     * data group starts, so that path relies on the fragment having been attached first.
     */
    private Context appContext;
    /**
     * The hosting activity while attached, null after onDetach; every callback site checks it
     * before calling.
     */
    private NfcReadingCallbacks mCallbacks;
    /**
     * Set when a finished read (code 1) arrives with no callbacks attached; onAttach clears it
     * after delivering readingResultToBeSent exactly once.
     */
    private boolean needSendFinishedCallback;
    /**
     * Result of the last finished read: results.rfidResult, or -1 when the completion carried no
     * results.
     */
    private int readingResultToBeSent;
    /**
     * True from readNfcTag until a finished result reaches a callback; code 3 delivers -1 without
     * clearing it.
     */
    boolean inProgress;

    static {
        // Fills the table read by decodeWithTableB. Static initializers run in textual order and
        // the keyTableB declaration below has no initializer, so this assignment is not
        // overwritten.
        keyTableB = new byte[]{80, -93, 46, -34, 20, -3, 21, 4, 1, 2, -47, 58, 22, 7, -59, 26, 41, 24, -4, 20, -6, 18,
                12, -30, 27, 17, -6, 3, 10, 25, 4, 7, -6, 16, 13, -44, 54, 7, 3, 4, 1, 5, 26, -4, 13, 6};
    }

    /**
     * Steps read by decodeWithTableA; entry 5 is also the key from which every call site derives
     * the start, base and length arguments.
     */
    private static byte[] keyTableA = {91, 26, -68, -70, 7, 1, -7, -4, 13, -9, -3, 51, -23, -16, 13, 39, -42, 13, 1,
            11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6};
    private static byte[] keyTableB;

    // Runs the environment integrity checks before the fragment is created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All checks run inside one try whose catch passes any throwable to rethrow, so checked
        // reflection exceptions and unwrapped causes leave onCreate without being declared or
        // wrapped.
        try {
            // Time of the last emulator-detector build, read as a static long field of a resolved
            // class; -1 means no detector has been cached yet.
            long lastEmulatorCheck = ((Class) ClassResolver.resolve((char) (Color.red(0) + 45847),
                    Color.rgb(0, 0, 0) + 16777531, TextUtils.getOffsetBefore("", 0) + 3))
                    .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
            // The label lets the null-context path leave this block, skipping the emulator
            // comparison and moving straight to the debugger check.
            emulatorCheck:
            {
                Object emulatorDetector;
                // Reuse window of 1989 ms on the elapsedRealtime clock. Example: stored 10000, now
                // 11500 gives 11989 >= 11500, so the cached detector is reused; at 12000 a new one
                // is built.
                if (lastEmulatorCheck != -1L && lastEmulatorCheck + 1989L >= SystemClock.elapsedRealtime()) {
                    char detectorKey = (char) (45847 - TextUtils.getCapsMode("", 0, 0));
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    // Reuses the detector object stored in a static field by an earlier build.
                    emulatorDetector = ((Class) ClassResolver.resolve(detectorKey,
                            (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 314,
                            Drawable.resolveOpacity(0, 0) + 3))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").get(null);
                } else {
                    // Fresh build: decodes a class name and the name of a no-argument static
                    // method on that class, then invokes it to obtain a Context. With key k, this
                    // call uses start k, base k and length k-1.
                    byte nameKey = (byte) keyTableB[8];
                    byte nameKeyCopy = (byte) nameKey;
                    Object[] holderName = new Object[1];
                    // Size is 26 - (length << 3), so this name is 8 characters longer than the
                    // getter name decoded next, which uses start k-1, base k-1 and length k. That
                    // moves its read position 25 table entries later and raises its first
                    // character by 2.
                    decodeWithTableB(nameKey, nameKeyCopy, (byte) (nameKeyCopy - 1), holderName);
                    Class<?> contextHolder = Class.forName((String) holderName[0]);
                    byte[] table = keyTableB;
                    byte getterKey = (byte) (table[8] - 1);
                    byte getterBase = (byte) table[8];
                    Object[] getterName = new Object[1];
                    decodeWithTableB(getterKey, (byte) getterKey, getterBase, getterName);
                    Context context = (Context) contextHolder.getMethod((String) getterName[0])
                            .invoke(null, (Object[]) null);
                    // The detector is given the application-wide context rather than whatever
                    // object the getter returned.
                    if (context != null) {
                        context = context.getApplicationContext();
                    }
                    // Without a context no detector is built; emulatorDetector is never read on
                    // this path because the break leaves the block that uses it.
                    if (context == null) {
                        break emulatorCheck;
                    }
                    int instanceHash;
                    // Computes an int from this fragment: decodes a class name and a method name
                    // from keyTableA, then invokes that static method, which takes one Object
                    // argument, passing this. The same steps recur in every check that needs the
                    // value.
                    try {
                        Object[] hashArgs = {this};
                        byte hashKey = (byte) keyTableA[5];
                        byte hashBase = (byte) (hashKey - 1);
                        Object[] hashClassName = new Object[1];
                        // Class name uses start k, base k-1 and length k-1; the method name below
                        // uses start k-1, base k and length k-1. Both strings therefore have the
                        // same length, the method name is read 15 entries earlier, and its first
                        // character is one lower.
                        decodeWithTableA(hashKey, hashBase, (byte) hashBase, hashClassName);
                        Class<?> hashClass = Class.forName((String) hashClassName[0]);
                        byte methodKey = (byte) (keyTableA[5] - 1);
                        byte methodBase = (byte) keyTableA[5];
                        Object[] hashMethodName = new Object[1];
                        decodeWithTableA(methodKey, methodBase, (byte) (methodBase - 1), hashMethodName);
                        instanceHash = ((Integer) hashClass.getMethod((String) hashMethodName[0], Object.class)
                                .invoke(null, hashArgs)).intValue();
                    } catch (Throwable e) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException, so the cause is rethrown to surface the
                        // original error. A throwable with no cause, such as
                        // NoSuchMethodException, is rethrown as it is. Every reflective call below
                        // uses the same unwrapping.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        // Arguments must match the Context, int, int parameter list of the factory
                        // method; they are filled from the last slot to the first, with 4 as a
                        // fixed third argument.
                        Object[] detectorArgs = new Object[3];
                        detectorArgs[2] = 4;
                        detectorArgs[1] = instanceHash;
                        detectorArgs[0] = context;
                        emulatorDetector = ((Class) ClassResolver.resolve((char) (45847
                                - ExpandableListView.getPackedPositionGroup(0L)),
                                315 - (ViewConfiguration.getScrollBarSize() >> 8), 3 - View.getDefaultSize(0, 0)))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class, int.class,
                                        int.class).invoke(null, detectorArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    ((Class) ClassResolver.resolve((char) (Drawable.resolveOpacity(0, 0) + 45847),
                            315 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                            TextUtils.getTrimmedLength("") + 3))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, emulatorDetector);
                    // The timestamp is written after the detector, so the reuse gate on the next
                    // onCreate opens only once a detector is already in the field it reads.
                    Long checkTime = SystemClock.elapsedRealtime();
                    ((Class) ClassResolver.resolve((char) (45847 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                            (ViewConfiguration.getScrollBarSize() >> 8) + 315, 3 - View.getDefaultSize(0, 0)))
                            .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, checkTime);
                }
                // Two ints are read from the detector through no-argument instance methods; the
                // check passes only when they are equal.
                int emulatorReference;
                try {
                    emulatorReference = (Integer) ((Class) ClassResolver.resolve((char) (47788
                            - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                            1468 - ExpandableListView.getPackedPositionType(0L), 5 - (android.os.Process.myPid() >> 22)))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", (Class[]) null)
                            .invoke(emulatorDetector, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int emulatorState;
                try {
                    emulatorState = (Integer) ((Class) ClassResolver.resolve((char) (47787
                            - MotionEvent.axisFromString("")), KeyEvent.keyCodeFromString("") + 1468,
                            4 - ExpandableListView.getPackedPositionChild(0L)))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", (Class[]) null)
                            .invoke(emulatorDetector, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Mismatch: two detail objects are collected from the detector for an RfidError of
                // kind EMULATOR before onCreate is ended. Unboxing the null Integer while the
                // Toast arguments are evaluated throws NullPointerException before makeText is
                // entered.
                if (emulatorState != emulatorReference) {
                    List details = new ArrayList<>();
                    Object firstDetail;
                    try {
                        firstDetail = ((Class) ClassResolver.resolve((char) ((android.os.Process.getThreadPriority(0)
                                + 20 >> 6) + 47788), Color.red(0) + 1468, TextUtils.indexOf("", "") + 5))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class[]) null)
                                .invoke(emulatorDetector, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    details.add(firstDetail);
                    Object secondDetail;
                    try {
                        long uptime = SystemClock.uptimeMillis();
                        secondDetail = ((Class) ClassResolver.resolve((char) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1)
                                + 47787), 1468 - (android.os.Process.myPid() >> 22), 5 - Color.argb(0, 0, 0, 0)))
                                .getMethod("run", (Class[]) null).invoke(emulatorDetector, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    details.add(secondDetail);
                    new RfidError(emulatorState, emulatorReference, ErrorKind.EMULATOR, details);
                    // Deliberately crashes when the check fails.
                    Toast.makeText(null, emulatorState + ((Integer) null).intValue(), 1).show();
                }
            }
            // Debugger check, reusing its detector for 2000 ms. It needs no Context, so there is
            // no null-context exit here.
            char debuggerKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            long lastDebuggerCheck = ((Class) ClassResolver.resolve(debuggerKey,
                    (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 308,
                    View.combineMeasuredStates(0, 0) + 3)).getField("$r8$backportedMethods$utility$Double$1$hashCode")
                    .getLong(null);
            Object debuggerDetector;
            // Same rule as the emulator window: a stored time of -1 always forces a rebuild.
            if (lastDebuggerCheck != -1L && lastDebuggerCheck + 2000L >= SystemClock.elapsedRealtime()) {
                long cpuTime = android.os.Process.getElapsedCpuTime();
                debuggerDetector = ((Class) ClassResolver.resolve((char) (1
                        - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1)),
                        309 - Drawable.resolveOpacity(0, 0), View.resolveSizeAndState(0, 0, 0) + 3))
                        .getField("access$000").get(null);
            } else {
                int instanceHash;
                try {
                    Object[] hashArgs = {this};
                    byte hashKey = (byte) keyTableA[5];
                    byte hashBase = (byte) (hashKey - 1);
                    Object[] hashClassName = new Object[1];
                    decodeWithTableA(hashKey, hashBase, (byte) hashBase, hashClassName);
                    Class<?> hashClass = Class.forName((String) hashClassName[0]);
                    byte methodKey = (byte) (keyTableA[5] - 1);
                    byte methodBase = (byte) keyTableA[5];
                    Object[] hashMethodName = new Object[1];
                    decodeWithTableA(methodKey, methodBase, (byte) (methodBase - 1), hashMethodName);
                    instanceHash = ((Integer) hashClass.getMethod((String) hashMethodName[0], Object.class)
                            .invoke(null, hashArgs)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    // The debugger detector is built by a static method taking only the instance
                    // hash.
                    Object[] detectorArgs = {instanceHash};
                    debuggerDetector = ((Class) ClassResolver.resolve((char) ((byte) KeyEvent.getModifierMetaStateMask()
                            + 1), 309 - KeyEvent.normalizeMetaState(0), TextUtils.lastIndexOf("", '0', 0, 0) + 4))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class)
                            .invoke(null, detectorArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Stores the new detector and then the build time, in the same order as the
                // emulator check.
                char holderKey = (char) ExpandableListView.getPackedPositionGroup(0L);
                float friction = ViewConfiguration.getScrollFriction();
                ((Class) ClassResolver.resolve(holderKey,
                        310 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1),
                        (KeyEvent.getMaxKeyCode() >> 16) + 3)).getField("access$000").set(null, debuggerDetector);
                Long checkTime = SystemClock.elapsedRealtime();
                ((Class) ClassResolver.resolve((char) View.MeasureSpec.getSize(0),
                        309 - Color.blue(0), 2 - TextUtils.indexOf("", '0', 0)))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, checkTime);
            }
            // Reference and state are read the same way as for the emulator check; note the method
            // names are used the other way round here.
            int debuggerReference;
            try {
                debuggerReference = (Integer) ((Class) ClassResolver.resolve((char) (ViewConfiguration.getEdgeSlop()
                        >> 16), 1427 - View.getDefaultSize(0, 0), 41 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class[]) null)
                        .invoke(debuggerDetector, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int debuggerState;
            try {
                long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                char stateKey = (char) (1 - (keyTimeout < 0L ? -1 : keyTimeout == 0L ? 0 : 1));
                int stateId = TextUtils.indexOf("", "") + 1427;
                float length = PointF.length(0.0F, 0.0F);
                debuggerState = (Integer) ((Class) ClassResolver.resolve(stateKey, stateId,
                        41 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", (Class[]) null)
                        .invoke(debuggerDetector, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Equality is the success path; every remaining check is nested inside it. A mismatch
            // skips them all and falls through to the failure branch after this block.
            if (debuggerState == debuggerReference) {
                char debuggableKey = (char) (TextUtils.indexOf("", '0', 0) + 1);
                int debuggableId = 309 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                // Debuggable check, reusing its detector for 1939 ms.
                long lastDebuggableCheck = ((Class) ClassResolver.resolve(debuggableKey, debuggableId,
                        (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 3))
                        .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
                // Breaking out of this label skips only the debuggable comparison; the signature
                // check that follows still runs.
                debuggableCheck:
                {
                    Object debuggableDetector;
                    if (lastDebuggableCheck != -1L && lastDebuggableCheck + 1939L >= SystemClock.elapsedRealtime()) {
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        char detectorKey = (char) (-1 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                        int detectorId = 308 - ExpandableListView.getPackedPositionChild(0L);
                        long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                        debuggableDetector = ((Class) ClassResolver.resolve(detectorKey, detectorId,
                                4 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1)))
                                .getField("$r8$backportedMethods$utility$Long$1$hashCode").get(null);
                    } else {
                        byte nameKey = (byte) keyTableB[8];
                        byte nameKeyCopy = (byte) nameKey;
                        Object[] holderName = new Object[1];
                        decodeWithTableB(nameKey, nameKeyCopy, (byte) (nameKeyCopy - 1), holderName);
                        Class<?> contextHolder = Class.forName((String) holderName[0]);
                        byte[] table = keyTableB;
                        byte getterKey = (byte) (table[8] - 1);
                        byte getterBase = (byte) table[8];
                        Object[] getterName = new Object[1];
                        decodeWithTableB(getterKey, (byte) getterKey, getterBase, getterName);
                        Context context = (Context) contextHolder.getMethod((String) getterName[0])
                                .invoke(null, (Object[]) null);
                        if (context != null) {
                            context = context.getApplicationContext();
                        }
                        if (context == null) {
                            break debuggableCheck;
                        }
                        int instanceHash;
                        try {
                            Object[] hashArgs = {this};
                            byte hashKey = (byte) keyTableA[5];
                            byte hashBase = (byte) (hashKey - 1);
                            Object[] hashClassName = new Object[1];
                            decodeWithTableA(hashKey, hashBase, (byte) hashBase, hashClassName);
                            Class<?> hashClass = Class.forName((String) hashClassName[0]);
                            byte methodKey = (byte) (keyTableA[5] - 1);
                            byte methodBase = (byte) keyTableA[5];
                            Object[] hashMethodName = new Object[1];
                            decodeWithTableA(methodKey, methodBase, (byte) (methodBase - 1), hashMethodName);
                            instanceHash = ((Integer) hashClass.getMethod((String) hashMethodName[0], Object.class)
                                    .invoke(null, hashArgs)).intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            // This factory takes the application context and the instance hash, in
                            // that order.
                            Object[] detectorArgs = new Object[2];
                            detectorArgs[1] = instanceHash;
                            detectorArgs[0] = context;
                            char factoryKey = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                            int factoryId = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 309;
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            debuggableDetector = ((Class) ClassResolver.resolve(factoryKey, factoryId,
                                    4 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)))
                                    .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class,
                                            int.class).invoke(null, detectorArgs);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Stores the detector, then the time, matching the order used by the
                        // earlier checks.
                        double holderDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        char holderKey = (char) (holderDegrees > 0.0 ? 1
                                : holderDegrees == 0.0 ? 0 : -1);
                        int holderId = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 309;
                        float length = PointF.length(0.0F, 0.0F);
                        ((Class) ClassResolver.resolve(holderKey, holderId,
                                (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 3))
                                .getField("$r8$backportedMethods$utility$Long$1$hashCode").set(null, debuggableDetector);
                        Long checkTime = SystemClock.elapsedRealtime();
                        ((Class) ClassResolver.resolve((char) Gravity.getAbsoluteGravity(0, 0),
                                MotionEvent.axisFromString("") + 310, TextUtils.getOffsetBefore("", 0) + 3))
                                .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, checkTime);
                    }
                    int debuggableReference;
                    try {
                        debuggableReference = (Integer) ((Class) ClassResolver.resolve((char) (ViewConfiguration.getMaximumFlingVelocity()
                                >> 16), Gravity.getAbsoluteGravity(0, 0) + 1427, Color.rgb(0, 0, 0) + 16777257))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class[]) null)
                                .invoke(debuggableDetector, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int debuggableState;
                    try {
                        long realtime = SystemClock.elapsedRealtime();
                        debuggableState = (Integer) ((Class) ClassResolver.resolve((char) ((realtime
                                < 0L ? -1 : realtime == 0L ? 0 : 1) - 1),
                                (ViewConfiguration.getEdgeSlop() >> 16) + 1427,
                                41 - (ViewConfiguration.getPressedStateDuration() >> 16)))
                                .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", (Class[]) null)
                                .invoke(debuggableDetector, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // A mismatch throws a RuntimeException whose message is the state value; the
                    // outer catch passes it through rethrow unchanged.
                    if (debuggableState != debuggableReference) {
                        new RfidError(debuggableState, debuggableReference, ErrorKind.DEBUGGABLE);
                        throw new RuntimeException(String.valueOf(debuggableState));
                    }
                }
                // Signature check, reusing its detector for 1938 ms.
                char signatureKey = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                float minVolume = AudioTrack.getMinVolume();
                long lastSignatureCheck = ((Class) ClassResolver.resolve(signatureKey,
                        (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 309,
                        android.os.Process.getGidForName("") + 4))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").getLong(null);
                signatureCheck:
                {
                    Object signatureDetector;
                    if (lastSignatureCheck != -1L && lastSignatureCheck + 1938L >= SystemClock.elapsedRealtime()) {
                        signatureDetector = ((Class) ClassResolver.resolve((char) (ViewConfiguration.getJumpTapTimeout()
                                >> 16), 309 - Color.alpha(0), 3 - (ViewConfiguration.getTapTimeout() >> 16)))
                                .getField("hashCode").get(null);
                    } else {
                        byte nameKey = (byte) keyTableB[8];
                        byte nameKeyCopy = (byte) nameKey;
                        Object[] holderName = new Object[1];
                        decodeWithTableB(nameKey, nameKeyCopy, (byte) (nameKeyCopy - 1), holderName);
                        Class<?> contextHolder = Class.forName((String) holderName[0]);
                        byte[] table = keyTableB;
                        byte getterKey = (byte) (table[8] - 1);
                        byte getterBase = (byte) table[8];
                        Object[] getterName = new Object[1];
                        decodeWithTableB(getterKey, (byte) getterKey, getterBase, getterName);
                        Context context = (Context) contextHolder.getMethod((String) getterName[0])
                                .invoke(null, (Object[]) null);
                        if (context != null) {
                            context = context.getApplicationContext();
                        }
                        if (context == null) {
                            // Without a context the signature comparison is skipped and execution
                            // moves on to the debug-blocker check.
                            break signatureCheck;
                        }
                        int instanceHash;
                        try {
                            Object[] hashArgs = {this};
                            byte hashKey = (byte) keyTableA[5];
                            byte hashBase = (byte) (hashKey - 1);
                            Object[] hashClassName = new Object[1];
                            decodeWithTableA(hashKey, hashBase, (byte) hashBase, hashClassName);
                            Class<?> hashClass = Class.forName((String) hashClassName[0]);
                            byte methodKey = (byte) (keyTableA[5] - 1);
                            byte methodBase = (byte) keyTableA[5];
                            Object[] hashMethodName = new Object[1];
                            decodeWithTableA(methodKey, methodBase, (byte) (methodBase - 1), hashMethodName);
                            instanceHash = ((Integer) hashClass.getMethod((String) hashMethodName[0], Object.class)
                                    .invoke(null, hashArgs)).intValue();
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        try {
                            Object[] detectorArgs = new Object[2];
                            detectorArgs[1] = instanceHash;
                            detectorArgs[0] = context;
                            // The signature factory also takes the application context and the
                            // instance hash.
                            signatureDetector = ((Class) ClassResolver.resolve((char) (android.os.Process.getThreadPriority(0)
                                    + 20 >> 6), TextUtils.indexOf("", '0', 0) + 310,
                                    2 - TextUtils.lastIndexOf("", '0', 0, 0)))
                                    .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", Context.class,
                                            int.class).invoke(null, detectorArgs);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        ((Class) ClassResolver.resolve((char) TextUtils.getOffsetAfter("", 0),
                                View.MeasureSpec.getSize(0) + 309, Color.alpha(0) + 3)).getField("hashCode")
                                .set(null, signatureDetector);
                        Long checkTime = SystemClock.elapsedRealtime();
                        ((Class) ClassResolver.resolve((char) (ViewConfiguration.getMinimumFlingVelocity()
                                >> 16), 309 - View.resolveSizeAndState(0, 0, 0), TextUtils.getCapsMode("", 0, 0) + 3))
                                .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, checkTime);
                    }
                    // Reference and state come from the same method pair as the debuggable check.
                    int signatureReference;
                    try {
                        signatureReference = (Integer) ((Class) ClassResolver.resolve((char) (ViewConfiguration.getMinimumFlingVelocity()
                                >> 16), 1427 - View.MeasureSpec.makeMeasureSpec(0, 0), View.resolveSize(0, 0) + 41))
                                .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class[]) null)
                                .invoke(signatureDetector, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int signatureState;
                    try {
                        long realtime = SystemClock.elapsedRealtime();
                        signatureState = (Integer) ((Class) ClassResolver.resolve((char) ((realtime
                                < 0L ? -1 : realtime == 0L ? 0 : 1) - 1),
                                (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1427,
                                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 41))
                                .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", (Class[]) null)
                                .invoke(signatureDetector, (Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Mismatch: after the RfidError of kind SIGNED_WITH_DEBUG_KEYS is built, the
                    // array steps below end onCreate with an exception.
                    if (signatureState != signatureReference) {
                        new RfidError(signatureState, signatureReference, ErrorKind.SIGNED_WITH_DEBUG_KEYS);
                        // Deliberately crashes when the check fails.
                        int[] crashValues = new int[signatureState];
                        // Worked example: state 3 gives an array of 3, index 3*2%2-1 = -1, so the
                        // read throws ArrayIndexOutOfBoundsException. A product of consecutive
                        // ints is even even after overflow, so the index is -1 for every positive
                        // state; state 0 fails at the store, and a negative state fails at array
                        // creation.
                        int lastIndex = signatureState - 1;
                        crashValues[lastIndex] = 1;
                        Toast.makeText(null, crashValues[signatureState * lastIndex % 2 - 1], 1).show();
                    }
                }
                // Debug-blocker check, reusing its detector for 2041 ms. Unlike the other checks
                // it uses neither a Context nor the instance hash.
                long lastBlockerCheck = ((Class) ClassResolver.resolve((char) (25550
                        - TextUtils.lastIndexOf("", '0')), 255 - TextUtils.indexOf("", "", 0, 0),
                        Color.argb(0, 0, 0, 0) + 3)).getField("hashCode").getLong(null);
                Object blockerDetector;
                if (lastBlockerCheck != -1L && lastBlockerCheck + 2041L >= SystemClock.elapsedRealtime()) {
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    blockerDetector = ((Class) ClassResolver.resolve((char) ((fraction
                            > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 25551),
                            (ViewConfiguration.getScrollBarSize() >> 8) + 255, 2 - MotionEvent.axisFromString("")))
                            .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").get(null);
                } else {
                    // A probe object is created through the resolved class's no-argument
                    // constructor, then passed to a static method whose single parameter type is
                    // itself resolved at run time; the int it returns seeds the detector.
                    Object blockerProbe;
                    try {
                        char probeKey = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
                        int probeId = 376 - Color.red(0);
                        float complexValue = TypedValue.complexToFloat(0);
                        blockerProbe = ((Class) ClassResolver.resolve(probeKey, probeId,
                                3 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1)))
                                .getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int probeResult;
                    try {
                        Object[] probeArgs = {blockerProbe};
                        probeResult = (Integer) ((Class) ClassResolver.resolve((char) (TextUtils.getOffsetBefore("",
                                0) + 25551), (ViewConfiguration.getJumpTapTimeout() >> 16) + 255,
                                3 - (ViewConfiguration.getLongPressTimeout() >> 16)))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode",
                                        (Class) ClassResolver.resolve((char) (21440
                                                - KeyEvent.normalizeMetaState(0)), KeyEvent.normalizeMetaState(0) + 258,
                                                51 - TextUtils.getOffsetBefore("", 0))).invoke(null, probeArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        // The detector is constructed with (0, probeResult), filled back to front
                        // to match the (int, int) constructor.
                        Object[] detectorArgs = new Object[2];
                        detectorArgs[1] = probeResult;
                        detectorArgs[0] = 0;
                        blockerDetector = ((Class) ClassResolver.resolve((char) (36837
                                - TextUtils.indexOf("", '0', 0)), ImageFormat.getBitsPerPixel(0) + 1423,
                                (KeyEvent.getMaxKeyCode() >> 16) + 5)).getDeclaredConstructor(int.class, int.class)
                                .newInstance(detectorArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    ((Class) ClassResolver.resolve((char) (25551 - (android.os.Process.myTid() >> 22)),
                            255 - (ViewConfiguration.getLongPressTimeout() >> 16),
                            (android.os.Process.myPid() >> 22) + 3))
                            .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, blockerDetector);
                    Long checkTime = SystemClock.elapsedRealtime();
                    ((Class) ClassResolver.resolve((char) (ImageFormat.getBitsPerPixel(0) + 25552),
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 255,
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 3)).getField("hashCode")
                            .set(null, checkTime);
                }
                // The pair compared here uses yet another method pair; equality again means the
                // check passed.
                int blockerReference;
                try {
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    blockerReference = (Integer) ((Class) ClassResolver.resolve((char) ((fraction
                            > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 36838),
                            (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1423,
                            ExpandableListView.getPackedPositionGroup(0L) + 5))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class[]) null)
                            .invoke(blockerDetector, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int blockerState;
                try {
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    blockerState = (Integer) ((Class) ClassResolver.resolve((char) ((packedPosition
                            < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 36839),
                            1422 - TextUtils.indexOf("", ""), android.os.Process.getGidForName("") + 6))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", (Class[]) null)
                            .invoke(blockerDetector, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Mismatch throws a RuntimeException carrying the state, built after an RfidError
                // of kind DEBUG_BLOCKER_FAILED.
                if (blockerState != blockerReference) {
                    new RfidError(blockerState, blockerReference, ErrorKind.DEBUG_BLOCKER_FAILED);
                    throw new RuntimeException(String.valueOf(blockerState));
                }
                // Root check, reusing its detector for 2043 ms.
                long lastRootCheck = ((Class) ClassResolver.resolve((char) (61092
                        - Color.blue(0)), 382 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        Gravity.getAbsoluteGravity(0, 0) + 3))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
                Object rootDetector;
                if (lastRootCheck != -1L && lastRootCheck + 2043L >= SystemClock.elapsedRealtime()) {
                    long uptime = SystemClock.uptimeMillis();
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    rootDetector = ((Class) ClassResolver.resolve((char) ((uptime < 0L
                            ? -1 : uptime == 0L ? 0 : 1) + 61091),
                            382 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                            TextUtils.getTrimmedLength("") + 3))
                            .getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").get(null);
                } else {
                    byte nameKey = (byte) keyTableB[8];
                    byte nameKeyCopy = (byte) nameKey;
                    Object[] holderName = new Object[1];
                    decodeWithTableB(nameKey, nameKeyCopy, (byte) (nameKeyCopy - 1), holderName);
                    Class<?> contextHolder = Class.forName((String) holderName[0]);
                    byte[] table = keyTableB;
                    byte getterKey = (byte) (table[8] - 1);
                    byte getterBase = (byte) table[8];
                    Object[] getterName = new Object[1];
                    decodeWithTableB(getterKey, (byte) getterKey, getterBase, getterName);
                    Context context = (Context) contextHolder.getMethod((String) getterName[0])
                            .invoke(null, (Object[]) null);
                    if (context != null) {
                        context = context.getApplicationContext();
                    }
                    // Unlike the earlier null-context exits, this one completes creation directly:
                    // super.onCreate and retention run and the root comparison is skipped.
                    if (context == null) {
                        super.onCreate(savedInstanceState);
                        setRetainInstance(true);
                        return;
                    }
                    int instanceHash;
                    try {
                        Object[] hashArgs = {this};
                        byte hashKey = (byte) keyTableA[5];
                        byte hashBase = (byte) (hashKey - 1);
                        Object[] hashClassName = new Object[1];
                        decodeWithTableA(hashKey, hashBase, (byte) hashBase, hashClassName);
                        Class<?> hashClass = Class.forName((String) hashClassName[0]);
                        byte methodKey = (byte) (keyTableA[5] - 1);
                        byte methodBase = (byte) keyTableA[5];
                        Object[] hashMethodName = new Object[1];
                        decodeWithTableA(methodKey, methodBase, (byte) (methodBase - 1), hashMethodName);
                        instanceHash = ((Integer) hashClass.getMethod((String) hashMethodName[0], Object.class)
                                .invoke(null, hashArgs)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // An options object is constructed with a fixed int and passed as the
                    // factory's fourth argument.
                    Object rootOptions;
                    try {
                        Object[] optionArgs = {2146017133};
                        rootOptions = ((Class) ClassResolver.resolve((char) (31281
                                - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                                379 - (ViewConfiguration.getWindowTouchSlop() >> 8), 3 - TextUtils.getTrimmedLength("")))
                                .getDeclaredConstructor(int.class).newInstance(optionArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        // Arguments are the context, the instance hash, the fixed value 32 and the
                        // options object; the fourth parameter type is resolved at run time, so
                        // getMethod finds the overload only if that resolution yields the options
                        // object's type.
                        Object[] detectorArgs = new Object[4];
                        detectorArgs[3] = rootOptions;
                        detectorArgs[2] = 32;
                        detectorArgs[1] = instanceHash;
                        detectorArgs[0] = context;
                        char factoryKey = (char) (Color.alpha(0) + 61092);
                        long realtimeNanos = SystemClock.elapsedRealtimeNanos();
                        rootDetector = ((Class) ClassResolver.resolve(factoryKey,
                                (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1) + 381,
                                3 - TextUtils.indexOf("", "", 0)))
                                .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", Context.class, int.class,
                                        int.class,
                                        (Class) ClassResolver.resolve((char) (TextUtils.indexOf("",
                                                "") + 41429), 395 - (ViewConfiguration.getTapTimeout() >> 16),
                                                (ViewConfiguration.getPressedStateDuration() >> 16) + 60))
                                .invoke(null, detectorArgs);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    ((Class) ClassResolver.resolve((char) (61091
                            - TextUtils.indexOf("", '0')), 382 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                            Color.blue(0) + 3)).getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU")
                            .set(null, rootDetector);
                    Long checkTime = SystemClock.elapsedRealtime();
                    char holderKey = (char) (61091 - TextUtils.indexOf("", '0', 0));
                    int holderId = 382 - (KeyEvent.getMaxKeyCode() >> 16);
                    long holderNanos = SystemClock.elapsedRealtimeNanos();
                    ((Class) ClassResolver.resolve(holderKey, holderId,
                            (holderNanos < 0L ? -1 : holderNanos == 0L ? 0 : 1) + 2))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, checkTime);
                }
                // Root reference and state come from two more no-argument methods on the detector.
                int rootReference;
                try {
                    rootReference = (Integer) ((Class) ClassResolver.resolve((char) (-1
                            - TextUtils.lastIndexOf("", '0', 0)), 1528 - (ViewConfiguration.getTouchSlop() >> 8),
                            (ViewConfiguration.getTapTimeout() >> 16) + 36))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", (Class[]) null)
                            .invoke(rootDetector, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int rootState;
                try {
                    rootState = (Integer) ((Class) ClassResolver.resolve((char) View.resolveSize(0,
                            0), 1527 - TextUtils.lastIndexOf("", '0', 0),
                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 36))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class[]) null)
                            .invoke(rootDetector, (Object[]) null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Mismatch throws a RuntimeException carrying the state, built after an RfidError
                // of kind ROOTED.
                if (rootState != rootReference) {
                    new RfidError(rootState, rootReference, ErrorKind.ROOTED);
                    throw new RuntimeException(String.valueOf(rootState));
                }
                // Every path that returns normally from onCreate calls super.onCreate, here or in
                // the null-context root branch; each other path leaves by an exception.
                super.onCreate(savedInstanceState);
                setRetainInstance(true);
                return;
            }
            // Debugger mismatch: one detail object is read from the detector and attached to an
            // RfidError of kind DEBUGGER_ATTACHED before the exception ends onCreate.
            List details = new ArrayList<>();
            Object debuggerDetail;
            try {
                debuggerDetail = ((Class) ClassResolver.resolve((char) (MotionEvent.axisFromString("")
                        + 1), View.resolveSize(0, 0) + 1427, 41 - View.combineMeasuredStates(0, 0)))
                        .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", (Class[]) null)
                        .invoke(debuggerDetector, (Object[]) null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            details.add(debuggerDetail);
            new RfidError(debuggerState, debuggerReference, ErrorKind.DEBUGGER_ATTACHED, details);
            throw new RuntimeException(String.valueOf(debuggerState));
        } catch (Throwable undeclared) {
            // Routes any throwable, checked or not, out of onCreate as it is.
            throw rethrow(undeclared);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates to Fragment, adding no layout of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for rfidProgress, which may run from a completion after the fragment's own context
        // reference is gone.
        appContext = context.getApplicationContext();
        // The hosting activity must implement NfcReadingCallbacks; otherwise this cast throws
        // ClassCastException during attach.
        NfcReadingCallbacks activity = (NfcReadingCallbacks) getActivity();
        mCallbacks = activity;
        // Delivers a result that finished while detached exactly once, clearing the flag first so
        // a repeated attach does not send it again.
        if (needSendFinishedCallback && activity != null) {
            needSendFinishedCallback = false;
            activity.onRfidReadingFinished(readingResultToBeSent);
            inProgress = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With no callbacks set, a finished read is deferred to the next onAttach, while code 3
        // results and progress updates are dropped.
        mCallbacks = null;
    }

    public void readNfcTag(IUniversalNfcTag tag) {
        // Marked before the read starts; only a delivered code 1 result, here or in onAttach,
        // clears it.
        inProgress = true;
        // A null argument falls back to the stored nfcTag.
        DocumentReader.Instance().readRFID(tag == null ? nfcTag : tag, new IDocumentReaderCompletion() {
            @Override
            public void onCompleted(int notificationCode, DocumentReaderResults results, DocumentReaderException error) {
                // Every code except 1 is forwarded to the client through notifyClient; code 1 is
                // handled only here.
                if (notificationCode != 1) {
                    DocumentReader.Instance().notifyClient(notificationCode, results, error);
                }

                // Sentinel result used when a finished read carries no results and for code 3.
                int instancesCount = -1;
                switch (notificationCode) {
                    // Code 1, read finished: the tag, sync data and data-group text are cleared
                    // before the result is chosen. Example: results null gives
                    // readingResultToBeSent = -1.
                    case 1:
                        nfcTag = null;
                        SyncManager.getInstance().clearData();
                        currentDataGroup = null;
                        RfidFragment.this.readingResultToBeSent = results != null ? results.rfidResult : instancesCount;
                        if (mCallbacks != null) {
                            mCallbacks.onRfidReadingFinished(RfidFragment.this.readingResultToBeSent);
                            inProgress = false;
                        } else {
                            // No activity attached: onAttach sends readingResultToBeSent later and
                            // resets inProgress then.
                            needSendFinishedCallback = true;
                        }
                        break;
                    // Code 2 clears the tag and sync data but sends no callback and leaves
                    // inProgress set.
                    case 2:
                        nfcTag = null;
                        SyncManager.getInstance().clearData();
                        break;
                    // Code 3 reports -1 immediately if attached; it is neither deferred nor does
                    // it reset inProgress.
                    case 3:
                        if (mCallbacks != null) {
                            mCallbacks.onRfidReadingFinished(instancesCount);
                            break;
                        }
                        break;
                    default:
                        // Code 5 carries progress; it is handled only when both results and their
                        // notification are present.
                        if (notificationCode == 5 && results != null && results.documentReaderNotification != null) {
                            RfidFragment.this.rfidProgress(results.documentReaderNotification);
                        }
                        break;
                }
            }
        });
    }

    public void rfidProgress(DocumentReaderNotification notification) {
        // Progress is updated for every notification, before the notification code is checked.
        progress = notification.getProgress();
        // Only notifications with code 0x30000 change the data-group text; a value of 100 clears
        // it, and any other value formats the translated data file type into the reading string.
        if (notification.getNotificationCode() == 0x30000) {
            currentDataGroup = notification.value == 100 ? null
                    : String.format(appContext.getString(R.string.strReadingRFIDDG),
                    eRFID_DataFile_Type.getTranslation(appContext, notification.getDataFileType()));
        }

        // Read once into a local so the null check and the call use the same reference.
        NfcReadingCallbacks callbacks = this.mCallbacks;
        if (callbacks != null) {
            callbacks.onRfidNotification(currentDataGroup, progress);
        }
    }

    // Decodes a string from keyTableA into out[0].
    private static void decodeWithTableA(byte start, short base, int length, Object[] out) {
        // Builds length*2+16 characters. The first is 106 - base; each next one is the previous
        // minus table[position] plus 2, with position starting at start*15+4. For example, a
        // previous value of 100 and an entry of 3 give 99.
        int size = length * 2 + 16;
        int value = 106 - base;
        byte[] table = keyTableA;
        int position = start * 15 + 4;
        byte[] chars = new byte[size];
        int lastIndex = size - 1;
        int index;
        if (table == null) {
            position++;
            value = value + -lastIndex + 2;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            chars[index] = (byte) value;
            int next = index + 1;
            if (index == lastIndex) {
                // String(byte[], int hibyte) sets each char's high byte to 0, so every byte maps
                // to a character from 0 to 255.
                out[0] = new String(chars, 0);
                return;
            }
            // Reads size-1 entries in a row, so start*15+4 through that span must lie inside
            // keyTableA.
            byte delta = table[position];
            position++;
            value = value + -delta + 2;
            index = next;
        }
    }

    // Decodes a string from keyTableB into out[0].
    private static void decodeWithTableB(short start, int base, int length, Object[] out) {
        // Builds 26 - (length << 3) characters. The first is 99 - base*2; each next one is the
        // previous plus table[position] minus 7, with position starting at 29 - start*25. For
        // example, a previous value of 100 and an entry of 10 give 103.
        int position = 29 - start * 25;
        int value = 99 - base * 2;
        byte[] table = keyTableB;
        int size = 26 - (length << 3);
        byte[] chars = new byte[size];
        int index;
        if (table == null) {
            position++;
            value = size + value - 7;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            // The loop stops once next reaches size, so exactly size characters are written; a
            // size of 0 fails at the first store and a negative size fails at array creation.
            int next = index + 1;
            chars[index] = (byte) value;
            if (next == size) {
                out[0] = new String(chars, 0);
                return;
            }
            byte delta = table[position];
            position++;
            value = value + delta - 7;
            index = next;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, and T is inferred as an unchecked
        // type at the call site, so the compiler requires no handling. The declared
        // RuntimeException return lets callers write throw rethrow(...) to end a branch.
        throw (T) thrown;
    }

    /**
     * Must be implemented by the hosting activity; onAttach casts getActivity() to it.
     */
    interface NfcReadingCallbacks {
        /**
         * Receives the finished read result, or -1 when none is available.
         */
        public void onRfidReadingFinished(int result);

        /**
         * Receives the current data-group text, possibly null, together with the latest progress
         * value.
         */
        public void onRfidNotification(String dataGroup, int progress);
    }
}
