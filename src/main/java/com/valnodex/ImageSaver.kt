/*
 * Writes the given bytes to a .jpg file, named by the current time, in StorageHelper's directory.
 */
package com.valnodex

import android.content.Context
import java.io.File
import java.io.FileOutputStream

object ImageSaver {
    @JvmStatic
    fun saveImageToFile(context: Context, bytes: ByteArray?): File {
        val imageFile = File(StorageHelper.getStorageDir(context), System.currentTimeMillis().toString() + ".jpg")
        try {
            FileOutputStream(imageFile).use { fileOutputStream ->
                fileOutputStream.write(bytes)
            }
        } catch (e: Exception) {
            // Write failures, including those from null bytes, are only printed. The File is
            // returned even if it is empty or was never created.
            e.printStackTrace()
        }
        return imageFile
    }
}
