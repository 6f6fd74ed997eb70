/*
 * Wraps the Retrofit interface in a singleton that runs each request on the IO scheduler and
 * delivers the result on the Android main thread. Any failure becomes a plain Exception whose
 * message is either the HTTP status code or a fixed fallback text. The Retrofit instance is built
 * once, on first access to this object, from EmiratesCardReader.livenessUrl and a client from
 * CustomOKHttpClient. That URL must therefore be set before the first call, because later changes
 * are not picked up. Liveness requests are assembled here as JSON that carries the device ID.
 */
package cordova.plugin.emiratesCardReader.remote

import com.ixdavex.sample.remote.data.IxdaVexCommandResponse
import com.ixdavex.sample.remote.data.RHServLoginRequest
import com.ixdavex.sample.remote.data.RHServLoginResponse
import com.ixdavex.sample.remote.data.RHServeTempKeyResponse

import cordova.plugin.emiratesCardReader.EmiratesCardReader

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object IxdaVexSDKAPIClientImpl {

    private val retrofit: Retrofit
    private val restApi: IxdaVexSDKAPIClient

    init {

        val httpLogging = HttpLoggingInterceptor()
        httpLogging.setLevel(HttpLoggingInterceptor.Level.BODY)

        val customOKHttpClient = CustomOKHttpClient.getCustomOKHttpClient()

        // Relative endpoint paths in IxdaVexSDKAPIClient resolve against this base URL.
        retrofit = Retrofit.Builder()
            .baseUrl(EmiratesCardReader.livenessUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(customOKHttpClient)
            .build()

        // The generated proxy is reused for every call, so all requests share one client and one
        // converter.
        restApi = retrofit.create(IxdaVexSDKAPIClient::class.java)
    }

    fun login(username: String, password: String): Single<RHServLoginResponse?> {
        // Error mapping comes first, then subscribeOn moves the network call to the IO pool and
        // observeOn delivers both success and the mapped error on the main thread.
        return restApi.login(RHServLoginRequest(username, password))
            .onErrorResumeNext { e: Throwable -> this.loginError(e) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun loginError(e: Throwable): Single<RHServLoginResponse?> {
        return Single.error(errorSingle(e))
    }

    fun getTemporaryToken(apiToken: String): Single<RHServeTempKeyResponse?> {
        return restApi.getTemporaryKey(apiToken)
            .onErrorResumeNext { e: Throwable -> this.getTemporaryTokenError(e) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun getTemporaryTokenError(e: Throwable): Single<RHServeTempKeyResponse?> {
        return Single.error(errorSingle(e))
    }

    fun getConfig(headerToken: String): Single<IxdaVexCommandResponse?> {
        return restApi.config(headerToken)
            .onErrorResumeNext { e: Throwable -> this.getConfigError(e) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun getConfigError(e: Throwable): Single<IxdaVexCommandResponse?> {
        return Single.error(errorSingle(e))
    }

    @Throws(JSONException::class)
    fun liveness(command: String): Single<IxdaVexCommandResponse?> {

        // For command "abc", the body becomes {"x-device-id":<deviceID>,"objects":"abc"}.
        val jsonObj = JSONObject()
        jsonObj.put("x-device-id", EmiratesCardReader.deviceID)
        // The command is stored as a JSON string value, so JSON text passed in is escaped rather
        // than nested as an object.
        jsonObj.put("objects", command)

        val body = jsonObj.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        return restApi.liveness(body)
            .onErrorResumeNext { e: Throwable -> this.livenessError(e) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun livenessError(e: Throwable): Single<IxdaVexCommandResponse?> {
        return Single.error(errorSingle(e))
    }

    /**
     * Gives callers only a message and not the original exception; an HttpException with status
     * 404 becomes Exception("404").
     */
    private fun errorSingle(error: Throwable): Throwable {
        return if (error is HttpException) {
            try {
                val errorBody = error.response()
                // If response() is null, the !! throws, and the catch below turns that into the
                // fallback message.
                val errorString = errorBody!!.code().toString()
                Exception(errorString)
            } catch (e: Exception) {
                Exception("Something went wrong")
            }
        } else {
            Exception("Something went wrong")
        }
    }
}
