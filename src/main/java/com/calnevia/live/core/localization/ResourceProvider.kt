/*
 * Resolves the SDK's UI strings by resource id, swapping in ids from a registered
 * CustomLocalization when the SDK's current locale language matches one of the registered locales.
 * setCustomLocalization stores the replacement ids and the locales, update recomputes a cached
 * flag from IxdaVexLivenessSDK.config.currentLocale, and getString reads only that flag.
 * Substitution therefore takes effect only after update has run following setCustomLocalization,
 * and again after each locale change.
 */
package com.calnevia.live.core.localization

import android.content.Context
import com.calnevia.live.R
import com.calnevia.live.core.IxdaVexLivenessSDK
import com.calnevia.live.localization.CustomLocalization
import java.util.Locale

internal class ResourceProvider {

    /**
     * Source of the replacement ids; assigned only by setCustomLocalization and never cleared.
     */
    private var customLocalization: CustomLocalization? = null
    /**
     * Grows with every setCustomLocalization call, so locales from earlier calls stay registered;
     * only their language part is ever compared.
     */
    private val customLocales: MutableList<Locale> = mutableListOf()
    /**
     * Cached result of the last update; stays false until update finds a matching language.
     */
    private var isCustomLocalization = false

    /**
     * With the flag off, the id is resolved as given; with it on, the id is first translated to
     * the custom one and then resolved, so for example action_blink_go yields the text of
     * blinkGoHintActionStringRes.
     */
    fun getString(context: Context, stringRes: Int): String {
        return (if (!isCustomLocalization) {
            context.getString(stringRes)
        } else {
            // If no CustomLocalization was stored, let is skipped, the expression is null and the
            // trailing elvis turns it into an empty string.
            customLocalization?.let {
                context.getString(
                    when (stringRes) {
                        R.string.action_blink_go -> it.blinkGoHintActionStringRes
                        R.string.action_head_down_go -> it.headDownGoHintActionStringRes
                        R.string.action_head_left_go -> it.headLeftGoHintActionStringRes
                        R.string.action_head_right_go -> it.headRightGoHintActionStringRes
                        R.string.action_head_up_go -> it.headUpGoHintActionStringRes
                        R.string.action_hint_dont_left_or_right_head -> it.dontMoveHeadLeftOrRightHintActionStringRes
                        R.string.action_hint_OK_intermediate -> it.okIntermediateHintActionStringRes
                        R.string.alert_dialog_fail_action_title -> it.failedActionDialogTitleStringRes
                        R.string.unknown_error -> it.unknownErrorStringRes
                        R.string.see_on_this_text -> it.lookAtTextHintActionStringRes
                        R.string.no_front_camera_error -> it.noFrontCameraErrorStringRes
                        R.string.no_main_camera_error -> it.noMainCameraErrorStringRes
                        R.string.number_of_attempts_exhausted -> it.numberOfAttemptsExhaustedStringRes
                        R.string.analysis_is_processing -> it.analysisIsInProgressStatusStringRes
                        R.string.more_than_one_face -> it.moreThanOneFaceStringRes
                        R.string.look_at_screen -> it.lookAtScreenHintActionStringRes
                        R.string.license_disables_liveness_error -> it.licenseDisablesLivenessErrorStringRes
                        R.string.network_upload_status_processing -> it.uploadingVideoStatusStringRes
                        R.string.network_upload_status_failed -> it.uploadErrorStatusStringRes
                        R.string.network_upload_status_done -> it.videoUploadedStatusStringRes
                        R.string.network_upload_status_processing_image -> it.uploadingPhotoStatusStringRes
                        R.string.network_upload_status_failed_image -> it.imageUploadErrorStatusStringRes
                        R.string.network_upload_status_done_image -> it.photoUploadedStatusStringRes
                        R.string.action_zoom_in_go -> it.zoomInGoHintActionStringRes
                        R.string.action_zoom_out_go -> it.zoomOutGoHintActionStringRes
                        R.string.action_smile_go -> it.smileGoHintActionStringRes
                        R.string.action_repeat -> it.repeatHintActionStringRes
                        R.string.action_scan_go -> it.scanGoHintActionStringRes
                        R.string.action_hint_too_dark -> it.tooDarkHintActionStringRes
                        R.string.action_hint_too_blurry -> it.tooBlurryHintActionStringRes
                        R.string.action_hint_open_eyes_wide -> it.openEyesWideHintActionStringRes
                        R.string.action_hint_not_centered -> it.notCenteredHintActionStringRes
                        R.string.action_hint_move_even_away -> it.moveEvenAwayHintActionStringRes
                        R.string.action_hint_move_even_closer -> it.moveEvenCloserHintActionStringRes
                        R.string.action_hint_move_away -> it.moveAwayHintActionStringRes
                        R.string.action_hint_move_closer -> it.moveCloserHintActionStringRes
                        R.string.camera_error -> it.cameraErrorStringRes
                        R.string.camera_configuration_not_supported -> it.cameraConfigurationNotSupportedErrorStringRes
                        R.string.action_hint_mask_or_glasses -> it.removeMaskOrGlassesHintActionStringRes
                        R.string.action_hint_face_aligned -> it.faceAlignedHintActionStringRes
                        R.string.action_hint_dont_smile -> it.dontSmileHintActionStringRes
                        R.string.action_hint_look_straight -> it.lookStraightHintActionStringRes
                        else -> return ""
                    }
                )
            }
        }) ?: ""
    }

    /**
     * Does not touch isCustomLocalization; update must be called afterwards for the new locales to
     * be used.
     */
    internal fun setCustomLocalization(customLocalization: CustomLocalization, supportedLocales: List<Locale>) {
        customLocales.addAll(supportedLocales)
        this.customLocalization = customLocalization
    }

    fun update() {
        // A null current locale returns early and leaves the flag as the previous update set it.
        val currentLocale: Locale = IxdaVexLivenessSDK.config.currentLocale ?: return

        if (customLocales.isNotEmpty()) {
            customLocales.forEach {
                // Matching is by language only, so a registered pt_BR locale enables custom
                // strings for a current pt_PT locale; the first match ends the method.
                if (it.language == currentLocale.language) {
                    isCustomLocalization = true
                    return
                }
            }
        }

        // Reached when nothing is registered or no registered language equals the current one.
        isCustomLocalization = false
    }
}
