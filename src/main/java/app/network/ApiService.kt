/*
 * Describes the backend's REST endpoints as a Retrofit interface, and builds the HTTP client
 * behind it. The companion's create builds an OkHttp client whose single interceptor adds device
 * and app headers to every request, logs each request, then runs it and logs its outcome through
 * LogManager. The same client uses the given authenticator and 90-second timeouts. Retrofit then
 * turns the annotated suspend methods into calls against serverUrlApi, parsing JSON with Gson.
 */
package app.network

import android.os.Build
import app.journal.LogEvent
import app.journal.LogManager
import app.sdk.abtesting.AbTestingSettings
import app.storage.DeviceInfo
import com.google.gson.JsonElement
import com.calnevia.live.api.model.AddFolderResponse
import com.calnevia.live.api.model.AnalysesRequest
import com.calnevia.live.api.model.AnalysesResponse
import com.calnevia.live.api.model.AuthRequest
import com.calnevia.live.api.model.AuthResponse
import com.calnevia.live.api.model.EventSessionsRequest
import com.calnevia.live.api.model.FoldersResponse
import com.calnevia.live.api.model.Media
import com.calnevia.live.api.model.RefreshTokenRequest
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Paths without a leading slash, such as "api/authorize/auth", resolve under the base URL's own
 * path. Paths with one, such as "/api/folders", resolve from the host root. The two only differ
 * when serverUrlApi has a path of its own.
 */
interface ApiService {

    // ── Auth ──────────────────────────────────────────────────────────────────

    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @POST("api/authorize/auth")
    suspend fun authorize(
        @Header("X-Lamb-TraceID") traceId: String,
        @Body request: AuthRequest,
    ): AuthResponse

    /**
     * The current access token goes in a request header, and the refresh request goes in the JSON
     * body; the reply has the same AuthResponse shape as authorize.
     */
    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @POST("api/authorize/refresh")
    suspend fun refreshToken(
        @Header("X-Forensic-Access-Token") accessToken: String,
        @Body request: RefreshTokenRequest,
    ): AuthResponse

    // ── Config ────────────────────────────────────────────────────────────────

    @GET("/api/ab-testings-configs")
    suspend fun getAbTestingConfigs(): JsonElement

    // ── Folders ───────────────────────────────────────────────────────────────

    @Multipart
    @POST("/api/folders")
    suspend fun createFolder(
        @Header("X-Lamb-TraceID") traceId: String,
        @Part selfieSnapshot: MultipartBody.Part,
        @Part("payload") payload: RequestBody,
    ): FoldersResponse

    // Creates a folder from the payload part only, without a media part.
    @Multipart
    @POST("/api/folders")
    suspend fun createEmptyFolder(
        @Header("X-Lamb-TraceID") traceId: String,
        @Part("payload") payload: RequestBody,
    ): AddFolderResponse

    /**
     * Returns Unit, so the response body is ignored; a non-2xx reply still makes the suspend call
     * throw.
     */
    @DELETE("/api/folders/{folder_id}")
    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    suspend fun deleteFolder(
        @Header("X-Lamb-TraceID") traceId: String,
        @Path("folder_id") folderId: String,
    )

    // ── Media ─────────────────────────────────────────────────────────────────

    @Multipart
    @POST("/api/folders/{folder_id}/media")
    suspend fun uploadMedia(
        @Header("X-Lamb-TraceID") traceId: String,
        @Path("folder_id") folderId: String,
        @Part media: MultipartBody.Part,
        @Part("payload") payload: RequestBody,
    ): List<Media>

    /**
     * Unlike the other folder calls, this one sends no trace header, so the interceptor logs it
     * with a null traceId.
     */
    @GET("api/folders/{folder_id}/media/")
    suspend fun listMedia(@Path("folder_id") folderId: String): List<Media>

    // ── Analyses ──────────────────────────────────────────────────────────────

    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @POST("/api/folders/{folder_id}/analyses")
    suspend fun createAnalyses(
        @Header("X-Lamb-TraceID") traceId: String,
        @Path("folder_id") folderId: String,
        @Body analysesRequest: AnalysesRequest,
    ): List<AnalysesResponse>

    /**
     * Lists every analysis of one folder, whereas getAnalyse fetches a single one by its id.
     */
    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @GET("/api/folders/{folder_id}/analyses")
    suspend fun listAnalyses(
        @Header("X-Lamb-TraceID") traceId: String,
        @Path("folder_id") folderId: String,
    ): List<AnalysesResponse>

    @Headers("Content-Type: application/json", "Cache-Control: no-cache")
    @GET("/api/analyses/{analyse_id}")
    suspend fun getAnalyse(
        @Header("X-Lamb-TraceID") traceId: String,
        @Path("analyse_id") analyseId: String,
    ): AnalysesResponse

    // ── Event sessions ────────────────────────────────────────────────────────

    @POST("/api/event_sessions")
    suspend fun createEventSession(
        @Header("X-Lamb-TraceID") traceId: String,
        @Body request: EventSessionsRequest,
    )

    /**
     * Because the companion is named, callers can write either ApiService.create(...) or
     * ApiService.ApiServiceFactory.create(...).
     */
    companion object ApiServiceFactory {

        /**
         * Creates an [ApiService] for [serverUrlApi] that adds device and SDK headers to every
         * request, logs requests and responses, uses 90 s timeouts and [tokenRefreshAuthenticator].
         */
        fun create(serverUrlApi: String, tokenRefreshAuthenticator: Authenticator): ApiService {
            // deviceFamily: brand + model, falling back to manufacturer when the brand is empty or "unknown".
            val brand = DeviceInfo.brand
            // Example: brand "unknown" with manufacturer "Acme" gives "Acme". If both brand and
            // manufacturer are empty, the result is "unknown".
            val manu = (if (brand.isEmpty() || brand == "unknown") DeviceInfo.manufacturer else brand)
                .ifEmpty { "unknown" }
            // With manu "Acme" and an empty model, deviceFamily below becomes "Acme unknown".
            val model = DeviceInfo.model.ifEmpty { "unknown" }
            val deviceFamily = "$manu $model"

            // create reads this context at once, so AbTestingSettings.appContext must be usable
            // before create is called.
            val context = AbTestingSettings.appContext
            val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)!!
            // API 28+ longVersionCode; versionCode deprecated since API 28.
            val appBuild = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                pkgInfo.longVersionCode.toString()
            else
                @Suppress("DEPRECATION") pkgInfo.versionCode.toString()

            // The interceptor adds headers with addHeader, so any header of the same name already
            // on a request is kept, not replaced.
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                        .addHeader("X-Lamb-Device-Platform", "android")
                        .addHeader("X-Lamb-Device-OS-Version", Build.VERSION.RELEASE)
                        .addHeader("X-Lamb-Device-Family", deviceFamily)
                        .addHeader("X-Lamb-Device-Locale", context.resources.configuration.locale.language)
                        .addHeader("X-Lamb-App-Identifier", context.packageName)
                        .addHeader("X-Lamb-App-Version", pkgInfo.versionName ?: "")
                        .addHeader("X-Lamb-App-Build", appBuild)
                        .addHeader("X-Lamb-OZSDK-Version", "6.3.6.1")
                        .addHeader("X-Forensic-SDK-Version", "6.3.6.1")
                        .addHeader("X-Forensic-SDK-Build", "6030601")
                        .addHeader("X-Forensic-SDK-Bundle-ID", context.packageName)
                        .build()

                    // These values are computed per request, inside the interceptor, so they
                    // reflect the request after the headers above were added.
                    val url = request.url
                    val isExcluded = isAuthorizeRequest(serverUrlApi, url)
                    // The session and client ids are read at each request, so a change to SdkInfo
                    // affects the next request without rebuilding the client.
                    val sessionId = SdkInfo.sessionId
                    val clientId = SdkInfo.clientId
                    // The trace header is null for calls that do not declare X-Lamb-TraceID, such
                    // as getAbTestingConfigs and listMedia.
                    val traceId = request.header("X-Lamb-TraceID")

                    // The REQUEST event is queued before chain.proceed, so it is logged even when
                    // the call then fails.
                    LogManager.enqueue(
                        LogEvent.LogEventBuilder(LogEvent.LogEventType.REQUEST)
                            .withSessionId(sessionId)
                            .withClientId(clientId)
                            .withData(LogEvent.Data(url = url.toString(), method = request.method, traceId = traceId))
                            .build(),
                    )

                    // runCatching captures network exceptions so they can be logged before
                    // getOrThrow rethrows them.
                    val response = runCatching { chain.proceed(request) }
                    response.onSuccess { res ->
                        val body = res.peekBody(2048).string()
                        // peekBody copies at most 2048 bytes without consuming the real body, so
                        // Retrofit can still parse the whole response, and longer bodies appear
                        // truncated in the logs.
                        if (res.isSuccessful) {
                            // Response bodies of authorization requests are not logged.
                            LogManager.enqueue(
                                LogEvent.LogEventBuilder(LogEvent.LogEventType.RESPONSE)
                                    .withSessionId(sessionId)
                                    .withClientId(clientId)
                                    .withData(
                                        LogEvent.Data(
                                            traceId = traceId,
                                            responseBody = if (isExcluded) "<<confidential data deleted>>" else body,
                                        ),
                                    )
                                    .build(),
                            )
                        } else {
                            // A non-2xx response is logged with its HTTP code but still returned
                            // as is; Retrofit's suspend call then turns it into an HttpException.
                            LogManager.logError(body, LogEvent.AnalysisResult.ErrorCode(traceId, res.code), sessionId, clientId)
                            LogManager.log("server", "request $url returned error: $body")
                        }
                    }
                    // No response exists on failure, so the error code carries the trace id with a
                    // null HTTP code.
                    response.onFailure { err ->
                        LogManager.logError(err.message, LogEvent.AnalysisResult.ErrorCode(traceId, null), sessionId, clientId)
                        LogManager.log("server", "request $url failed with error: ${err.message}")
                    }
                    // On success this returns the response; on failure it rethrows the original
                    // exception to OkHttp and the caller.
                    response.getOrThrow()
                }
                .connectTimeout(90L, TimeUnit.SECONDS)
                .readTimeout(90L, TimeUnit.SECONDS)
                .writeTimeout(90L, TimeUnit.SECONDS)
                .authenticator(tokenRefreshAuthenticator)
                .build()
            // The client has exactly one interceptor here, so this assigns 1.
            ProgressRequestBody.sizeThreshold = client.interceptors.size
            // Retrofit's baseUrl rejects a URL that does not end in "/", so serverUrlApi must end
            // with a slash.
            return Retrofit.Builder()
                .baseUrl(serverUrlApi)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiService::class.java)
        }

        /** True when [url] lies under "api/authorize/" of [serverUrlApi]. */
        private fun isAuthorizeRequest(serverUrlApi: String, url: HttpUrl): Boolean {
            // Appends the segments to the base URL's own path. For example, a base path "/base/"
            // gives "/base/api/authorize/", and a root base gives "/api/authorize/". toHttpUrl
            // throws on a malformed serverUrlApi.
            val path = serverUrlApi.toHttpUrl().newBuilder().addEncodedPathSegments("api/authorize/").build().encodedPath
            // The comparison is a prefix match on the encoded path. Both "/api/authorize/auth" and
            // "/api/authorize/refresh" match, and the query string is ignored.
            return url.encodedPath.startsWith(path)
        }

        /** True for authorization requests and for the A/B testing config request. */
        fun isAuthOrConfigRequest(serverUrlApi: String, url: HttpUrl): Boolean =
            isAuthorizeRequest(serverUrlApi, url) || url.toString().endsWith("/api/ab-testings-configs")
    }
}
