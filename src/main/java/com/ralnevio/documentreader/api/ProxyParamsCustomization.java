/*
 * Turns the reader's customization() settings into the values the scanner screens apply, reading
 * the current settings object from DocumentReader.Instance() on every call. Colour texts go
 * through color, which parses them and falls back to a default chosen per setting. Boxed numbers
 * go through the value overloads. Sizes set in dp are turned into pixels by dp with the context's
 * display metrics. Texts, fonts, drawables, scale types and matrices pass through unchanged, null
 * included, for the screen to handle.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.internal.core.CoreDetailedScenario;
import com.ralnevio.documentreader.api.params.ParamsCustomization;

/**
 * The reader's customization() settings as its screens apply them: colours as ints, sizes in
 * pixels, and the screen's own default where a setting is left null. A null drawable, font, scale
 * type or matrix keeps what the screen's layout has.
 */
final class ProxyParamsCustomization {

    private ProxyParamsCustomization() {
    }

    /**
     * Looked up on each call rather than kept, so settings changed after a screen has started are
     * seen the next time it asks.
     */
    private static ParamsCustomization customization() {
        return DocumentReader.Instance().customization();
    }

    /** "#RRGGBB" or "#AARRGGBB"; the default for null or an unreadable text */
    private static int color(String value, int defaultColor) {
        // An unset colour skips parsing and takes the caller's default.
        if (value == null) {
            return defaultColor;
        }
        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, such as
            // "#12345" with five digits; that is logged and the default returned, so a bad colour
            // does not stop the screen.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            RegulaLog.d(e);
            return defaultColor;
        }
    }

    /**
     * Unboxes the setting, or returns the default when it is null; e.g. a null multiplier with
     * default 1f gives 1f.
     */
    private static float value(Float value, float defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Same for Integer settings; e.g. an unset frame shape type with default 0 gives 0.
     */
    private static int value(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Scales by the display density; e.g. 3 dp on a display of density 2.0 gives 6.0 pixels.
     */
    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    static String getStatus() {
        return customization().getStatus();
    }

    static String getResultStatus() {
        return customization().getResultStatus();
    }

    static boolean isShowStatusMessages() {
        return customization().isShowStatusMessages();
    }

    static boolean isShowResultStatusMessages() {
        return customization().isShowResultStatusMessages();
    }

    static boolean isShowHelpAnimation() {
        return customization().isShowHelpAnimation();
    }

    static boolean isShowNextPageAnimation() {
        return customization().isShowNextPageAnimation();
    }

    static int getStatusTextColor() {
        return color(customization().getStatusTextColor(), Color.WHITE);
    }

    static Typeface getStatusTextFont() {
        return customization().getStatusTextFont();
    }

    /** in sp */
    static int getStatusTextSize() {
        return value(customization().getStatusTextSize(), 18);
    }

    static int getStatusBackgroundColor(Context context) {
        // Transparent unless set, so by default the status text has no backing colour.
        return color(customization().getStatusBackgroundColor(), Color.TRANSPARENT);
    }

    static int getResultStatusTextColor() {
        // White by default, the same as the main status text.
        return color(customization().getResultStatusTextColor(), Color.WHITE);
    }

    static Typeface getResultStatusTextFont() {
        return customization().getResultStatusTextFont();
    }

    /** in sp */
    static int getResultStatusTextSize() {
        return value(customization().getResultStatusTextSize(), 18);
    }

    static int getResultStatusBackgroundColor(Context context) {
        return color(customization().getResultStatusBackgroundColor(), Color.TRANSPARENT);
    }

    static int getMultipageButtonBackgroundColor(Context context) {
        // Dark grey unless set; the overlay applies it as the skip-page button's tint.
        return color(customization().getMultipageButtonBackgroundColor(), Color.DKGRAY);
    }

    static int getActivityIndicatorColor(Context context) {
        return color(customization().getActivityIndicatorColor(), Color.WHITE);
    }

    static float getStatusPositionMultiplier() {
        // 1 leaves the text where the layout puts it; the overlay's moveVertically scales its
        // distance from the top by this.
        return value(customization().getStatusPositionMultiplier(), 1f);
    }

    static float getResultStatusPositionMultiplier() {
        return value(customization().getResultStatusPositionMultiplier(), 1f);
    }

    static Drawable getBorderBackgroundImage(Context context) {
        return customization().getBorderBackgroundImage();
    }

    static SpannableString getCustomLabelStatus() {
        return customization().getCustomLabelStatus();
    }

    static float getCustomStatusPositionMultiplier() {
        return value(customization().getCustomStatusPositionMultiplier(), 1f);
    }

    /** the mask darkens around the document frame, so a scan without a frame has none */
    static boolean isShowBackgroundMask(CoreDetailedScenario scenario, int camId) {
        // The frame is resolved with manualCrop false, so when the caller has set no frame the
        // scenario's frame or "max" decides; the mask is off only when the setting is off or the
        // frame comes out as "none".
        return customization().isShowBackgroundMask()
                && !"none".equals(ProxyFunctionality.getCameraFrame(scenario, false, camId));
    }

    static float getBackgroundMaskAlpha() {
        // 30% black outside the frame by default; FrameView turns 0.3 into alpha (int) (0.3 * 255)
        // = 76.
        return value(customization().getBackgroundMaskAlpha(), 0.3f);
    }

    static float getCameraFrameCornerRadius() {
        // Passed as pixels straight to drawRoundRect for both the mask hole and the outline.
        return value(customization().getCameraFrameCornerRadius(), 10f);
    }

    static Paint.Cap getCameraFrameLineCap() {
        Paint.Cap cap = customization().getCameraFrameLineCap();
        // Round line ends unless a cap is set.
        return cap != null ? cap : Paint.Cap.ROUND;
    }

    static int getCameraFrameOffsetWidth() {
        // In pixels; frameRect adds it to the border width and insets the preview area by the sum
        // on every side before fitting the frame.
        return value(customization().getCameraFrameOffsetWidth(), 0);
    }

    static float getCameraFrameVerticalPositionMultiplier() {
        // Scales the frame's vertical centre; 1 keeps it in the middle of the preview area.
        return value(customization().getCameraFrameVerticalPositionMultiplier(), 1f);
    }

    /** set in dp, given in pixels; 3 dp by default */
    static int getCameraFrameBorderWidth(Context context) {
        // The int cast truncates; e.g. 3 dp at density 2.625 is 7.875 pixels, giving 7.
        return (int) dp(context, value(customization().getCameraFrameBorderWidth(), 3));
    }

    static int getCameraFrameShapeType() {
        // 0 draws the whole outline, 1 only the corners, as FrameView reads it.
        return value(customization().getCameraFrameShapeType(), 0);
    }

    /** set in dp, given in pixels; 25 dp by default */
    static int getCameraFrameLineLength(Context context) {
        // e.g. 25 dp at density 2.0 gives 50 pixels for each corner line.
        return (int) dp(context, value(customization().getCameraFrameLineLength(), 25));
    }

    static int getCameraFrameDefaultColor() {
        return color(customization().getCameraFrameDefaultColor(), Color.WHITE);
    }

    static int getCameraFrameActiveColor() {
        // Green unless set, against white for the default frame colour.
        return color(customization().getCameraFrameActiveColor(), Color.GREEN);
    }

    static Drawable getCloseButtonDrawable(Context context) {
        return customization().getCloseButtonDrawable();
    }

    static Drawable getCameraSwitchButtonDrawable(Context context) {
        return customization().getCameraSwitchButtonDrawable();
    }

    static Drawable getTorchImageOnDrawable(Context context) {
        return customization().getTorchImageOnDrawable();
    }

    static Drawable getTorchImageOffDrawable(Context context) {
        return customization().getTorchImageOffDrawable();
    }

    static Drawable getCaptureButtonDrawable(Context context) {
        return customization().getCaptureButtonDrawable();
    }

    static Drawable getChangeFrameCollapseButtonDrawable(Context context) {
        return customization().getChangeFrameCollapseButtonDrawable();
    }

    static Drawable getChangeFrameExpandButtonDrawable(Context context) {
        return customization().getChangeFrameExpandButtonDrawable();
    }

    /** set in dp, given in pixels; 50 dp by default */
    static float getToolbarSize(Context context) {
        // Kept as a float; the caller rounds it when setting the toolbar height.
        return dp(context, value(customization().getToolbarSize(), 50f));
    }

    static Drawable getHelpAnimationImage(Context context, CoreDetailedScenario scenario) {
        return customization().getHelpAnimationImageDrawable();
    }

    static ImageView.ScaleType getHelpAnimationImageScaleType() {
        return customization().getHelpAnimationImageScaleType();
    }

    static Matrix getHelpAnimationImageMatrix() {
        return customization().getHelpAnimationImageMatrix();
    }

    static Drawable getHologramAnimationImage() {
        return customization().getHologramAnimationImage();
    }

    static float getHologramAnimationPositionMultiplier() {
        return value(customization().getHologramAnimationPositionMultiplier(), 1f);
    }

    static ImageView.ScaleType getHologramAnimationImageScaleType() {
        return customization().getHologramAnimationImageScaleType();
    }

    static Matrix getHologramAnimationImageMatrix() {
        return customization().getHologramAnimationImageMatrix();
    }

    static Drawable getMultipageAnimationFrontImage(Context context) {
        return customization().getMultipageAnimationFrontImage();
    }

    static ImageView.ScaleType getMultipageAnimationFrontImageScaleType() {
        return customization().getMultipageAnimationFrontImageScaleType();
    }

    static Matrix getMultipageAnimationFrontImageMatrix() {
        return customization().getMultipageAnimationFrontImageMatrix();
    }

    static Drawable getMultipageAnimationBackImage(Context context) {
        return customization().getMultipageAnimationBackImage();
    }

    static ImageView.ScaleType getMultipageAnimationBackImageScaleType() {
        return customization().getMultipageAnimationBackImageScaleType();
    }

    static Matrix getMultipageAnimationBackImageMatrix() {
        return customization().getMultipageAnimationBackImageMatrix();
    }
}
