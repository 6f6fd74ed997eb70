package com.calnevia.live.core

import android.content.Context
import android.content.Intent
import app.journal.LogManager
import app.network.buildPhoneInfo
import app.liveness.session.LivenessService
import app.sdk.abtesting.AbTestingSettings
import app.sdk.exception.SdkException
import app.capture.model.CaptureMode
import app.storage.DeviceInfo
import app.storage.MediaFiles
import app.storage.Prefs
import app.util.DigestUtils
import com.google.gson.JsonParser
import com.calnevia.live.adapter.toAnalysisResult
import com.calnevia.live.adapter.toCancelable
import com.calnevia.live.adapter.toMappedResultCallback
import com.calnevia.live.adapter.toMediaItem
import com.calnevia.live.adapter.toResultCallback
import com.calnevia.live.core.model.IxdaVexAbstractMedia
import com.calnevia.live.core.model.IxdaVexAnalysis
import com.calnevia.live.core.model.IxdaVexAnalysisResult
import com.calnevia.live.core.model.IxdaVexMediaTag
import com.calnevia.live.core.model.IxdaVexUploadResult
import com.calnevia.live.screens.LivenessActivity
import com.calnevia.live.security.LicenseManager
import com.calnevia.live.security.model.LicensePayload

object IxdaVexLivenessSDK {
    /**
     * Use this value for make sure you use the correct version of the SDK
     */
    val version: String = "6.3.6.1"

    /**
     * @see [IxdaVexConfig]
     */
    val config: IxdaVexConfig = IxdaVexConfig()

    /**
     * @see [com.calnevia.live.localization.CustomLocalization]
     */
    internal val resourceProvider =
        com.calnevia.live.core.localization.ResourceProvider()

    /**
     * Sets a custom localization for the given locales.
     */
    fun setCustomLocalization(
        localization: com.calnevia.live.localization.CustomLocalization,
        locales: List<java.util.Locale>,
    ) = resourceProvider.setCustomLocalization(localization, locales)

    /**
     * Cancels the running liveness screen session.
     */
    val livenessScreenCancelable: Cancelable =
        object : Cancelable {
            override fun cancel() {
                try {
                    // Both safe calls make this a no-op when no session callback is held. Any
                    // exception thrown while cancelling is discarded.
                    LivenessService.getCallback()?.get()?.cancel()
                } catch (e: Exception) {
                }
            }
        }

    /**
     * Accesses the available [com.calnevia.live.api.IxdaVexService] methods
     *
     * @return An instance of the Android [com.calnevia.live.api.IxdaVexService] class.
     */
    val service = com.calnevia.live.api.IxdaVexService()

    /**
     * Method for init [com.calnevia.live.core.IxdaVexLivenessSDK].
     * Must be call before other calls.
     *
     * @param context all sdk work with context, put ApplicationContext!
     * @param licenseSources list of sources for getting license.
     * @param statusListener listener for the license check result.
     */
    fun init(
        context: Context,
        licenseSources: List<com.calnevia.live.security.model.LicenseSource>,
        statusListener: StatusListener<LicensePayload>? = null,
    ) {
        // This runs before the license setup because appContext is read later by createStartIntent
        // and clearActionVideos. init must therefore come first.
        AbTestingSettings.init(context)
        // A null listener passes a null callback, so the license check runs without reporting its
        // result.
        LivenessService.initLicense(licenseSources, statusListener?.toResultCallback())
    }

    /**
     *First, you must authenticate and receive a login session token from the server.
     *
     * @param username API user identifier.
     * @param password API user password.
     * @param listener receives the login session token.
     *
     * Remember log out of the account after all activities.
     */
    @Throws(SdkException::class)
    fun login(
        username: String,
        password: String,
        listener: StatusListener<String>,
    ): Cancelable = LivenessService
        .login(username, password, listener.toMappedResultCallback { it })
        .toCancelable()

    /**
     * Method for check login session.
     */
    fun isLoggedIn() = LivenessService.isConfigured()

    /**
     * Logout session.
     */
    fun logout() {
        // The token and its expiry are nulled together in one put, so neither is left behind
        // without the other.
        Prefs.putPairs(
            "com.ozforensics.liveness.sdk.TOKEN" to null,
            "com.ozforensics.liveness.sdk.EXPIRE_TOKEN" to null,
        )
    }

    /**
     * Use this enum to set the actions you want to include in the [createStartIntent] function in a specific order.
     */
    enum class IxdaVexAction {
        /**
         * The action where person smiles.
         */
        Smile,

        /**
         * The action where person is asked to bring device closer.
         */
        ZoomIn,

        /**
         * The action where person is asked to move the device further.
         */
        ZoomOut,

        /**
         * The action where person is asked to blink.
         */
        EyeBlink,

        /**
         * The action where person is asked to tilt head up.
         */
        HeadUp,

        /**
         * The action where person is asked to tilt head down.
         */
        HeadDown,

        /**
         * The action where person is asked to tilt head to the left.
         */
        HeadLeft,

        /**
         * The action where person is asked to tilt head to the right.
         */
        HeadRight,

        /**
         * The action where person is asked to scan with the device and remember the locations.
         */
        Scan,

        /**
         * The action where person has to press the button - take a photo.
         */
        Blank,

        /**
         * The action where person has a single try to do a smile, then the process of making a video ends.
         */
        OneShot,

        /**
         * This semicolon ends the entry list. Kotlin requires it because the companion object
         * follows the entries.
         */
        ;

        companion object {
            /**
             * A shortcut method to get [IxdaVexAction] instance from [IxdaVexMediaTag] instance.
             */
            fun fromIxdaVexMediaTag(tag: IxdaVexMediaTag): IxdaVexAction? = when (tag) {
                // OneShot is never returned, because no tag maps to it. Any unlisted tag gives
                // null.
                IxdaVexMediaTag.Blank -> Blank
                IxdaVexMediaTag.VideoSelfieEyes -> EyeBlink
                IxdaVexMediaTag.VideoSelfieDown -> HeadDown
                IxdaVexMediaTag.VideoSelfieHigh -> HeadUp
                IxdaVexMediaTag.VideoSelfieLeft -> HeadLeft
                IxdaVexMediaTag.VideoSelfieRight -> HeadRight
                IxdaVexMediaTag.VideoSelfieScan -> Scan
                IxdaVexMediaTag.VideoSelfieSmile -> Smile
                IxdaVexMediaTag.VideoSelfieZoomIn -> ZoomIn
                IxdaVexMediaTag.VideoSelfieZoomOut -> ZoomOut
                else -> null
            }

            fun fromIxdaVexMediaTagString(tag: String): IxdaVexAction? {
                // Matches on the tag's string value, and an unknown string gives null. The branch
                // table must be kept identical to fromIxdaVexMediaTag.
                return when (IxdaVexMediaTag.values().firstOrNull { it.value == tag }) {
                    IxdaVexMediaTag.Blank -> Blank
                    IxdaVexMediaTag.VideoSelfieEyes -> EyeBlink
                    IxdaVexMediaTag.VideoSelfieDown -> HeadDown
                    IxdaVexMediaTag.VideoSelfieHigh -> HeadUp
                    IxdaVexMediaTag.VideoSelfieLeft -> HeadLeft
                    IxdaVexMediaTag.VideoSelfieRight -> HeadRight
                    IxdaVexMediaTag.VideoSelfieScan -> Scan
                    IxdaVexMediaTag.VideoSelfieSmile -> Smile
                    IxdaVexMediaTag.VideoSelfieZoomIn -> ZoomIn
                    IxdaVexMediaTag.VideoSelfieZoomOut -> ZoomOut
                    else -> null
                }

            }
        }
    }

    /**
     * @see [EXTRA_ACTIONS],
     * @see [EXTRA_MEDIA_RESULT],
     * @see [EXTRA_ERROR_MESSAGE],
     * @see [EXTRA_TOTAL_ATTEMPTS],
     * @see [EXTRA_ATTEMPTS],
     * @see [EXTRA_ALLOW_DEBUG_VISUALIZATION]
     */
    object Extra {
        /**
         * @see [IxdaVexLivenessSDK.createStartIntent]
         */
        const val EXTRA_ACTIONS = "com.ozforensics.liveness.sdk.ACTIONS"

        /**
         * @see [IxdaVexLivenessSDK.createStartIntent]
         */
        const val EXTRA_MEDIA_RESULT = "com.ozforensics.liveness.sdk.MEDIA_RESULT"

        /**
         * @see [IxdaVexLivenessSDK.createStartIntent]
         */
        const val EXTRA_ERROR_MESSAGE = "com.ozforensics.liveness.sdk.ERROR_MESSAGE"

        /**
         * @see [IxdaVexLivenessSDK.createStartIntent]
         */
        const val EXTRA_TOTAL_ATTEMPTS = "com.ozforensics.liveness.sdk.TOTAL_ATTEMPTS"

        /**
         * @see [IxdaVexLivenessSDK.createStartIntent]
         */
        const val EXTRA_ATTEMPTS = "com.ozforensics.liveness.sdk.ATTEMPTS"

        /**
         * @see [IxdaVexLivenessSDK.createStartIntent]
         */
        const val EXTRA_ALLOW_DEBUG_VISUALIZATION =
            "com.ozforensics.liveness.sdk.ALLOW_DEBUG_VISUALIZATION"

    }

    data class IxdaVexAttemptsSettings(
        val singleCount: Int,
        val commonCount: Int,
    )

    /**
     * Use this for Start Video Selfie Liveness Session
     * @see [getResultFromIntent]
     * @see [getErrorFromIntent]
     */
    fun createStartIntent(
        actions: List<IxdaVexAction>,
    ): Intent = LivenessService.createStartIntent(
        actions = actions.map {
            /**
             * This when has no else branch. Adding a IxdaVexAction entry will not compile until
             * it is mapped here. map keeps the caller's order, so the actions run in the given
             * sequence.
             */
            when (it) {
                IxdaVexAction.Smile -> LivenessService.LivenessAction.Smile
                IxdaVexAction.ZoomIn -> LivenessService.LivenessAction.ZoomIn
                IxdaVexAction.ZoomOut -> LivenessService.LivenessAction.ZoomOut
                IxdaVexAction.EyeBlink -> LivenessService.LivenessAction.EyeBlink
                IxdaVexAction.HeadUp -> LivenessService.LivenessAction.HeadUp
                IxdaVexAction.HeadDown -> LivenessService.LivenessAction.HeadDown
                IxdaVexAction.HeadLeft -> LivenessService.LivenessAction.HeadLeft
                IxdaVexAction.HeadRight -> LivenessService.LivenessAction.HeadRight
                IxdaVexAction.Scan -> LivenessService.LivenessAction.Scan
                IxdaVexAction.Blank -> LivenessService.LivenessAction.Blank
                IxdaVexAction.OneShot -> LivenessService.LivenessAction.OneShot
            }
        }
    ).apply {
        // The component is set to LivenessActivity against the stored application context, so this
        // fails or misroutes if init was never called.
        setClass(AbTestingSettings.appContext, LivenessActivity::class.java)
    }

    /**
     * Use this to get the captured media from Intent that was launched via [createStartIntent]
     *
     * @return the captured media list, or null if the Intent carries none.
     * @see [createStartIntent]
     * @see [getErrorFromIntent]
     */
    fun getResultFromIntent(data: Intent?): List<IxdaVexAbstractMedia>? =
        data?.getParcelableArrayExtra(Extra.EXTRA_MEDIA_RESULT)
            ?.mapNotNull { it as? IxdaVexAbstractMedia }
            ?.toList()

    /**
     *
     * Use this to get the error message from Intent that was launched via [createStartIntent]
     *
     * @return the error message, or null if there is none.
     * @see [createStartIntent]
     * @see [getResultFromIntent]
     */
    fun getErrorFromIntent(data: Intent?): String? =
        data?.getStringExtra(Extra.EXTRA_ERROR_MESSAGE)

    /**
     * Returns the payload of the license from the enabled sources
     * @see [init]
     */
    val licensePayload get() = LicenseManager.licensePayload

    /**
     * Returns the A/B testing config stored for [key], or null if there is none.
     */
    fun getABConfigForKey(key: String): String? {
        val prefs = Prefs.getString("com.ozforensics.liveness.sdk.KEY_AB_TESTING_CONFIGS")

        // If the stored text is not a JSON object, asJsonObject throws instead of returning null.
        val abTestingConfigs = JsonParser().parse(prefs).asJsonObject
        // toString returns the JSON text of the entry, so a string value keeps its quotes: a
        // stored {"k":"a"} gives "\"a\"" for key k. A missing key returns null.
        val value = abTestingConfigs[key]?.toString()

        // The requested key and the raw result, including null, are written to the log.
        LogManager.log("IxdaVexSDK", "Client requests ab-config for $key. Result $value")
        return value
    }

    /**
     * @return JSON with information about the device.
     */
    fun getPhoneInfo(): String =
        DigestUtils.gson.toJson(buildPhoneInfo(DeviceInfo))

    fun clearActionVideos() {
        // Deletes the stored action videos, using the context saved by init.
        MediaFiles.clearVideoDir(AbTestingSettings.appContext)
    }

    /**
     * @param mediaList media items for analyze
     *
     * @return one of available result [IxdaVexAnalysisResult]
     **/
    fun runOnDeviceBiometryAnalysis(mediaList: List<IxdaVexAbstractMedia>): IxdaVexAnalysisResult =
        try {
            // The on-device module is optional, so it is looked up by reflection
            val onDeviceClass = Class.forName("com.calnevia.live.ondevice.core.OnDeviceSDK")
            // objectInstance is the singleton when the class is a Kotlin object. Otherwise it is
            // null, and the invoke below receives a null target.
            val onDeviceInstance = onDeviceClass.kotlin.objectInstance
            // The parameter type is looked up as the erased List, so the target method must take a
            // List. A result of another type fails the cast and lands in the generic catch.
            onDeviceClass.getMethod("runOnDeviceBiometryAnalysis", List::class.java)
                .invoke(onDeviceInstance, mediaList) as IxdaVexAnalysisResult
        } catch (e: java.lang.reflect.InvocationTargetException) {
            IxdaVexAnalysisResult(
                resolution = IxdaVexAnalysisResult.Resolution.FAILED,
                errorMessage = e.targetException?.message,
            )
        } catch (e: ReflectiveOperationException) {
            // This catch must stay above the generic Exception catch, because catch clauses are
            // tried in order. isModuleNotFound lets callers tell a missing module apart from a
            // failed analysis.
            IxdaVexAnalysisResult(
                resolution = IxdaVexAnalysisResult.Resolution.FAILED,
                errorMessage = "Cannot find classes for on-device analyses. Please try to add the on-device module.",
                isModuleNotFound = true,
            )
        } catch (e: Exception) {
            // Any other failure becomes FAILED with the exception message, which may be null.
            IxdaVexAnalysisResult(
                resolution = IxdaVexAnalysisResult.Resolution.FAILED,
                errorMessage = e.message,
            )
        }

    /**
     * Runs the liveness analysis on the device
     *
     * @param mediaList videos to process
     *
     * @return any type of [IxdaVexAnalysisResult]
     */
    fun runOnDeviceLivenessAnalysis(mediaList: List<IxdaVexAbstractMedia.IxdaVexVideo>): IxdaVexAnalysisResult =
        try {
            // The on-device module is optional, so it is looked up by reflection
            val onDeviceClass = Class.forName("com.calnevia.live.ondevice.core.OnDeviceSDK")
            val onDeviceInstance = onDeviceClass.kotlin.objectInstance
            // Looked up and reported the same way as runOnDeviceBiometryAnalysis, including which
            // exceptions map to isModuleNotFound.
            onDeviceClass.getMethod("runOnDeviceLivenessAnalysis", List::class.java)
                .invoke(onDeviceInstance, mediaList) as IxdaVexAnalysisResult
        } catch (e: java.lang.reflect.InvocationTargetException) {
            IxdaVexAnalysisResult(
                resolution = IxdaVexAnalysisResult.Resolution.FAILED,
                errorMessage = e.targetException?.message,
            )
        } catch (e: ReflectiveOperationException) {
            IxdaVexAnalysisResult(
                resolution = IxdaVexAnalysisResult.Resolution.FAILED,
                errorMessage = "Cannot find classes for on-device analyses. Please try to add the on-device module.",
                isModuleNotFound = true,
            )
        } catch (e: Exception) {
            IxdaVexAnalysisResult(
                resolution = IxdaVexAnalysisResult.Resolution.FAILED,
                errorMessage = e.message,
            )
        }

    /**
     * Upload prepared IxdaVex media from a client device to IxdaVex Server
     *
     * @return operation result is represented by [IxdaVexUploadResult]
     *
     * @see [uploadMediaAndAnalyze]
     */
    fun uploadMedia(
        mediaList: List<IxdaVexAbstractMedia>,
        statusListener: StatusListener<IxdaVexUploadResult>? = null,
        metadata: Map<String, String>? = null,
    ): Cancelable = LivenessService.analyzeRemotely(
        sources = mediaList.map { it.toMediaItem() },
        callback = statusListener?.toMappedResultCallback {
            // Only folderId and sourceMedia are carried over from the service result.
            IxdaVexUploadResult(
                folderId = it.folderId,
                sourceMedia = it.sourceMedia,
            )
        },
        meta = metadata,
    ).toCancelable()

    /**
     * Upload and analyze prepared IxdaVex media from a client device to IxdaVex Server
     *
     *
     * @param requiredAnalyzes optional, defaults to [IxdaVexAnalysis.QUALITY]. You can set you own result list
     *
     * @return operation result is represented by [IxdaVexAnalysisResult]
     *
     * @see [uploadMedia]
     **/
    @JvmOverloads
    fun uploadMediaAndAnalyze(
        mediaList: List<IxdaVexAbstractMedia>,
        requiredAnalyzes: List<IxdaVexAnalysis> = listOf(IxdaVexAnalysis.QUALITY),
        statusListener: StatusListener<List<IxdaVexAnalysisResult>>? = null,
        metadata: Map<String, String>? = null,
    ): Cancelable = LivenessService.analyzeRemotely(
        sources = mediaList.map { it.toMediaItem() },
        captureModes = requiredAnalyzes.map { CaptureMode.valueOf(it.name) },
        callback = statusListener?.toMappedResultCallback {
            // Each service result is converted one to one, in the order received.
            it.map { data -> data.toAnalysisResult() }
        },
        meta = metadata,
    ).toCancelable()

    /**
     * Writes a message to the SDK log.
     */
    fun log(tag: String, message: String) {
        LogManager.log(tag, message)
    }
}
