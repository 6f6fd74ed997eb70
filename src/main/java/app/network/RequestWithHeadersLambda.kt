package app.network

import app.capture.model.MediaTag

internal class RequestWithHeadersLambda(
    private val owner: ApiClient,
    private val retry: Boolean,
    private val payload: ByteArray,
    private val url: String,
    private val method: String,
    private val params: MediaTag,
    private val headers: Map<String, String>,
    private val extras: List<String>,
) {
    /**
     * Forwards every stored argument unchanged to uploadSelfie, with headers as a name-to-value
     * map.
     */
    suspend fun invoke() = owner.uploadSelfie(retry, payload, url, method, params, headers, extras)
}
