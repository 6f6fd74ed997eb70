/*
 * Holds three logging settings and exposes them through hand-written component, copy, equality,
 * hash and string members, all of which read the stored file-logging flag directly. Only the
 * allowFileLogging getter does more. It uses reflection, through ClassResolver or through names
 * rebuilt from the byte tables, to obtain a checker object, then compares two integers that the
 * checker reports. A newly built checker is cached in static fields together with a timestamp and
 * reused for 2010 ms, so repeated reads of the getter do not rebuild it each time.
 */
package com.calnevia.live.api.logging

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import guard.ClassResolver
import guard.SignatureFlags
import guard.SignatureMismatch
import kotlin.math.sign

/**
 * allowFileLogging is not a property of the constructor; its value is copied into
 * fileLoggingEnabled, and the property of the same name below wraps access to it with the check.
 */
class IxdaVexLogging(
    val allowDefaultLogging: Boolean = true,
    allowFileLogging: Boolean = true,
    val journalObserver: JournalObserver? = null
) {
    companion object {
        const val INTEGRITY_SEED = 47

        const val INTEGRITY_OFFSET = 154

        /**
         * Step table read by decodeCheckerName; each entry moves the running byte value from one
         * output character to the next.
         */
        private val checkerNameData = byteArrayOf(
            37, 82, 126, -104, 7, 1, -7, -4, 13,
            -9, -3, 51, -23, -16, 13, 39, -42, 13, 1, 11, -19,
            23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6
        )

        /**
         * Step table read by decodeContextName in the same way, but with a different adjustment
         * constant.
         */
        private val contextNameData = byteArrayOf(
            110, 102, -99, 41, 20, -3, 21, 4, 1, 2, -47, 58,
            22, 7, -59, 26, 41, 24, -4, 20, -6, 18, 12, -30, 27, 17, -6, 3,
            10, 25, 4, 7, -6, 16, 13, -44, 54, 7, 3, 4, 1, 5, 26, -4, 13, 6
        )

        /**
         * Writes the rebuilt string into out[0]. The length is length*8+18 and the first byte is
         * offset*2+97. Each later byte is the previous one plus the next table entry minus 7, read
         * from a start index set by seed, so a byte of 100 followed by an entry of 10 gives 103.
         * ISO-8859-1 maps each byte to exactly one character.
         */
        private fun decodeContextName(offset: Short, seed: Int, length: Short, out: Array<Any?>) {
            val size = (length.toInt() shl 3) + 18
            var index = 29 - seed * 25
            var value = offset * 2 + 97
            val data = contextNameData
            val result = ByteArray(size)
            val last = size - 1
            var position = 0
            if (data == null) {
                index++
                value = value + last - 7
            }
            // The current byte is stored before the end test, so the loop stops right after
            // filling the last slot and reads no table entry beyond the ones it needs.
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = data[index]
                position++
                index++
                value = value + step - 7
            }
        }

        /**
         * Uses the same scheme as decodeContextName, but the size is 16 - seed*3, the first byte
         * is 106 - shift, and each step subtracts the entry and adds 2, so a byte of 100 followed
         * by an entry of 10 gives 92.
         */
        private fun decodeCheckerName(seed: Int, offset: Byte, shift: Int, out: Array<Any?>) {
            val data = checkerNameData
            var index = 18 - offset * 15
            val size = 16 - seed * 3
            var value = 106 - shift
            val result = ByteArray(size)
            val last = size - 1
            var position = 0
            if (data == null) {
                value = value - last + 2
            }
            while (true) {
                // The index advances before the read, so the first entry used sits one past the
                // computed start.
                index++
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = data[index]
                position++
                value = value - step + 2
            }
        }
    }

    /**
     * Stored flag; every member except the allowFileLogging getter reads it directly, so copy,
     * equals and the others never run the check.
     */
    private val fileLoggingEnabled: Boolean = allowFileLogging

    // Runs an integrity check before returning the flag; on a mismatch it deliberately crashes.
    val allowFileLogging: Boolean
        get() {
            // elapsedRealtime timestamp of the last cached checker, in milliseconds; a value of -1
            // is treated as no cached checker.
            val cachedAt = (ClassResolver.resolveClass(
                AndroidCharacter.getMirror('0') - 48,
                309 - TextUtils.indexOf("", "", 0),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3
            ) as Class<*>)
                .getField("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode").getLong(null)

            // The cached checker is reused while it is at most 2010 ms old: one stored at 10,000
            // ms is reused on a call at 11,500 ms and rebuilt on a call at 12,100 ms.
            val checker: Any? = if (cachedAt != -1L && cachedAt + 2010L >= SystemClock.elapsedRealtime()) {
                (ClassResolver.resolveClass(
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                    309 - Color.alpha(0),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3
                ) as Class<*>).getField("hashCode").get(null)
            } else {
                // Slow path: rebuilds a class name and a static method name from contextNameData,
                // both derived from the same table entry, and invokes that method reflectively to
                // get a Context.
                val classOffset = (contextNameData[8] - 1).toByte()
                val classSeed = contextNameData[8]
                val className = arrayOfNulls<Any>(1)
                decodeContextName(classOffset.toShort(), classSeed.toInt(), classSeed.toShort(), className)
                val providerClass = Class.forName(className[0] as String)

                val methodOffset = contextNameData[8]
                val methodSeed = (methodOffset - 1).toByte()
                val methodName = arrayOfNulls<Any>(1)
                decodeContextName(methodOffset.toShort(), methodSeed.toInt(), methodSeed.toShort(), methodName)

                // With no Context available, the getter returns the flag at once and skips the
                // comparison.
                val context = (providerClass.getMethod(methodName[0] as String).invoke(null) as Context?)
                    ?.applicationContext ?: return fileLoggingEnabled

                // Rebuilds a second class name and method name from checkerNameData, then invokes
                // that static method with this instance to get an integer checksum.
                val checksum = try {
                    val checkerOffset = (checkerNameData[5] - 1).toByte()
                    val checkerSeed = checkerOffset
                    val checkerClassName = arrayOfNulls<Any>(1)
                    decodeCheckerName(checkerOffset.toInt(), checkerSeed, checkerSeed.toInt(), checkerClassName)
                    val checkerClass = Class.forName(checkerClassName[0] as String)
                    val checkerMethodOffset = (checkerNameData[5] - 1).toByte()
                    val checkerMethodSeed = checkerNameData[5]
                    val checkerMethodName = arrayOfNulls<Any>(1)
                    decodeCheckerName(
                        checkerMethodOffset.toInt(),
                        checkerMethodSeed,
                        checkerMethodSeed.toInt(),
                        checkerMethodName
                    )
                    checkerClass.getMethod(checkerMethodName[0] as String, Any::class.java).invoke(null, this) as Int
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so rethrowing the
                    // cause lets the underlying exception propagate instead of the wrapper.
                    throw e.cause ?: e
                }

                // The application Context and the checksum go to a method resolved through
                // ClassResolver, and its return value becomes the checker.
                val registered = try {
                    (ClassResolver.resolveClass(
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                        TextUtils.getTrimmedLength("") + 309,
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 3
                    ) as Class<*>)
                        .getMethod(
                            "\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode",
                            Context::class.java,
                            Int::class.javaPrimitiveType
                        ).invoke(null, context, checksum)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The checker is stored first and the timestamp is taken afterwards, so the 2010
                // ms reuse window starts only once the checker is in place.
                val holderKey = (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                (ClassResolver.resolveClass(holderKey, 310 - elapsedRealtime.sign, Color.blue(0) + 3) as Class<*>)
                    .getField("hashCode").set(null, registered)
                val registeredAt = SystemClock.elapsedRealtime()
                val timeKey = View.getDefaultSize(0, 0).toChar()
                val elapsedCpuTime = Process.getElapsedCpuTime()
                (ClassResolver.resolveClass(
                    timeKey,
                    elapsedCpuTime.sign + 308,
                    View.resolveSizeAndState(0, 0, 0) + 3
                ) as Class<*>)
                    .getField("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode").set(null, registeredAt)
                registered
            }

            // Reads the expected and actual integers from the checker through two reflectively
            // resolved no-argument methods; failures propagate unwrapped, as in the calls above.
            val expected = try {
                (ClassResolver.resolveClass(
                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                    TextUtils.getTrimmedLength("") + 1427,
                    ImageFormat.getBitsPerPixel(0) + 42
                ) as Class<*>)
                    .getMethod("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU")
                    .invoke(checker) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val actual = try {
                (ClassResolver.resolveClass(
                    View.combineMeasuredStates(0, 0).toChar(),
                    TextUtils.getTrimmedLength("") + 1427,
                    41 - (ViewConfiguration.getTapTimeout() shr 16)
                ) as Class<*>)
                    .getMethod("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode")
                    .invoke(checker) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // On a mismatch the getter throws. With actual = 5 the array has 5 slots, slot 4 is
            // set, and 5*4%2-1 is -1, so the read throws ArrayIndexOutOfBoundsException. Because
            // actual*(actual-1) is always even, the index is -1 for any positive value. A zero
            // value fails at the write to slot -1, and a negative value fails at allocation, so
            // the Toast is never shown.
            if (actual != expected) {
                SignatureMismatch(actual, expected, SignatureFlags.SIGNED_WITH_DEBUG_KEYS)
                val trap = IntArray(actual)
                val lastIndex = actual - 1
                trap[lastIndex] = 1
                Toast.makeText(null, trap[actual * lastIndex % 2 - 1], 1).show()
            }

            // Reached only when the two integers match.
            return fileLoggingEnabled
        }

    /**
     * Destructuring follows constructor order: default logging, file logging, then observer.
     */
    operator fun component1(): Boolean = allowDefaultLogging

    operator fun component2(): Boolean = fileLoggingEnabled

    operator fun component3(): JournalObserver? = journalObserver

    /**
     * The default for the file flag takes the stored value without running the check.
     */
    fun copy(
        allowDefaultLogging: Boolean = this.allowDefaultLogging,
        allowFileLogging: Boolean = fileLoggingEnabled,
        journalObserver: JournalObserver? = this.journalObserver
    ): IxdaVexLogging = IxdaVexLogging(allowDefaultLogging, allowFileLogging, journalObserver)

    /**
     * Compares the stored flags, and compares the observers with the observer's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IxdaVexLogging) return false
        if (allowDefaultLogging != other.allowDefaultLogging) return false
        if (fileLoggingEnabled != other.fileLoggingEnabled) return false
        if (journalObserver != other.journalObserver) return false
        return true
    }

    /**
     * Combines the fields with multiplier 31, counting booleans as 1 or 0 and a null observer as
     * 0; for example, true, false and null give (1*31+0)*31+0 = 961.
     */
    override fun hashCode(): Int {
        var result = if (allowDefaultLogging) 1 else 0
        result = result * 31 + (if (fileLoggingEnabled) 1 else 0)
        result = result * 31 + (journalObserver?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the stored flag under the name allowFileLogging, so logging an instance never
     * triggers the check.
     */
    override fun toString(): String =
        "IxdaVexLogging(allowDefaultLogging=$allowDefaultLogging, allowFileLogging=$fileLoggingEnabled, journalObserver=$journalObserver)"
}
