/*
 * Holds the process-wide A/B test values that ABTestingManager writes, plus the application
 * context captured by init. Readers get null or false for anything the config left out, except
 * bitrate, which falls back to a fixed default.
 */
package app.sdk.abtesting

import android.content.Context
import android.util.Size
import app.storage.MediaFiles
import app.util.TaskRunner.runAsync
import com.calnevia.live.security.CryptoModule
import com.calnevia.live.security.model.GetABTestingConfigurationResponse

/**
 * AB-test settings.
 */
internal object AbTestingSettings {

    private var savedContext: Context? = null

    /**
     * Reading before init or a direct assignment throws RuntimeException.
     */
    var appContext: Context
        get() = savedContext ?: throw RuntimeException("SDK is not initialized.")
        set(value) {
            savedContext = value
        }
    var relativeOvalSizes169: GetABTestingConfigurationResponse.RelativeOvalSizes? = null
    var relativeOvalSizes43: GetABTestingConfigurationResponse.RelativeOvalSizes? = null
    var attemptsCount: GetABTestingConfigurationResponse.AttemptsCount? = null
    var logLevel: LogLevel? = null
    var bitrate: Int? = null
        get() {
            // An unset bitrate reads as 10000000 rather than null.
            return field ?: 10000000
        }
    var resolution: Size? = null
    var shortActionDuration: Int? = null
    var saveFailedActionVideo = false
    var disallowMultipleOutputs = false
    var sendBestShot = false
    var selfieMaskThreshold: Float? = null
    var selfieGlassesThreshold: Float? = null

    fun getRelativeOvalSizes(landscape: Boolean): GetABTestingConfigurationResponse.RelativeOvalSizes? {
        // Landscape callers get the 16:9 sizes, others the 4:3 sizes.
        return if (landscape) relativeOvalSizes169 else relativeOvalSizes43
    }

    fun init(context: Context) {
        CryptoModule.init()
        // Only the first call stores the application context, so a later call with another context
        // keeps the original.
        if (savedContext == null) {
            savedContext = context.applicationContext
            runAsync({
                MediaFiles.clearMediaDir(context)
            }) {}
        }

        // clear dir also at second init
        MediaFiles.clearMediaDir(context)
    }

    internal enum class LogLevel {
        DEBUG, INFO, ERROR;

        companion object
    }
}
