package app.network

import app.liveness.session.LivenessService

/**
 * Who the journal's events and requests belong to: the liveness scenario that runs (sessionId),
 * the folder it reports on (folderId) and this SDK process (clientId).
 */
object SdkInfo {
    @Volatile
    var sessionId: String? = null

    @Volatile
    var folderId: String? = null
        private set

    val clientId: String
        get() = LivenessService.sessionId

    /**
     * Sets the folder later events report on; null once an analysis is over.
     */
    fun report(folderId: String?) {
        this.folderId = folderId
    }
}
