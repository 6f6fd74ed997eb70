/*
 * Turns the (best shot, zip) pair from BitmapSaveAction into an upload item for the recorded video
 * and advances the session. If a required zip is missing, it times out the action instead.
 */
package app.capture2

import app.capture.model.MediaSource
import app.live.selfie.action.LivenessAction
import java.io.File

class SaveResultHandler(
    private val requireZip: Boolean,
    private val host: LivenessSession,
    private val capture: LivenessAction,
    private val file: File
) : (Pair<String?, String?>) -> Unit {
    override fun invoke(pair: Pair<String?, String?>) {
        val bestShotPath = pair.first
        val zipPath = pair.second
        if (!requireZip || zipPath != null) {
            host.uploadItems.add(
                MediaSource.VideoSource(
                    capture.type,
                    file.absolutePath,
                    bestShotPath,
                    zipPath ?: file.absolutePath
                )
            )
            host.startNextAction()
        } else {
            // A zip was required but could not be created
            host.view.actionTimeOut()
        }
    }
}
