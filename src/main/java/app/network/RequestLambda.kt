/*
 * Captures an upload's arguments so invoke can later pass them to the owner's uploadMedia.
 */
package app.network

import app.capture.model.MediaTag

internal class RequestLambda(
    private val owner: ApiClient,
    private val retry: Boolean,
    private val payload: ByteArray,
    private val url: String,
    private val method: String,
    private val contentType: String,
    private val params: MediaTag,
    private val headers: List<String>?,
) {
    /**
     * The final argument is always null.
     */
    suspend fun invoke() = owner.uploadMedia(retry, payload, url, method, contentType, params, headers, null)
}
