/*
 * Stores license files under a private app directory that getLicenseDir resolves for every read
 * and write, falling back to filesDir. writeLicenseMeta saves an updatedOn string in lic_meta.txt,
 * and isLicenseMetaCurrent later compares it with a server value to tell whether the cached
 * license is current. writeForensicsLicense writes license content to forensics.license and
 * returns the file. isLicenseMetaCurrent can only return true after writeLicenseMeta has written
 * the meta file.
 */
package license

import android.content.Context
import android.content.ContextWrapper
import logging.DebugLog
import java.io.File
import java.io.FileWriter
import java.io.IOException

class LicenseStorage {

    fun getLicenseDir(context: Context): File {
        val licenseFile: File


        val appContext = context.applicationContext
        // Context.getDir creates the directory when needed; if it is still null or missing,
        // filesDir is used, so callers always get some directory.
        val fileDir: File? = ContextWrapper(appContext).getDir("lic", Context.MODE_PRIVATE)
        fileDir?.mkdirs()
        if (fileDir != null && fileDir.exists()) {
            licenseFile = fileDir
        } else {
            licenseFile = appContext.filesDir
        }

        return licenseFile
    }

    fun writeLicenseMeta(mContext: Context, updatedOn: String) {
        var writer: FileWriter? = null
        try {
            val licenseFile = getLicenseDir(mContext)
            //create license meta file
            writer = FileWriter(File(licenseFile, "lic_meta.txt"))
            // The file is overwritten and holds only the raw string with no newline, which lets
            // isLicenseMetaCurrent compare it with plain equality.
            writer.write(updatedOn)
            writer.close()
        } catch (e: IOException) {
            // the writer is closed below
        } finally {
            if (writer != null) {
                try {
                    writer.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

    }
    /**
     * Returns the file only when it exists after writing; any exception, including one from
     * resolving the directory, yields null.
     */
    fun writeForensicsLicense(usecontext: Context, content: String): File? {
        try {
            val mHstContent = content.toByteArray()
            //locate license directory and create license file
            val licenseFile = getLicenseDir(usecontext)
            val file = File(licenseFile,"forensics.license")
            file.writeBytes(mHstContent)   // writes to File
            if (file.exists()) {
                return file
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns true only on an exact match with the cached string; a null server value, a
     * never-written meta file (FileNotFoundException is an IOException) or any difference gives
     * false.
     */
    fun isLicenseMetaCurrent(context: Context, serverUpdatedOn: String?): Boolean {
        var isLatest = false
        DebugLog.d("verifyLicenseExpiryDate-> checking expiry of license file locally.")
        if (serverUpdatedOn == null) {
            DebugLog.d("verifyLicenseExpiryDate-> license last updated on is NULL.")
        } else {
            DebugLog.d("verifyLicenseExpiryDate-> license last updated on $serverUpdatedOn.")
            try {
                //fetch last updated on from cached meta data
                val licenseFile = getLicenseDir(context)
                val cachedUpdatedOn = File(licenseFile, "lic_meta.txt").readText()
                //compare both
                if (cachedUpdatedOn == serverUpdatedOn) {
                    DebugLog.d("verifyLicenseExpiryDate-> meta data matches with last license update time.")
                    isLatest = true
                } else {
                    DebugLog.d("verifyLicenseExpiryDate-> meta data and last license update time are different.")
                }
            } catch (e: IOException) {
                DebugLog.d("verifyLicenseExpiryDate-> exception in license meta reading= ${e.message}")
            }
        }
        return isLatest
    }
}
