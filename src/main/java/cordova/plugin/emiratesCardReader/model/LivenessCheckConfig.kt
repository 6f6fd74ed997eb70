/*
 * Pairs a liveness check descriptor with a mutable selection flag and fixed cycle and timeout
 * bytes.
 */
package cordova.plugin.emiratesCardReader.model

import com.fenvabex.mfl.face.liveness.LivenessCheckDescriptor

data class LivenessCheckConfig(
    val livenessCheckDescriptor: LivenessCheckDescriptor,
    var isSelected: Boolean = false,
    val cycle: Byte = 1,
    val timeout: Byte = 10
)
