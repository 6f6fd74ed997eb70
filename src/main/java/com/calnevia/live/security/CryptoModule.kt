/*
 * Holds an AES key and IV supplied by a native library and uses them to encrypt data, decrypt data
 * and check licences. init loads the library and stores two Base64 strings. Every later call XORs
 * those strings together and takes the first 32 bytes of the result as the AES key and the last 16
 * as the IV. A licence passes when its encrypted public key decrypts to an RSA key that verifies a
 * SHA512withRSA signature over the decoded payload. init must run before any other call.
 */
package com.calnevia.live.security

import android.util.Base64
import com.calnevia.live.security.model.License
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object CryptoModule {

    /**
     * Both hold Base64 text and are assigned only in init; dexor combines them each time they are
     * needed.
     */
    private lateinit var xored : String
    private lateinit var xorKey: String

    /**
     * Implemented in the native library loaded by init; both receive this object's package name.
     */
    private external fun getXored(packageName: String): String
    private external fun getXorKey(packageName: String): String

    /**
     * Expects DER-encoded X.509 SubjectPublicKeyInfo bytes; any other input makes generatePublic
     * throw InvalidKeySpecException.
     */
    private fun derToPublicRSAKey(derKey: ByteArray): PublicKey {
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKeySpec = X509EncodedKeySpec(derKey)

        return keyFactory.generatePublic(publicKeySpec)
    }

    /**
     * Each data byte is XORed with the key byte at the same index modulo the key length, so a
     * 3-byte input with a 2-byte key uses key bytes 0, 1, 0; the output has the same length as the
     * input.
     */
    private fun dexor(xored: String, key: String): String {
        val xored64 = Base64.decode(xored, Base64.NO_WRAP)
        val key = Base64.decode(key, Base64.NO_WRAP)

        return Base64.encodeToString(
            xored64.mapIndexed { i, e -> (e.toInt() xor key[i % key.size].toInt()).toByte() }
                .toByteArray(),
            Base64.NO_WRAP
        )
    }

    /**
     * PKCS5 padding rounds the length up to the next multiple of 16 and adds a whole block when
     * the input is already aligned, so 20 bytes become 32 and 32 become 48.
     */
    private fun encryptWithAES(inputData: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(key, "AES")
        val ivSpec = IvParameterSpec(iv)

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        return cipher.doFinal(inputData)
    }

    /**
     * Throws if the input length is not a multiple of 16 or if the padding does not check out, as
     * happens with a wrong key.
     */
    private fun decryptWithAES(inputData: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(key, "AES")
        val ivSpec = IvParameterSpec(iv)

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

        return cipher.doFinal(inputData)
    }

    /**
     * Returns false on a signature mismatch, but a malformed key or signature throws instead.
     */
    private fun verifySignature(
        messageBytes: ByteArray,
        signatureBytes: ByteArray,
        publicKeyBytes: ByteArray
    ): Boolean {
        val publicKey = derToPublicRSAKey(publicKeyBytes)
        val signature = Signature.getInstance("SHA512withRSA")
        signature.initVerify(publicKey)
        signature.update(messageBytes)
        return signature.verify(signatureBytes)
    }

    /**
     * For a 48-byte input, bytes 0..31 form the key and bytes 32..47 form the IV; DEFAULT decoding
     * tolerates line breaks in the text.
     */
    private fun getKeyAndIV(b64: String): Pair<ByteArray, ByteArray> {
        val rawBytes = Base64.decode(b64, Base64.DEFAULT)

        return rawBytes.take(32).toByteArray() to rawBytes.takeLast(16).toByteArray()
    }

    internal fun init() {
        // Without the native library the keys stay unset: licences then fail as corrupted, and
        // encrypt and decrypt throw.
        runCatching { System.loadLibrary("b910fd") }.onFailure { return }
        xored = getXored(this::class.java.`package`.name)
        xorKey = getXorKey(this::class.java.`package`.name)
    }

    internal fun decrypt(data: ByteArray): ByteArray {
        // The key and IV are derived again on every call and are not cached.
        val (key, iv) = getKeyAndIV(dexor(xored, xorKey))

        return decryptWithAES(data, key, iv)
    }

    internal fun encrypt(data: ByteArray): ByteArray {
        val (key, iv) = getKeyAndIV(dexor(xored, xorKey))

        return encryptWithAES(data, key, iv)
    }

    internal fun isLicenseValid(license: License): Boolean {
        try {
            // Every failure, including unset fields, bad Base64, bad padding or an invalid key,
            // lands in the catch and yields false.
            val (key, iv) = getKeyAndIV(dexor(xored, xorKey))
            val encodedPublicKey = Base64.decode(
                license.encodedPublicKey.toByteArray(),
                Base64.NO_WRAP
            )

            val publicKey = decryptWithAES(
                encodedPublicKey,
                key,
                iv
            )
            val payload = Base64.decode(license.payloadB64, Base64.NO_WRAP)
            val signature = Base64.decode(license.signature, Base64.NO_WRAP)

            // Throwing here sends a failed verification to the same false result as the other
            // errors.
            if (verifySignature(payload, signature, publicKey) == false) {
                throw Exception()
            }
        } catch (e: Exception) {
            return false
        }


        return true
    }
}
