/*
 * Declares the Retrofit endpoints for configuration, liveness checks, login and temporary-key
 * retrieval. Each call returns an RxJava 1 Single that emits the response body converted by Gson.
 */
package cordova.plugin.emiratesCardReader.remote

import com.ixdavex.sample.remote.data.IxdaVexCommandResponse
import com.ixdavex.sample.remote.data.RHServLoginRequest
import com.ixdavex.sample.remote.data.RHServLoginResponse
import com.ixdavex.sample.remote.data.RHServeTempKeyResponse

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming

import rx.Single

/**
 * Relative paths resolve against the base URL given to Retrofit in IxdaVexSDKAPIClientImpl.
 */
interface IxdaVexSDKAPIClient {

    /**
     * The Authorization value is sent exactly as given, so any scheme prefix must already be in
     * the string.
     */
    @GET("sdk/configuration")
    fun config(@Header("Authorization") authHeader: String): Single<IxdaVexCommandResponse?>

    @POST("cobapi/publisher/V1/efr/check-liveness")
    @Streaming
    fun liveness(@Body body: RequestBody): Single<IxdaVexCommandResponse?>

    /**
     * Gson serializes the request object into the JSON body.
     */
    @POST("auth/access/login")
    fun login(@Body request: RHServLoginRequest): Single<RHServLoginResponse?>

    /**
     * The caller supplies the whole header value here too.
     */
    @GET("rhapi/Mgmt/GetTemporaryKey")
    fun getTemporaryKey(@Header("Authorization") authHeader: String): Single<RHServeTempKeyResponse?>

}
