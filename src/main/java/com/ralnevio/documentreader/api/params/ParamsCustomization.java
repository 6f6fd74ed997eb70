/*
 * Keeps a set of user-interface settings (status texts, colors, sizes, position multipliers,
 * flags, and images with their scale types and matrices) that anyone can read through public
 * getters but only code in this package can change through the package-private setters. Callers
 * change it by calling edit(), which snapshots every field into a scratch instance. The editor's
 * chained setters touch only that scratch copy, and apply() writes every field back in one pass,
 * so nothing visible changes until apply runs. applyImmediately does the same write and then sends
 * a broadcast limited to the caller's package, with the action set to this class's canonical name.
 * Before their own work, setBackgroundMaskAlpha and applyImmediately run a reflective check whose
 * state is reused for about two seconds, and they end in an exception when two numbers read from
 * that state differ.
 */
package com.ralnevio.documentreader.api.params;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import integrity.ClassResolver;
import integrity.IntegrityViolation;
import integrity.ViolationReason;

/**
 * Class with all predefined user interface elements
 * <p/>
 * Use {@link CustomizationEditor} to edit customization
 *
 * @see CustomizationEditor
 **/

public class ParamsCustomization {
    /**
     * Plain status strings that are stored as given. They start null, and the only way to change
     * them from outside this package is through an editor.
     */
    private String mStatus;
    private String mResultStatus;
    /**
     * Stored by reference, so the editor's copy step and apply hand the same SpannableString
     * object from instance to instance. Changing its spans after apply changes what every holder
     * sees.
     */
    private SpannableString mCustomLabelValue;

    /**
     * The two message flags start true. mShowHelpAnimation has no initializer and so starts false,
     * which matches the getter's documented default.
     */
    private boolean mShowStatusMessages = true;
    private boolean mShowResultStatusMessages = true;
    private boolean mShowHelpAnimation;
    /**
     * Boxed fields without an initializer start null, and their getters return null until an
     * editor sets them. A caller that unboxes such a getter straight into an int or float gets a
     * NullPointerException.
     */
    private Integer mCameraFrameBorderWidth;
    private String mCameraFrameDefaultColor;
    private String mCameraFrameActiveColor;
    /**
     * The initialized fields below (shape 0, ROUND cap, radius 10, multipliers 1, line length 25,
     * mask alpha 0.3) only reach callers through the instance that edit() is called on. An
     * editor's scratch instance receives these defaults at construction, and copy then overwrites
     * all of them at once.
     */
    private Integer mCameraFrameShapeType = 0;
    private Paint.Cap cameraFrameLineCap = Paint.Cap.ROUND;
    private Float mCameraFrameCornerRadius = 10f;
    private Float mCameraFramePositionMultiplier;
    /**
     * These two multipliers start at 1f. The other position multipliers in this class (camera
     * frame, status, result status) start null.
     */
    private Float mCustomStatusPositionMultiplier = 1f;
    private Float mCustomHologramPositionMultiplier = 1f;
    private Float mCameraFrameLandscapeAspectRatio;
    private Float mCameraFramePortraitAspectRatio;
    /**
     * Default line length of 25. No setter checks the range, so zero, negative or null values pass
     * through unchanged.
     */
    private Integer mCameraFrameLineLength = 25;
    private Integer mCameraFrameWidthOffset;
    private Typeface mStatusTextFont;
    private Integer mStatusTextSize;
    private String mStatusTextColor;
    private String mStatusBackgroundColor;
    private Typeface mResultStatusTextFont;
    private Integer mResultStatusTextSize;
    private String mResultStatusTextColor;
    private String mResultStatusBackgroundColor;
    private String mMultipageButtonBackgroundColor;

    /**
     * Colors are kept as raw strings and are never parsed in this class. A malformed value is
     * accepted here and only fails wherever the string is later turned into a color.
     */
    private String mTintColor;
    private String mActivityIndicatorColor;
    private boolean mShowNextPageAnimation = true;

    private boolean mShowBackgroundMask = true;
    /**
     * Each animation image has three independent settings: the Drawable, an ImageView.ScaleType
     * and a Matrix. Setting one leaves the other two as they were, and copy moves all three
     * separately.
     */
    private Drawable mHologramAnimationImage;
    private ImageView.ScaleType mHologramAnimationImageScaleType;
    private Matrix mHologramAnimationImageMatrix;
    private Drawable mHelpAnimationImage;
    private ImageView.ScaleType mHelpAnimationImageScaleType;
    private Matrix mHelpAnimationImageMatrix;
    private Float mStatusPositionMultiplier;
    private Float mResultStatusPositionMultiplier;
    private Drawable mBorderBackgroundImage;
    /**
     * Mask alpha starts at 0.3f. The setter accepts any Float, including null or values outside
     * 0..1, because no clamping is done anywhere in this class.
     */
    private Float mBackgroundMaskAlpha = 0.3f;
    private Drawable mMultipageAnimationFrontImage;
    private ImageView.ScaleType mMultipageAnimationFrontImageScaleType;
    private Matrix mMultipageAnimationFrontImageMatrix;
    private Drawable mMultipageAnimationBackImage;
    private ImageView.ScaleType mMultipageAnimationBackImageScaleType;
    private Matrix mMultipageAnimationBackImageMatrix;

    /**
     * Button images and the toolbar size start null. Like the other reference fields, they are
     * shared and not duplicated when an editor copies or applies.
     */
    private Drawable torchButtonOnImageDrawable;
    private Drawable torchButtonOffImageDrawable;
    private Drawable closeButtonDrawable;
    private Drawable captureButtonImageDrawable;
    private Drawable changeFrameButtonCollapseImageDrawable;
    private Drawable changeFrameButtonExpandImageDrawable;
    private Drawable cameraSwitchButtonImage;
    private Float toolbarSize;

    /**
     * Returns the stored reference directly, which is null until an editor has applied a status.
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * Setters are package-private, so outside code can only reach them through
     * CustomizationEditor, which calls them on its scratch instance and in copy.
     */
    void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    void setResultStatus(String mResultStatus) {
        this.mResultStatus = mResultStatus;
    }

    /**
     * Whether status messages are shown.
     * By default this value is "true".
     */
    public boolean isShowStatusMessages() {
        return mShowStatusMessages;
    }

    void setShowStatusMessages(boolean showStatusMessages) {
        this.mShowStatusMessages = showStatusMessages;
    }

    /**
     * If "true" then results statuses will be displayed
     * By default this value is "true".
     */
    public boolean isShowResultStatusMessages() {
        return mShowResultStatusMessages;
    }

    void setShowResultStatusMessages(boolean showResultStatusMessages) {
        this.mShowResultStatusMessages = showResultStatusMessages;
    }

    /**
     * If "true" then help animation will be displayed
     * By default this value is "false".
     */
    public boolean isShowHelpAnimation() {
        return mShowHelpAnimation;
    }

    void setShowHelpAnimation(boolean showHelpAnimation) {
        this.mShowHelpAnimation = showHelpAnimation;
    }

    /**
     * Camera Frame Border Width.
     */
    public Integer getCameraFrameBorderWidth() {
        // Returns null until an editor sets a width, because the field has no initializer.
        return mCameraFrameBorderWidth;
    }

    void setCameraFrameBorderWidth(Integer cameraFrameBorderWidth) {
        this.mCameraFrameBorderWidth = cameraFrameBorderWidth;
    }

    /**
     * Camera Frame Default Color.
     */
    public String getCameraFrameDefaultColor() {
        return mCameraFrameDefaultColor;
    }

    /**
     * Stores the string without validation. A null or badly formatted color is kept as is.
     */
    void setCameraFrameDefaultColor(String cameraFrameDefaultColor) {
        this.mCameraFrameDefaultColor = cameraFrameDefaultColor;
    }

    /**
     * Camera Frame Active Color.
     */
    public String getCameraFrameActiveColor() {
        return mCameraFrameActiveColor;
    }

    void setCameraFrameActiveColor(String mCameraFrameActiveColor) {
        this.mCameraFrameActiveColor = mCameraFrameActiveColor;
    }

    /**
     * Status Text Font.
     */
    public Typeface getStatusTextFont() {
        return mStatusTextFont;
    }

    void setStatusTextFont(Typeface statusTextFont) {
        this.mStatusTextFont = statusTextFont;
    }

    /**
     * Status Text Size.
     */
    public Integer getStatusTextSize() {
        // Returns null unless an editor has set a size, so callers must check before unboxing.
        return mStatusTextSize;
    }

    void setStatusTextSize(Integer statusTextSize) {
        this.mStatusTextSize = statusTextSize;
    }

    /**
     * Status Text Color.
     */
    public String getStatusTextColor() {
        return mStatusTextColor;
    }

    void setStatusTextColor(String statusTextColor) {
        this.mStatusTextColor = statusTextColor;
    }

    /**
     * Status Background Color.
     */
    public String getStatusBackgroundColor() {
        return mStatusBackgroundColor;
    }

    void setStatusBackgroundColor(String statusBackgroundColor) {
        this.mStatusBackgroundColor = statusBackgroundColor;
    }

    /**
     * Camera Frame Shape Type.
     * Default: 0
     */
    public Integer getCameraFrameShapeType() {
        // Returns 0 on an untouched instance. It can return null if an editor passed null, because
        // neither the setter nor copy rejects it.
        return mCameraFrameShapeType;
    }

    void setCameraFrameShapeType(Integer cameraFrameShapeType) {
        this.mCameraFrameShapeType = cameraFrameShapeType;
    }

    /**
     * Camera Frame Line Length.
     * Default: 25
     */
    public Integer getCameraFrameLineLength() {
        // Returns 25 on an untouched instance, or whatever Integer (null included) an editor last
        // applied.
        return mCameraFrameLineLength;
    }

    void setCameraFrameLineLength(Integer cameraFrameLineLength) {
        this.mCameraFrameLineLength = cameraFrameLineLength;
    }

    /**
     * Result Status Text Font.
     */
    public Typeface getResultStatusTextFont() {
        return mResultStatusTextFont;
    }

    void setResultStatusTextFont(Typeface resultStatusTextFont) {
        this.mResultStatusTextFont = resultStatusTextFont;
    }

    /**
     * Result Status Text Size.
     */
    public Integer getResultStatusTextSize() {
        return mResultStatusTextSize;
    }

    void setResultStatusTextSize(Integer resultStatusTextSize) {
        this.mResultStatusTextSize = resultStatusTextSize;
    }

    /**
     * Result Status Text Color.
     */
    public String getResultStatusTextColor() {
        return mResultStatusTextColor;
    }

    void setResultStatusTextColor(String resultStatusTextColor) {
        this.mResultStatusTextColor = resultStatusTextColor;
    }

    /**
     * Result Status Background Color.
     */
    public String getResultStatusBackgroundColor() {
        return mResultStatusBackgroundColor;
    }

    void setResultStatusBackgroundColor(String resultStatusBackgroundColor) {
        this.mResultStatusBackgroundColor = resultStatusBackgroundColor;
    }

    /**
     * Multipage Button Background Color.
     */
    public String getMultipageButtonBackgroundColor() {
        return mMultipageButtonBackgroundColor;
    }

    void setMultipageButtonBackgroundColor(String multipageButtonBackgroundColor) {
        this.mMultipageButtonBackgroundColor = multipageButtonBackgroundColor;
    }

    /**
     * Common Components Tint Color.
     */
    public String getTintColor() {
        return mTintColor;
    }

    void setTintColor(String tintColor) {
        this.mTintColor = tintColor;
    }

    /**
     * ActivityIndicator Color.
     */
    public String getActivityIndicatorColor() {
        return mActivityIndicatorColor;
    }

    void setActivityIndicatorColor(String activityIndicatorColor) {
        this.mActivityIndicatorColor = activityIndicatorColor;
    }

    /**
     * If "false" then animation of the next page will not be displayed.
     * By default this value is "true".
     */
    public boolean isShowNextPageAnimation() {
        // Starts true. Only an applied editor call to setShowNextPageAnimation(false) turns it
        // off.
        return mShowNextPageAnimation;
    }

    void setShowNextPageAnimation(boolean showNextPageAnimation) {
        this.mShowNextPageAnimation = showNextPageAnimation;
    }

    /**
     * If "false" then the background mask will be hidden
     * By default this value is "true".
     */
    public boolean isShowBackgroundMask() {
        return mShowBackgroundMask;
    }

    void setShowBackgroundMask(boolean showBackgroundMask) {
        this.mShowBackgroundMask = showBackgroundMask;
    }

    /**
     * Hologram Help Animation Image.
     */
    public Drawable getHologramAnimationImage() {
        // Returns the shared Drawable itself, so state changes made on it (such as bounds or
        // alpha) are seen by every holder of the reference.
        return mHologramAnimationImage;
    }

    void setHologramAnimationImage(Drawable hologramAnimationImage) {
        this.mHologramAnimationImage = hologramAnimationImage;
    }

    /**
     * Hologram Help Animation Image scaleType.
     */
    public ImageView.ScaleType getHologramAnimationImageScaleType() {
        return mHologramAnimationImageScaleType;
    }

    void setHologramAnimationImageScaleType(ImageView.ScaleType hologramAnimationImagescaleType) {
        this.mHologramAnimationImageScaleType = hologramAnimationImagescaleType;
    }

    /**
     * Hologram Help Animation Image Matrix.
     */
    public Matrix getHologramAnimationImageMatrix() {
        // Returns the live Matrix, not a copy. Mutating the returned matrix changes this setting
        // without going through an editor.
        return mHologramAnimationImageMatrix;
    }

    void setHologramAnimationImageMatrix(Matrix hologramAnimationImagematrix) {
        this.mHologramAnimationImageMatrix = hologramAnimationImagematrix;
    }

    /**
     * Help Animation Image.
     */
    public Drawable getHelpAnimationImageDrawable() {
        return mHelpAnimationImage;
    }

    void setHelpAnimationImageDrawable(Drawable helpAnimationImage) {
        this.mHelpAnimationImage = helpAnimationImage;
    }

    /**
     * Help Animation Image scaleType.
     */
    public ImageView.ScaleType getHelpAnimationImageScaleType() {
        return mHelpAnimationImageScaleType;
    }

    void setHelpAnimationImageScaleType(ImageView.ScaleType helpAnimationImageScaleType) {
        this.mHelpAnimationImageScaleType = helpAnimationImageScaleType;
    }

    /**
     * Help Animation Image Matrix.
     */
    public Matrix getHelpAnimationImageMatrix() {
        return mHelpAnimationImageMatrix;
    }

    void setHelpAnimationImageMatrix(Matrix helpAnimationImageMatrix) {
        this.mHelpAnimationImageMatrix = helpAnimationImageMatrix;
    }

    /**
     * Multipage Animation Front Image.
     */
    public Drawable getMultipageAnimationFrontImage() {
        return mMultipageAnimationFrontImage;
    }

    void setMultipageAnimationFrontImage(Drawable multipageAnimationFrontImage) {
        this.mMultipageAnimationFrontImage = multipageAnimationFrontImage;
    }

    /**
     * Multipage Animation Front Image scaleType.
     */
    public ImageView.ScaleType getMultipageAnimationFrontImageScaleType() {
        return mMultipageAnimationFrontImageScaleType;
    }

    void setMultipageAnimationFrontImageScaleType(ImageView.ScaleType multipageAnimationFrontImageScaleType) {
        this.mMultipageAnimationFrontImageScaleType = multipageAnimationFrontImageScaleType;
    }

    /**
     * Multipage Animation Front Image Matrix.
     */
    public Matrix getMultipageAnimationFrontImageMatrix() {
        return mMultipageAnimationFrontImageMatrix;
    }

    void setMultipageAnimationFrontImageMatrix(Matrix multipageAnimationFrontImagematrix) {
        this.mMultipageAnimationFrontImageMatrix = multipageAnimationFrontImagematrix;
    }

    /**
     * Multipage Animation Back Image.
     */
    public Drawable getMultipageAnimationBackImage() {
        return mMultipageAnimationBackImage;
    }

    void setMultipageAnimationBackImage(Drawable multipageAnimationBackImage) {
        this.mMultipageAnimationBackImage = multipageAnimationBackImage;
    }

    /**
     * Multipage Animation Back Image scaleType.
     */
    public ImageView.ScaleType getMultipageAnimationBackImageScaleType() {
        return mMultipageAnimationBackImageScaleType;
    }

    void setMultipageAnimationBackImageScaleType(ImageView.ScaleType multipageAnimationBackImageScaleType) {
        this.mMultipageAnimationBackImageScaleType = multipageAnimationBackImageScaleType;
    }

    /**
     * Multipage Animation Back Image Matrix.
     */
    public Matrix getMultipageAnimationBackImageMatrix() {
        return mMultipageAnimationBackImageMatrix;
    }

    void setMultipageAnimationBackImageMatrix(Matrix multipageAnimationBackImageMatrix) {
        this.mMultipageAnimationBackImageMatrix = multipageAnimationBackImageMatrix;
    }

    /**
     * Status Position Multiplier
     *
     * @return status position multiplier
     */
    public Float getStatusPositionMultiplier() {
        // Null until set, unlike the custom status multiplier, which starts at 1.
        return mStatusPositionMultiplier;
    }

    void setStatusPositionMultiplier(Float statusPositionMultiplier) {
        this.mStatusPositionMultiplier = statusPositionMultiplier;
    }

    /**
     * Result Status Position Multiplier
     *
     * @return result status position multiplier
     */
    public Float getResultStatusPositionMultiplier() {
        // Reads the field that the editor's setResultStatusPositionMultiplier writes directly
        // rather than through the setter below. Both routes assign the same field.
        return mResultStatusPositionMultiplier;
    }

    void setResultStatusPositionMultiplier(Float resultStatusPositionMultiplier) {
        this.mResultStatusPositionMultiplier = resultStatusPositionMultiplier;
    }

    /**
     * Border Background Image.
     */
    public Drawable getBorderBackgroundImage() {
        return mBorderBackgroundImage;
    }

    void setBorderBackgroundImage(Drawable borderBackgroundImage) {
        this.mBorderBackgroundImage = borderBackgroundImage;
    }

    /**
     * Background Mask Alpha.
     * Default: 0.3.
     */
    public Float getBackgroundMaskAlpha() {
        // Returns 0.3f on an untouched instance. An editor can only change it through
        // setBackgroundMaskAlpha, which runs the reflective check first.
        return mBackgroundMaskAlpha;
    }

    void setBackgroundMaskAlpha(Float backgroundMaskAlpha) {
        this.mBackgroundMaskAlpha = backgroundMaskAlpha;
    }

    /**
     * Camera frame offset width
     */
    public Integer getCameraFrameOffsetWidth() {
        // Reads mCameraFrameWidthOffset. The getter and setter use "offset width" while the field
        // is named "width offset", but they are the same value.
        return mCameraFrameWidthOffset;
    }

    void setCameraFrameOffsetWidth(Integer cameraFrameOffsetWidth) {
        this.mCameraFrameWidthOffset = cameraFrameOffsetWidth;
    }

    /**
     * Custom label status.
     */
    public SpannableString getCustomLabelStatus() {
        // Returns mCustomLabelValue, the same object an editor stored, not a copy.
        return mCustomLabelValue;
    }

    void setCustomLabelStatus(SpannableString customLabelStatus) {
        this.mCustomLabelValue = customLabelStatus;
    }

    /**
     * Custom Status Position Multiplier
     * Default: 1
     */
    public Float getCustomStatusPositionMultiplier() {
        return mCustomStatusPositionMultiplier;
    }

    void setCustomStatusPositionMultiplier(Float customStatusPositionMultiplier) {
        this.mCustomStatusPositionMultiplier = customStatusPositionMultiplier;
    }

    /**
     * Custom Hologram Position Multiplier
     * Default: 1
     */
    public Float getHologramAnimationPositionMultiplier() {
        // Reads mCustomHologramPositionMultiplier, which starts at 1f.
        return mCustomHologramPositionMultiplier;
    }

    void setHologramAnimationPositionMultiplier(Float mCustomHologramPositionMultiplier) {
        this.mCustomHologramPositionMultiplier = mCustomHologramPositionMultiplier;
    }

    /**
     * Camera Frame
     * Vertical Position Multiplier
     */
    public Float getCameraFrameVerticalPositionMultiplier() {
        // Reads mCameraFramePositionMultiplier, which starts null. A null result here means no
        // value has been applied.
        return mCameraFramePositionMultiplier;
    }

    void setCameraFrameVerticalPositionMultiplier(Float cameraFramePositionMultiplier) {
        this.mCameraFramePositionMultiplier = cameraFramePositionMultiplier;
    }

    /**
     * Camera Frame
     * Landscape Aspect Ratio
     */
    public Float getCameraFrameLandscapeAspectRatio() {
        // Null until set. The portrait ratio is stored separately and set independently.
        return mCameraFrameLandscapeAspectRatio;
    }

    void setCameraFrameLandscapeAspectRatio(Float cameraFrameLandscapeAspectRatio) {
        this.mCameraFrameLandscapeAspectRatio = cameraFrameLandscapeAspectRatio;
    }

    /**
     * Camera Frame
     * Portrait Aspect Ratio
     */
    public Float getCameraFramePortraitAspectRatio() {
        return mCameraFramePortraitAspectRatio;
    }

    void setCameraFramePortraitAspectRatio(Float cameraFramePortraitAspectRatio) {
        this.mCameraFramePortraitAspectRatio = cameraFramePortraitAspectRatio;
    }

    /**
     * Camera Frame Corner Radius
     * Default: 10.0
     */
    public Float getCameraFrameCornerRadius() {
        // Returns 10f on an untouched instance.
        return mCameraFrameCornerRadius;
    }

    void setCameraFrameCornerRadius(Float cameraFrameCornerRadius) {
        this.mCameraFrameCornerRadius = cameraFrameCornerRadius;
    }

    /**
     * Camera Frame Line Cap
     * Default: Cap.ROUND
     */
    public Paint.Cap getCameraFrameLineCap() {
        // Returns Paint.Cap.ROUND on an untouched instance. The setter can replace it with null.
        return cameraFrameLineCap;
    }

    void setCameraFrameLineCap(Paint.Cap cameraFrameLineCap) {
        this.cameraFrameLineCap = cameraFrameLineCap;
    }

    /**
     * Drawable for the torch on image
     */
    public Drawable getTorchImageOnDrawable() {
        // Both torch images are independent fields, and setting one never fills in the other.
        return torchButtonOnImageDrawable;
    }

    void setTorchImageOnDrawable(Drawable torchButtonOnImageDrawable) {
        this.torchButtonOnImageDrawable = torchButtonOnImageDrawable;
    }

    /**
     * Drawable for the torch off image
     */
    public Drawable getTorchImageOffDrawable() {
        return torchButtonOffImageDrawable;
    }

    void setTorchImageOffDrawable(Drawable torchButtonOffImageDrawable) {
        this.torchButtonOffImageDrawable = torchButtonOffImageDrawable;
    }

    /**
     * Drawable for the close button image
     */
    public Drawable getCloseButtonDrawable() {
        return closeButtonDrawable;
    }

    void setCloseButtonDrawable(Drawable closeButtonDrawable) {
        this.closeButtonDrawable = closeButtonDrawable;
    }

    /**
     * Drawable for the capture button image
     */
    public Drawable getCaptureButtonDrawable() {
        return captureButtonImageDrawable;
    }

    void setCaptureButtonDrawable(Drawable imageDrawable) {
        this.captureButtonImageDrawable = imageDrawable;
    }

    /**
     * Drawable for the change frame collapse button image
     */
    public Drawable getChangeFrameCollapseButtonDrawable() {
        return changeFrameButtonCollapseImageDrawable;
    }

    void setChangeFrameCollapseButtonDrawable(Drawable changeFrameButtonImageDrawable) {
        this.changeFrameButtonCollapseImageDrawable = changeFrameButtonImageDrawable;
    }

    /**
     * Drawable for the change frame expand button image
     */
    public Drawable getChangeFrameExpandButtonDrawable() {
        return changeFrameButtonExpandImageDrawable;
    }

    void setChangeFrameExpandButtonDrawable(Drawable changeFrameButtonImageDrawable) {
        this.changeFrameButtonExpandImageDrawable = changeFrameButtonImageDrawable;
    }

    /**
     * Drawable for the camera switch button image
     */
    public Drawable getCameraSwitchButtonDrawable() {
        return cameraSwitchButtonImage;
    }

    void setCameraSwitchButtonDrawable(Drawable cameraSwitchButtonImage) {
        this.cameraSwitchButtonImage = cameraSwitchButtonImage;
    }

    /**
     * Toolbar size
     */
    public Float getToolbarSize() {
        // Returns null until an editor applies a size.
        return toolbarSize;
    }

    void setToolbarSize(Float toolbarSize) {
        this.toolbarSize = toolbarSize;
    }


    /**
     * Each call snapshots the current values into a new editor. Two editors opened at the same
     * time do not see each other's changes, and because apply copies every field, the last one
     * applied overwrites the other's edits, including fields it never touched.
     */
    public CustomizationEditor edit() {
        return new CustomizationEditor(this);
    }

    /**
     * Builder-style editor that holds a reference to the live instance plus a private scratch
     * instance. Every setter returns this for chaining and writes only to the scratch copy. apply
     * or applyImmediately pushes the whole scratch state back. After apply, the same editor can
     * keep editing its scratch copy, and those later changes need another apply to take effect.
     */
    public static class CustomizationEditor {
        /**
         * Byte table read by decode. Nothing in this file writes to it, so every decode call with
         * the same arguments yields the same string.
         */
        private static byte[] decodeKeys = {83, -22, -75, 51, 7, 1, -7, -4, 13, -9, -3, 51, -23, -16, 13, 39, -42, 13, 1, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6};
        public static final int decodeKey = 29;

        /**
         * The live instance that apply writes into. It is fixed at construction.
         */
        private ParamsCustomization customizationInstance;
        /**
         * Scratch instance created by this editor, and the only object its setters change before
         * apply.
         */
        private ParamsCustomization tempCustomization;

        /**
         * Builds the scratch instance and immediately overwrites all of its fields from the live
         * instance. This makes the editor start from the current state rather than from the class
         * defaults.
         */
        CustomizationEditor(ParamsCustomization customizationInstance) {
            this.customizationInstance = customizationInstance;
            tempCustomization = new ParamsCustomization();
            copy(tempCustomization, this.customizationInstance);
        }

        /**
         * Changes only the scratch copy. The live instance keeps ROUND, or its earlier cap, until
         * apply runs.
         */
        public CustomizationEditor setCameraFrameLineCap(Paint.Cap cameraFrameLineCap) {
            tempCustomization.setCameraFrameLineCap(cameraFrameLineCap);
            return this;
        }

        /**
         * Null and negative radii are accepted, because no checks are made here or in the
         * underlying setter.
         */
        public CustomizationEditor setCameraFrameCornerRadius(Float cameraFrameCornerRadius) {
            tempCustomization.setCameraFrameCornerRadius(cameraFrameCornerRadius);
            return this;
        }

        public CustomizationEditor setCameraFramePortraitAspectRatio(Float cameraFramePortraitAspectRatio) {
            tempCustomization.setCameraFramePortraitAspectRatio(cameraFramePortraitAspectRatio);
            return this;
        }

        public CustomizationEditor setCameraFrameLandscapeAspectRatio(Float cameraFrameLandscapeAspectRatio) {
            tempCustomization.setCameraFrameLandscapeAspectRatio(cameraFrameLandscapeAspectRatio);
            return this;
        }

        public CustomizationEditor setCameraFrameVerticalPositionMultiplier(Float cameraFrameVerticalPositionMultiplier) {
            tempCustomization.setCameraFrameVerticalPositionMultiplier(cameraFrameVerticalPositionMultiplier);
            return this;
        }

        /**
         * Stores the multiplier on the scratch copy. The live value stays 1f or its earlier value
         * until apply.
         */
        public CustomizationEditor setCustomStatusPositionMultiplier(Float customStatusPositionMultiplier) {
            tempCustomization.setCustomStatusPositionMultiplier(customStatusPositionMultiplier);
            return this;
        }

        /**
         * Keeps the caller's SpannableString reference. After apply, the live instance holds that
         * same object.
         */
        public CustomizationEditor setCustomLabelStatus(SpannableString customLabelStatus) {
            tempCustomization.setCustomLabelStatus(customLabelStatus);
            return this;
        }

        public CustomizationEditor setHologramAnimationPositionMultiplier(Float hologramAnimationPositionMultiplier) {
            tempCustomization.setHologramAnimationPositionMultiplier(hologramAnimationPositionMultiplier);
            return this;
        }

        public CustomizationEditor setHologramAnimationImageScaleType(ImageView.ScaleType hologramAnimationImageScaleType) {
            tempCustomization.setHologramAnimationImageScaleType(hologramAnimationImageScaleType);
            return this;
        }

        public CustomizationEditor setHologramAnimationImageMatrix(Matrix hologramAnimationImageMatrix) {
            tempCustomization.setHologramAnimationImageMatrix(hologramAnimationImageMatrix);
            return this;
        }

        /**
         * Runs the reflective check before storing the alpha. If the check throws, or if its two
         * numbers differ, the method exits with an exception and the scratch copy keeps its
         * previous alpha. Every Throwable, checked ones included, is rethrown through sneakyThrow,
         * so callers can receive exceptions that this signature does not declare.
         */
        public CustomizationEditor setBackgroundMaskAlpha(Float backgroundMaskAlpha) {
            try {
                // Runtime integrity check; its state is cached for a short time
                long lastCheckTime = ((Class) ClassResolver.resolve((char) (android.os.Process.myPid()
                        >> 22), ExpandableListView.getPackedPositionChild(0L) + 310,
                        TextUtils.indexOf("", "", 0, 0) + 3))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
                Object checkState;
                // A stored time of -1 forces a rebuild. Otherwise the cached state is reused while
                // no more than 2048 ms have passed. For example, with a stored time of 10000, a
                // clock of 11500 reuses the state because 12048 >= 11500, while a clock of 12100
                // rebuilds it.
                if (lastCheckTime != -1L && lastCheckTime + 2048L >= SystemClock.elapsedRealtime()) {
                    // Reuse path: takes the previously built state object from the static field
                    // that the rebuild path fills.
                    checkState = ((Class) ClassResolver.resolve((char) (TextUtils.indexOf("",
                            '0', 0) + 1), 309 - (ViewConfiguration.getEdgeSlop() >> 16),
                            3 - (ViewConfiguration.getScrollBarSize() >> 8))).getField("access$000").get(null);
                } else {
                    // Rebuild path: looks up a class and a method whose names decode produces from
                    // the byte table, then calls that static method with this editor to get an int
                    // seed.
                    int seed;
                    try {
                        Object[] args = {this};
                        // The class-name decode receives a length and seed taken from the table,
                        // plus an offset built by OR-ing in 0xe. All three inputs are fixed, so
                        // the name is the same on every call.
                        byte classNameLength = (byte) (decodeKeys[5] - 1);
                        byte classNameSeed = decodeKeys[5];
                        Object[] classNameHolder = new Object[1];
                        decode(classNameLength, (byte) (classNameLength | 0xe), classNameSeed, classNameHolder);
                        Class<?> checkerClass = Class.forName((String) classNameHolder[0]);
                        byte methodNameLength = (byte) (decodeKeys[5] - 1);
                        byte methodNameOffset = (byte) -decodeKeys[5];
                        Object[] methodNameHolder = new Object[1];
                        decode(methodNameLength, methodNameOffset, (byte) (methodNameOffset + 1), methodNameHolder);
                        // Invokes the static one-argument method with this editor as the argument.
                        // A non-Integer result fails the cast with ClassCastException.
                        seed = (Integer) checkerClass.getMethod((String) methodNameHolder[0], Object.class).invoke(null, args);
                    } catch (Throwable e) {
                        // Reflection wraps a thrown exception in one that carries the original as
                        // its cause, and Class.forName wraps static-initializer failures the same
                        // way. Rethrowing the cause makes the underlying exception reach the
                        // caller instead of the wrapper.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        // Passes the seed to a static int-taking method on a resolved class. The
                        // returned object becomes the state that the two comparisons below read
                        // from.
                        Object[] args = {seed};
                        checkState = ((Class) ClassResolver.resolve((char) (ViewConfiguration.getFadingEdgeLength()
                                >> 16), 309 - View.resolveSize(0, 0), View.resolveSizeAndState(0, 0, 0) + 3))
                                .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class)
                                .invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    ((Class) ClassResolver.resolve((char) (ViewConfiguration.getKeyRepeatTimeout()
                            >> 16), TextUtils.indexOf("", "", 0, 0) + 309,
                            3 - ExpandableListView.getPackedPositionType(0L))).getField("access$000").set(null, checkState);
                    // The time is stamped only after the new state has been stored. A later call
                    // that finds a fresh timestamp therefore reads this state and not an older
                    // one.
                    Long now = SystemClock.elapsedRealtime();
                    ((Class) ClassResolver.resolve((char) (ViewConfiguration.getScrollDefaultDelay()
                            >> 16), 309 - (ViewConfiguration.getTouchSlop() >> 8),
                            3 - (ViewConfiguration.getLongPressTimeout() >> 16)))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, now);
                }
                // First number of the comparison: the result of a no-argument method on the state
                // object, cast to Integer.
                int expected;
                try {
                    // The selector and the two offsets are computed from framework calls on fixed
                    // inputs. The sign tests turn the volume and timeout values into -1, 0 or 1
                    // before adding them to 1427 and 42.
                    char selector = (char) View.resolveSizeAndState(0, 0, 0);
                    float minVolume = AudioTrack.getMinVolume();
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    expected = (Integer) ((Class) ClassResolver.resolve(selector,
                            1427 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                            42 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                            .invoke(checkState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Second number of the comparison: another no-argument Integer getter on the same
                // state object. In this call both numbers come from the same state, whether it was
                // cached or just rebuilt.
                int actual;
                try {
                    actual = (Integer) ((Class) ClassResolver.resolve((char) View.resolveSize(0,
                            0), Color.argb(0, 0, 0, 0) + 1427, Color.blue(0) + 41))
                            .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null).invoke(checkState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Both numbers match: the method skips straight to storing the alpha. They differ:
                // the method gathers detail from the state and then stops by throwing.
                if (actual != expected) {
                    List list = new ArrayList<>();
                    Object details;
                    try {
                        float minVolume = AudioTrack.getMinVolume();
                        details = ((Class) ClassResolver.resolve((char) (minVolume > 0.0F
                                ? 1 : minVolume == 0.0F ? 0 : -1),
                                1427 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                (ViewConfiguration.getTapTimeout() >> 16) + 41))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(checkState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The list receives one entry, the object returned by the state's detail
                    // getter, which may be null.
                    list.add(details);
                    // Builds a violation record from the two numbers, the DEBUGGER_ATTACHED reason
                    // and the detail list.
                    new IntegrityViolation(actual, expected, ViolationReason.DEBUGGER_ATTACHED, list);
                    // The divisor is always zero: (actual - 1) * actual is a product of two
                    // consecutive ints and so is even, even after overflow. For actual = 7, it is
                    // 42 % 2 = 0, and 7 / 0 throws ArithmeticException while the arguments are
                    // still being evaluated, before makeText runs.
                    Toast.makeText(null, actual / ((actual - 1) * actual % 2), Toast.LENGTH_SHORT).show();
                }
                // Reached only when both numbers match. As with the other setters, this changes
                // only the scratch copy.
                tempCustomization.setBackgroundMaskAlpha(backgroundMaskAlpha);
                return this;
            } catch (Throwable undeclared) {
                // Passes any failure, checked or not, on to the caller unchanged. The throw is
                // only there to satisfy the compiler, because sneakyThrow never returns normally.
                throw sneakyThrow(undeclared);
            }
        }

        public CustomizationEditor setBorderBackgroundImage(Drawable borderBackgroundImage) {
            tempCustomization.setBorderBackgroundImage(borderBackgroundImage);
            return this;
        }

        /**
         * Writes mCameraFrameWidthOffset on the scratch copy, through the setter with the "offset
         * width" name.
         */
        public CustomizationEditor setCameraFrameOffsetWidth(Integer cameraFrameOffsetWidth) {
            tempCustomization.setCameraFrameOffsetWidth(cameraFrameOffsetWidth);
            return this;
        }

        public CustomizationEditor setResultStatusPositionMultiplier(Float resultStatusPositionMultiplier) {
            // Assigns the scratch field directly instead of calling the package-private setter.
            // This has the same effect, because that setter is a plain assignment.
            tempCustomization.mResultStatusPositionMultiplier = resultStatusPositionMultiplier;
            return this;
        }

        public CustomizationEditor setStatusPositionMultiplier(Float statusPositionMultiplier) {
            tempCustomization.setStatusPositionMultiplier(statusPositionMultiplier);
            return this;
        }

        /**
         * Stores the caller's Matrix reference. Mutating that Matrix later also changes the
         * applied setting.
         */
        public CustomizationEditor setMultipageAnimationBackImageMatrix(Matrix multipageAnimationBackImageMatrix) {
            tempCustomization.setMultipageAnimationBackImageMatrix(multipageAnimationBackImageMatrix);
            return this;
        }

        public CustomizationEditor setMultipageAnimationBackImageScaleType(ImageView.ScaleType multipageAnimationBackImageScaleType) {
            tempCustomization.setMultipageAnimationBackImageScaleType(multipageAnimationBackImageScaleType);
            return this;
        }

        public CustomizationEditor setHelpAnimationImageMatrix(Matrix helpAnimationImageMatrix) {
            tempCustomization.setHelpAnimationImageMatrix(helpAnimationImageMatrix);
            return this;
        }

        public CustomizationEditor setMultipageAnimationBackImage(Drawable multipageAnimationBackImage) {
            tempCustomization.setMultipageAnimationBackImage(multipageAnimationBackImage);
            return this;
        }

        public CustomizationEditor setMultipageAnimationFrontImageMatrix(Matrix multipageAnimationFrontImageMatrix) {
            tempCustomization.setMultipageAnimationFrontImageMatrix(multipageAnimationFrontImageMatrix);
            return this;
        }

        public CustomizationEditor setHelpAnimationImageScaleType(ImageView.ScaleType helpAnimationImageScaleType) {
            tempCustomization.setHelpAnimationImageScaleType(helpAnimationImageScaleType);
            return this;
        }

        public CustomizationEditor setMultipageAnimationFrontImageScaleType(ImageView.ScaleType multipageAnimationFrontImageScaleType) {
            tempCustomization.setMultipageAnimationFrontImageScaleType(multipageAnimationFrontImageScaleType);
            return this;
        }

        public CustomizationEditor setMultipageAnimationFrontImage(Drawable multipageAnimationFrontImage) {
            tempCustomization.setMultipageAnimationFrontImage(multipageAnimationFrontImage);
            return this;
        }

        /**
         * Routes to setHelpAnimationImageDrawable. The editor method name drops the Drawable
         * suffix, but the same field is set.
         */
        public CustomizationEditor setHelpAnimationImage(Drawable helpAnimationImage) {
            tempCustomization.setHelpAnimationImageDrawable(helpAnimationImage);
            return this;
        }

        public CustomizationEditor setHologramAnimationImage(Drawable hologramAnimationImage) {
            tempCustomization.setHologramAnimationImage(hologramAnimationImage);
            return this;
        }

        public CustomizationEditor setShowBackgroundMask(boolean showBackgroundMask) {
            tempCustomization.setShowBackgroundMask(showBackgroundMask);
            return this;
        }

        public CustomizationEditor setShowNextPageAnimation(boolean showNextPageAnimation) {
            tempCustomization.setShowNextPageAnimation(showNextPageAnimation);
            return this;
        }

        /**
         * Colors pass through as raw strings, and nothing here checks their format.
         */
        public CustomizationEditor setActivityIndicatorColor(String activityIndicatorColor) {
            tempCustomization.setActivityIndicatorColor(activityIndicatorColor);
            return this;
        }

        public CustomizationEditor setTintColor(String tintColor) {
            tempCustomization.setTintColor(tintColor);
            return this;
        }

        public CustomizationEditor setMultipageButtonBackgroundColor(String multipageButtonBackgroundColor) {
            tempCustomization.setMultipageButtonBackgroundColor(multipageButtonBackgroundColor);
            return this;
        }

        public CustomizationEditor setResultStatusBackgroundColor(String resultStatusBackgroundColor) {
            tempCustomization.setResultStatusBackgroundColor(resultStatusBackgroundColor);
            return this;
        }

        public CustomizationEditor setResultStatusTextColor(String resultStatusTextColor) {
            tempCustomization.setResultStatusTextColor(resultStatusTextColor);
            return this;
        }

        /**
         * Null clears a previously set size once apply runs, because copy moves nulls too.
         */
        public CustomizationEditor setResultStatusTextSize(Integer resultStatusTextSize) {
            tempCustomization.setResultStatusTextSize(resultStatusTextSize);
            return this;
        }

        public CustomizationEditor setResultStatusTextFont(Typeface resultStatusTextFont) {
            tempCustomization.setResultStatusTextFont(resultStatusTextFont);
            return this;
        }

        public CustomizationEditor setCameraFrameLineLength(Integer cameraFrameLineLength) {
            tempCustomization.setCameraFrameLineLength(cameraFrameLineLength);
            return this;
        }

        public CustomizationEditor setCameraFrameShapeType(Integer cameraFrameShapeType) {
            tempCustomization.setCameraFrameShapeType(cameraFrameShapeType);
            return this;
        }

        public CustomizationEditor setStatusTextColor(String statusTextColor) {
            tempCustomization.setStatusTextColor(statusTextColor);
            return this;
        }

        public CustomizationEditor setStatusTextSize(Integer statusTextSize) {
            tempCustomization.setStatusTextSize(statusTextSize);
            return this;
        }

        public CustomizationEditor setStatusBackgroundColor(String statusBackgroundColor) {
            tempCustomization.setStatusBackgroundColor(statusBackgroundColor);
            return this;
        }

        public CustomizationEditor setStatusTextFont(Typeface statusTextFont) {
            tempCustomization.setStatusTextFont(statusTextFont);
            return this;
        }

        public CustomizationEditor setCameraFrameActiveColor(String cameraFrameActiveColor) {
            tempCustomization.setCameraFrameActiveColor(cameraFrameActiveColor);
            return this;
        }

        public CustomizationEditor setCameraFrameDefaultColor(String cameraFrameDefaultColor) {
            tempCustomization.setCameraFrameDefaultColor(cameraFrameDefaultColor);
            return this;
        }

        public CustomizationEditor setCameraFrameBorderWidth(Integer cameraFrameBorderWidth) {
            tempCustomization.setCameraFrameBorderWidth(cameraFrameBorderWidth);
            return this;
        }

        public CustomizationEditor setShowHelpAnimation(boolean showHelpAnimation) {
            tempCustomization.setShowHelpAnimation(showHelpAnimation);
            return this;
        }

        public CustomizationEditor setShowResultStatusMessages(boolean showStatusResultMessages) {
            tempCustomization.setShowResultStatusMessages(showStatusResultMessages);
            return this;
        }

        public CustomizationEditor setShowStatusMessages(boolean showStatusMessages) {
            tempCustomization.setShowStatusMessages(showStatusMessages);
            return this;
        }

        /**
         * Sets the result status text on the scratch copy. It only reaches getResultStatus after
         * apply.
         */
        public CustomizationEditor setResultStatus(String resultStatus) {
            tempCustomization.setResultStatus(resultStatus);
            return this;
        }

        public CustomizationEditor setStatus(String status) {
            tempCustomization.setStatus(status);
            return this;
        }

        /**
         * The editor setter names drop the "Drawable" suffix of the underlying setters but target
         * the same fields.
         */
        public CustomizationEditor setTorchImageOn(Drawable imageDrawable) {
            tempCustomization.setTorchImageOnDrawable(imageDrawable);
            return this;
        }

        public CustomizationEditor setTorchImageOff(Drawable imageDrawable) {
            tempCustomization.setTorchImageOffDrawable(imageDrawable);
            return this;
        }

        public CustomizationEditor setCloseButtonImage(Drawable imageDrawable) {
            tempCustomization.setCloseButtonDrawable(imageDrawable);
            return this;
        }

        public CustomizationEditor setCaptureButtonImage(Drawable imageDrawable) {
            tempCustomization.setCaptureButtonDrawable(imageDrawable);
            return this;
        }

        public CustomizationEditor setChangeFrameCollapseButtonImage(Drawable imageDrawable) {
            tempCustomization.setChangeFrameCollapseButtonDrawable(imageDrawable);
            return this;
        }

        public CustomizationEditor setChangeFrameExpandButtonImage(Drawable imageDrawable) {
            tempCustomization.setChangeFrameExpandButtonDrawable(imageDrawable);
            return this;
        }

        public CustomizationEditor setCameraSwitchButtonImage(Drawable cameraSwitchButtonImage) {
            tempCustomization.setCameraSwitchButtonDrawable(cameraSwitchButtonImage);
            return this;
        }

        /**
         * Null is accepted and, once applied, makes getToolbarSize return null again.
         */
        public CustomizationEditor setToolbarSize(Float toolbarSize) {
            tempCustomization.setToolbarSize(toolbarSize);
            return this;
        }

        /**
         * Copies every scratch field onto the live instance, field by field. Objects are shared
         * and not duplicated, and no notification is sent.
         */
        public void apply() {
            copy(customizationInstance, tempCustomization);
        }

        /**
         * Runs the same cached reflective check as setBackgroundMaskAlpha, here with a 2031 ms
         * reuse window. It then applies and broadcasts. When the check throws, nothing is applied
         * and no broadcast goes out.
         */
        public void applyImmediately(Context context) {
            try {
                // Runtime integrity check; its state is cached for a short time
                long lastCheckTime = ((Class) ClassResolver.resolve((char) Color.blue(0),
                        309 - (ViewConfiguration.getPressedStateDuration() >> 16), 2 - MotionEvent.axisFromString("")))
                        .getField("$r8$backportedMethods$utility$Double$1$hashCode").getLong(null);
                Object checkState;
                // A stored time of -1 forces a rebuild. Otherwise the state is reused while the
                // stored time plus 2031 ms is still at or after the current clock.
                if (lastCheckTime != -1L && lastCheckTime + 2031L >= SystemClock.elapsedRealtime()) {
                    checkState = ((Class) ClassResolver.resolve((char) ExpandableListView.getPackedPositionType(0L),
                            TextUtils.indexOf("", "", 0, 0) + 309, 3 - (ViewConfiguration.getTapTimeout() >> 16)))
                            .getField("access$000").get(null);
                } else {
                    // Rebuild path: same decode arguments, and so the same class and method names,
                    // as in setBackgroundMaskAlpha, called with this editor.
                    int seed;
                    try {
                        Object[] args = {this};
                        byte classNameLength = (byte) (decodeKeys[5] - 1);
                        byte classNameSeed = decodeKeys[5];
                        Object[] classNameHolder = new Object[1];
                        decode(classNameLength, (byte) (classNameLength | 0xe), classNameSeed, classNameHolder);
                        Class<?> checkerClass = Class.forName((String) classNameHolder[0]);
                        byte methodNameLength = (byte) (decodeKeys[5] - 1);
                        byte methodNameOffset = (byte) -decodeKeys[5];
                        Object[] methodNameHolder = new Object[1];
                        decode(methodNameLength, methodNameOffset, (byte) (methodNameOffset + 1), methodNameHolder);
                        seed = (Integer) checkerClass.getMethod((String) methodNameHolder[0], Object.class).invoke(null, args);
                    } catch (Throwable e) {
                        // Unwraps the cause so the exception from the invoked method or class
                        // initializer surfaces, not the reflective wrapper.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    try {
                        // Turns the seed into the state object through the int-taking static
                        // method, as in setBackgroundMaskAlpha.
                        Object[] args = {seed};
                        checkState = ((Class) ClassResolver.resolve((char) (ViewConfiguration.getWindowTouchSlop()
                                >> 8), 308 - ExpandableListView.getPackedPositionChild(0L),
                                3 - View.MeasureSpec.getMode(0)))
                                .getMethod("$r8$backportedMethods$utility$Boolean$1$hashCode", int.class)
                                .invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The resolve arguments for storing the state are built from framework calls
                    // and the sign of the current clock, which turns elapsedRealtime into -1, 0 or
                    // 1 before subtracting it from 310.
                    char selector = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    ((Class) ClassResolver.resolve(selector,
                            310 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 3)).getField("access$000").set(null, checkState);
                    // The new time is stored only after the state, so a call within the next 2031
                    // ms reuses exactly this state.
                    Long now = SystemClock.elapsedRealtime();
                    char timeSelector = (char) View.combineMeasuredStates(0, 0);
                    // The thread priority is offset by 20 and shifted right by 6 before 309 is
                    // added. The same shifted expression is used as the selector further down.
                    int index = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 309;
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    ((Class) ClassResolver.resolve(timeSelector, index,
                            (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 4))
                            .getField("$r8$backportedMethods$utility$Double$1$hashCode").set(null, now);
                }
                // First number: the same no-argument getter as in setBackgroundMaskAlpha, here
                // reached through different resolve argument expressions.
                int expected;
                try {
                    char selector = (char) Drawable.resolveOpacity(0, 0);
                    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    float minVolume = AudioTrack.getMinVolume();
                    expected = (Integer) ((Class) ClassResolver.resolve(selector,
                            (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 1427,
                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 41))
                            .getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", null)
                            .invoke(checkState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Second number, read from the same state object. A mismatch leads to the forced
                // ArithmeticException below.
                int actual;
                try {
                    char selector = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    float minVolume = AudioTrack.getMinVolume();
                    actual = (Integer) ((Class) ClassResolver.resolve(selector,
                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1427,
                            ImageFormat.getBitsPerPixel(0) + 42))
                            .getMethod("$r8$backportedMethods$utility$Double$1$hashCode", null).invoke(checkState, null);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // When the numbers differ, detail is collected and the method ends with an
                // exception, so apply and the broadcast are skipped.
                if (actual != expected) {
                    List list = new ArrayList<>();
                    Object details;
                    try {
                        details = ((Class) ClassResolver.resolve((char) (ViewConfiguration.getKeyRepeatTimeout()
                                >> 16), TextUtils.getTrimmedLength("") + 1427, 40 - TextUtils.lastIndexOf("", '0', 0)))
                                .getMethod("$r8$backportedMethods$utility$Long$1$hashCode", null).invoke(checkState, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    list.add(details);
                    new IntegrityViolation(actual, expected, ViolationReason.DEBUGGER_ATTACHED, list);
                    // As in setBackgroundMaskAlpha, the divisor (actual - 1) * actual % 2 is zero
                    // for every int. The ArithmeticException is raised before makeText runs and
                    // reaches the caller through sneakyThrow.
                    Toast.makeText(null, actual / ((actual - 1) * actual % 2), Toast.LENGTH_SHORT).show();
                }

                // The copy happens before the broadcast, so any receiver that reads the live
                // instance when the broadcast arrives sees the new values.
                apply();

                // The action string is this class's canonical name. Receivers must register for
                // exactly that action to be notified.
                Intent intent = new Intent(ParamsCustomization.class.getCanonicalName());
                // With a null context the settings are still applied, but no broadcast is sent.
                // With a context, setPackage limits delivery to that application's own package.
                if (context != null) {
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Transfers every field of this class from the source to the target through the plain
         * setters, nulls included. Each line is an independent assignment, so the order does not
         * matter. Used both to seed the scratch copy and to apply it. A field added to the class
         * must also be added here, or it will neither be snapshotted nor applied.
         */
        private static void copy(ParamsCustomization to, ParamsCustomization fromCustomization) {
            to.setCustomLabelStatus(fromCustomization.getCustomLabelStatus());
            to.setActivityIndicatorColor(fromCustomization.getActivityIndicatorColor());
            // Mask alpha is copied with the plain setter, so copying never runs the check that
            // guards the editor's setBackgroundMaskAlpha.
            to.setBackgroundMaskAlpha(fromCustomization.getBackgroundMaskAlpha());
            to.setBorderBackgroundImage(fromCustomization.getBorderBackgroundImage());
            to.setCameraFrameActiveColor(fromCustomization.getCameraFrameActiveColor());
            to.setCameraFrameBorderWidth(fromCustomization.getCameraFrameBorderWidth());
            to.setCameraFrameCornerRadius(fromCustomization.getCameraFrameCornerRadius());
            to.setCameraFrameDefaultColor(fromCustomization.getCameraFrameDefaultColor());
            to.setCameraFrameLandscapeAspectRatio(fromCustomization.getCameraFrameLandscapeAspectRatio());
            to.setCameraFrameLineCap(fromCustomization.getCameraFrameLineCap());
            to.setCameraFrameLineLength(fromCustomization.getCameraFrameLineLength());
            to.setCameraFramePortraitAspectRatio(fromCustomization.getCameraFramePortraitAspectRatio());
            to.setCameraFrameShapeType(fromCustomization.getCameraFrameShapeType());
            to.setCameraFrameVerticalPositionMultiplier(fromCustomization.getCameraFrameVerticalPositionMultiplier());
            to.setCameraFrameOffsetWidth(fromCustomization.getCameraFrameOffsetWidth());
            to.setCustomStatusPositionMultiplier(fromCustomization.getCustomStatusPositionMultiplier());
            to.setHelpAnimationImageDrawable(fromCustomization.getHelpAnimationImageDrawable());
            to.setHelpAnimationImageMatrix(fromCustomization.getHelpAnimationImageMatrix());
            to.setHelpAnimationImageScaleType(fromCustomization.getHelpAnimationImageScaleType());
            to.setMultipageAnimationBackImage(fromCustomization.getMultipageAnimationBackImage());
            to.setMultipageAnimationBackImageMatrix(fromCustomization.getMultipageAnimationBackImageMatrix());
            to.setMultipageAnimationBackImageScaleType(fromCustomization.getMultipageAnimationBackImageScaleType());
            to.setMultipageAnimationFrontImage(fromCustomization.getMultipageAnimationFrontImage());
            to.setMultipageAnimationFrontImageMatrix(fromCustomization.getMultipageAnimationFrontImageMatrix());
            to.setMultipageAnimationFrontImageScaleType(fromCustomization.getMultipageAnimationFrontImageScaleType());
            to.setMultipageButtonBackgroundColor(fromCustomization.getMultipageButtonBackgroundColor());
            to.setResultStatus(fromCustomization.getResultStatus());
            to.setResultStatusBackgroundColor(fromCustomization.getResultStatusBackgroundColor());
            to.setShowResultStatusMessages(fromCustomization.isShowResultStatusMessages());
            // Uses the package-private setter here, while the editor's own
            // setResultStatusPositionMultiplier assigns the field directly. Both reach the same
            // field.
            to.setResultStatusPositionMultiplier(fromCustomization.getResultStatusPositionMultiplier());
            to.setResultStatusTextColor(fromCustomization.getResultStatusTextColor());
            to.setResultStatusTextFont(fromCustomization.getResultStatusTextFont());
            to.setResultStatusTextSize(fromCustomization.getResultStatusTextSize());
            to.setStatus(fromCustomization.getStatus());
            to.setShowBackgroundMask(fromCustomization.isShowBackgroundMask());
            to.setShowHelpAnimation(fromCustomization.isShowHelpAnimation());
            to.setShowNextPageAnimation(fromCustomization.isShowNextPageAnimation());
            to.setShowStatusMessages(fromCustomization.isShowStatusMessages());
            to.setStatusPositionMultiplier(fromCustomization.getStatusPositionMultiplier());
            to.setStatusTextColor(fromCustomization.getStatusTextColor());
            to.setStatusBackgroundColor(fromCustomization.getStatusBackgroundColor());
            to.setStatusTextFont(fromCustomization.getStatusTextFont());
            to.setStatusTextSize(fromCustomization.getStatusTextSize());
            to.setTintColor(fromCustomization.getTintColor());
            to.setHologramAnimationImage(fromCustomization.getHologramAnimationImage());
            to.setHologramAnimationPositionMultiplier(fromCustomization.getHologramAnimationPositionMultiplier());
            to.setHologramAnimationImageScaleType(fromCustomization.getHologramAnimationImageScaleType());
            to.setHologramAnimationImageMatrix(fromCustomization.getHologramAnimationImageMatrix());

            // The button images and toolbar size are copied like the rest: as references, with
            // nulls carried over.
            to.setTorchImageOnDrawable(fromCustomization.getTorchImageOnDrawable());
            to.setTorchImageOffDrawable(fromCustomization.getTorchImageOffDrawable());
            to.setCloseButtonDrawable(fromCustomization.getCloseButtonDrawable());
            to.setCaptureButtonDrawable(fromCustomization.getCaptureButtonDrawable());
            to.setChangeFrameCollapseButtonDrawable(fromCustomization.getChangeFrameCollapseButtonDrawable());
            to.setChangeFrameExpandButtonDrawable(fromCustomization.getChangeFrameExpandButtonDrawable());
            to.setCameraSwitchButtonDrawable(fromCustomization.getCameraSwitchButtonDrawable());
            to.setToolbarSize(fromCustomization.getToolbarSize());
        }

        // Decodes an obfuscated string from decodeKeys and stores it in out[0]
        private static void decode(short length, int offset, int seed, Object[] out) {
            // Builds a byte array of length * 4 + 16 entries from a running value that starts at
            // seed + 105 and is changed by table bytes read from offset + 5 onward. The result
            // comes back through out[0] because the method returns nothing.
            int value = seed + 105;
            byte[] key = decodeKeys;
            // index begins four past the offset and is incremented before each byte is written.
            // The k-th adjustment (k starting at 1) therefore reads decodeKeys[offset + 4 + k].
            // offset + 5 must be at least 0 and the last index read must be below the table
            // length, or ArrayIndexOutOfBoundsException is thrown.
            int index = offset + 4;
            // The output size grows four per unit of length. For example, a length of 3 gives 3 *
            // 4 + 16 = 28 bytes. A negative length small enough to make this negative makes the
            // array allocation throw NegativeArraySizeException.
            int size = length * 4 + 16;
            byte[] result = new byte[size];
            int position;
            // decodeKeys is assigned at class initialization. The value adjustment in the null
            // branch applies only when the table reference is null.
            if (key == null) {
                position = 0;
                value = value - index + 2;
            } else {
                position = 0;
            }
            // Writes the current value, then stops as soon as size bytes are written. The table is
            // read only between writes, so a string of size bytes uses size - 1 table entries.
            while (true) {
                index++;
                // Only the low 8 bits of the running int are kept for each output byte. The value
                // itself keeps accumulating as an int.
                result[position] = (byte) value;
                if (++position == size) {
                    // The String(byte[], int) constructor with a high byte of 0 maps each byte to
                    // the char with code 0 to 255 directly, without using any charset.
                    out[0] = new String(result, 0);
                    return;
                }
                // Each step subtracts the next table byte and adds 2. For example, a value of 100
                // with a table byte of 5 becomes 97.
                value = value - key[index] + 2;
            }
        }

        /**
         * Rethrows any Throwable without a throws clause for checked types. The declared
         * RuntimeException return type lets callers write "throw sneakyThrow(e)", although the
         * method always throws and never returns.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast to T is unchecked and is erased at run time. The original Throwable object,
            // with its type and stack trace, is thrown unchanged.
            throw (T) throwable;
        }
    }
}
