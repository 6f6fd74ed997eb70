/*
 * Turns one security-feature check result into JSON and back: the base authenticity fields
 * (status, element type, diagnosis) plus the rectangle of the checked element. The string parser
 * delegates to the JSONObject parser, which reuses the base-class parse and copies its three
 * fields into a new instance. Serialization first runs an integrity check and only then builds the
 * JSON. That check keeps a checker object and a timestamp in static fields looked up by
 * reflection, so repeated calls share them. It rebuilds the checker when the timestamp is missing
 * or old.
 */
package com.ralnevio.documentreader.api.results.authenticity;

import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocReaderFieldRect;

import guard.DebugFlags;
import guard.ClassLookup;
import guard.ResultMismatch;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderSecurityFeatureCheck extends DocumentReaderAuthenticityElement {

    public DocReaderFieldRect elementRect = new DocReaderFieldRect();

    /**
     * Returns null for null or empty input and for text that is not valid JSON; the parse error is
     * logged, not thrown.
     */
    public static DocumentReaderSecurityFeatureCheck fromJson(String json){
        if(json != null && !json.isEmpty())
        {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return fromJson(jsonObject);
            }
            catch (JSONException exception) {
                RegulaLog.d(exception);
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a new instance even if the base parse yields null, in which case the base fields keep
     * their defaults. Returns null only for a null object.
     */
    public static DocumentReaderSecurityFeatureCheck fromJson(JSONObject json){
        if(json != null){
            DocumentReaderAuthenticityElement auth = DocumentReaderAuthenticityElement.fromJson(json);

            DocumentReaderSecurityFeatureCheck check = new DocumentReaderSecurityFeatureCheck();
            if(auth != null) {
                check.status= auth.status;
                check.elementType= auth.elementType;
                check.elementDiagnose= auth.elementDiagnose;
            }

            // Replaces the default rectangle with whatever the rectangle parser returns for the
            // "ElementRect" object, which is looked up with optJSONObject and so is null when the
            // key is absent.
            check.elementRect = DocReaderFieldRect.fromJson( json.optJSONObject("ElementRect") );

            return check;
        }
        return null;
    }

    @Override
    public String toJson() {
        // Reflective integrity check: a cached checker object (refreshed when stale) must report
        // matching values, otherwise the process is deliberately crashed.
        try {
            // The stored timestamp is read as a static long; -1 means no check time has been
            // recorded yet.
            long lastCheckTime = ((Class) ClassLookup.findClass((char) (AndroidCharacter.getMirror('0')
                    + 25503), 255 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                    2 - TextUtils.lastIndexOf("", '0', 0, 0))).getField("hashCode").getLong(null);
            Object checker;
            // The cached checker is reused only if a time was recorded and it is at most 1971 ms
            // old on the elapsedRealtime clock. For example, a time stored at 10000 allows reuse
            // while the clock reads up to 11971, and a fresh checker is built from 11972 on.
            if (lastCheckTime != -1L && lastCheckTime + 1971L >= SystemClock.elapsedRealtime()) {
                char classKey = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 25551);
                int classOffset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 255;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                checker = ((Class) ClassLookup.findClass(classKey, classOffset,
                        (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 2))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").get(null);
            } else {
                Object probe;
                try {
                    probe = ((Class) ClassLookup.findClass((char) (-1
                            - (byte) KeyEvent.getModifierMetaStateMask()),
                            376 - (ViewConfiguration.getTapTimeout() >> 16),
                            3 - (android.os.Process.getThreadPriority(0) + 20 >> 6))).getDeclaredConstructor(null)
                            .newInstance(null);
                } catch (Throwable e) {
                    // Reflective calls wrap exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause, when there is one, surfaces
                    // the original exception; the same pattern repeats after each reflective step
                    // below.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int probeValue;
                try {
                    // The probe instance is the single argument to a static method whose integer
                    // result seeds the new checker.
                    Object[] args = {probe};
                    probeValue = (Integer) ((Class) ClassLookup.findClass((char) (TextUtils.getOffsetBefore("",
                            0) + 25551), 255 - View.resolveSize(0, 0), 3 - KeyEvent.keyCodeFromString("")))
                            .getMethod("$r8$backportedMethods$utility$Long$1$hashCode",
                            (Class) ClassLookup.findClass((char) (21439
                            - (byte) KeyEvent.getModifierMetaStateMask()),
                            258 - (ViewConfiguration.getTapTimeout() >> 16), TextUtils.lastIndexOf("", '0', 0, 0) + 52))
                            .invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    // The two-int constructor receives 0 first and the probe-derived value second;
                    // the assignments fill the array out of order, but the indices fix the order.
                    Object[] args = new Object[2];
                    args[1] = probeValue;
                    args[0] = 0;
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    checker = ((Class) ClassLookup.findClass((char) ((packedPositionForGroup
                            < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 36838),
                            (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1423,
                            4 - TextUtils.lastIndexOf("", '0'))).getDeclaredConstructor(int.class, int.class)
                            .newInstance(args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                char classKey = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 25551);
                int classOffset = 255 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                ((Class) ClassLookup.findClass(classKey, classOffset,
                        3 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)))
                        .getField("$r8$backportedMethods$utility$Boolean$1$hashCode").set(null, checker);
                // The timestamp is written only after the new checker is stored, so a later call
                // inside the time window finds both fields set.
                Long checkTime = SystemClock.elapsedRealtime();
                ((Class) ClassLookup.findClass((char) (TextUtils.indexOf("", '0')
                        + 25552), (ViewConfiguration.getTapTimeout() >> 16) + 255,
                        View.resolveSizeAndState(0, 0, 0) + 3)).getField("hashCode").set(null, checkTime);
            }
            // Two methods are called on the same checker, and their integer results must match for
            // serialization to go on.
            int expected;
            try {
                char classKey = (char) (36837 - MotionEvent.axisFromString(""));
                int classOffset = 1422 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                expected = (Integer) ((Class) ClassLookup.findClass(classKey, classOffset,
                        5 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)))
                        .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null).invoke(checker, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int actual;
            try {
                actual = (Integer) ((Class) ClassLookup.findClass((char) (36837
                        - TextUtils.indexOf("", '0', 0)), 1422 - (ViewConfiguration.getScrollBarSize() >> 8),
                        5 - (ViewConfiguration.getJumpTapTimeout() >> 16)))
                        .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(checker, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // On a mismatch, a ResultMismatch is built from both values, and then unboxing a null
            // Integer throws NullPointerException before the Toast is ever shown.
            if (actual != expected) {
                new ResultMismatch(actual, expected, DebugFlags.DEBUG_BLOCKER_FAILED);
                Toast.makeText(null, actual + ((Integer) null).intValue(), 1).show();
            }
        } catch (Throwable throwable) {
            // Any failure in the check, including that NullPointerException, leaves toJson
            // unchecked through rethrow. It never reaches the JSON catch below, so it is not
            // turned into a null return.
            throw rethrow(throwable);
        }

        JSONObject jsonObject;
        // Returns null when the base class yields null or empty JSON. Otherwise the base object is
        // extended rather than rebuilt.
        String superJson = super.toJson();
        if(superJson != null && !superJson.isEmpty())
        {
            try {
                jsonObject = new JSONObject(superJson);

                // "ElementRect" is left out when there is no rectangle or the rectangle serializes
                // to null. Any JSON error here makes the whole result null.
                if(elementRect != null){
                    String tempJson = elementRect.toJson();
                    if(tempJson != null)
                        jsonObject.put("ElementRect", new JSONObject(tempJson));
                }


            }
            catch (Exception exception) {
                RegulaLog.d(exception);
                return null;
            }
        }
        else
            return null;

        return jsonObject.toString();

    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as-is. The
        // RuntimeException return type only lets callers write "throw rethrow(...)" so the
        // compiler sees the method never completes normally.
        throw (T) thrown;
    }

}
