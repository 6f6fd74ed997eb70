/*
 * Holds process-wide state shared through a singleton: the last result, a token string, the chosen
 * frame style and the list of selected liveness checks. getAllLivenessCheckConfigs builds, on its
 * first call, one config per check the face SDK reports as available. It marks each config
 * selected when its code matches an entry in selectedLivenessChecks, so that list should be filled
 * before the first call.
 */
package cordova.plugin.emiratesCardReader

import com.fenvabex.mfl.face.FrameStyle
import com.fenvabex.mfl.face.Result
import com.fenvabex.mfl.face.SDK
import com.fenvabex.mfl.face.liveness.LivenessCheckDescriptor

import cordova.plugin.emiratesCardReader.model.LivenessCheckConfig

object DataRepository {
    var result: Result? = null
    var rhServToken: String? = null
    var frameStyle: FrameStyle = FrameStyle.RECTANGLE
    var selectedLivenessChecks: MutableList<LivenessCheckConfig> = mutableListOf()
    private val allLivenessCheckConfigs = mutableListOf<LivenessCheckConfig>()
    fun getAllLivenessCheckConfigs(): Array<LivenessCheckConfig> {
        // Built only once; later edits to selectedLivenessChecks do not update the isSelected
        // flags of configs already cached.
        if (allLivenessCheckConfigs.isEmpty()) {
            val livenessChecks: Array<LivenessCheckDescriptor> = SDK.getInstance().liveness.getAvailableLivenessChecks()
            for (i in livenessChecks.indices) {
                allLivenessCheckConfigs.add(LivenessCheckConfig(livenessChecks[i]))
                // Index i matches the new element only because the list was empty when the loop
                // began.
                allLivenessCheckConfigs[i].isSelected = isLivenessSelected(livenessChecks[i])
            }
        }
        // Returns a new array each call, but its elements are the same cached config objects, so
        // flag changes made through it persist here.
        return allLivenessCheckConfigs.toTypedArray()
    }

    private fun isLivenessSelected(descriptor: LivenessCheckDescriptor): Boolean {
        for (livenessCheckConfig in selectedLivenessChecks) {
            if (livenessCheckConfig.livenessCheckDescriptor.code == descriptor.code) {
                return true
            }
        }
        return false
    }
}
