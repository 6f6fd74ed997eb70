/*
 * Provides stateless helpers that take Base64 text and use the standard Java security providers to
 * check RSA signatures, decrypt AES-CBC data and parse X.509 public keys. verifySignature calls
 * parsePublicKey to turn a Base64 DER key into an RSA PublicKey before checking a SHA-256 RSA
 * signature.
 */
package crypto

import android.util.Base64

import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoHelper {
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        InvalidKeySpecException::class
    )
    /**
     * Both data and signature are Base64-decoded first, so the signature must cover the decoded
     * bytes and not the Base64 text. A mismatch returns false, while malformed key or signature
     * bytes throw.
     */
    fun verifySignature(data: String, signature: String, publicKey: String): Boolean {
        val key = parsePublicKey(publicKey) as PublicKey
        val signatureInstance = Signature.getInstance("SHA256withRSA")
        signatureInstance.initVerify(key)
        signatureInstance.update(Base64.decode(data, 0))
        return signatureInstance.verify(Base64.decode(signature.toByteArray(), 0))
    }

    /**
     * A decoded key of 16, 24 or 32 bytes selects AES-128, 192 or 256, and the IV must decode to
     * 16 bytes. A wrong key usually fails the padding check in doFinal and throws. The plaintext
     * bytes become a String in the platform default charset.
     */
    fun decryptAes(data: String, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")
        val ivSpec = IvParameterSpec(Base64.decode(iv, 0))
        val secretKey = SecretKeySpec(Base64.decode(key, 0), "AES")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)
        return String(cipher.doFinal(Base64.decode(data, 0)))
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun parsePublicKey(data: String): Key {
        val keyBytes = Base64.decode(data, 0)
        val spec = X509EncodedKeySpec(keyBytes)
        val kf = KeyFactory.getInstance("RSA")
        return kf.generatePublic(spec)
    }
}
