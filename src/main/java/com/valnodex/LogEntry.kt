package com.valnodex

import android.app.Activity

/**
 * One usage record of the SDK, filled through the builder calls and kept by record(): the local
 * log table (LoggingDatabaseHelper) and, for a finished "final_result", the licence server's usage
 * count (LicenseManager2.incrementCount).
 */
class LogEntry {
    var productName: String? = null
        private set
    var eventType: String? = null
        private set
    var startTimeMillis: Long? = null
        private set
    var endTimeMillis: Long? = null
        private set
    var message: String? = null
        private set
    var sessionId: String? = null
        private set
    var errorCode: Int? = null
        private set
    var stepSessionId: String? = null
    var stepName: String? = null
    var subStepName: String? = null
    var sdkVersion: Int? = null
    var extraInfo: Any? = null
    private var successful: Boolean? = null

    /** an entry is final once its end time is set */
    val isFinal: Boolean
        get() = endTimeMillis != null

    fun product(productName: String) = apply { this.productName = productName }

    fun event(eventType: String) = apply { this.eventType = eventType }

    fun startTime(startTimeMillis: Long) = apply { this.startTimeMillis = startTimeMillis }

    fun endTime(endTimeMillis: Long) = apply { this.endTimeMillis = endTimeMillis }

    fun message(message: String) = apply { this.message = message }

    fun sessionId(sessionId: String) = apply { this.sessionId = sessionId }

    fun errorCode(errorCode: Int?) = apply { this.errorCode = errorCode }

    fun success(successful: Boolean) = apply { this.successful = successful }

    fun wasSuccessful(): Boolean? = successful

    /** Stores the entry and hands it to the usage count; without an activity nothing is kept. */
    fun record(activity: Activity?) {
        if (activity == null) return
        val context = activity.applicationContext
        LoggingDatabaseHelper.getInstance(context).insertLog(this)
        LicenseManager2.incrementCount(context, this, 1, 3)
    }

    companion object {
        /** the products the SDK's licence covers */
        val products: Collection<String> = listOf("VELMEVEX_NFC_READER")
    }
}
