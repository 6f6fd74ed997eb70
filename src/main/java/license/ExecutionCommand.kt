package license

import com.fenvabex.mfl.face.model.LivenessConfiguration
import com.fenvabex.mfl.face.model.LivenessResponseData

/**
 * What one liveness execution carries between its steps: the configuration's public key and its
 * verified content, the hash of the image sent, the verified server answer, and the licence
 * storage.
 */
class ExecutionCommand {
    var publicKey: String = ""
    var livenessConfiguration: LivenessConfiguration? = null
    var livenessResponseData: LivenessResponseData? = null
    var imageHash: String? = null
    val licenseStorage = LicenseStorage()
}
