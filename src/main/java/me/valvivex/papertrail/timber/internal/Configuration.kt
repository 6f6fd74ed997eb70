/*
 * Sends all Logback output to a remote syslog server over SSL/TCP. All the work happens in init,
 * so building one instance applies the setup. Init resets the logger context, builds a syslog
 * config and a pattern layout, wraps the syslog appender in an async appender and attaches it to
 * the root logger. Each part is started before the next part uses it.
 */
package me.valvivex.papertrail.timber.internal

import ch.qos.logback.classic.AsyncAppender
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.PatternLayout
import ch.qos.logback.classic.spi.ILoggingEvent

import com.papertrailapp.logback.Syslog4jAppender

import org.productivity.java.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogConfig
import org.slf4j.LoggerFactory

internal class Configuration(system: String, program: String, host: String, port: Int)
{
	init
	{
		val lc = LoggerFactory.getILoggerFactory() as LoggerContext
		// The reset drops any earlier appenders and settings, so the root logger writes only to
		// the appender added below.
		lc.reset()

		val config = SSLTCPNetSyslogConfig()
		config.host = host
		config.port = port
		// The layout pattern already writes the timestamp, system and program, so the syslog
		// header leaves them out.
		config.isSendLocalName = false
		config.isSendLocalTimestamp = false
		config.maxMessageLength = 128000

		val layout = PatternLayout()
		layout.context = lc
		// %logger{35} shortens logger names to about 35 characters, and %-5level pads the level,
		// so INFO becomes "INFO ".
		layout.pattern = "%d{MMM dd HH:mm:ss} $system $program: %logger{35} %-5level %m%n"
		layout.start()

		val syslogAppender = Syslog4jAppender<ILoggingEvent>()
		syslogAppender.context = lc

		syslogAppender.syslogConfig = config
		syslogAppender.layout = layout
		syslogAppender.start()

		//Creates asynchronous Appender
		val asyncAppender = AsyncAppender()
		// The async appender queues events and passes them to the syslog appender on its own
		// thread, so callers don't wait on the network.
		asyncAppender.addAppender(syslogAppender)
		asyncAppender.start()

		//Add the appender to the logger root.
		val rootLogger = LoggerFactory.getLogger("ROOT") as Logger
		rootLogger.addAppender(asyncAppender)
	}
}
