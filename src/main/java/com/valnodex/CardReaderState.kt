/*
 * Exposes card-reader state as nullable observable fields and guards every read of connected with
 * a runtime check. The getter reuses a state object cached in static fields reached through
 * ClassLookup, or rebuilds it by resolving a class and method whose names fillString builds from
 * backportedBytes, then stores the new state and its time. It then asks the state for two values.
 * If they differ, it builds an NfcHomeAddress report and throws, so the backing field is returned
 * only when the values agree.
 */
package com.valnodex

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import androidx.databinding.ObservableField
import integrity.CallbackValues
import integrity.ClassLookup
import integrity.NfcHomeAddress

class CardReaderState {
    var connected: ObservableField<Boolean>? = null
        get() {
            // Runtime integrity check; on a mismatch the division below is by zero
            val lastCheck = (ClassLookup.lookup(
                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                309 - TextUtils.getCapsMode("", 0, 0),
                (KeyEvent.getMaxKeyCode() shr 16) + 3
            ) as Class<*>).getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").getLong(null)
            val state: Any?
            if (lastCheck != -1L && lastCheck + 1982L >= SystemClock.elapsedRealtime()) {
                val complexToFloat = TypedValue.complexToFloat(0)
                state = (ClassLookup.lookup(
                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                    TextUtils.getOffsetAfter("", 0) + 309,
                    TextUtils.getTrimmedLength("") + 3
                ) as Class<*>).getField("access\$000").get(null)
            } else {
                // Both names share one length key but use different offset and value keys, so they
                // start from different bytes and table positions. The resolved static method
                // receives this as its only argument and must return an Int.
                val hash: Int = try {
                    val args = arrayOf<Any?>(this)
                    val lengthKey = (backportedBytes[5] + 1).toByte()
                    val valueKey = lengthKey
                    val className = arrayOfNulls<Any>(1)
                    fillString(lengthKey.toShort(), valueKey, valueKey, className)
                    val hashClass = Class.forName(className[0] as String)
                    val methodLengthKey = (backportedBytes[5] + 1).toByte()
                    val methodValueKey = (-backportedBytes[5]).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    fillString(methodLengthKey.toShort(), methodValueKey, methodValueKey, methodName)
                    hashClass.getMethod(methodName[0] as String, Any::class.java).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // The Int from the first call is passed to a static method that takes a primitive
                // int, and its result becomes the new cached state.
                state = try {
                    val args = arrayOf<Any?>(hash)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    (ClassLookup.lookup(
                        ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 309,
                        3 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>).getMethod("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode", Int::class.javaPrimitiveType)
                        .invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (ClassLookup.lookup(
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                    (KeyEvent.getMaxKeyCode() shr 16) + 309,
                    3 - Drawable.resolveOpacity(0, 0)
                ) as Class<*>).getField("access\$000").set(null, state)
                // The state is stored before this timestamp is taken. Later reads within 1982 ms
                // of this moment therefore reuse that state, and the second clock reading below
                // only supplies a sign.
                val now: Long = SystemClock.elapsedRealtime()
                val lookupKey = View.getDefaultSize(0, 0).toChar()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                (ClassLookup.lookup(
                    lookupKey,
                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 308,
                    2 - TextUtils.lastIndexOf("", '0', 0, 0)
                ) as Class<*>).getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").set(null, now)
            }
            // Both compared values come from no-argument instance methods on the state, whether it
            // was just rebuilt or reused from the cache.
            val checkValue: Int = try {
                (ClassLookup.lookup(
                    TextUtils.getCapsMode("", 0, 0).toChar(),
                    TextUtils.lastIndexOf("", '0') + 1428,
                    TextUtils.getOffsetAfter("", 0) + 41
                ) as Class<*>).getMethod("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(state) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val compareValue: Int = try {
                (ClassLookup.lookup(
                    TextUtils.indexOf("", "").toChar(),
                    1426 - MotionEvent.axisFromString(""),
                    TextUtils.indexOf("", '0') + 42
                ) as Class<*>).getMethod("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").invoke(state) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            if (compareValue != checkValue) {
                val details = ArrayList<Any?>()
                val detail: Any? = try {
                    val lookupKey = KeyEvent.keyCodeFromString("").toChar()
                    val index = TextUtils.getOffsetBefore("", 0) + 1427
                    val minVolume = AudioTrack.getMinVolume()
                    (ClassLookup.lookup(
                        lookupKey,
                        index,
                        41 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    ) as Class<*>).getMethod("\$r8\$backportedMethods\$utility\$Long\$1\$hashCode").invoke(state)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                details.add(detail)
                // The report carries both values, the DEBUGGER_ATTACHED code and a list with one
                // further value from the state. It is only constructed here; no reference to it is
                // kept.
                NfcHomeAddress(compareValue, checkValue, CallbackValues.DEBUGGER_ATTACHED, details)
                // The divisor is always zero. (compareValue - 1) * compareValue is a product of
                // consecutive integers, so it is even, and it stays even after Int overflow; for 5
                // it is 4 * 5 % 2 = 0. The ArithmeticException is thrown while the argument is
                // evaluated, before makeText runs.
                Toast.makeText(null, compareValue / ((compareValue - 1) * compareValue % 2), 0).show()
            }
            // Reached only when both values agree. This returns the backing field, which only the
            // setter assigns.
            return field
        }

    var progress: ObservableField<Float>? = null

    var message: ObservableField<String>? = null
    var label: ObservableField<String>? = null

    companion object {
        private val backportedBytes = byteArrayOf(
            30,
            -54,
            -56,
            -57,
            -7,
            -1,
            7,
            4,
            -13,
            9,
            3,
            -51,
            23,
            16,
            -13,
            -39,
            42,
            -13,
            -1,
            -11,
            19,
            -23,
            -53,
            60,
            -13,
            11,
            -9,
            -59,
            35,
            36,
            -8,
            -1,
            -17,
            6
        )
        const val LAMBDA_CONSTANT = 94
    }

    /**
     * Builds a string one byte at a time. The first byte is 106 - valueKey, and each later byte is
     * the previous value plus the next table entry plus 2, reading the table from index 19 -
     * offsetKey * 15. The length is 16 - lengthKey * 2, so lengthKey 3 gives 10 bytes from 9 table
     * entries. A lengthKey of 8 gives an empty array whose first write throws, and larger keys
     * give a negative size. The result goes into out[0].
     */
    private fun fillString(lengthKey: Short, offsetKey: Byte, valueKey: Byte, out: Array<Any?>) {
        val length = 16 - lengthKey * 2
        val table = backportedBytes
        var value = 106 - valueKey
        val start = 19 - offsetKey * 15
        val decoded = ByteArray(length)
        var tableIndex: Int
        var outIndex: Int
        if (table == null) {
            tableIndex = start
            tableIndex++
            value = length + start + 2
            outIndex = 0
        } else {
            outIndex = 0
            tableIndex = start
        }
        while (true) {
            val nextIndex = outIndex + 1
            decoded[outIndex] = value.toByte()
            if (nextIndex == length) {
                // With hibyte 0, each byte's low 8 bits become one char, so a value of 200 stored
                // as byte -56 comes back as char 200.
                out[0] = java.lang.String(decoded, 0)
                return
            }
            val delta = table[tableIndex]
            tableIndex++
            value = value + delta + 2
            outIndex = nextIndex
        }
    }
}
