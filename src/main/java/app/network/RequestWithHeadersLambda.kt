package app.network

import app.capture.model.MediaTag

internal class RequestWithHeadersLambda(
    private val thisRef: ApiClient,
    private val isVideo: Boolean,
    private val fileData: ByteArray,
    private val groupId: String,
    private val filename: String,
    private val tag: MediaTag,
    private val meta: Map<String, String>?,
    private val additionalTags: List<String>?,
) {
    /**
     * Forwards every stored argument unchanged to createFolderWithMedia, with the meta as a
     * name-to-value map.
     */
    suspend fun invoke() = thisRef.createFolderWithMedia(isVideo, fileData, groupId, filename, tag, meta, additionalTags)
}
