/*
 * Returns a directory named Acme Files, creating it if needed, under the app's external files dir
 * when external storage is emulated and under the cache dir otherwise.
 */
package com.valnodex

import android.content.Context
import android.os.Environment
import java.io.File

object StorageHelper {
    @JvmStatic
    fun getStorageDir(mContext: Context): File {
        val file: File
        if (Environment.isExternalStorageEmulated()) {
            file = File("${mContext.getExternalFilesDir(null)}/Acme Files")
        } else {
            file = File(mContext.cacheDir, "/Acme Files")
        }
        file.mkdirs()
        return file
    }
}
