/*
 * Collects SDK log events, filters them by level, and persists each one encrypted in JournalStore
 * from a background thread. A second thread pages the store, decrypts the entries, sends them in
 * batches to the current session, and deletes rows only after a confirmed send. Plain text lines
 * from log also go to logcat and, through a third thread, to one file in the app's "logs"
 * directory. enqueue is the single gate for journal events, and log, logError and logCompressed
 * all build events and pass them through it. All three threads start when the object is first
 * touched.
 */
package app.journal

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import android.util.Log
import app.liveness.session.LivenessService
import app.network.SdkInfo
import app.sdk.abtesting.AbTestingSettings
import app.sdk.abtesting.AbTestingSettings.LogLevel
import app.sdk.exception.SdkException
import app.util.DigestUtils
import com.calnevia.live.security.CryptoModule
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

object LogManager {

    /**
     * Formats the timestamp at the start of each file-log line; only the file thread uses it.
     */
    @SuppressLint("ConstantLocale")
    private val dateFormat =
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)

    /**
     * Tag and prefixed message pairs waiting for the file thread; the queue is unbounded, so put
     * does not block callers.
     */
    private val fileLineQueue = LinkedBlockingQueue<Pair<String, String>>()
    /**
     * Current file-writer thread, replaced by reReadFileLoggingIfNeed.
     */
    private var fileLoggingThread: Thread? = null

    /**
     * Unbounded hand-off from enqueue to the persist thread.
     */
    private val entryQueue = LinkedBlockingQueue<LogEvent>()

    // Encoded table from which the class and method names for the log prefix are built
    private val nameTable = byteArrayOf(
        35, 99, 13, 125, 16, -5, -2, -15, 7, 4, -34,
        18, 8, -15, -6, 1, -11, 19, -23, -53, 60, -13, 11, -9, -59, 36, 18, 8, -15, -6, 1
    )

    init {
        startFileThread()
        thread(name = "OzPersistLoggingQueue") {
            while (true) {
                val event = entryQueue.take()

                // A failure drops only this event and keeps the loop alive.
                runCatching {
                    // Each event is stored as JSON, then Base64, then encrypted, then Base64
                    // again, so the stored value is text; the sender reverses these steps.
                    val json = DigestUtils.gson.toJson(event).toByteArray()
                    val encoded = Base64.encode(json, Base64.DEFAULT)
                    val encrypted = CryptoModule.encrypt(encoded)
                    val encryptBase64 = Base64.encode(encrypted, Base64.DEFAULT)
                    JournalStore.append(event.timestamp, String(encryptBase64))
                }
            }
        }

        thread(name = "OzLogSender") {

            // Waits two seconds before the first send attempt.
            Thread.sleep(2000L)

            while (true) {
                // Reset each cycle: the first non-empty page of a cycle reads the clock once, and
                // all pages in that cycle add the same base, e.g. stored 1500 plus base 1,000,000
                // is sent as 1,001,500.
                var timeSyncBase: Long? = null

                do {
                    var hasMore = false
                    // A read failure yields null, which ends the cycle and waits 30 seconds.
                    val page = runCatching { JournalStore.readPage() }.getOrNull()

                    if (page != null && page.entries.isNotEmpty()) {
                        val base = timeSyncBase ?: TimeProvider.now().also { timeSyncBase = it }

                        // Entries that fail to decode are dropped; if every entry fails, the list
                        // is empty, counts as success, and the page is still deleted.
                        val decrypted = page.entries.mapNotNull { encoded ->
                            try {
                                val cipher = Base64.decode(encoded, Base64.DEFAULT)
                                val normalized = Base64.decode(CryptoModule.decrypt(cipher), Base64.DEFAULT)
                                val event = DigestUtils.gson.fromJson(
                                    String(normalized),
                                    LogEvent::class.java
                                )
                                event.copy(timestamp = event.timestamp + base)
                            } catch (e: Exception) {
                                null
                            }
                        }

                        val sendSuccess = if (decrypted.isNotEmpty()) {
                            // A capacity-one queue used as a latch: take blocks until the callback
                            // puts the outcome.
                            val latch = ArrayBlockingQueue<Boolean>(1)
                            val callback = SendResultCallback(latch)
                            try {
                                LivenessService.getSession().sendEventsAsync(decrypted, callback)
                            } catch (e: Exception) {
                                // A synchronous throw goes to the same callback, so the latch
                                // still gets a value on this path.
                                callback.onError(SdkException(e.message, e))
                            }
                            latch.take()
                        } else {
                            true
                        }

                        if (sendSuccess) {
                            // Rows are deleted only after success; on failure they stay and are
                            // retried next cycle.
                            runCatching { JournalStore.deleteUpTo(page.lastRowId) }
                        }

                        // Paging continues only while sends succeed and the store reports more
                        // rows.
                        hasMore = sendSuccess && page.hasMore
                    }
                } while (hasMore)

                Thread.sleep(30_000L)
            }
        }
    }

    /**
     * Maps the type string to a level: LOG to DEBUG, ERROR to ERROR, any other to INFO. Accepted
     * events notify the observer and are queued for persistence.
     */
    fun enqueue(event: LogEvent) {
        val eventLevel = when (event.type) {
            LogEvent.LogEventType.LOG.value -> LogLevel.DEBUG
            LogEvent.LogEventType.ERROR.value -> LogLevel.ERROR
            else -> LogLevel.INFO
        }

        // Compares enum declaration order, and falls back to INFO when no level is configured.
        val allowed = eventLevel.ordinal >= ((AbTestingSettings.logLevel) ?: LogLevel.INFO).ordinal
        if (!allowed) return

        // The observer sees the event before persistence, whatever the later outcome.
        LivenessService.config.logging.journalObserver?.update(event.toString())
        entryQueue.put(event)
    }

    /**
     * Stops the file thread and waits for it, removes the log file, then starts a new thread that
     * recreates the file on its first line.
     */
    fun reReadFileLoggingIfNeed() {
        // The interrupt unblocks take in the file thread, whose InterruptedException handler ends
        // the loop and closes the writer.
        fileLoggingThread?.interrupt()
        fileLoggingThread?.join()
        fileLoggingThread = null
        runCatching {
            val logsDir = AbTestingSettings.appContext.getDir("logs", Context.MODE_APPEND)
            if (!logsDir.exists()) logsDir.mkdir()
            val file = File(logsDir, "default.log.txt")
            // A file over 20e9 bytes is removed before use.
            if (file.length() > 20e9) { // 20 Gb
                file.delete()
            }
            if (!file.exists()) file.createNewFile()
            // Net effect: the file is always gone when the new thread starts.
            file.delete()
        }
        startFileThread()
    }


    /**
     * Returns the whole log file as UTF-8 text, creating an empty file if none exists; any failure
     * returns empty text.
     */
    fun getFileLoggingStringContent(): String {
        return runCatching {
            val logsDir = AbTestingSettings.appContext.getDir("logs", Context.MODE_APPEND)
            if (!logsDir.exists()) logsDir.mkdir()
            val file = File(logsDir, "default.log.txt")
            if (file.length() > 20e9) { // 20 Gb
                file.delete()
            }
            if (!file.exists()) file.createNewFile()
            file.readBytes().toString(charset = Charset.forName("UTF-8"))
        }
            .getOrElse { "" }
    }

    /**
     * Failures while zipping return without logging anything.
     */
    fun logCompressed(type: LogEvent.LogEventType, data: ByteArray) {
        // Base64 of the data, zipped into a single entry named after the event type
        val zipped = runCatching {
            val encoded = Base64.encode(data, Base64.DEFAULT)
            ByteArrayOutputStream().use { byteStream ->
                ZipOutputStream(BufferedOutputStream(byteStream)).use { zipStream ->
                    val buffer = ByteArray(encoded.size)
                    zipStream.putNextEntry(ZipEntry(type.name))
                    BufferedInputStream(ByteArrayInputStream(encoded)).use { input ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            zipStream.write(buffer, 0, read)
                        }
                    }
                }
                // Read after the zip stream's use block has closed it, so the archive is complete.
                byteStream.toByteArray()
            }
        }.getOrNull() ?: return

        // Encoded again so the archive can travel as a string; enqueue then applies the level
        // filter by type.
        val encodedArchive = Base64.encode(zipped, Base64.DEFAULT)
        val builder = LogEvent.LogEventBuilder(type = type)
            .withSessionId(SdkInfo.sessionId)
            .withFolderId(SdkInfo.folderId)
        enqueue(
            builder
                .withResult(LogEvent.AnalysisResult(archive = String(encodedArchive)))
                .build()
        )
    }

    /**
     * Every field is optional; ERROR-type events map to the ERROR level in enqueue.
     */
    fun logError(
        message: String? = null,
        errorCode: LogEvent.AnalysisResult.ErrorCode? = null,
        sessionId: String? = null,
        folderId: String? = null,
        scenarioSessionId: String? = null,
    ) {
        enqueue(
            LogEvent.LogEventBuilder(type = LogEvent.LogEventType.ERROR)
                .withSessionId(sessionId)
                .withScenarioSessionId(scenarioSessionId)
                .withFolderId(folderId)
                .withResult(LogEvent.AnalysisResult(message = message, errorCode = errorCode))
                .build()
        )
    }

    fun log(tag: String, msg: String) {
        // The prefix is the result of a static method looked up by encoded class and method names
        val prefix = try {
            val prefixClass = Class.forName(
                decodeName(
                    (nameTable[15] - 1).toByte(),
                    nameTable[15].toShort(),
                    nameTable[15].toShort()
                )
            )
            val methodName = decodeName(
                nameTable[15],
                (nameTable[15] - 1).toByte().toShort(),
                (nameTable[15] - 1).toByte().toShort()
            )
            // Invokes the static no-argument method on the looked-up class; its return value
            // becomes the prefix.
            prefixClass.getMethod(methodName).invoke(null)
        } catch (e: Throwable) {
            // Unwraps reflection wrappers so callers see the underlying exception; nothing is
            // logged when the lookup fails.
            throw e.cause ?: e
        }
        val logMsg = "[$prefix] $msg"
        // Flags come from LivenessService.config.logging and are read on every call.
        if (LivenessService.config.logging.allowDefaultLogging) {
            Log.w(tag, logMsg)
        }
        if (LivenessService.config.logging.allowFileLogging) {
            fileLineQueue.put(Pair(tag, logMsg))
        }
        // Lines tagged "server" go only to logcat and the file, never to the journal that is sent.
        if (tag != "server") {
            enqueue(
                LogEvent.LogEventBuilder(type = LogEvent.LogEventType.LOG)
                    .withResult(LogEvent.AnalysisResult(message = logMsg))
                    .build()
            )
        }
    }


    /**
     * Opens the writer lazily on the first line; FileOutputStream without append truncates any
     * existing file. If opening fails, output stays null and the next line tries again; write
     * errors are ignored per line.
     */
    private fun startFileThread() {
        fileLoggingThread = thread(name = "OzFileLoggingQueue") {
            var output: Pair<BufferedWriter, FileDescriptor>? = null
            try {
                while (true) {
                    val (tag, msg) = fileLineQueue.take()
                    if (output == null) {
                        output = runCatching {
                            val logsDir = AbTestingSettings.appContext.getDir("logs", Context.MODE_APPEND)
                            if (!logsDir.exists()) logsDir.mkdir()
                            val file = File(logsDir, "default.log.txt")
                            if (file.length() > 20e9) { // 20 Gb
                                file.delete()
                            }
                            if (!file.exists()) file.createNewFile()
                            val fileOutputStream = FileOutputStream(file)
                            Pair(BufferedWriter(OutputStreamWriter(fileOutputStream)), fileOutputStream.fd)
                        }.getOrNull()
                    }
                    output?.let { (writer, descriptor) ->
                        runCatching {
                            writer.write("${dateFormat.format(Date())}  $tag: $msg")
                            writer.newLine()
                            writer.flush()
                            // Each line is flushed and synced to disk before the next take.
                            descriptor.sync()
                        }
                    }
                }
            } catch (e: InterruptedException) {
                // interrupted: the file logging thread stops
            } finally {
                // Closes the writer on any exit from the loop.
                output?.first?.let { writer -> runCatching { writer.close() } }
            }
        }
    }

    /**
     * Builds length*3+13 chars: the first comes from seed, and each later one adds the next table
     * byte plus 2 to a running value, keeping the low 8 bits. Reading starts at index offset*12+4,
     * so that index plus size-2 must fall within nameTable.
     */
    private fun decodeName(seed: Byte, offset: Short, length: Short): String {
        val size = length * 3 + 13
        var value = 106 - seed * 7
        var index = offset * 12 + 4
        val chars = CharArray(size)
        var position = -1
        while (true) {
            position++
            chars[position] = (value and 0xFF).toChar()
            if (position == size - 1) {
                return String(chars)
            }
            val step = nameTable[index]
            index++
            value = value + step + 2
        }
    }
}
