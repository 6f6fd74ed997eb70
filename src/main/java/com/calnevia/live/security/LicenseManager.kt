/*
 * Reads licences from files or raw resources, validates them and keeps the accepted payload as the
 * source of feature flags. init works on a new single-thread executor and blocks until that work
 * finishes. It reads every source through readLicense, which parses the JSON, checks the format,
 * expiry and application id, verifies the signature through CryptoModule, and turns every failure
 * into a LicenseException. The first valid payload replaces currentPayload and configs. The
 * feature getters throw until that has happened, and init reports its outcome to the callback or
 * rethrows it.
 */
package com.calnevia.live.security

import android.content.Context
import android.util.Base64
import app.liveness.session.ResultCallback
import app.sdk.abtesting.AbTestingSettings
import app.sdk.exception.SdkException
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.calnevia.live.security.exception.LicenseException
import com.calnevia.live.security.model.GetABTestingConfigurationResponse
import com.calnevia.live.security.model.License
import com.calnevia.live.security.model.LicensePayload
import com.calnevia.live.security.model.LicenseSource
import java.io.File
import java.util.concurrent.Executors

/**
 * This class is responsible for fetching and storing License and it's features
 * To initialize license use [init]
 */
internal object LicenseManager {
    private val gson = Gson()

    private var currentPayload: LicensePayload? = null

    /**
     * Readable from outside but written only by init, at the same moment as currentPayload.
     */
    var configs: GetABTestingConfigurationResponse? = null
        private set

    /**
     * Guard called by licensePayload and by every feature getter.
     */
    private fun checkFeaturesIsInitialized() {
        if (currentPayload == null) {
            throw LicenseException("License is not initialized. Call 'OzLivenessSDK.init before using SDK")
        }
    }

    internal val licensePayload: LicensePayload
        get() {
            checkFeaturesIsInitialized()
            return currentPayload!!
        }

    /**
     * Returns false when the payload leaves the watermark flag null.
     */
    fun isLogoVisible(): Boolean {
        checkFeaturesIsInitialized()
        return currentPayload?.features?.watermark ?: false
    }

    fun isOnDeviceLivenessEnabled(): Boolean {
        checkFeaturesIsInitialized()

        return currentPayload?.features?.onDeviceLiveness ?: false
    }

    fun isLivenessEnabled(): Boolean {
        checkFeaturesIsInitialized()

        return currentPayload?.features?.liveness ?: false
    }

    /**
     * On success, returns both the raw licence and its decoded payload; after recoverCatching,
     * every failure is a LicenseException. The checks run in this order: format, expiry,
     * application id, signature.
     */
    private fun readLicense(context: Context, licenseSource: LicenseSource): Result<Pair<License, LicensePayload>> {
        return kotlin.runCatching {
            val licenseString = when(licenseSource) {
                is LicenseSource.LicenseAssetId -> {
                    // An id of 0 yields a null string, and gson then yields a null licence; the
                    // resulting failure is converted by recoverCatching.
                    AbTestingSettings.appContext.resources
                        .takeIf { licenseSource.id != 0 }
                        ?.let {
                            val inputStream = it.openRawResource(licenseSource.id)
                            String(inputStream.readBytes())
                        }
                }
                is LicenseSource.LicenseFilePath -> {
                    val licenseBytes = File(licenseSource.path).readBytes()
                    // An empty file is handled the same way as resource id 0.
                    if (licenseBytes.isEmpty()) null
                    else String(licenseBytes)
                }
            }

            val license = gson.fromJson(licenseString, License::class.java)
            val payloadString = String(Base64.decode(license.payloadB64, Base64.NO_WRAP))

            val payload = gson.fromJson(payloadString, LicensePayload::class.java)

            if (payload.features == null) {
                throw LicenseException("Bad license format")
            }

            val (expires, appIds) = payload.expires to payload.appIds

            if (expires == null || appIds == null) {
                throw LicenseException("Bad license format")
            }

            // expires is in seconds and is scaled to milliseconds; for example, expires = 100
            // fails once the clock passes 100000 ms.
            if (System.currentTimeMillis() - expires * 1000f > 0) {
                throw LicenseException("License is expired")
            }

            // The package name must match an entry in appIds exactly.
            if (context.packageName !in appIds) {
                throw LicenseException(
                    "License does not support this applicationId. Supported ids are: " +
                            appIds.joinToString()
                )
            }

            // The costly signature check runs only after the cheaper checks have passed.
            if (CryptoModule.isLicenseValid(license) == false) {
                throw (LicenseException("Corrupted license"))
            }

            license to payload
        }.recoverCatching { ex ->
            if (ex is LicenseException) {
                throw ex
            }

            if (ex is JsonSyntaxException) {
                throw LicenseException(ex.message ?: "can't parse a license")
            } else {
                throw LicenseException(ex.message ?: "can't fetch a license")
            }
        }
    }

    /**
     * The calling thread blocks, because get() waits for the worker to finish.
     */
    internal fun init(
        context: Context,
        licenseSources: List<LicenseSource>,
        callback           : ResultCallback<LicensePayload>?,
        setOnDeviceLiveness: (Boolean) -> Unit
    ) {
        val result = runCatching {
            Executors.newSingleThreadExecutor().submit<LicensePayload> {
                val error = LicenseException("App must have a license")

                // File paths are tried before bundled resources
                val sortedLicenseSourceList = licenseSources
                    .sortedBy { it is LicenseSource.LicenseAssetId }
                    .filter {
                        (it !is LicenseSource.LicenseFilePath || File(it.path).exists())
                    }

                // For example, a list that holds only missing file paths ends here.
                if (sortedLicenseSourceList.isEmpty()) {
                    throw error
                }

                // Every source is read even after one succeeds, so errors from all of them are
                // available.
                val allCheckedLicenseData = sortedLicenseSourceList.map {
                    it to readLicense(context, it)
                }

                if (allCheckedLicenseData.all { it.second.isFailure }) {
                    // Builds one line per source, showing the source followed by its extMessage
                    // or, failing that, the plain message.
                    throw LicenseException(allCheckedLicenseData.joinToString {
                        val exception = it.second.exceptionOrNull()
                        val extMessage = when(exception) {
                            is LicenseException -> exception.extMessage
                            else -> null
                        } ?: exception?.message
                        "\n${it.first} - $extMessage"
                    })
                }

                // The first success in sorted order wins, which favours files over resources.
                val (_, payload) = allCheckedLicenseData.firstOrNull {
                    it.second.isSuccess
                }?.second?.getOrNull() ?: throw error

                // The old configs are captured before the overwrite so that the comparison below
                // can see a change.
                val oldConfigs = currentPayload?.configs
                currentPayload = payload
                configs = payload.configs

                // Passes true whenever configs differ from the previous ones, including on a first
                // init with non-null configs.
                setOnDeviceLiveness(payload.configs != oldConfigs)


                return@submit payload
            }.get()
        }

        result.onSuccess {
            callback?.onSuccess(it)
        }
        // get() wraps worker failures in an ExecutionException, so cause holds the
        // LicenseException; without a callback, the wrapper itself is rethrown.
        result.exceptionOrNull()?.let {
            if (callback == null) throw it
            else callback.onError(SdkException(cause = it.cause))
        }
    }
}
