/*
 * Picks an A/B test configuration from one of three sources, copies its values into
 * AbTestingSettings and logs what it applied. applyConfigs prefers the JSON it is given, then
 * LicenseManager.configs, then the copy cached in Prefs; any field that source leaves null ends up
 * null or false in the settings. refresh applies whatever is available at once, then fetches fresh
 * configs through ConfigRetrier, caching and applying them on success. The requested flag and the
 * single pending request are shared between calls, so after the first call only a forced refresh
 * starts another fetch.
 */
package app.sdk.abtesting

import android.util.Size
import app.journal.LogManager
import app.liveness.session.Cancellable
import app.liveness.session.ResultCallback
import app.network.abtest.ConfigRetrier
import app.sdk.exception.SdkException
import app.storage.Prefs
import app.util.DigestUtils
import com.google.gson.JsonElement
import com.calnevia.live.security.LicenseManager
import com.calnevia.live.security.model.GetABTestingConfigurationResponse
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

internal object ABTestingManager {

    private const val TAG = "LivenessSDK"
    private const val KEY_AB_TESTING_CONFIGS = "com.ozforensics.liveness.sdk.KEY_AB_TESTING_CONFIGS"

    /**
     * Set by the first refresh and never reset here, so later unforced refresh calls return at
     * once.
     */
    private var requested = false
    /**
     * Pending fetch; the callbacks replace or clear it, so a forced refresh can cancel the one
     * still running.
     */
    private var request: Cancellable? = null

    fun setRequest(request: Cancellable?) {
        this.request = request
    }

    fun applyConfigs(jsonString: String?) {
        // Unparseable JSON is swallowed and treated like a null argument, so it falls through to
        // the other sources.
        var config = jsonString?.let {
            try {
                DigestUtils.gson.fromJson(it, GetABTestingConfigurationResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }
        if (config == null) {
            config = LicenseManager.configs
            if (config == null) {
                config = Prefs.getString(KEY_AB_TESTING_CONFIGS)?.let {
                    try {
                        DigestUtils.gson.fromJson(it, GetABTestingConfigurationResponse::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }

        val logText = java.lang.StringBuilder("SDK uses ab-configs: \n")

        // Each block below logs a value only when it is non-null, so the log lists just the keys
        // the chosen config set.
        AbTestingSettings.relativeOvalSizes169 = config?.relativeOvalSizes169.also { sizes ->
            sizes?.let {
                logText.append("relative_oval_sizes_16_9: ")
                    .append(DigestUtils.gson.toJson(it)).append("\n")
            }
        }

        AbTestingSettings.relativeOvalSizes43 = config?.relativeOvalSizes43.also { sizes ->
            sizes?.let {
                logText.append("relative_oval_sizes_4_3: ")
                    .append(DigestUtils.gson.toJson(it)).append("\n")
            }
        }

        AbTestingSettings.attemptsCount = config?.attemptsCount.also { count ->
            count?.let {
                logText.append("attempts_count: ")
                    .append(DigestUtils.gson.toJson(it)).append("\n")
            }
        }

        // Matched case-insensitively against LogLevel names: "info" becomes INFO, while an unknown
        // name such as "trace" yields null and is not logged.
        AbTestingSettings.logLevel = config?.logLevel?.let {
            runCatching {
                enumValueOf<AbTestingSettings.LogLevel>(it.uppercase(Locale.ROOT))
            }.getOrNull()
        }?.also { logLevel ->
            logText.append("log_level: ")
                .append(logLevel).append("\n")
        }

        config?.recordSettings?.bitrate.also { bitrate ->
            bitrate?.let {
                logText.append("bitrate: ")
                    .append(bitrate).append("\n")
            }
        }
        // Null is stored when unset, and the settings getter then substitutes its own default.
        AbTestingSettings.bitrate = config?.recordSettings?.bitrate

        // Zero or negative dimensions discard the resolution entirely.
        config?.recordSettings?.resolution.let { res ->
            res?.let {
                if (it.width > 0 && it.height > 0) {
                    it
                } else {
                    null
                }
            }
        }.also { size ->
            AbTestingSettings.resolution = size?.let {
                logText.append("resolution: ")
                    .append(DigestUtils.gson.toJson(size)).append("\n")
                // Stored with the longer side first whatever the config order, e.g. 720x1280
                // becomes Size(1280, 720); the log line above shows the size as received.
                val long = max(it.width, it.height)
                val short = min(it.width, it.height)
                Size(long, short)
            }
        }

        config?.shortActionDuration.also { duration ->
            duration?.let {
                logText.append("short_action_duration: ")
                    .append(duration).append("\n")
            }
        }
        AbTestingSettings.shortActionDuration = config?.shortActionDuration

        config?.saveFailedActionVideo.also { save ->
            save?.let {
                logText.append("save_failed_action_video: ")
                    .append(save).append("\n")
            }
        }
        // A missing flag counts as false, unlike the nullable numeric settings.
        AbTestingSettings.saveFailedActionVideo = config?.saveFailedActionVideo == true

        config?.disallowMultipleOutputs.also { disallow ->
            disallow?.let {
                logText.append("disable_mediarecorder: ")
                    .append(disallow).append("\n")
            }
        }
        AbTestingSettings.disallowMultipleOutputs = config?.disallowMultipleOutputs == true

        config?.getSendBestShot().also { send ->
            send?.let {
                logText.append("send_best_shot: ")
                    .append(send).append("\n")
            }
        }
        AbTestingSettings.sendBestShot = config?.getSendBestShot() == true

        config?.getSelfieMaskThreshold().also { threshold ->
            threshold?.let {
                logText.append("selfie_mask_threshold: ")
                    .append(it).append("\n")
            }
        }
        AbTestingSettings.selfieMaskThreshold = config?.getSelfieMaskThreshold()

        config?.getSelfieGlassesThreshold().also { threshold ->
            threshold?.let {
                logText.append("selfie_glasses_threshold: ")
                    .append(it).append("\n")
            }
        }
        AbTestingSettings.selfieGlassesThreshold = config?.getSelfieGlassesThreshold()


        LogManager.log(TAG, logText.toString())
    }

    fun refresh(force: Boolean) {
        if (requested && !force) {
            return
        }
        requested = true

        // Applies the fallback chain right away so settings are populated before the network
        // answers.
        applyConfigs(null)

        // Cancels a fetch still in flight from an earlier call before starting the new one.
        request?.cancel()
        request = ConfigRetrier.fetchWithBackoff(true, object : ResultCallback<JsonElement> {
            override fun onSuccess(obtainedResult: JsonElement) {
                // Clears the finished request so a later forced refresh has nothing to cancel.
                setRequest(null)
                val json = DigestUtils.gson.toJson(obtainedResult)
                LogManager.log(TAG, json)
                // The JSON is cached first, so the Prefs fallback in applyConfigs matches what
                // gets applied next.
                Prefs.putPairs(KEY_AB_TESTING_CONFIGS to json)
                applyConfigs(json)
            }

            override fun onError(e: SdkException) {
                /* Retries unless the server has no configs;
                 in that case the cached configs are dropped. */
                val badRequest = e.message == "Not found"
                setRequest(
                    if (badRequest) null else ConfigRetrier.fetchWithBackoff(false, this)
                )

                if (badRequest) {
                    Prefs.putPairs(KEY_AB_TESTING_CONFIGS to null)
                    // With the cache emptied, this falls back to LicenseManager.configs, or resets
                    // every setting to null or false when that is absent too.
                    applyConfigs(null)
                }
            }


            override fun onStatusChanged(status: String) {}
        })
    }
}
