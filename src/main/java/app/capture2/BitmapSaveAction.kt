/*
 * Grabs the recorded frame from the liveness action, writes it as a full-quality JPEG under a
 * random name in the private pl_media directory, and optionally zips that JPEG through MediaFiles.
 * The result is a (JPEG path, zip path) pair, the same shape SaveResultHandler takes. Because the
 * class is a function type, it can be passed wherever a plain lambda is expected.
 */
package app.capture2

import android.content.Context
import android.graphics.Bitmap
import app.live.selfie.action.LivenessAction
import app.sdk.abtesting.AbTestingSettings
import app.storage.MediaFiles
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class BitmapSaveAction(
    private val capture: LivenessAction,
    private val zipResult: Boolean,
    private val host: LivenessSession
) : () -> Pair<String?, String?> {
    override fun invoke(): Pair<String?, String?> {
        return saveBitmap()
    }

    // Saves the bitmap as a JPEG and, if requested, zips it; returns (jpeg path, zip path)
    fun saveBitmap(): Pair<String?, String?> {
        return try {
            val bitmap = capture.getRecordedFrame()
            if (bitmap != null) {
                val appCtx = AbTestingSettings.appContext
                val mediaDir = appCtx.getDir("pl_media", Context.MODE_PRIVATE)
                val file = File(mediaDir, UUID.randomUUID().toString() + ".jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                // An empty file counts as a failed save, so the path becomes null and no zip is
                // attempted.
                val filePath = file.takeIf { it.length() > 0L }?.absolutePath
                if (zipResult && filePath != null) {
                    val zipPath = MediaFiles.zipFiles(host.view.context, listOf(filePath))
                    Pair(filePath, zipPath)
                } else {
                    Pair(filePath, null)
                }
            } else {
                Pair(null, null)
            }
        } catch (e: Exception) {
            Pair(null, null)
        }
    }
}
