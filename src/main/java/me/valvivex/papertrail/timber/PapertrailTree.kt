package me.valvivex.papertrail.timber

import android.util.Log
import me.valvivex.papertrail.timber.internal.Configuration
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import timber.log.Timber

/**
 * A Timber tree that sends each log line of [priority] and above to a remote syslog host, through
 * the package's logback/syslog Configuration and the slf4j logger named by the builder.
 *
 * The host is the builder's, unless the system property `papertrail.host` is set: then that host
 * is used (the build's runs and tests set it to 127.0.0.1, so they never reach a remote host).
 */
class PapertrailTree private constructor(private val logger: Logger, private val priority: Int) : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= this.priority

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Timber has already appended the stack trace of t to the message.
        val line = if (tag == null) message else "$tag: $message"
        when (priority) {
            Log.VERBOSE -> logger.trace(line)
            Log.DEBUG -> logger.debug(line)
            Log.INFO -> logger.info(line)
            Log.WARN -> logger.warn(line)
            else -> logger.error(line)
        }
    }

    class Builder {
        private var system = ""
        private var program = ""
        private var logger = ""
        private var host = ""
        private var port = 0
        private var priority = Log.VERBOSE

        fun system(system: String) = apply { this.system = system }

        fun program(program: String) = apply { this.program = program }

        fun logger(logger: String) = apply { this.logger = logger }

        fun host(host: String) = apply { this.host = host }

        fun port(port: Int) = apply { this.port = port }

        fun priority(priority: Int) = apply { this.priority = priority }

        fun build(): PapertrailTree {
            Configuration(system, program, System.getProperty(HOST_PROPERTY) ?: host, port)
            return PapertrailTree(LoggerFactory.getLogger(logger), priority)
        }
    }

    companion object {
        /** system property that, when set, replaces the builder's host */
        const val HOST_PROPERTY = "papertrail.host"
    }
}
