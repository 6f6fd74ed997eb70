/*
 * Validates the SDK license, reports the outcome through GCSdkInitCallback and records the
 * licensed products for isProductLicensed. checkLicense posts the package name with an encrypted
 * random key. LicenseCheckCallback retries on network failure until maxAttempt is reached and then
 * reports 2101; when a response arrives, it passes the JSON to handleLicenseResponse on the main
 * thread. incrementCount reports final results to the count endpoint at licensingServerBaseUrl,
 * which checkLicense or initialize must set first.
 */
package com.valnodex

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gc.gc_liveness.GcAuthorizationHelper
import com.gc.logging.listeners.GCSdkInitCallback
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

object LicenseManager2 {
    /**
     * Created lazily by getHttpClient and shared by every license and count request.
     */
    private var httpClient: OkHttpClient? = null
    /**
     * Filled from the server's product list or from the local list; isProductLicensed searches it.
     */
    val ownedProducts = ArrayList<String>()

    /**
     * Set by checkLicense and initialize. Until either runs it is empty, and the count URL then
     * has no scheme or host.
     */
    var licensingServerBaseUrl = ""

    /**
     * With SdkConfig.enabled the license is checked over the network and the result comes back
     * through gcSDKInitCallback. Otherwise the check is local, and a failure throws instead of
     * calling onError.
     */
    fun initialize(context: Context, licensingServerBaseURLIN: String, gcSDKInitCallback: GCSdkInitCallback) {
        if (SdkConfig.enabled) {
            // The package name is checked before any network call. A mismatch reports 103, the
            // same code as a rejected license.
            if ("com.example.client".isNotBlank() && context.packageName != "com.example.client") {
                gcSDKInitCallback.onError(103)
                return
            }
            // A blank URL falls back to the default server. This call is attempt 1 of at most 3.
            checkLicense(context, licensingServerBaseURLIN.takeIf { it.isNotBlank() } ?: "https://license.example", 1, 3, gcSDKInitCallback)
        } else {
            if ("com.example.client".isNotBlank() && context.packageName != "com.example.client") {
                throw RuntimeException("App not authorized to use SDK")
            } else if (System.currentTimeMillis() < SdkConfig.getExpiryMillis()) {
                // incrementCount returns early when SdkConfig.enabled is false, so no count request
                // is ever sent to this URL.
                licensingServerBaseUrl = "https://google.com"
                // Clearing first means repeated local initialisation keeps one copy of each
                // product.
                ownedProducts.clear()
                ownedProducts.addAll(LogEntry.Companion.products)
                gcSDKInitCallback.onLicenseValid()
            } else {
                throw RuntimeException("App not authorized to use SDK")
            }
        }
    }

    /**
     * randomKey is the plain key whose encrypted form was sent in the authorization header. The
     * server's responseToken must equal it.
     */
    class LicenseCheckCallback(
        private val attemptCount: Int,
        private val maxAttempt: Int,
        private val context: Context,
        private val licensingServerBaseUrl: String,
        private val gcSDKInitCallback: GCSdkInitCallback,
        private val randomKey: String
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Timber.e(e)

            // Each retry is a new checkLicense call with a new random key, so maxAttempt 3 allows
            // at most three requests.
            if (attemptCount < maxAttempt) {
                checkLicenseOn(LicenseManager2, context, licensingServerBaseUrl, attemptCount + 1, maxAttempt, gcSDKInitCallback)
            } else {
                // OkHttp runs callbacks off the main thread, so the result is posted to the main
                // looper before the SDK callback sees it.
                Handler(Looper.getMainLooper()).post {
                    notifyNetworkError(gcSDKInitCallback)
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            var jsonResponse: JSONObject? = null
            try {
                // An empty or invalid body makes JSONObject throw, which leaves jsonResponse null,
                // and handleLicenseResponse treats null as a rejected license.
                val string = response.body?.string()
                AppLog.logDebug("callLicensingServerAPI response code %d $attemptCount/$maxAttempt and complete response %s", response.code, string)
                jsonResponse = JSONObject(string ?: "")
                response.body?.close()
            } catch (e: Exception) {
                Timber.e(e)
            }

            Handler(Looper.getMainLooper()).post { handleLicenseResponse(jsonResponse, randomKey, gcSDKInitCallback) }
        }

        companion object {
            fun notifyNetworkError(gcSDKInitCallback: GCSdkInitCallback) {
                gcSDKInitCallback.onError(2101)
            }

            /**
             * Products are added without clearing the list, so a second success can leave
             * duplicates; contains still answers correctly.
             */
            fun handleLicenseResponse(jsonResponse: JSONObject?, randomKey: String, gcSDKInitCallback: GCSdkInitCallback) {
                Timber.d("has responseToken - " + jsonResponse?.has("responseToken"))
                if (jsonResponse != null && jsonResponse.has("responseToken") && jsonResponse.getString("responseToken") == randomKey) {
                    val products = ArrayList<String>()
                    if (jsonResponse.has("products")) {
                        val productsJsonArray = jsonResponse.getJSONArray("products")
                        for (i in 0 until productsJsonArray.length()) {
                            products.add(productsJsonArray.getString(i))
                        }
                    }
                    ownedProducts.addAll(products)
                    gcSDKInitCallback.onLicenseValid()
                } else {
                    // Every rejection reports 103 unless the message is exactly OutOfScansError,
                    // which reports 115. A null or tokenless response also ends here.
                    var errorCode = 103
                    if (jsonResponse != null && jsonResponse.has("message")) {
                        val message = jsonResponse.getString("message")
                        if (message == "OutOfScansError") {
                            errorCode = 115
                        }
                    }
                    gcSDKInitCallback.onError(errorCode)
                }
            }
        }

    }

    /**
     * Forwards a retry to checkLicense on the given instance.
     */
    fun checkLicenseOn(
        licenseManager2: LicenseManager2,
        context: Context,
        licensingServerBaseUrl: String,
        attemptCount: Int,
        maxAttempt: Int,
        gcSDKInitCallback: GCSdkInitCallback
    ) {
        licenseManager2.checkLicense(context, licensingServerBaseUrl, attemptCount, maxAttempt, gcSDKInitCallback)
    }

    fun checkLicense(
        context: Context,
        licensingServerBaseUrl: String,
        attemptCount: Int,
        maxAttempt: Int,
        gcSDKInitCallback: GCSdkInitCallback
    ) {
        // Stored so that later incrementCount calls reach the same server.
        this.licensingServerBaseUrl = licensingServerBaseUrl
        val licenseRequest = LicenseRequest()
        licenseRequest.packageName = context.packageName
        val JSON = "application/json; charset=utf-8".toMediaType()
        val body = Gson().toJson(licenseRequest).toRequestBody(JSON)
        // A new key is made on each attempt. Only its encrypted form is sent; the plain key goes
        // to the callback for comparison.
        val authKey = GcAuthorizationHelper.getInstance().generateRandomKey(context)
        val authorization = GcAuthorizationHelper.getInstance().encryptRsa(authKey)
        val request = Request.Builder()
            .header("Content-Type", "application/json")
            .header("authorization", authorization)
            .url("$licensingServerBaseUrl/api/validity/check")
            .post(body)
            .build()
        // enqueue returns at once, and the outcome arrives later on an OkHttp thread.
        getHttpClient().newCall(request).enqueue(LicenseCheckCallback(attemptCount, maxAttempt, context, licensingServerBaseUrl, gcSDKInitCallback, authKey))
    }

    /**
     * Built on the first call with 10 second connect, read and write timeouts, then reused.
     */
    fun getHttpClient(): OkHttpClient {
        if (httpClient == null) {
            httpClient = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
        }
        return httpClient!!
    }

    fun isProductLicensed(productName: String): Boolean {
        return ownedProducts.contains(productName)
    }

    /**
     * Sends nothing when SdkConfig.enabled is false, or when the log is not a final entry of type
     * final_result.
     */
    fun incrementCount(context: Context, gcSessionLog: LogEntry, attemptCount: Int, maxAttempt: Int) {
        if (!SdkConfig.enabled) {
            return
        }

        if (gcSessionLog.isFinal && gcSessionLog.eventType == "final_result") {
            val countRequest = CountRequest()
            countRequest.packageName = context.packageName
            countRequest.productName = gcSessionLog.productName
            Timber.d("incrementCount for %s", gcSessionLog.productName)
            val JSON = "application/json; charset=utf-8".toMediaType()
            val body = Gson().toJson(countRequest).toRequestBody(JSON)
            // Uses getAuthorization rather than a fresh random key, and the response gets no token
            // check.
            val authorization = GcAuthorizationHelper.getInstance().getAuthorization(context)
            val request = Request.Builder()
                .header("Content-Type", "application/json")
                .header("authorization", authorization)
                .url("${licensingServerBaseUrl}/api/validity/count")
                .post(body)
                .build()
            getHttpClient().newCall(request).enqueue(CountIncrementCallback(attemptCount, maxAttempt, context, gcSessionLog))
        }
    }

    class CountIncrementCallback(
        private val attemptCount: Int,
        private val maxAttempt: Int,
        private val context: Context,
        private val gcSessionLog: LogEntry
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Timber.e(e)
            // Each retry rebuilds the request with attemptCount + 1. After maxAttempt failures the
            // count is dropped and only logged.
            if (attemptCount < maxAttempt) {
                incrementCount(context, gcSessionLog, attemptCount + 1, maxAttempt)
            } else {
                AppLog.logDebug("incrementCount response code -1")
            }
        }

        /**
         * Any HTTP response, even an error status, ends the attempt; its body is only logged.
         */
        override fun onResponse(call: Call, response: Response) {
            val string = response.body?.string() ?: ""
            AppLog.logDebug("incrementCount response code %d $attemptCount/$maxAttempt  and complete response %s", response.code, string)
        }
    }
}
