/*
 * Manages the private pl_media and pl_video directories: it wipes each one and bundles files into
 * a zip inside pl_media. Every method swallows failures; the clear methods wrap them in a Result
 * and zipFiles returns a null path.
 */
package app.storage

import android.content.Context
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object MediaFiles {
    fun clearMediaDir(context: Context): Result<Boolean?> {
        return runCatching {
            val mediaDir = context.getDir("pl_media", Context.MODE_PRIVATE)
            // The Result holds the success flag from deleteRecursively, or null when the directory
            // is absent or is not a directory.
            mediaDir.takeIf { it.exists() && it.isDirectory }?.deleteRecursively()
        }
    }

    fun zipFiles(context: Context, list: List<String>): String? {
        try {
            val mediaDir = context.getDir("pl_media", Context.MODE_PRIVATE)
            val file = File(mediaDir, UUID.randomUUID().toString() + ".zip")
            val zipOutputStream =
                ZipOutputStream(BufferedOutputStream(FileOutputStream(file)))
            zipOutputStream.use {
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                for (path in list) {
                    // Entries take only the base file name, so two inputs with the same name make
                    // ZipOutputStream throw a duplicate-entry error and the method returns null.
                    zipOutputStream.putNextEntry(ZipEntry(File(path).name))
                    BufferedInputStream(FileInputStream(path)).use { bufferedInputStream ->
                        while (true) {
                            val readStatus = bufferedInputStream.read(buffer)
                            if (readStatus != -1) {
                                zipOutputStream.write(buffer, 0, readStatus)
                            } else {
                                break
                            }
                        }
                    }
                }
            }
            // The path is returned only after use has closed the stream, which finishes the
            // archive; an empty list still yields an empty zip.
            return file.absolutePath
        } catch (e: Exception) {
            return null
        }
    }

    fun clearVideoDir(context: Context): Result<Boolean?> {
        return runCatching {
            val videoDir = context.getDir("pl_video", Context.MODE_PRIVATE)
            videoDir.takeIf { it.exists() && it.isDirectory }?.deleteRecursively()
        }
    }
}
