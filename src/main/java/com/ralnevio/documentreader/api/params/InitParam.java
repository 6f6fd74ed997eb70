/*
 * Serializes the storage and application paths into a JSON string, but runs a reflective check
 * before building it. A cached timestamp and result object are read from static fields of other
 * classes; when the timestamp is missing or stale, a hash of this object is computed, passed to
 * another reflected method, and both the new result and the current time are stored back. Two
 * integers are then read from the result, and a mismatch builds a DebugReport before the JSON is
 * produced. decodeString supplies the class and method names for the hash call, and sneakyThrow
 * lets checked throwables escape toJson.
 */
package com.ralnevio.documentreader.api.params;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import protection.DebugReport;
import protection.DebugFlags;
import protection.ReflectionHelper;

import org.json.JSONObject;

/** The class holds the paths serialized on initialization. */
public class InitParam {
    /**
     * Written under the "applicationPath" key; a null value leaves the key out, because
     * JSONObject.put with null removes the key.
     */
    private String applicationPath;
    /**
     * Written under the "storagePath" key, with the same null handling as applicationPath.
     */
    private String storagePath;

    /**
     * Key table read by decodeString, indexed upward from its computed keyLength; element 5 also
     * seeds the start and offset arguments for both decoded names.
     */
    private static byte[] encodedBytes = new byte[]{34, -100, 110, 24, 7, 1, -7, -4, 13, -9, -3, 51, -23, -16, 13, 39, -42, 13, 1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6};
    /**
     * toJson looks up a field with this same name on a reflectively obtained class.
     */
    public static final int $r8$backportedMethods$utility$Double$1$hashCode = 105;

    /**
     * Stores both paths as given, with no checks; they are only read later by toJson.
     */
    public InitParam(String storagePath, String applicationPath) {
        this.storagePath = storagePath;
        this.applicationPath = applicationPath;
    }

    public String toJson() {
        try {
            // A value of -1 means no cached result exists yet, which forces the else branch.
            long lastCheckTime = ((Class) ReflectionHelper.classFor((char) (ViewConfiguration.getMinimumFlingVelocity()
                    >> 16), 309 - Color.blue(0), 3 - View.resolveSizeAndState(0, 0, 0)))
                    .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
            Object checkResult;
            // reuse the cached integrity check result if it is at most 1992 ms old
            if (lastCheckTime != -1L && lastCheckTime + 1992L >= SystemClock.elapsedRealtime()) {
                checkResult = ((Class) ReflectionHelper.classFor((char) (android.os.Process.myPid()
                        >> 22), 309 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                        (ViewConfiguration.getPressedStateDuration() >> 16) + 3)).getField("access$000").get(null);
            } else {
                // The hash comes from a static one-argument method whose class and method names
                // are both produced by decodeString, invoked with this as its only argument.
                int hash;
                try {
                    Object[] hashArgs = {this};
                    byte classNameStart = (byte) (encodedBytes[5] - 1);
                    byte classNameOffset = classNameStart;
                    Object[] className = new Object[1];
                    decodeString(classNameStart, classNameOffset, classNameOffset, className);
                    Class<?> hashClass = Class.forName((String) className[0]);
                    byte methodNameStart = encodedBytes[5];
                    byte methodNameOffset = encodedBytes[5];
                    Object[] methodName = new Object[1];
                    decodeString(methodNameStart, (byte) (methodNameStart - 1), methodNameOffset, methodName);
                    hash = (Integer) hashClass.getMethod((String) methodName[0], Object.class).invoke(null, hashArgs);
                } catch (Throwable e) {
                    // Rethrowing the cause unwraps reflection's InvocationTargetException, so
                    // callers see the underlying exception rather than the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    // The hash is boxed into the argument array and passed to a static method
                    // taking an int; its return value becomes checkResult.
                    Object[] checkArgs = {hash};
                    char checkSelector = (char) (ViewConfiguration.getTapTimeout() >> 16);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    checkResult = ((Class) ReflectionHelper.classFor(checkSelector,
                            310 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                            TextUtils.indexOf("", "") + 3))
                            .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class).invoke(null, checkArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The result is written first and then the timestamp, so a later call within the
                // cache window takes the first branch and reuses this result.
                char resultSelector = (char) TextUtils.indexOf("", "", 0);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                ((Class) ReflectionHelper.classFor(resultSelector,
                        310 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                        3 - KeyEvent.normalizeMetaState(0))).getField("access$000").set(null, checkResult);
                // Boxed to Long because Field.set takes an Object; the same field is read back
                // with getLong at the top of this method.
                Long checkTime = SystemClock.elapsedRealtime();
                char timeSelector = (char) Color.argb(0, 0, 0, 0);
                int timeClassIndex = View.resolveSize(0, 0) + 309;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                ((Class) ReflectionHelper.classFor(timeSelector, timeClassIndex,
                        (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 2))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, checkTime);
            }
            // Read through a no-argument method on checkResult and compared with expectedCode
            // below.
            int reportedCode;
            try {
                reportedCode = (Integer) ((Class) ReflectionHelper.classFor((char) View.getDefaultSize(0,
                        0), 1427 - Color.blue(0), 41 - Color.argb(0, 0, 0, 0)))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(checkResult);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int expectedCode;
            try {
                char expectedSelector = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                expectedCode = (Integer) ((Class) ReflectionHelper.classFor(expectedSelector,
                        1426 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                        -16777175 - Color.rgb(0, 0, 0)))
                        .getMethod("$r8$backportedMethods$utility$Double$1$hashCode").invoke(checkResult);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // On a mismatch, the detail value and both codes are handed to a DebugReport flagged
            // DEBUGGER_ATTACHED; matching codes skip straight to the JSON.
            if (expectedCode != reportedCode) {
                List<Object> details = new ArrayList<>();
                Object detail;
                try {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    detail = ((Class) ReflectionHelper.classFor((char) (complexToFraction
                            > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), TextUtils.indexOf("", "", 0) + 1427,
                            TextUtils.indexOf("", "") + 41))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode").invoke(checkResult);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                details.add(detail);
                new DebugReport(expectedCode, reportedCode, DebugFlags.DEBUGGER_ATTACHED, details);
                // (n - 1) * n is always even, so this divides by zero
                Toast.makeText(null, expectedCode / ((expectedCode - 1) * expectedCode % 2), 0).show();
            }
            // A put failure is logged and returns null, unlike ImageInputParam, which returns an
            // empty string.
            JSONObject object = new JSONObject();
            try {
                object.put("applicationPath", this.applicationPath);
                object.put("storagePath", this.storagePath);
            } catch (Exception e ) {
                RegulaLog.d(e);
                return null;
            }
            return object.toString();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Fills a buffer of 16 - paddingStart * 3 bytes. The first byte is 106 - start, and each next
     * byte is the previous one minus encodedBytes[keyLength] plus 2, with keyLength starting at 18
     * - keyOffset * 15 and rising by one per byte. The byte arguments widen to int and short at
     * the call sites.
     */
    private static void decodeString(int start, short paddingStart, short keyOffset, Object[] result) {
        int keyLength = 18 - keyOffset * 15;
        int first = 106 - start;
        byte[] buffer = new byte[16 - paddingStart * 3];
        int bufferIndex = -1;
        int end = buffer.length - 1;
        int difference = 2;
        if (encodedBytes == null) {
            first = first - end + difference;
            bufferIndex = -1;
        }
        do {
            ++bufferIndex;
            ++keyLength;
            buffer[bufferIndex] = (byte) first;
            if (bufferIndex == end) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to a char in
                // the range 0 to 255.
                result[0] = new String(buffer, 0);
                return;
            }
            first = first - encodedBytes[keyLength] + difference;
        } while (true);
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast does no runtime check and the throwable passes through
        // undeclared; the RuntimeException return type lets callers write throw sneakyThrow(...)
        // so the compiler sees the path end.
        throw (T) thrown;
    }
}
