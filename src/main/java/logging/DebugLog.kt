package logging

import android.util.Log

/**
 * The SDK's debug log: every line goes to logcat and to an in-memory buffer, which
 * ExecutionFeedback writes to mfl_log.txt after each result and then clears.
 */
object DebugLog {
    private const val TAG = "IXDAVEX-SDK:"

    @JvmField
    val buffer = Buffer()

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
        synchronized(buffer) {
            buffer.entries.append(message).append('\n')
        }
    }

    @JvmStatic
    fun d(message: String) = log(message)

    class Buffer {
        val entries = StringBuilder()

        fun clear() {
            synchronized(this) { entries.setLength(0) }
        }
    }
}
