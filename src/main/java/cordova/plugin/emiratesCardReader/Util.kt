/*
 * Looks up liveness check descriptors and builds a liveness check process for the face SDK.
 * getLivenessCheckByCode scans the checks the SDK currently reports as available and returns the
 * first whose code value equals the given integer, or null if none does.
 * generateLivenessCheckProcessFromDescriptor ignores descriptors and instead maps the string
 * EmiratesCardReader.animation to a process.
 */
package cordova.plugin.emiratesCardReader

import com.fenvabex.mfl.face.SDK
import com.fenvabex.mfl.face.liveness.LivenessCheck
import com.fenvabex.mfl.face.liveness.LivenessCheckDescriptor
import com.fenvabex.mfl.face.liveness.LivenessCheckProcess

object Util {
    fun getLivenessCheckByCode(code: Int): LivenessCheckDescriptor? {
        // Queried from the SDK on every call rather than reusing the list cached in
        // DataRepository.
        val livenessChecks = SDK.getInstance().liveness.getAvailableLivenessChecks()
        for (livenessCheck in livenessChecks) {
            if (livenessCheck.code.value == code) {
                return livenessCheck
            }
        }
        return null
    }

    fun generateLivenessCheckProcessFromDescriptor(): LivenessCheckProcess {
        // Comparisons are exact and case-sensitive, so a value like "zoom_in" matches no branch.
        // Every branch passes the same 10 and 1, and any unmatched value falls back to SMILE.
        return if (EmiratesCardReader.animation==("CLOSE_EYES_AND_OPEN")) {
            LivenessCheckProcess(LivenessCheck.CLOSE_EYES_AND_OPEN, 10, 1)
        } else if (EmiratesCardReader.animation==("SMILE")) {
            LivenessCheckProcess(LivenessCheck.SMILE, 10, 1)
        } else if (EmiratesCardReader.animation==("RAISE_HEAD_UP")) {
            LivenessCheckProcess(LivenessCheck.RAISE_HEAD_UP, 10, 1)
        } else if (EmiratesCardReader.animation==("LOWER_HEAD_DOWN")) {
            LivenessCheckProcess(LivenessCheck.LOWER_HEAD_DOWN, 10, 1)
        } else if (EmiratesCardReader.animation==("TURN_HEAD_TO_LEFT")) {
            LivenessCheckProcess(LivenessCheck.TURN_HEAD_TO_LEFT, 10, 1)
        } else if (EmiratesCardReader.animation==("TURN_HEAD_TO_RIGHT")) {
            LivenessCheckProcess(LivenessCheck.TURN_HEAD_TO_RIGHT, 10, 1)
        } else if (EmiratesCardReader.animation==("ZOOM_IN")) {
            LivenessCheckProcess(LivenessCheck.ZOOM_IN, 10, 1)
        } else if (EmiratesCardReader.animation==("ZOOM_OUT")) {
            LivenessCheckProcess(LivenessCheck.ZOOM_OUT, 10, 1)
        } else {
            LivenessCheckProcess(LivenessCheck.SMILE, 10, 1)
        }
    }
}
