/*
 * Supplies the face-capture library's CustomLocalization with Android string resource ids for each
 * on-screen prompt, dialog title, error message and upload status, so the library shows this app's
 * texts. Each method returns a fixed R.string id, and the text behind it comes from the app's
 * resources, which Android can resolve per locale.
 */
package facecapture;

import com.fenvabex.mfl.R;
import com.calnevia.live.localization.CustomLocalization;

public final class LocalizationStringRes implements CustomLocalization {
    @Override
    public final int getLookAtScreenHintActionStringRes() {
        return R.string.mfl_look_at_screen;
    }

    @Override
    public final int getLookAtTextHintActionStringRes() {
        return R.string.mfl_see_on_this_text;
    }

    @Override
    public final int getNotCenteredHintActionStringRes() {
        return R.string.mfl_action_hint_not_centered;
    }

    @Override
    public final int getMoveAwayHintActionStringRes() {
        return R.string.mfl_action_hint_move_away;
    }

    @Override
    public final int getMoveCloserHintActionStringRes() {
        return R.string.mfl_action_hint_move_closer;
    }

    @Override
    public final int getMoveEvenCloserHintActionStringRes() {
        return R.string.mfl_action_hint_move_even_closer;
    }

    @Override
    public final int getMoveEvenAwayHintActionStringRes() {
        return R.string.mfl_action_hint_move_even_away;
    }

    @Override
    public final int getFaceAlignedHintActionStringRes() {
        return R.string.mfl_action_hint_face_aligned;
    }

    @Override
    public final int getHeadLeftGoHintActionStringRes() {
        // Head-turn prompts, with one resource for each of left, right, up and down.
        return R.string.mfl_action_head_left_go;
    }

    @Override
    public final int getHeadRightGoHintActionStringRes() {
        return R.string.mfl_action_head_right_go;
    }

    @Override
    public final int getHeadUpGoHintActionStringRes() {
        return R.string.mfl_action_head_up_go;
    }

    @Override
    public final int getHeadDownGoHintActionStringRes() {
        return R.string.mfl_action_head_down_go;
    }

    @Override
    public final int getScanGoHintActionStringRes() {
        return R.string.mfl_action_scan_go;
    }

    @Override
    public final int getTooBlurryHintActionStringRes() {
        return R.string.mfl_action_hint_too_blurry;
    }

    @Override
    public final int getBlinkGoHintActionStringRes() {
        // Blink and smile are actions the user is asked to perform, unlike the positioning hints
        // above.
        return R.string.mfl_action_blink_go;
    }

    @Override
    public final int getSmileGoHintActionStringRes() {
        return R.string.mfl_action_smile_go;
    }

    @Override
    public final int getFailedActionDialogTitleStringRes() {
        // Title for the alert dialog about a failed action; it is the only dialog text in this
        // mapping.
        return R.string.mfl_alert_dialog_fail_action_title;
    }

    @Override
    public final int getRemoveMaskOrGlassesHintActionStringRes() {
        // Hints for conditions that hinder capture: a mask or glasses, sideways head movement and
        // low light, alongside the blur hint above.
        return R.string.mfl_action_hint_mask_or_glasses;
    }

    @Override
    public final int getDontMoveHeadLeftOrRightHintActionStringRes() {
        return R.string.mfl_action_hint_dont_left_or_right_head;
    }

    @Override
    public final int getTooDarkHintActionStringRes() {
        return R.string.mfl_action_hint_too_dark;
    }

    @Override
    public final int getOkIntermediateHintActionStringRes() {
        return R.string.mfl_action_hint_OK_intermediate;
    }

    @Override
    public final int getRepeatHintActionStringRes() {
        return R.string.mfl_action_repeat;
    }

    @Override
    public final int getDontSmileHintActionStringRes() {
        return R.string.mfl_action_hint_dont_smile;
    }

    @Override
    public final int getZoomInGoHintActionStringRes() {
        return R.string.mfl_action_zoom_in_go;
    }

    @Override
    public final int getZoomOutGoHintActionStringRes() {
        return R.string.mfl_action_zoom_out_go;
    }

    @Override
    public final int getOpenEyesWideHintActionStringRes() {
        return R.string.mfl_action_hint_open_eyes_wide;
    }

    @Override
    public final int getLookStraightHintActionStringRes() {
        return R.string.mfl_action_hint_look_straight;
    }

    @Override
    public final int getLicenseDisablesLivenessErrorStringRes() {
        // Error texts start here. Unlike the hints, several of these ids lack the mfl_ prefix, so
        // they point at differently named resources.
        return R.string.license_disables_liveness_error;
    }

    @Override
    public final int getCameraErrorStringRes() {
        return R.string.mfl_camera_error;
    }

    @Override
    public final int getNoMainCameraErrorStringRes() {
        return R.string.mfl_no_main_camera_error;
    }

    @Override
    public final int getNoFrontCameraErrorStringRes() {
        return R.string.mfl_no_front_camera_error;
    }

    @Override
    public final int getUnknownErrorStringRes() {
        return R.string.unknown_error;
    }

    @Override
    public final int getCameraConfigurationNotSupportedErrorStringRes() {
        return R.string.mfl_camera_configuration_not_supported;
    }

    @Override
    public final int getImageUploadErrorStatusStringRes() {
        // The upload statuses come in processing, done and failed forms for both video and image,
        // and the image forms carry an _image suffix.
        return R.string.network_upload_status_failed_image;
    }

    @Override
    public final int getNumberOfAttemptsExhaustedStringRes() {
        return R.string.mfl_number_of_attempts_exhausted;
    }

    @Override
    public final int getAnalysisIsInProgressStatusStringRes() {
        return R.string.analysis_is_processing;
    }

    @Override
    public final int getPhotoUploadedStatusStringRes() {
        return R.string.network_upload_status_done_image;
    }

    @Override
    public final int getUploadErrorStatusStringRes() {
        return R.string.network_upload_status_failed;
    }

    @Override
    public final int getUploadingVideoStatusStringRes() {
        return R.string.network_upload_status_processing;
    }

    @Override
    public final int getUploadingPhotoStatusStringRes() {
        return R.string.network_upload_status_processing_image;
    }

    @Override
    public final int getVideoUploadedStatusStringRes() {
        return R.string.network_upload_status_done;
    }

    @Override
    public final int getMoreThanOneFaceStringRes() {
        return R.string.mfl_more_than_one_face;
    }
}
