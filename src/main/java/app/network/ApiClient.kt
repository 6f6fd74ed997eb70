/*
 * Wraps the ApiService calls for sessions, folders, media uploads, analyses and events, and holds
 * the session token that authenticates them. Public Async methods hand a suspend block to
 * launchWithCallback and return a Cancellable. Internal suspend methods build multipart bodies
 * whose JSON payload carries device info, process tags and optional caller meta. The token comes
 * from a constructor or from storeToken after login; TokenAuthenticator reads it when OkHttp
 * reports a failed request, blocks until ensureValidToken yields an access token, then retries
 * once with that token in a header. uploadMediaFiles drives a whole upload: it reuses or creates a
 * folder, skips files already present, uploads the rest in order and reports progress through a
 * state flow.
 */
package app.network

import app.capture.model.MediaSource
import app.capture.model.MediaTag
import app.capture.model.UploadResult
import app.journal.LogManager
import app.journal.LogEvent
import app.liveness.session.Cancellable
import app.liveness.session.LivenessService
import app.liveness.session.ResultCallback
import app.sdk.abtesting.AbTestingSettings
import app.sdk.exception.SdkException
import app.sdk.exception.TokenError
import app.storage.DeviceInfo
import app.util.DigestUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.calnevia.live.adapter.toIxdaVexMedia
import com.calnevia.live.api.model.AddFolderResponse
import com.calnevia.live.api.model.AnalysesRequest
import com.calnevia.live.api.model.AnalysesResponse
import com.calnevia.live.api.model.AuthRequest
import com.calnevia.live.api.model.AuthResponse
import com.calnevia.live.api.model.EventSessionsRequest
import com.calnevia.live.api.model.FoldersResponse
import com.calnevia.live.api.model.Media
import com.calnevia.live.api.model.Payload
import com.calnevia.live.core.AnalysisRequest
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

class ApiClient {
    private val baseUrl: String
    internal val api: ApiService
    /**
     * Null until a constructor or storeToken sets it; while it is null, ensureValidToken throws
     * TokenError and sendEventsAsync refuses to send.
     */
    private var token: SessionToken? = null
    /**
     * Receives the new access and refresh tokens each time storeToken succeeds; null for the
     * single-token constructor.
     */
    private val tokenListener: ((ApiClient, String, String) -> Unit)?

    constructor(baseUrl: String, accessToken: String) {
        this.baseUrl = baseUrl
        api = ApiService.create(baseUrl, TokenAuthenticator())
        // A fixed token with no refresh token: ensureValidToken hands it back unchanged on every
        // call and never refreshes it.
        token = SessionToken(
            accessToken = accessToken,
            expireToken = null,
            expireDate = 0
        )
        tokenListener = null
    }

    constructor(
        baseUrl: String,
        accessToken: String?,
        expireToken: String?,
        tokenListener: (ApiClient, String, String) -> Unit
    ) {
        this.baseUrl = baseUrl
        api = ApiService.create(baseUrl, TokenAuthenticator())
        // Both tokens are needed to build a session, and with either one missing the client starts
        // without one. An expireDate of 0 always yields a negative remaining time, so the first
        // ensureValidToken call takes the refresh branch.
        token = if (accessToken != null && expireToken != null) {
            SessionToken(
                accessToken = accessToken,
                expireToken = expireToken,
                expireDate = 0
            )
        } else {
            null
        }
        this.tokenListener = tokenListener
    }

    /**
     * expireDate is compared with the current time in seconds, and a null expireToken marks a
     * token that cannot be refreshed.
     */
    internal class SessionToken(
        val accessToken: String,
        val expireToken: String?,
        val expireDate: Long
    )

    /**
     * When the stored token can be used as is, it calls back synchronously and returns null.
     * Otherwise it starts a refresh through launchWithCallback and returns that Cancellable. It
     * throws TokenError when no token is stored.
     */
    private fun ensureValidToken(callback: ResultCallback<String>): Cancellable? {
        val storedToken = this.token ?: throw TokenError()
        return when {
            // Токен обновления отсутствует
            storedToken.expireToken == null -> {
                callback.onSuccess(storedToken.accessToken)
                null
            }
            //Период действия токена истекает
            storedToken.expireDate - (System.currentTimeMillis() / 1000L) < 5000L -> {
                launchWithCallback(
                    RefreshTokenLambda(this, storedToken)::invoke,
                    callback
                )
            }
            // Токен валиден
            else -> {
                callback.onSuccess(storedToken.accessToken)
                null
            }
        }
    }

    private suspend fun getAnalysis(analyseId: String): AnalysesResponse {
        // Every ApiService call in this class gets a fresh random UUID as its first argument, so
        // no two requests share one.
        return api.getAnalyse(UUID.randomUUID().toString(), analyseId)
    }

    /**
     * Java callers get overloads that leave out the trailing callback and tags.
     */
    @JvmOverloads fun uploadMediaAsync(
        isVideo: Boolean,
        fileData: ByteArray,
        groupId: String,
        requestId: String,
        folderId: String,
        tag: MediaTag,
        callback: ResultCallback<List<Media>>? = null,
        additionalTags: List<String>? = null
    ): Cancellable {
        return launchWithCallback(
            RequestLambda(
                this,
                isVideo,
                fileData,
                groupId,
                requestId,
                folderId,
                tag,
                additionalTags
            )::invoke,
            callback
        )
    }

    @JvmOverloads fun uploadMediaWithMetaAsync(
        isVideo: Boolean,
        fileData: ByteArray,
        groupId: String,
        filename: String,
        tag: MediaTag,
        callback: ResultCallback<FoldersResponse>? = null,
        meta: Map<String, String>? = null,
        additionalTags: List<String>? = null
    ): Cancellable {
        return launchWithCallback(
            RequestWithHeadersLambda(
                thisRef = this,
                isVideo = isVideo,
                fileData = fileData,
                groupId = groupId,
                filename = filename,
                tag = tag,
                meta = meta,
                additionalTags = additionalTags
            )::invoke,
            callback
        )
    }

    /**
     * The returned tokens are stored before the response is returned, so a response that lacks any
     * token part fails with SdkException instead of returning.
     */
    private suspend fun login(
        email: String,
        password: String
    ): AuthResponse {
        val response = api.authorize(
            UUID.randomUUID().toString(),
            AuthRequest(
                credentials = AuthRequest.Credentials(
                    email = email,
                    password = password
                )
            )
        )
        storeToken(response)
        return response
    }

    private suspend fun removeSession(folderId: String) {
        api.deleteFolder(UUID.randomUUID().toString(), folderId)
    }

    private suspend fun createFolder(meta: Map<String, String>? = null): AddFolderResponse {
        val payload =
            Payload(
                meta = Payload.MetaData(
                    phoneInfo = buildPhoneInfo(DeviceInfo)
                )
            )
        // Serializes through a JSON tree so that caller meta can be merged into the
        // folder:meta_data object before sending.
        val payloadObject: JsonObject? = DigestUtils.gson.toJsonTree(payload).asJsonObject

        // When the serialized payload has no folder:meta_data object, the meta entries are
        // dropped; keys already present there are overwritten by addProperty.
        payloadObject?.getAsJsonObject("folder:meta_data")?.apply {
            if (meta != null) {
                meta.forEach { (key, value) ->
                    addProperty(
                        key,
                        value
                    )
                }
            }
        }
        val data = payloadObject.toString()
        val requestId = UUID.randomUUID().toString()
        // The JSON is sent as a plain body part labelled multipart/form-data.
        val directions = data.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val result = api.createEmptyFolder(requestId, directions)
        return result
    }

    /**
     * Creates a folder and uploads one file in the same request; selfieType is sent as the
     * payload's responseFields.
     */
    internal suspend fun createFolderWithMedia(
        isVideo: Boolean,
        fileData: ByteArray,
        groupId: String,
        requestId: String,
        tag: MediaTag,
        meta: Map<String, String>? = null,
        additionalTags: List<String>? = null,
        selfieType: String? = null
    ): FoldersResponse {
        LogManager.log(LOG_TAG, "Try upload ${tag.value}")
        LogManager.log(LOG_TAG, "Size: ${fileData.size / 1024} KB")

        // The part name is groupId and its filename is requestId; the same groupId keys the
        // processes map below.
        val uri = MultipartBody.Part.createFormData(
            groupId, requestId,
            fileData.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        )


        // Example: a video with tag value x and additionalTags [a] ends up under groupId as
        // video_selfie, x, orientation_portrait, a, while a photo gets x, a.
        val selfieTags: List<String> =
            if (isVideo) listOf("video_selfie", tag.value, "orientation_portrait") else listOf(
                tag.value
            )
        val payload =
            Payload(
                responseFields = selfieType,
                meta = Payload.MetaData(
                    phoneInfo = buildPhoneInfo(DeviceInfo)
                ),
                processes = mapOf(groupId to selfieTags + (additionalTags ?: emptyList()))
            )
        val payloadObject: JsonObject? = DigestUtils.gson.toJsonTree(payload).asJsonObject

        payloadObject?.getAsJsonObject("folder:meta_data")?.apply {
            if (meta != null) {
                meta.forEach { (key, value) ->
                    addProperty(
                        key,
                        value
                    )
                }
            }
        }
        val data = payloadObject.toString()

        val directions = data.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val result = api.createFolder(UUID.randomUUID().toString(), uri, directions)

        LogManager.log(LOG_TAG, "Successful upload. Folder id: ${result.folderId}")
        // Only the first media id is logged, but the whole response is returned.
        val mediaId = result.media.firstOrNull()?.mediaId
        LogManager.log(LOG_TAG, "Successful upload. Media id: ${mediaId}}")

        return result
    }

    /**
     * Needs the access token, refresh token and expiry date all present; otherwise it throws
     * SdkException and keeps the previous token. It replaces the session first and then notifies
     * tokenListener.
     */
    internal fun storeToken(response: AuthResponse): String {
        val token = response.accessToken
        val expireToken = response.expireToken
        val expireDate = response.expireDate?.toLong()
        if (token == null || expireToken == null || expireDate == null) {
            throw SdkException("No token received")
        }
        this.token = SessionToken(
            accessToken = token,
            expireToken = expireToken,
            expireDate = expireDate
        )
        tokenListener?.invoke(this, token, expireToken)
        return token
    }

    @JvmOverloads
    fun createFolderAsync(callback: ResultCallback<AddFolderResponse>? = null): Cancellable {
        // Sends no caller meta, so the folder carries only the device info.
        return launchWithCallback({ createFolder() }, callback)
    }

    @JvmOverloads
    fun removeSessionAsync(folderId: String, callback: ResultCallback<Unit>? = null): Cancellable {
        return launchWithCallback({ removeSession(folderId) }, callback)
    }

    @JvmOverloads
    fun analyzeAsync(
        folderId: String,
        mediaRequest: AnalysesRequest,
        callback: ResultCallback<List<AnalysesResponse>>? = null
    ): Cancellable {
        return launchWithCallback({ analyze(folderId, mediaRequest) }, callback)
    }

    @JvmOverloads
    fun loginAsync(
        email: String,
        password: String,
        callback: ResultCallback<String>? = null
    ): Cancellable {
        // login has already passed through storeToken, which throws when accessToken is null, so
        // the non-null assertion holds here.
        return launchWithCallback({ login(email, password).accessToken!! }, callback)
    }

    @JvmOverloads
    fun sendEventsAsync(
        events: List<LogEvent>,
        callback: ResultCallback<Unit>? = null
    ): Cancellable? {
        // With no session token it fails at once through the callback, makes no network call and
        // returns null instead of a Cancellable.
        if (token == null) {
            callback?.onError(SdkException())
            return null
        }
        return launchWithCallback({
            api.createEventSession(
                UUID.randomUUID().toString(),
                EventSessionsRequest(events)
            )
        }, callback)
    }

    @JvmOverloads
    fun uploadSelfieAsync(
        fileData: ByteArray,
        groupId: String,
        requestId: String,
        tag: MediaTag,
        callback: ResultCallback<FoldersResponse>? = null
    ): Cancellable {
        // Always uploaded as a video, so the tags gain video_selfie and orientation_portrait.
        return launchWithCallback(
            {
                createFolderWithMedia(
                    isVideo = true,
                    fileData = fileData,
                    groupId = groupId,
                    requestId = requestId,
                    tag = tag,
                    selfieType = "etalon"
                )
            }, callback
        )
    }

    /**
     * Logs the id, type and resolution of each created analysis and returns the list unchanged.
     */
    internal suspend fun analyze(folderId: String, mediaRequest: AnalysesRequest): List<AnalysesResponse> {
        val response = api.createAnalyses(UUID.randomUUID().toString(), folderId, mediaRequest)
        response.forEach {
            LogManager.log(
                LOG_TAG, "Analysis ${it.analyseId} ${it.type} " +
                        "${it.resolution}"
            )
        }
        return response
    }

    internal suspend fun fetchAnalyses(folderId: String) =
        api.listAnalyses(UUID.randomUUID().toString(), folderId)

    fun fetchAnalysisAsync(
        analysisId: String,
        callback: ResultCallback<AnalysesResponse>? = null
    ) = launchWithCallback({ getAnalysis(analysisId) }, callback)

    fun fetchAnalysesAsync(
        folderId: String,
        callback: ResultCallback<List<AnalysesResponse>>? = null
    ) = launchWithCallback({ fetchAnalyses(folderId) }, callback)

    /**
     * The result comes back as raw JSON with no typed model.
     */
    fun fetchInfoAsync(
        callback: ResultCallback<JsonElement>? = null
    ) = launchWithCallback({ api.getAbTestingConfigs() }, callback)

    /**
     * Adds media to an existing folder. Unlike createFolderWithMedia, the payload is serialized
     * directly, with no caller meta merged in and no responseFields.
     */
    internal suspend fun uploadMedia(
        isVideo: Boolean,
        fileData: ByteArray,
        groupId: String,
        requestId: String,
        folderId: String,
        tag: MediaTag,
        additionalTags: List<String>? = emptyList(),
        progressListener: ProgressRequestBody.ProgressListener?
    ): List<Media> {
        LogManager.log(LOG_TAG, "Try upload ${tag.value}")
        LogManager.log(LOG_TAG, "Size: ${fileData.size / 1024} KB")

        // ProgressRequestBody reports write progress to progressListener, which may be null.
        val file = MultipartBody.Part.createFormData(
            groupId,
            requestId,
            ProgressRequestBody(
                fileData,
                "multipart/form-data".toMediaType(),
                progressListener
            )
        )

        val selfieTags: List<String> =
            if (isVideo) listOf("video_selfie", tag.value, "orientation_portrait") else listOf(
                tag.value
            )
        val payload =
            Payload(
                meta = Payload.MetaData(
                    phoneInfo = buildPhoneInfo(DeviceInfo)
                ),
                processes = mapOf(groupId to selfieTags + (additionalTags ?: emptyList()))
            )
        val data =
            DigestUtils.gson.toJson(payload).toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val result = api.uploadMedia(UUID.randomUUID().toString(), folderId, file, data)

        LogManager.log(LOG_TAG, "Successful upload. Folder id: $folderId")
        val mediaId = result.firstOrNull()?.mediaId
        LogManager.log(LOG_TAG, "Successful upload. Media id: $mediaId")

        return result
    }

    /**
     * Throws SdkException on an empty list. Uploads run one after another, because the suspend
     * calls inside mapIndexed are sequential.
     */
    suspend fun uploadMediaFiles(
        mediaList: List<MediaSource>,
        meta: Map<String, String>?,
        folderId: String?,
        status: MutableStateFlow<AnalysisRequest.AnalysisStatus?>?
    ): UploadResult {
        if (mediaList.isEmpty()) throw SdkException("List shouldn't be empty")

        // With a folderId, the folder's current media are fetched so that files already sent can
        // be skipped; without one, that list is empty.
        val (folder, currentMedia) = folderId.run {
            folderId to (folderId?.let { folderId -> api.listMedia(folderId) } ?: emptyList())
        }

        // A new folder is created through the LivenessService session, carrying meta, only when no
        // folderId was given.
        val fId = folder ?: LivenessService.getSession().createFolder(meta).folderId
        val sentMedia = mutableListOf<MediaSource>()

        mediaList.forEach {
            // With sendBestShot on, a video that has a best-shot path is followed by a photo
            // source with the same tag built from that path, so one video can yield two uploads.
            sentMedia += if (AbTestingSettings.sendBestShot && it is MediaSource.VideoSource && it.bestShotPath != null)
                listOf(
                    it,
                    MediaSource.PhotoSource(it.tag, it.bestShotPath)
                ) else listOf(
                it
            )
        }

        // Skips any file whose name matches the originalName of media already in the folder.
        // Example: a folder holding clip.mp4, given clip.mp4 plus its best shot, leaves only the
        // photo to upload.
        val mediaToUpload = sentMedia
            .filterNot {
                val fileName = it.toFile().name
                currentMedia.map { it.originalName }.contains(fileName)
            }
        // Before each upload the status shows the file, its zero-based index and the total; the
        // listener then adds the progress value.
        val sentUrlsList = mediaToUpload.run {
            mapIndexed { idx, file ->
                status?.value = AnalysisRequest.AnalysisStatus.UploadingMedia(
                    file.toIxdaVexMedia(),
                    idx,
                    mediaToUpload.size
                )
                // The group id is a photo_ or video_ prefix plus the current time in milliseconds,
                // and the file name serves as the request id.
                LivenessService.getSession().uploadMedia(
                    isVideo = file is MediaSource.VideoSource,
                    fileData = file.toFile().readBytes(),
                    groupId = when (file) {
                        is MediaSource.PhotoSource -> "photo_${System.currentTimeMillis()}"
                        is MediaSource.VideoSource -> "video_${System.currentTimeMillis()}"
                    },
                    requestId = file.toFile().name,
                    tag = file.tag!!,
                    additionalTags = file.additionalTags,
                    progressListener = object : ProgressRequestBody.ProgressListener {
                        override fun onProgress(progress: Int) {
                            status?.value = AnalysisRequest.AnalysisStatus.UploadingMedia(
                                file.toIxdaVexMedia(),
                                idx,
                                mediaToUpload.size,
                                progress
                            )
                        }
                    },
                    folderId = fId
                )
            }
        }.map { it.getOrNull(0) }.mapNotNull { it }

        // Each upload adds only its first returned media, and empty responses are dropped. The
        // result lists prior media first, then new ones. Example: one existing file plus two
        // uploads gives three entries.
        return UploadResult(fId, currentMedia + sentUrlsList)
    }

    companion object {
        private const val LOG_TAG = "IxdaVexSDK"
    }

    /**
     * Lets OkHttp retry a failed request with a current access token taken from this client's
     * session.
     */
    inner class TokenAuthenticator : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            // Skips auth and config endpoints, and skips requests already retried with a fresh
            // token (those tagged AuthMarker), so a second failure gives up instead of looping.
            if (!ApiService.isAuthOrConfigRequest(
                    baseUrl,
                    response.request.url
                ) && response.request.tag(AuthMarker::class.java) == null
            ) {
                var newRequest: Request? = null
                // authenticate must answer synchronously, so the OkHttp thread waits on the latch
                // until one of the callbacks fires.
                val latch = CountDownLatch(1)
                // ensureValidToken throws TokenError straight out of authenticate when no token is
                // stored.
                val cancelable = ensureValidToken(object : ResultCallback<String> {
                    override fun onSuccess(result: String) {
                        newRequest = response.request.newBuilder()
                            .header("X-Forensic-Access-Token", result)
                            .tag(AuthMarker::class.java, AuthMarker)
                            .build()

                        latch.countDown()
                    }

                    // On error newRequest stays null, so OkHttp gets no retry.
                    override fun onError(e: SdkException) {
                        latch.countDown()
                    }

                    override fun onStatusChanged(status: String) {

                    }
                })
                // If the wait is interrupted, the pending refresh is cancelled before the
                // exception propagates.
                try {
                    latch.await()
                } catch (e: Throwable) {
                    cancelable?.cancel()
                    throw e
                }

                return newRequest
            }
            // Returning null tells OkHttp not to retry the request.
            return null
        }
    }

    // Метка запроса, уже повторённого с новым токеном
    object AuthMarker
}
