/*
 * Holds a shared Gson instance and helpers that hex-encode bytes and compute a file's MD5 digest.
 */
package app.util

import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Locale

object DigestUtils {
    @JvmStatic
    val gson: Gson = Gson()

    /**
     * Each byte becomes two upper-case hex digits, e.g. 0x0A and -1 give "0AFF".
     */
    fun toHexString(bytes: ByteArray): String =
        bytes.joinToString(separator = "") { String.format(Locale.ROOT, "%02X", it) }

    fun computeMd5(file: File): ByteArray {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { stream ->
            val buffer = ByteArray(8192)
            // Reads 8192-byte chunks until read returns -1 and hashes only the bytes read each
            // time. use closes the stream even when reading throws, and 16 digest bytes are
            // returned.
            generateSequence { stream.read(buffer) }
                .takeWhile { it >= 0 }
                .forEach { digest.update(buffer, 0, it) }
        }
        return digest.digest()
    }
}
