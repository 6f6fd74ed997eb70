/*
 * Exposes the liveness SDK settings as properties of a wrapper that holds no fields of its own:
 * every getter reads from, and every setter writes to, the shared LivenessService.config,
 * converting between this package's types and the service's types. Because the state lives in the
 * service object, all IxdaVexConfig instances see the same values, and a change made through one
 * shows up in the others. Composite values are rebuilt on each access, so changes must be made by
 * assigning a whole new value.
 */
package com.calnevia.live.core

import app.ui.customization.CancelButtonCustomization
import app.ui.customization.CenterHintCustomization
import app.ui.customization.Customization
import app.ui.customization.DialogCustomization
import app.ui.customization.FaceFrameCustomization
import app.ui.customization.VersionTextCustomization
import app.liveness.session.LivenessService
import app.capture.model.AttemptSettings
import com.calnevia.live.adapter.toErrorCallback
import com.calnevia.live.adapter.toErrorHandler
import com.calnevia.live.adapter.toLoggingConfig
import com.calnevia.live.adapter.toIxdaVexLogging
import com.calnevia.live.api.logging.IxdaVexLogging
import com.calnevia.live.core.IxdaVexLivenessSDK.IxdaVexAttemptsSettings
import com.calnevia.live.customizations.IxdaVexCancelButtonCustomization
import com.calnevia.live.customizations.IxdaVexCenterHintCustomization
import com.calnevia.live.customizations.IxdaVexCustomization
import com.calnevia.live.customizations.IxdaVexDialogCustomization
import com.calnevia.live.customizations.IxdaVexFaceFrameCustomization
import com.calnevia.live.customizations.IxdaVexVersionTextCustomization
import java.util.Locale

class IxdaVexConfig {

    var logging: IxdaVexLogging
        get() {
            val config = LivenessService.config.logging
            // Values are translated in both directions by the adapter functions toIxdaVexLogging
            // and toLoggingConfig, so the service stores its own logging type, not the object
            // passed in.
            return toIxdaVexLogging(config)
        }
        set(value) {
            LivenessService.config.logging = toLoggingConfig(value)
        }

    var allowDebugVisualization: Boolean
        get() {
            return LivenessService.config.allowDebugVisualization
        }
        set(value) {
            LivenessService.config.allowDebugVisualization = value
        }

    @Deprecated(
        message = "Use permanentAccessToken if you know what you are doing",
        replaceWith = ReplaceWith("permanentAccessToken"),
        level = DeprecationLevel.ERROR
    )
    /**
     * Kept only as an alias: DeprecationLevel.ERROR turns any Kotlin use into a compile error, and
     * both accessors just forward to permanentAccessToken.
     */
    var accessToken: String?
        get() { return permanentAccessToken }
        set(accessToken) {
            this.permanentAccessToken = accessToken
        }

    /**
     * Stored directly in the service config with no conversion; null is passed through unchanged.
     */
    var permanentAccessToken: String?
        get() {
            return LivenessService.config.permanentAccessToken
        }
        set(value) {
            LivenessService.config.permanentAccessToken = value
        }

    var livenessErrorCallback: ErrorHandler?
        get() {
            // A null callback stays null through the safe call; otherwise the stored callback is
            // adapted back into an ErrorHandler on each read.
            return LivenessService.config.livenessErrorCallback?.toErrorHandler()
        }
        set(value) {
            // Assigning null clears the callback in the service; a non-null handler is wrapped by
            // toErrorCallback before it is stored.
            LivenessService.config.livenessErrorCallback = value?.toErrorCallback()
        }

    var baseURL: String?
        get() {
            return LivenessService.config.baseUrl
        }
        set(value) {
            LivenessService.config.baseUrl = value
        }

    var currentLocale: Locale?
        get() {
            return LivenessService.config.currentLocale
        }
        set(value) {
            LivenessService.config.currentLocale = value
        }

    var useMainCamera: Boolean
        get() {
            return LivenessService.config.useMainCamera
        }
        set(value) {
            LivenessService.config.useMainCamera = value
        }

    var attemptSettings: IxdaVexAttemptsSettings?
        get() {
            // When the service has no settings, this returns null rather than an empty object;
            // otherwise singleCount and commonCount are copied into a new IxdaVexAttemptsSettings,
            // so stored values of 3 and 10 read back as 3 and 10.
            val attemptSettings = LivenessService.config.attemptSettings ?: return null
            return IxdaVexAttemptsSettings(
                attemptSettings.singleCount,
                attemptSettings.commonCount
            )
        }
        set(value) {
            // Null removes the attempt settings from the service; a non-null value is copied field
            // by field into AttemptSettings.
            LivenessService.config.attemptSettings =
                value?.let { AttemptSettings(it.singleCount, it.commonCount) }
        }

    var customization: IxdaVexCustomization
        get() {
            // Each read maps every sub-customization of the service's Customization into the
            // matching IxdaVex type, building a new tree each time, so changes to it take effect
            // only when the whole value is assigned back through the setter.
            val customization = LivenessService.config.customization
            // The frame geometry is matched by enum constant name through valueOf, so GeometryType
            // and FrameGeometry must declare the same names, or the call throws
            // IllegalArgumentException.
            return IxdaVexCustomization(
                cancelButtonCustomization = IxdaVexCancelButtonCustomization(
                    customization.cancelButtonCustomization.customImage
                ),
                centerHintCustomization = IxdaVexCenterHintCustomization(
                    textSize = customization.centerHintCustomization.textSize,
                    typeface = customization.centerHintCustomization.typeface,
                    textColor = customization.centerHintCustomization.textColor,
                    letterSpacing = customization.centerHintCustomization.letterSpacing
                ),
                dialogCustomization = IxdaVexDialogCustomization(
                    customization.dialogCustomization.style
                ),
                versionTextCustomization = IxdaVexVersionTextCustomization(
                    customization.versionTextCustomization.textColor
                ),
                frameCustomization = IxdaVexFaceFrameCustomization(
                    geometryType = IxdaVexFaceFrameCustomization.GeometryType.valueOf(
                        customization.frameCustomization.geometryType.name
                    ),
                    cornerRadius = customization.frameCustomization.cornerRadius,
                    strokeWidth = customization.frameCustomization.strokeWidth,
                    strokeColorFaceOutOfFrame = customization.frameCustomization.strokeColorFaceOutOfFrame,
                    strokeColorFaceInFrame = customization.frameCustomization.strokeColorFaceInFrame
                )
            )
        }
        set(value) {
            // Replaces the service's whole Customization in one assignment, mirroring the getter
            // field by field; the geometry name mapping throws in the same way for any name that
            // FrameGeometry lacks.
            LivenessService.config.customization =
                Customization(
                    cancelButtonCustomization = CancelButtonCustomization(
                        value.cancelButtonCustomization.customImage
                    ),
                    centerHintCustomization = CenterHintCustomization(
                        textSize = value.centerHintCustomization.textSize,
                        typeface = value.centerHintCustomization.typeface,
                        textColor = value.centerHintCustomization.textColor,
                        letterSpacing = value.centerHintCustomization.letterSpacing
                    ),
                    dialogCustomization = DialogCustomization(value.dialogCustomization.style),
                    versionTextCustomization = VersionTextCustomization(value.versionTextCustomization.textColor),
                    frameCustomization = FaceFrameCustomization(
                        geometryType = FaceFrameCustomization.FrameGeometry.valueOf(
                            value.frameCustomization.geometryType.name
                        ),
                        cornerRadius = value.frameCustomization.cornerRadius,
                        strokeWidth = value.frameCustomization.strokeWidth,
                        strokeColorFaceOutOfFrame = value.frameCustomization.strokeColorFaceOutOfFrame,
                        strokeColorFaceInFrame = value.frameCustomization.strokeColorFaceInFrame
                    )
                )
        }
}
