/*
 * Holds a folder id together with the list of Media items, and toString prints both.
 */
package app.capture.model

import com.calnevia.live.api.model.Media

public data class UploadResult(
    val folderId: String,
    val sourceMedia: List<Media>
) {
    override fun toString(): String {
        return "OzUploadResult(folderId=$folderId, sourceMedia=$sourceMedia)"
    }
}
