/*
 * Implements an okio Sink that discards every byte written to it, and runs a cached check each
 * time a timeout is requested. timeout reads a stored time from a static field. If that time is
 * within 1905 ms, it reuses a stored checker object. Otherwise it builds a new checker from a
 * seed, returned by a static method whose class and method names come from decodeString, and
 * stores both the checker and the current time. It then compares two int results from the checker
 * and builds a TamperReport when they differ.
 */
package okio

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.Toast

import java.util.ArrayList

import integrity.ClassTable
import integrity.TamperReason
import integrity.TamperReport

/**
 * A sink that drops all data written to it.
 */
internal class BlackholeSink : Sink
{
	// skip removes byteCount bytes from the source buffer without copying them, so the caller sees
	// them as written.
	override fun write(source: Buffer, byteCount: Long)
	{
		source.skip(byteCount)
	}

	override fun flush()
	{
	}

	override fun close()
	{
	}

	// The result is always Timeout.NONE, and the steps before the return only read and write
	// static state through reflection.
	override fun timeout(): Timeout
	{
		// A value of -1 means no checker has been stored yet, which forces the rebuild branch.
		val lastCheck = (ClassTable.resolve((48 - AndroidCharacter.getMirror('0').code).toChar(),
			(ViewConfiguration.getEdgeSlop() shr 16) + 309,
			TextUtils.indexOf("", '0', 0) + 4) as Class<*>)
			.getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").getLong(null)
		val checker: Any?
		if (lastCheck != -1L && lastCheck + 1905L >= SystemClock.elapsedRealtime())
		{
			val c = Drawable.resolveOpacity(0, 0).toChar()
			val i = 309 - TextUtils.getOffsetAfter("", 0)
			val complexToFloat = TypedValue.complexToFloat(0)
			checker = (ClassTable.resolve(c, i, 3 - complexToFloat.compareTo(0.0f)) as Class<*>)
				.getField("access\$000").get(null)
		}
		else
		{
			// The seed comes from calling the decoded static method with this sink as its only
			// argument.
			val seed = try
			{
				val b = (DECODE_SEED or 0xa).toByte()
				val b1 = (DECODE_SEED - 4).toByte()
				val className = arrayOfNulls<Any>(1)
				decodeString(b.toInt(), b1, b1, className)
				val c = Class.forName(className[0] as String)
				val b2 = encodedStrings[5]
				val b3 = (-encodedStrings[5]).toByte()
				val methodName = arrayOfNulls<Any>(1)
				decodeString(b2.toInt(), (b2 + 1).toByte(), b3, methodName)
				c.getMethod(methodName[0] as String, Any::class.java).invoke(null, this) as Int
			}
			catch (e: Throwable)
			{
				// Reflection wraps a thrown error in a wrapper exception, so the cause is rethrown
				// when there is one, and each catch below does the same.
				val cause = e.cause
				if (cause != null)
					throw cause
				throw e
			}
			checker = try
			{
				val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
				val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
				(ClassTable.resolve(packedPositionForGroup.compareTo(0L).toChar(),
					elapsedRealtimeNanos.compareTo(0L) + 308,
					(ViewConfiguration.getTapTimeout() shr 16) + 3) as Class<*>)
					.getMethod("\$r8\$backportedMethods\$utility\$Boolean\$1\$hashCode", Int::class.javaPrimitiveType)
					.invoke(null, seed)
			}
			catch (e: Throwable)
			{
				val cause = e.cause
				if (cause != null)
					throw cause
				throw e
			}
			// Storing the checker here and the time below lets calls in the next 1905 ms skip the
			// rebuild.
			val c = Color.blue(0).toChar()
			val i = View.resolveSizeAndState(0, 0, 0) + 309
			val scrollFriction = ViewConfiguration.getScrollFriction()
			(ClassTable.resolve(c, i, 4 - scrollFriction.compareTo(0.0f)) as Class<*>)
				.getField("access\$000").set(null, checker)
			val now = SystemClock.elapsedRealtime()
			val c1 = TextUtils.getTrimmedLength("").toChar()
			val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
			(ClassTable.resolve(c1, elapsedRealtimeNanos.compareTo(0L) + 308,
				(ViewConfiguration.getWindowTouchSlop() shr 8) + 3) as Class<*>)
				.getField("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").set(null, now)
		}
		// expected and actual both come from no-argument methods called on the checker.
		val expected = try
		{
			(ClassTable.resolve(TextUtils.getOffsetBefore("", 0).toChar(), KeyEvent.normalizeMetaState(0) + 1427,
				View.resolveSizeAndState(0, 0, 0) + 41) as Class<*>)
				.getMethod("-\$\$Lambda\$ObraNor\$Hs-oMmwfYe0kCPal0-Pq9lp5udU").invoke(checker) as Int
		}
		catch (e: Throwable)
		{
			val cause = e.cause
			if (cause != null)
				throw cause
			throw e
		}
		val actual = try
		{
			val c = (android.os.Process.myPid() shr 22).toChar()
			val length = PointF.length(0.0f, 0.0f)
			(ClassTable.resolve(c, 1427 - length.compareTo(0.0f), TextUtils.getOffsetBefore("", 0) + 41) as Class<*>)
				.getMethod("\$r8\$backportedMethods\$utility\$Double\$1\$hashCode").invoke(checker) as Int
		}
		catch (e: Throwable)
		{
			val cause = e.cause
			if (cause != null)
				throw cause
			throw e
		}
		// Only a mismatch leads to a report, with the checker's details attached.
		if (actual != expected)
		{
			val list = ArrayList<Any?>()
			val details = try
			{
				val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
				(ClassTable.resolve((1 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
					1426 - TextUtils.indexOf("", '0', 0),
					41 - (ViewConfiguration.getScrollDefaultDelay() shr 16)) as Class<*>)
					.getMethod("\$r8\$backportedMethods\$utility\$Long\$1\$hashCode").invoke(checker)
			}
			catch (e: Throwable)
			{
				val cause = e.cause
				if (cause != null)
					throw cause
				throw e
			}
			list.add(details)
			TamperReport(actual, expected, TamperReason.DEBUGGER_ATTACHED, list)
			Toast.makeText(null, actual / ((actual - 1) * actual % 2), Toast.LENGTH_SHORT).show()
		}
		return Timeout.NONE
	}

	companion object
	{
		// decodeString reads this table as steps: each byte after the starting index, plus 2, is
		// added to the running value.
		private val encodedStrings = byteArrayOf(91, 26, -68, -70, -7, -1, 7, 4, -13, 9, 3,
			-51, 23, 16, -13, -39, 42, -13, -1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 36, -8, -1, -17, 6)

		@JvmField
		val DECODE_SEED: Int = 4

		// Decodes an entry of encodedStrings and stores the resulting string in out[0].
		private fun decodeString(start: Int, count: Byte, base: Byte, out: Array<Any?>)
		{
			// The first byte read is at start + 5, because the index is advanced before each read.
			var index = start + 4
			// The output length comes from count, so count 2 gives 22 bytes.
			val size = count * 3 + 16
			val table = encodedStrings
			// Lower base values give a higher first byte, for example base 6 gives 100.
			var value = 106 - base
			val result = ByteArray(size)
			var position = -1
			val last = size - 1
			if (table == null)
			{
				value = index + value + 2
				position = -1
			}
			// Each pass writes one byte and stops after the last slot, so a step byte of -3 turns
			// 100 into 99.
			while (true)
			{
				position++
				result[position] = value.toByte()
				if (position == last)
				{
					// This String constructor puts each byte into the low half of a char, with the
					// high half set to zero.
					out[0] = java.lang.String(result, 0).toString()
					return
				}
				index++
				value = value + table[index] + 2
			}
		}
	}
}
