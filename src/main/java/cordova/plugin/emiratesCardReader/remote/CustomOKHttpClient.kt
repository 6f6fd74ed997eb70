package cordova.plugin.emiratesCardReader.remote

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The OkHttp client of IxdaVexSDKAPIClientImpl: the liveness call uploads a whole image and waits
 * for the server's analysis, so its timeouts are longer than OkHttp's 10 s defaults.
 */
object CustomOKHttpClient {
    fun getCustomOKHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
}
