/*
 * Runs work on a shared cached thread pool and posts plain blocks to the main looper's Handler.
 * runAfterDelay and runAsync do the blocking part on the pool and deliver through
 * AsyncTask.onPostExecute. scheduleCancellable builds on runAfterDelay and shares a lock-guarded
 * flag with the Cancellable it returns.
 */
package app.util

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import app.liveness.session.Cancellable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max

object TaskRunner {
    /**
     * A cached pool creates threads as needed, so many sleeping delays do not wait on each other.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val mainExecutor: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(runnable: Runnable) {
            handler.post(runnable)
        }
    }

    fun runAfterDelay(millis: Long, block: () -> Unit) {
        object : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit?) {
                // Negative delays are clamped to zero, and block runs after the sleep, in
                // onPostExecute.
                Thread.sleep(max(0L, millis))
            }

            override fun onPostExecute(result: Unit?) {
                block()
            }
        }.executeOnExecutor(executor)
    }

    fun runOnMainThread(block: () -> Unit) {
        mainExecutor.execute { invokeBlock(block) }
    }

    fun <T> runAsync(background: () -> T, callback: (T) -> Unit) {
        object : AsyncTask<Unit, Unit, T>() {
            override fun doInBackground(vararg params: Unit?): T = background()
            override fun onPostExecute(result: T) {
                callback(result)
            }
        }.executeOnExecutor(executor)
    }

    fun scheduleCancellable(millis: Long, block: () -> Cancellable?): Cancellable {
        val lock = Any()
        // cancelled and cancellable are shared by the delayed block and cancel(), and both are
        // read and written only under lock.
        var cancelled = false
        var cancellable: Cancellable? = null

        runAfterDelay(millis) {
            synchronized(lock) {
                // If cancel came first, the block is never run.
                if (!cancelled) {
                    cancellable = block()
                }
            }
        }

        return object : Cancellable {
            override fun cancel() {
                // Only the first cancel takes the stored Cancellable; later calls find cancelled
                // set and do nothing. A null result from block leaves nothing to cancel.
                var toCancel: Cancellable? = null
                synchronized(lock) {
                    if (!cancelled) {
                        cancelled = true
                        toCancel = cancellable
                    }
                }
                // Runs after the lock is released.
                toCancel?.cancel()
            }
        }
    }

    private fun invokeBlock(block: () -> Unit) {
        block()
    }
}
