package app.liveness.session

import android.content.Intent

import app.capture.ConfigProvider
import app.journal.LogEvent
import app.journal.LogManager
import app.network.ApiClient
import app.network.launchWithCallback
import app.sdk.abtesting.ABTestingManager
import app.sdk.abtesting.AbTestingSettings
import app.sdk.exception.NoNetworkError
import app.sdk.exception.SdkException
import app.sdk.exception.TokenError
import app.sdk.exception.VideoBusyError
import app.capture.model.AnalysisData
import app.capture.model.CaptureMode
import app.capture.model.MediaSource
import app.capture.model.UploadResult
import app.storage.Prefs
import app.util.DisplayUtils

import com.calnevia.live.adapter.toCancellation
import com.calnevia.live.adapter.toIxdaVexMedia
import com.calnevia.live.core.AnalysisRequest
import com.calnevia.live.core.IxdaVexLivenessSDK
import com.calnevia.live.core.exceptions.LicenseException
import com.calnevia.live.core.exceptions.NoNetworkException
import com.calnevia.live.core.exceptions.IxdaVexException
import com.calnevia.live.core.exceptions.TokenException
import com.calnevia.live.core.exceptions.VideoRecordBusyException
import com.calnevia.live.core.model.Analysis
import com.calnevia.live.core.model.IxdaVexAnalysisResult
import com.calnevia.live.screens.LivenessActivity
import com.calnevia.live.security.LicenseManager
import com.calnevia.live.security.model.LicensePayload
import com.calnevia.live.security.model.LicenseSource

import java.lang.ref.WeakReference
import java.util.UUID

internal object LivenessService {

    // Unique identifier for the session, generated once per process
    val sessionId = UUID.randomUUID().toString()
    
    // Manages SDK configuration, including server URL and tokens. Persists server URL across restarts.
    val config: SdkSettings = SdkSettings(
        baseUrl = Prefs.getString("com.ozforensics.liveness.sdk.SERVER_URL")
    ) { newSettings, field, isSet ->
        val isUrlChanged = field == SdkSettings.SettingKey.BASE_URL && isSet
        // A change counts only when the field is being set. Other fields, and a field being unset,
        // keep the current session and stored tokens.
        val isTokenChanged = field == SdkSettings.SettingKey.PERMANENT_ACCESS_TOKEN && isSet

        if (field == SdkSettings.SettingKey.LOCALIZATION && isSet) {
            // Re-localize the stored application context
            AbTestingSettings.appContext = DisplayUtils.withLocale(AbTestingSettings.appContext, config.currentLocale)
        }

        // When credentials change, drop the current session, store the new URL and clear stored tokens
        if (isUrlChanged || isTokenChanged) {
            // Clearing the cache makes the next getSession() build a client from the new URL or
            // token. The stored temporary tokens are cleared with it because they were issued
            // under the old settings.
            liveSession = null
            Prefs.putPairs(
                "com.ozforensics.liveness.sdk.SERVER_URL" to newSettings.baseUrl,
                "com.ozforensics.liveness.sdk.TOKEN" to null,
                "com.ozforensics.liveness.sdk.EXPIRE_TOKEN" to null
            )
        }

        // Refresh A/B tests, telling whether the base URL has changed
        ABTestingManager.refresh(isUrlChanged)
        // Runs on every settings change. For a locale change it runs after the context has been
        // re-localized above, so the resource provider works with the new context.
        IxdaVexLivenessSDK.resourceProvider.update()
    }

    // LiveSession instance for API interactions, created lazily or when config changes
    private var liveSession: ApiClient? = null

    // Weak reference to the Cancellable of the current flow
    private var callback: WeakReference<Cancellable>? = null

    // Initialization block for LivenessService
    init {
        // Runs once, on first access to the object. The session-init event is queued before any
        // A/B or config work begins.
        LogManager.enqueue(LogEvent.LogEventBuilder(LogEvent.LogEventType.SESSION_INIT).build())
        ABTestingManager.refresh(false) // Initialize A/B testing state
        // The value is read only to trigger the warmup, and the result is discarded.
        ConfigProvider.warmupState().value // Warm up the config provider
    }

    /**
     * Retrieves the current ApiClient instance. Creates it if it hasn't been initialized yet.
     * The ApiClient handles communication with the liveness server API.
     */
    fun getSession(): ApiClient {
        // The client is cached until a URL or token change clears it.
        val session = liveSession
        if (session != null) return session

        // Priority for URL: config.baseUrl -> stored server URL -> empty string
        val urlFromConfig = config.baseUrl ?: Prefs.getString("com.ozforensics.liveness.sdk.SERVER_URL") ?: ""
        val permanentToken = config.permanentAccessToken

        // A permanent token takes precedence and has no persisting callback, so it is never
        // written to the TOKEN keys.
        val newSession = if (permanentToken != null) {
            // Use permanent token if available
            ApiClient(
                baseUrl = urlFromConfig,
                accessToken = permanentToken
            )
        } else {
            // Else, use dynamic (temporary) tokens and store them
            ApiClient(
                baseUrl = urlFromConfig,
                accessToken = Prefs.getString("com.ozforensics.liveness.sdk.TOKEN"),
                expireToken = Prefs.getString("com.ozforensics.liveness.sdk.EXPIRE_TOKEN")
            ) { calledSession, newToken, expireToken ->
                if (calledSession == getSession()) {
                    // Tokens are persisted only by the session that is still current. After a URL
                    // or token change clears liveSession, a refresh from the old client fails this
                    // check and cannot overwrite the cleared keys with the old server's tokens.
                    // The getSession() call here may itself build the replacement session.
                    Prefs.putPairs(
                        "com.ozforensics.liveness.sdk.TOKEN" to newToken,
                        "com.ozforensics.liveness.sdk.EXPIRE_TOKEN" to expireToken
                    )
                }
            }
        }
        liveSession = newSession
        return newSession
    }

    /**
     * Performs a login operation using the provided username and password.
     * @param username The username for authentication.
     * @param password The password for authentication.
     * @param callback Callback to handle success or error during login.
     * @return A Cancellable instance that can be used to cancel the login operation.
     */
    @Throws(SdkException::class)
    fun login(
        username: String, 
        password: String, 
        callback: ResultCallback<String>
    ): Cancellable {
        // The URL is captured before the call so onSuccess can detect a change made meanwhile. A
        // null URL fails with SdkException thrown from the require lambda, not with
        // IllegalArgumentException.
        val url = config.baseUrl
        // Ensure base URL is set before attempting to log in
        require(url != null) { throw SdkException("Please set OzConfig with baseURL != null") }

        val loginCallback = object : ResultCallback<String> {
            // Success is reported only if the URL is unchanged and either all three stored keys
            // exist or a non-empty value came back. Otherwise the caller gets an error.
            override fun onSuccess(data: String) {
                // Check if base URL has changed during the login process
                if (config.baseUrl != url) {
                    callback.onError(SdkException("baseURL has been changed during login"))
                } else if (isConfigured() || !data.isNullOrEmpty()) {
                    // Credentials are stored or a non-empty result was returned
                    callback.onSuccess(data!!)
                    // Refresh A/B tests after successful login
                    ABTestingManager.refresh(true)
                } else {
                    // Neither stored credentials nor a returned value
                    callback.onError(SdkException("Internal auth error"))
                }
            }

            // Errors are passed on unchanged, without the URL check done on success.
            override fun onError(exception: SdkException) {
                callback.onError(exception)
            }
        }
        // Call the actual loginAsync method on the ApiClient
        return getSession().loginAsync(username, password, loginCallback)
    }

    /**
     * Uploads media files to the server.
     * @param sources A list of MediaType objects representing the files to upload.
     * @param callback Callback to handle the success or failure of the upload.
     * @param meta Optional metadata for the folder.
     * @return A Cancellable instance for the operation.
     */
    fun analyzeRemotely(
        sources: List<MediaSource>,
        callback: ResultCallback<UploadResult>?,
        meta: Map<String, String>?
    ): Cancellable {
        // Runs the suspending upload and reports the result to the callback
        return launchWithCallback({
            getSession().uploadMediaFiles(sources, meta, null, null)
        }, callback)
    }

    /**
     * Analyzes media files remotely with the specified capture modes.
     * @param sources A list of MediaType objects.
     * @param captureModes A list of CaptureMode enums; each one is run as an analysis on all media sources.
     * @param callback Callback to handle the success or failure of the analysis, returning a list of AnalysisData.
     * @param meta Optional metadata for the folder.
     * @return A Cancellable instance for the analysis operation.
     */
    fun analyzeRemotely(
        sources: List<MediaSource>,
        captureModes: List<CaptureMode>,
        callback: ResultCallback<List<AnalysisData>>?,
        meta: Map<String, String>?
    ): Cancellable {
        // Build an AnalysisRequest for the IxdaVexLivenessSDK
        return AnalysisRequest.Builder()
            .addMedia(sources.map { media -> media.toIxdaVexMedia() })
            .apply {
                // Each capture mode becomes one remote analysis over every source. Its name must
                // match an Analysis.Type constant, or valueOf throws IllegalArgumentException.
                captureModes.forEach { captureMode ->
                    // For each capture mode, add an analysis configuration
                    addAnalysis(
                        Analysis(
                            Analysis.Type.valueOf(captureMode.name), // Convert CaptureMode to Analysis.Type
                            Analysis.Mode.REMOTE,
                            sources.map { media -> media.toIxdaVexMedia() } // Associate media with analysis
                        )
                    )
                }
            }.addFolderMeta(meta ?: emptyMap()) // Add folder metadata
            .build()
            .run(object : AnalysisRequest.AnalysisListener {
                // Known causes become the SDK's own error types. A missing error type on the
                // exception or on a IxdaVexException cause defaults to DEVICE. Type names are
                // converted with valueOf, so both enums must share constant names.
                override fun onError(exception: IxdaVexException) {
                    // Map IxdaVexException (and its cause) to SdkException
                    callback?.onError(
                        SdkException(
                            message = exception.message,
                            cause = exception.cause?.let { cause ->
                                when (cause) {
                                    is NoNetworkException -> NoNetworkError()
                                    is TokenException -> TokenError()
                                    is VideoRecordBusyException -> VideoBusyError()
                                    is LicenseException -> LicenseException(cause.message ?: "")
                                    is IxdaVexException -> SdkException(
                                        message = cause.message,
                                        cause = cause.cause,
                                        code = cause.apiErrorCode,
                                        description = cause.request,
                                        type = cause.type?.let { errorType ->
                                            SdkException.ErrorType.valueOf(errorType.name)
                                        } ?: SdkException.ErrorType.DEVICE
                                    )
                                    else -> exception
                                }
                            },
                            code = exception.apiErrorCode,
                            description = exception.request,
                            type = exception.type?.let { errorType -> 
                                SdkException.ErrorType.valueOf(errorType.name) // Map error types
                            } ?: SdkException.ErrorType.DEVICE // Default type
                        )
                    )
                }

                // Resolution is converted by name, so both resolution enums must keep matching
                // names.
                override fun onSuccess(results: List<IxdaVexAnalysisResult>) {
                    // Map IxdaVexAnalysisResult list to AnalysisData list
                    callback?.onSuccess(
                        results.map { result ->
                            AnalysisData(
                                folderId = result.folderId,
                                type = result.type,
                                sourceMedia = result.sourceMedia,
                                resolution = AnalysisData.Resolution.parse(result.resolution.name), // Map resolution
                                errorCode = result.errorCode,
                                errorDetails = result.errorDetails,
                                errorMessage = result.errorMessage
                            )
                        }
                    )
                }

                // Only the status's toString text reaches the callback.
                override fun onStatusChange(status: AnalysisRequest.AnalysisStatus) {
                    // Pass status changes to the callback
                    callback?.onStatusChanged(status.toString())
                }
            }).toCancellation() // Wrap the running request as a Cancellable
    }

    // Enum defining possible liveness check actions.
    enum class LivenessAction {
        /**
         * createStartIntent passes these constant names as strings, so renaming a constant changes
         * what LivenessActivity receives.
         */
        Smile, ZoomIn, ZoomOut, EyeBlink, HeadUp, HeadDown, HeadLeft, HeadRight, Scan, Blank, OneShot
    }

    /**
     * Creates an Intent to start the LivenessActivity, configured with specific liveness actions and settings.
     * @param actions A list of LivenessAction enums defining the checks to perform.
     * @return An Intent to start LivenessActivity.
     */
    fun createStartIntent(actions: List<LivenessAction>): Intent {
        // Actions keep the caller's order and duplicates.
        val actionsStringArray = actions.map { it.name }.toTypedArray()
        // Values set in config override the A/B testing ones. If both are null, the Activity
        // receives null.
        return LivenessActivity.createStartIntent(
            AbTestingSettings.appContext, // Application context for the Activity
            actionsStringArray,
            // Retrieve 'single' attempt count from config or A/B testing settings
            config.attemptSettings?.singleCount ?: AbTestingSettings.attemptsCount?.single, 
            // Retrieve 'common' attempt count from config or A/B testing settings
            config.attemptSettings?.commonCount ?: AbTestingSettings.attemptsCount?.common,
            config.allowDebugVisualization
        )
    }

    /**
     * Sets the callback reference of the current operation.
     * @param callback The reference to the Cancellable of the current operation.
     */
    fun setCallback(callback: WeakReference<Cancellable>?) {
        // Only a weak reference is kept, so this object never keeps the operation alive. Readers
        // must expect get() to return null once it has been collected.
        this.callback = callback
    }

    /**
     * Retrieves the current callback reference.
     * @return A WeakReference to the Cancellable instance, or null if not set.
     */
    fun getCallback() = callback

    /**
     * Initializes the license with one or more license sources.
     * @param sources A list of LicenseSource objects.
     * @param callback Callback to handle the success or failure of license validation.
     */
    fun initLicense(sources: List<LicenseSource>, callback: ResultCallback<LicensePayload>?) {
        // Once a license is retrieved, the A/B configs are re-applied with a null argument.
        LicenseManager.init(
            context = AbTestingSettings.appContext, // Application context
            licenseSources = sources,
            callback = callback,
            setOnDeviceLiveness = {
                ABTestingManager.applyConfigs(null)
            }
        )
    }

    /**
     * Checks if the SDK is considered "configured", meaning essential parameters like
     * server URL and authentication tokens are present.
     * @return True if configured, false otherwise.
     */
    fun isConfigured(): Boolean {
        // All three keys must be present. A session running only on a permanent token does not
        // make this true, because that token is never stored here.
        return Prefs.getString("com.ozforensics.liveness.sdk.SERVER_URL") != null &&
               Prefs.getString("com.ozforensics.liveness.sdk.TOKEN") != null &&
               Prefs.getString("com.ozforensics.liveness.sdk.EXPIRE_TOKEN") != null
    }
}
