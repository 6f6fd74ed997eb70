/*
 * Builds an authorization string: a short key made from the device's Android ID and the current
 * time is encrypted with an RSA public key read from a native library, then returned as Base64.
 * Callers share one instance through getInstance. Constructing the class loads the native library,
 * which has to happen before rsaPublicKey can be read.
 */
package com.gc.gc_liveness

import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.valnodex.AppLog
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import kotlin.math.max
import kotlin.text.Charsets
import timber.log.Timber

class GcAuthorizationHelper {
    companion object {
        /**
         * Created when the companion is first initialized, which also loads the native library;
         * getInstance always returns this object.
         */
        private val instance = GcAuthorizationHelper()

        @JvmStatic
        fun getInstance(): GcAuthorizationHelper {
            return instance
        }
    }

    /**
     * Keeps only the last 22 characters. For example, a 16-character ID plus 13 millisecond digits
     * gives 29 characters, so the first 7 are dropped.
     */
    fun generateRandomKey(context: Context): kotlin.String {
        var androidId = getAndroidId(context)
        androidId = androidId + System.currentTimeMillis()
        val startIndex = max(0, androidId.length - 22)
        androidId = androidId.substring(startIndex, androidId.length)
        Timber.v("generated random key")
        return androidId
    }

    /**
     * Can return an empty string, because encryptRsa returns "" on any failure.
     */
    fun getAuthorization(context: Context): kotlin.String {
        val authorization = encryptRsa(generateRandomKey(context))
        Timber.d("authorization generated")
        return authorization
    }

    /**
     * With a null context the key is built from the timestamp alone, because generateRandomKey
     * then appends the time to "".
     */
    fun getAndroidId(context: Context?): kotlin.String {
        if (context == null) return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun encryptRsa(txtIN: kotlin.String): kotlin.String {
        var txtIN = txtIN
        try {
            // Repeats the 22-character cut, so any input is truncated before encryption, not only
            // keys made by generateRandomKey.
            val startIndex: Int = max(0, txtIN.length - 22)
            txtIN = txtIN.substring(startIndex, txtIN.length)
            Timber.v("encryptDataRSA")
            // The decoded bytes are read as an X.509 public key. Any exception from here to
            // doFinal falls into the catch below.
            val byteKey: ByteArray = Base64.decode(rsaPublicKey, Base64.DEFAULT)
            val X509publicKey = X509EncodedKeySpec(byteKey)

            val kf: KeyFactory = KeyFactory.getInstance("RSA")

            val publicKey: PublicKey = kf.generatePublic(X509publicKey)

            // Passes OAEP settings that use SHA-1 for both the digest and MGF1, together with the
            // default empty label.
            val oaepParams: OAEPParameterSpec = OAEPParameterSpec(
                "SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT
            )


            val rsa: Cipher = Cipher.getInstance("RSA")
            rsa.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams)

            val stringBytes: ByteArray =txtIN.toByteArray(Charsets.UTF_8)
            val encryptedBytes: ByteArray = rsa.doFinal(stringBytes)

            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            val encryptedBase64: kotlin.String = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)

            return encryptedBase64
        } catch (ex: Exception) {
            // Failures are logged and turned into an empty string, so callers never see the
            // exception.
            AppLog.logError(ex, "error in rsa encrypting")
            return ""
        }
    }


    /**
     * The native getKey is called on every read of rsaPublicKey. Nothing is cached, and the result
     * may be null.
     */
    private external fun getKey(): kotlin.String?

    val rsaPublicKey: kotlin.String?
        get() = getKey()

    // Loads the native library that provides the RSA public key.
    init {
        System.loadLibrary("ebc0b7");
    }
}
