/*
 * Measures a TextureView to the largest box of a stored width:height ratio that fits the offered
 * space. On layout it scales the view evenly so its height fills the parent's height.
 * setAspectRatio sets that ratio and triggers a new layout. Before that, it runs a runtime check
 * that reads or rebuilds a shared state object through reflected static fields, reuses it for 1896
 * ms, and throws when two integers from that state differ. decodeString rebuilds the names used
 * for part of that reflection from the companion's byte table.
 */
package app.preview

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.journal.LogManager
import protection.ClassResolver
import protection.ThreatReport
import protection.ThreatType
import java.util.ArrayList

open class AspectTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {
    /**
     * Null means no constraint: onMeasure keeps the spec sizes and onLayout resets the scale to 1.
     * setAspectRatio stores a Size only when both sides are positive.
     */
    private var ratio: Size? = null

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The scale is the parent's height over the laid-out height, e.g. a 1920 parent and an 810
        // view give about 2.37. scaleX and scaleY get the same value, so the ratio is kept while
        // the view grows past its measured box.
        val parentView = parent as? View
        val scale = if (parentView == null || ratio == null) 1f else 
            parentView.height.toFloat() / (bottom - top)
        
        // Scale is only written and logged when it changes, so repeated layouts at the same size
        // do nothing.
        if (scaleX != scale || scaleY != scale) {
            LogManager.log("CaptureSDK", "  preview scale - $scale")
            this.scaleX = scale
            this.scaleY = scale
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super runs first, but setMeasuredDimension below replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        ratio?.let {
            // Cross-multiplying compares the two ratios without division. E.g. ratio 4x3 with spec
            // 1080x1920 gives 3*1080=3240 < 4*1920=7680, so height becomes 3*1080/4=810 and the
            // view measures 1080x810. Integer division truncates.
            if (it.height * width < it.width * height) {
                height = it.height * width / it.width
            } else {
                width = it.width * height / it.height
            }
        }
        setMeasuredDimension(width, height)
    }

    fun setAspectRatio(width: Int, height: Int) {
        // Runtime environment check: when the two values reported by the protection state differ,
        // an emulator report is created and the call aborts.
        run integrityCheck@{
            // Every ClassResolver.findClass argument here is computed from platform calls. The
            // long read from this field is a timestamp, with -1 treated as unset.
            val timestampKey = (ExpandableListView.getPackedPositionChild(0L) + 45848).toChar()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val timestamp = (ClassResolver.findClass(
                timestampKey,
                316 - scrollFriction.compareTo(0f),
                3 - Drawable.resolveOpacity(0, 0)
            ) as Class<*>).getField("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null)

            // The stored state is reused only if its timestamp is within 1896 ms of
            // elapsedRealtime. Otherwise a new state is built and both the state and the time are
            // written back, so calls inside that window share one state.
            val state: Any? = if (timestamp != -1L && timestamp + 1896L >= SystemClock.elapsedRealtime()) {
                val uptimeMillis = SystemClock.uptimeMillis()
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                (ClassResolver.findClass(
                    (45848 - uptimeMillis.compareTo(0L)).toChar(),
                    elapsedRealtimeNanos.compareTo(0L) + 314,
                    TextUtils.lastIndexOf("", '0', 0) + 4
                ) as Class<*>).getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").get(null)
            } else {
                // A holder class and a static no-argument method on it are resolved from names
                // rebuilt by decodeString, and the method's return is used as a Context.
                val classKey = nameBytes[8]
                val className = arrayOfNulls<Any>(1)
                decodeString(classKey.toShort(), classKey, classKey.toInt(), className)
                val holderClass = Class.forName(className[0] as String)

                val methodKey = (nameBytes[8] - 1).toByte()
                val methodName = arrayOfNulls<Any>(1)
                decodeString(methodKey.toShort(), methodKey, methodKey.toInt(), methodName)
                var context = holderClass.getMethod(methodName[0] as String).invoke(null) as Context?

                if (context != null) {
                    context = context.applicationContext
                }
                // A null context ends the check early through the labelled return, and the ratio
                // is then set with no comparison.
                if (context == null) {
                    return@integrityCheck
                }
                // The new state is built from the application context, the requested width and 4.
                // Reflective invoke wraps thrown exceptions, so the catch rethrows the underlying
                // cause.
                val created = try {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    (ClassResolver.findClass(
                        (45848 - zoomControlsTimeout.compareTo(0L)).toChar(),
                        315 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        2 - ImageFormat.getBitsPerPixel(0)
                    ) as Class<*>).getMethod(
                        "\$r8\$backportedMethods\$utility\$Long\$1\$hashCode",
                        Context::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    ).invoke(null, context, width, 4)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (ClassResolver.findClass(
                    (45846 - TextUtils.indexOf("", '0', 0)).toChar(),
                    315 - View.resolveSizeAndState(0, 0, 0),
                    View.MeasureSpec.getMode(0) + 3
                ) as Class<*>).getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").set(null, created)
                // The time is stamped after the state is stored, so a call within the next 1896 ms
                // takes the reuse branch above.
                val now = SystemClock.elapsedRealtime()
                val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                (ClassResolver.findClass(
                    (quartSecDegrees.compareTo(0.0) + 45847).toChar(),
                    315 - (ViewConfiguration.getScrollBarSize() shr 8),
                    3 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                ) as Class<*>).getField("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, now)
                created
            }

            // Two integers are read from the state through reflected no-argument methods. Each
            // catch unwraps the reflection wrapper, so the original exception reaches the caller.
            val expected = try {
                val expectedKey = (TextUtils.indexOf("", '0', 0, 0) + 47789).toChar()
                val expectedOffset = Drawable.resolveOpacity(0, 0) + 1468
                val length = PointF.length(0f, 0f)
                (ClassResolver.findClass(expectedKey, expectedOffset, 5 - length.compareTo(0f)) as Class<*>)
                    .getMethod("\$r8\$backportedMethods\$utility\$Long\$1\$hashCode").invoke(state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val actual = try {
                (ClassResolver.findClass(
                    (TextUtils.indexOf("", '0', 0) + 47789).toChar(),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 1468,
                    5 - Drawable.resolveOpacity(0, 0)
                ) as Class<*>).getMethod("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode").invoke(state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // On a mismatch, two more values are collected from the state and a ThreatReport of
            // type EMULATOR is built with both integers. The call then aborts with a
            // RuntimeException whose message is the actual value, and the ratio stays unchanged.
            if (actual != expected) {
                val details = ArrayList<Any?>()
                val first = try {
                    (ClassResolver.findClass(
                        (KeyEvent.getModifierMetaStateMask().toByte() + 47789).toChar(),
                        1468 - (ViewConfiguration.getTapTimeout() shr 16),
                        5 - (ViewConfiguration.getPressedStateDuration() shr 16)
                    ) as Class<*>).getMethod("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                details.add(first)
                val second = try {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    (ClassResolver.findClass(
                        (47788 - packedPosition.compareTo(0L)).toChar(),
                        (android.os.Process.myTid() shr 22) + 1468,
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 5
                    ) as Class<*>).getMethod("run").invoke(state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                details.add(second)
                ThreatReport(actual, expected, ThreatType.EMULATOR, details)
                throw RuntimeException(actual.toString())
            }
        }

        // Reached only when the check passes or is skipped. Negative sizes throw
        // IllegalArgumentException, while a zero side clears the ratio, e.g. setAspectRatio(0, 3)
        // removes the constraint.
        require(width >= 0 && height >= 0) { "Size cannot be negative." }
        val size = Size(width, height)
        ratio = if (size.width <= 0 || size.height <= 0) null else size
        // Re-runs onMeasure and onLayout so the new ratio and scale take effect.
        requestLayout()
    }

    companion object {
        /**
         * Delta table read by decodeString. nameBytes[8], and one less than it, are the keys
         * passed for the two names.
         */
        private val nameBytes = byteArrayOf(
            71, -114, 99, 31, 20, -3, 21, 4, 1, 2, -47, 58, 22, 7, -59, 26, 41, 24, -4, 20, -6, 18, 12, -30, 27, 17,
            -6, 3, 10, 25, 4, 7, -6, 16, 13, -44, 54, 7, 3, 4, 1, 5, 26, -4, 13, 6
        )
        const val nameOffset = 141

        // Rebuilds an encoded name from nameBytes into out[0].
        private fun decodeString(start: Short, lengthKey: Byte, offsetKey: Int, out: Array<Any?>) {
            val source = nameBytes
            // The start index is 29 - 25*offsetKey, the output length is (lengthKey shl 3) + 18,
            // and the first byte is 99 - 2*start.
            var sourceIndex = 29 - (offsetKey * 25)
            val length = (lengthKey.toInt() shl 3) + 18
            var value = 99 - (start * 2)
            val decoded = ByteArray(length)
            var index = -1
            val last = length - 1
            if (source == null) {
                sourceIndex++
                value = value + last - 7
                index = -1
            }
            // Each later byte is the previous one plus the next table entry minus 7. index starts
            // at -1 and is incremented before each write, so exactly length bytes are written and
            // length - 1 entries are read.
            while (true) {
                index++
                decoded[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to one char, so the string has the same length as
                    // the byte array.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                val delta = source[sourceIndex]
                sourceIndex++
                value = value + delta - 7
            }
        }
    }
}
