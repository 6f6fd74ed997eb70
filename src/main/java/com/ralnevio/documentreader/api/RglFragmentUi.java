/*
 * Builds the scanner overlay from reg_fragment_ui and puts a FrameView under its other children to
 * draw the mask, frame and focus square. Callers set the preview size and the frame settings, then
 * call drawFrame. Its geometry, worked out in frameRect, uses the overlay's laid-out size and
 * those settings, so most frame setters take effect at the next drawFrame. Touches are recorded
 * for the focus square and forwarded, button clicks are forwarded by view id, and one shared
 * ImageView holds every animation. The host hears when each help, flip or blink-free animation
 * starts and ends through onAnimationShowing.
 */
package com.ralnevio.documentreader.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.internal.core.CoreDetailedScenario;
import com.ralnevio.documentreader.api.params.ParamsCustomization;

/**
 * The scanner's overlay over the camera preview: the document frame with its mask, the status
 * texts, the buttons, the loading indicator, the Bluetooth torch state and the help, next-page,
 * hologram and shutter animations. Turned to the layout orientation given in its arguments
 * ("Orientation" 0, 1 or 2, and the overlay's "Width" and "Height"). Tells its activity
 * (UICallbacks) when it is ready, of touches, clicks and animations, and when the reader's
 * customization is applied at once (ParamsCustomization.applyImmediately).
 */
public class RglFragmentUi extends Fragment {

    /**
     * The host activity implements this; onAttach casts the activity to it, so a host that does
     * not fails there with ClassCastException.
     */
    public interface UICallbacks {
        void onUiReady();

        void performCustomization();

        void onFragmentTouchEvent(MotionEvent event);

        void onAnimationShowing(boolean isShowing);

        void onButtonClicked(int id);
    }

    /** width to height of the documents the frame can be shaped for (ISO/IEC 7810) */
    private static final float RATIO_ID1 = 85.6f / 53.98f;
    /**
     * ID-1 is about 1.586 wide to 1 high, ID-2 105 / 74 about 1.419, and ID-3 125 / 88 about
     * 1.420.
     */
    private static final float RATIO_ID2 = 105f / 74f;
    private static final float RATIO_ID3 = 125f / 88f;
    /**
     * Milliseconds before an auto-hidden focus square is cleared.
     */
    private static final int AUTOFOCUS_HIDE_DELAY = 1000;

    /**
     * Null before onAttach and after onDetach; each use checks it, since posted tasks and
     * animation ends can run after detach.
     */
    private UICallbacks callbacks;
    /**
     * Kept so onDetach unregisters from the same context the receiver was registered with.
     */
    private Context receiverContext;
    private View root;
    private FrameView frameView;
    private TextView statusText;
    private TextView resultStatusText;
    private TextView customStatusText;
    private TextView metaDataText;
    private ProgressBar loadingIndicator;
    private View toolbar;
    private Button exitBtn;
    private Button lightBtn;
    private Button swapCameraBtn;
    private Button changeFrameBtn;
    private Button captureBtn;
    private Button skipPageBtn;
    private View bleStateView;
    private TextView batteryText;
    private ImageView animationImage;
    private ImageView borderImage;
    private View blinkView;
    private Animator hologramAnimator;
    private boolean doublePageSpread;
    private boolean isFullScreenPreview;
    private int previewWidth;
    private int previewHeight;
    /**
     * -1 until the first touch; drawAutoFocusRect draws nothing before then.
     */
    private float lastTouchX = -1;
    private float lastTouchY = -1;

    /**
     * Any broadcast whose action is ParamsCustomization's canonical name makes the host reapply
     * the customization.
     */
    private final BroadcastReceiver customizationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callbacks != null) {
                callbacks.performCustomization();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (UICallbacks) getActivity();
        receiverContext = context;
        IntentFilter filter = new IntentFilter(ParamsCustomization.class.getCanonicalName());
        // From API 33 RECEIVER_NOT_EXPORTED can be given, so only this app's broadcasts reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(customizationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(customizationReceiver, filter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistered on the context kept in onAttach; callbacks are then cleared so late tasks
        // do nothing.
        receiverContext.unregisterReceiver(customizationReceiver);
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reg_fragment_ui, container, false);
        root = view;
        // Added at index 0, so the mask and frame are drawn under the texts and buttons; the cast
        // below needs the layout's root to be a FrameLayout.
        frameView = new FrameView(view.getContext());
        ((FrameLayout) view).addView(frameView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusText = view.findViewById(R.id.statusText);
        resultStatusText = view.findViewById(R.id.resultStatusText);
        customStatusText = view.findViewById(R.id.customStatusText);
        metaDataText = view.findViewById(R.id.metaDataText);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        toolbar = view.findViewById(R.id.toolbar);
        bleStateView = view.findViewById(R.id.bleStateView);
        batteryText = view.findViewById(R.id.batteryText);
        animationImage = view.findViewById(R.id.animationImage);
        borderImage = view.findViewById(R.id.borderImage);
        blinkView = view.findViewById(R.id.blinkView);
        exitBtn = button(view, R.id.exitBtn);
        lightBtn = button(view, R.id.lightBtn);
        swapCameraBtn = button(view, R.id.swapCameraBtn);
        changeFrameBtn = button(view, R.id.changeFrameBtn);
        captureBtn = button(view, R.id.captureBtn);
        skipPageBtn = button(view, R.id.skipPageBtn);
        // Returning true takes the whole gesture, so the move and up events also reach the host
        // and nothing under the overlay gets them.
        view.setOnTouchListener((v, event) -> {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            if (callbacks != null) callbacks.onFragmentTouchEvent(event);
            return true;
        });
        turnToOrientation(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ready once laid out, so the frame can be placed
        view.post(() -> {
            // isAdded guards against the posted task running after the fragment was removed.
            if (callbacks != null && isAdded()) callbacks.onUiReady();
        });
    }

    private Button button(View view, int id) {
        Button button = view.findViewById(id);
        // The view id is passed, so one host callback can tell the buttons apart.
        button.setOnClickListener(v -> {
            if (callbacks != null) callbacks.onButtonClicked(id);
        });
        return button;
    }

    /**
     * The activity stays portrait; in landscape the overlay is laid out with its sides swapped
     * and turned upright (-90 degrees for layout 1, 90 for layout 2).
     */
    private void turnToOrientation(View view) {
        Bundle arguments = getArguments();
        // Example: layout 1 with width 1080 and height 1920 lays the view out 1920 by 1080, moves
        // it by (-420, 420) so its centre is the area's centre, then turns it -90 degrees to fill
        // 1080 by 1920.
        if (arguments == null) return;
        int orientation = arguments.getInt("Orientation");
        int width = arguments.getInt("Width");
        int height = arguments.getInt("Height");
        // Missing keys read as 0, so without arguments or sizes the overlay keeps its inflated
        // layout.
        if (orientation == 0 || width <= 0 || height <= 0) return;
        view.setLayoutParams(new ViewGroup.LayoutParams(height, width));
        view.setTranslationX((width - height) / 2f);
        view.setTranslationY((height - width) / 2f);
        view.setRotation(orientation == 1 ? -90 : 90);
    }

    // --- frame

    public void setCameraPreviewSize(int cameraOrientation, int previewHeight, int previewWidth) {
        // frameRect uses these to find the preview's area inside the overlay unless the preview is
        // full screen; cameraOrientation is not kept.
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public void setIsFullScreenPreview(boolean isFullScreenPreview) {
        // When true, frameRect fits the frame into the whole overlay instead of the preview's
        // area.
        this.isFullScreenPreview = isFullScreenPreview;
    }

    /**
     * The frame's shape comes with drawFrame (the activity works it out from the scenario), so
     * nothing of the scenario itself is drawn.
     */
    public void setSelectedScenario(CoreDetailedScenario scenario) {
    }

    public void setDoublePageSpread(boolean doublePageSpread) {
        // Read at the next drawFrame, where it halves the document ratio.
        this.doublePageSpread = doublePageSpread;
    }

    /**
     * Draws the frame: "none" none, "max" the whole preview, else a document of that shape ("id1",
     * "id2", "id3"; others as id1) in the preview's middle.
     */
    public void drawFrame(String frame, int color) {
        // Before onCreateView there is no view to draw on.
        if (frameView == null) return;
        frameView.frameColor = color;
        // For "none" the rectangle is still set, to the whole area, but hasFrame false keeps
        // FrameView from drawing it and getClippedFrameRect from returning it.
        frameView.hasFrame = !"none".equals(frame);
        frameView.frame.set(frameRect(frame));
        // The border image is moved over the frame only once a border drawable has been set;
        // otherwise it keeps its layout.
        if (borderImage.getDrawable() != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) frameView.frame.width(), (int) frameView.frame.height());
            params.leftMargin = (int) frameView.frame.left;
            params.topMargin = (int) frameView.frame.top;
            borderImage.setLayoutParams(params);
            borderImage.setVisibility(frameView.hasFrame ? View.VISIBLE : View.GONE);
        }
        frameView.invalidate();
    }

    /**
     * The frame in the overlay's own coordinates; the whole overlay when there is no frame.
     */
    public Rect getClippedFrameRect() {
        Rect rect = new Rect();
        // The frame is empty before the first drawFrame, or when drawFrame ran before layout with
        // a 0 by 0 overlay.
        if (frameView == null || !frameView.hasFrame || frameView.frame.isEmpty()) {
            if (root != null) rect.set(0, 0, root.getWidth(), root.getHeight());
            return rect;
        }
        // Rounds each side to the nearest whole pixel.
        frameView.frame.round(rect);
        return rect;
    }

    private RectF frameRect(String frame) {
        // Needs the overlay laid out; before that both sizes are 0 and the frame comes out empty.
        int width = root.getWidth();
        int height = root.getHeight();
        RectF area = new RectF(0, 0, width, height);
        // Example: overlay 1080 by 1920 with a 1080 by 1440 preview gives the area (0, 240, 1080,
        // 1680).
        if (!isFullScreenPreview && previewWidth > 0 && previewHeight > 0) {
            // the preview is centred in the overlay; its sides are swapped when the overlay is
            boolean turned = root.getRotation() != 0;
            float w = Math.min(width, turned ? previewHeight : previewWidth);
            float h = Math.min(height, turned ? previewWidth : previewHeight);
            area.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
        // Keeps the outline's stroke inside the area; e.g. offset 0 and border 8 turn (0, 240,
        // 1080, 1680) into (8, 248, 1072, 1672).
        float offset = frameView.offsetWidth + frameView.borderWidth;
        area.inset(offset, offset);
        if ("max".equals(frame) || "none".equals(frame)) {
            return area;
        }
        // Any frame name other than "id2" and "id3" is fitted as ID-1.
        float ratio = "id2".equals(frame) ? RATIO_ID2 : "id3".equals(frame) ? RATIO_ID3 : RATIO_ID1;
        if (doublePageSpread) {
            // two pages one above the other, as the document opens held upright
            ratio /= 2;
        }
        // Capped at 80% of the area's height; e.g. a 1064 by 1424 area with ID-1 gives min(1064,
        // 1424 * 0.8 * 1.586 = 1806.8) = 1064 wide and about 671 high, while a double-page spread
        // halves the ratio to 0.793, giving 903 wide and 1139 high.
        float frameWidth = Math.min(area.width(), area.height() * 0.8f * ratio);
        float frameHeight = frameWidth / ratio;
        // The multiplier scales the centre's distance from the overlay's top, not from the area's
        // middle; e.g. centre 960 with 1.5 gives 1440.
        float centreY = area.centerY() * frameView.verticalPositionMultiplier;
        // Clamped so the frame stays inside the area; in the example above, a 671-high frame stops
        // at 1672 - 335.5 = 1336.5.
        centreY = Math.max(area.top + frameHeight / 2, Math.min(area.bottom - frameHeight / 2, centreY));
        return new RectF(area.centerX() - frameWidth / 2, centreY - frameHeight / 2,
                area.centerX() + frameWidth / 2, centreY + frameHeight / 2);
    }

    public void setBackgroundMaskAlpha(float alpha) {
        // This setter redraws at once; the other frame setters below take effect at the next
        // drawFrame, which also re-fits the frame for offset, border width and vertical
        // multiplier.
        frameView.maskAlpha = alpha;
        frameView.invalidate();
    }

    public void setCameraFrameCornerRadius(float radius) {
        frameView.cornerRadius = radius;
    }

    public void setCameraFrameLineCap(Paint.Cap cap) {
        frameView.framePaint.setStrokeCap(cap);
    }

    public void setCameraFrameOffsetWidth(int offsetWidth) {
        frameView.offsetWidth = offsetWidth;
    }

    public void setCameraFrameVerticalPositionMultiplier(float multiplier) {
        frameView.verticalPositionMultiplier = multiplier;
    }

    public void setCameraFrameBorderWidth(int borderWidth) {
        frameView.borderWidth = borderWidth;
        // Also used as part of the inset in frameRect, so a wider stroke makes the frame smaller.
        frameView.framePaint.setStrokeWidth(borderWidth);
    }

    /** 0 the whole outline, 1 its corners only */
    public void setCameraFrameShapeType(int shapeType) {
        frameView.shapeType = shapeType;
    }

    public void setCameraFrameLineLength(int lineLength) {
        // In pixels, the length of each corner line; used only with shape type 1.
        frameView.lineLength = lineLength;
    }

    public void setBorderBackgroundImage(Drawable drawable) {
        // A null drawable keeps the current border image, and drawFrame positions the border image
        // only once one is set.
        if (drawable != null) borderImage.setImageDrawable(drawable);
    }

    /**
     * A square where the user last touched; hideLater takes it away after a second.
     */
    public void drawAutoFocusRect(int color, int size, boolean hideLater) {
        // Nothing is drawn before the first touch.
        if (frameView == null || lastTouchX < 0) return;
        frameView.focusColor = color;
        // Centred on the last touch; e.g. size 100 at (500, 800) gives (450, 750, 550, 850).
        frameView.focus.set(lastTouchX - size / 2f, lastTouchY - size / 2f, lastTouchX + size / 2f, lastTouchY + size / 2f);
        frameView.invalidate();
        if (hideLater) {
            // The delayed clear empties whatever square is shown a second later, including one
            // drawn by a later call.
            frameView.postDelayed(() -> {
                frameView.focus.setEmpty();
                frameView.invalidate();
            }, AUTOFOCUS_HIDE_DELAY);
        }
    }

    // --- texts

    private TextView message(boolean isMainMessage) {
        // true picks the main status text, false the result status text.
        return isMainMessage ? statusText : resultStatusText;
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }

    public void setResultStatusText(String text) {
        resultStatusText.setText(text);
    }

    public void setMessageVisibility(boolean isMainMessage, int visibility) {
        message(isMainMessage).setVisibility(visibility);
    }

    public void setMessageColor(boolean isMainMessage, int color) {
        message(isMainMessage).setTextColor(color);
    }

    public void setMessageTypeface(boolean isMainMessage, Typeface typeface) {
        // A null typeface keeps the view's current font.
        if (typeface != null) message(isMainMessage).setTypeface(typeface);
    }

    public void setMessageSize(boolean isMainMessage, int sizeSp) {
        // Set in sp, so it follows the user's font scale.
        message(isMainMessage).setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setMessageBackColor(boolean isMainMessage, int color) {
        message(isMainMessage).setBackgroundColor(color);
    }

    public void setStatusPositionMultiplier(float multiplier) {
        moveVertically(statusText, multiplier);
    }

    public void setResultStatusPositionMultiplier(float multiplier) {
        moveVertically(resultStatusText, multiplier);
    }

    public void setCustomStatusText(SpannableString text) {
        customStatusText.setText(text);
        // A null text hides the custom status instead of showing it empty.
        customStatusText.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    public void setCustomStatusPositionMultiplier(float multiplier) {
        moveVertically(customStatusText, multiplier);
    }

    /** multiplier 1 keeps the layout's place; 2 puts the view twice as far from the top */
    private void moveVertically(View view, float multiplier) {
        // Posted so getTop is known after layout; e.g. top 300 with multiplier 1.5 gives
        // translation 150, drawing the view at 450.
        view.post(() -> view.setTranslationY(view.getTop() * (multiplier - 1)));
    }

    public void setMetaDataText(String text) {
        metaDataText.setText(text);
        // Setting the text also shows it, even if it was hidden.
        metaDataText.setVisibility(View.VISIBLE);
    }

    public void setMetaDataVisibility(boolean isVisible) {
        metaDataText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void toggleLoadingInd(boolean isShown) {
        loadingIndicator.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public void setProgressBarColor(int color) {
        // Tints the indeterminate drawable only; the view itself is not recoloured.
        loadingIndicator.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setToolbarHeight(int height) {
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Height in pixels; the toolbar keeps its other layout params.
        params.height = height;
        toolbar.setLayoutParams(params);
    }

    // --- buttons

    private static void setVisible(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /** a drawable given by the customization replaces the placeholder and its word */
    private static void setImage(Button button, Drawable drawable) {
        if (drawable != null) {
            button.setBackground(drawable);
            button.setText(null);
        }
    }

    public void setCloseBtnVisible(boolean isVisible) {
        setVisible(exitBtn, isVisible);
    }

    public void setCloseButtonEnable(boolean isEnabled) {
        exitBtn.setEnabled(isEnabled);
    }

    public void setCloseBtnImageDrawable(Drawable drawable) {
        setImage(exitBtn, drawable);
    }

    public void setLightBtnVisible(boolean isVisible) {
        setVisible(lightBtn, isVisible);
    }

    public void setLightButtonEnable(boolean isEnabled) {
        lightBtn.setEnabled(isEnabled);
    }

    public void setLightBtnImageDrawable(Drawable drawable) {
        setImage(lightBtn, drawable);
    }

    public void lightButtonCallOnClick() {
        // performClick runs the click listener, so the host gets onButtonClicked as if the user
        // had tapped.
        lightBtn.performClick();
    }

    public void setCameraSwapBtnVisible(boolean isVisible) {
        setVisible(swapCameraBtn, isVisible);
    }

    public void setSwapButtonEnable(boolean isEnabled) {
        swapCameraBtn.setEnabled(isEnabled);
    }

    public void setCameraSwapBtnImageDrawable(Drawable drawable) {
        setImage(swapCameraBtn, drawable);
    }

    public void setChangeFrameBtnVisible(boolean isVisible) {
        setVisible(changeFrameBtn, isVisible);
    }

    public void setChangeFrameBtnImageDrawable(Drawable drawable) {
        setImage(changeFrameBtn, drawable);
    }

    public void setCaptureBtnVisible(boolean isVisible) {
        setVisible(captureBtn, isVisible);
    }

    public void setCaptureBtnEnable(boolean isEnabled) {
        captureBtn.setEnabled(isEnabled);
    }

    public void setCaptureBtnImageDrawable(Drawable drawable) {
        setImage(captureBtn, drawable);
    }

    public void showSkipPageBtn() {
        setVisible(skipPageBtn, true);
    }

    public void setMultipageButtonBackgroundColor(int color) {
        // Tinted, so the button keeps its background shape.
        skipPageBtn.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    // --- Bluetooth torch

    public void setBleUiVisible(boolean isVisible) {
        setVisible(bleStateView, isVisible);
    }

    public void setBleStateColor(int color) {
        bleStateView.setBackgroundColor(color);
    }

    public void setBatteryVisible(boolean isVisible) {
        setVisible(batteryText, isVisible);
    }

    public void updateBatteryLevel(int level) {
        // e.g. level 57 shows "57%".
        batteryText.setText(level + "%");
    }

    // --- animations

    /**
     * Shows the help image for a while; false when there is none to show.
     */
    public boolean showAssistAnimation(Drawable image, ImageView.ScaleType scaleType, Matrix matrix) {
        if (image == null) return false;
        showImage(image, scaleType, matrix);
        // The host is told before the fade starts; endWith tells it the end.
        notifyAnimation(true);
        ObjectAnimator fade = ObjectAnimator.ofFloat(animationImage, View.ALPHA, 0f, 1f, 1f, 0f);
        // The fade has keyframes 0, 1, 1, 0 spaced evenly, so with a half flip time of h it fades
        // in for h, holds for h and fades out for h.
        fade.setDuration(3L * getResources().getInteger(R.integer.reg_card_flip_time_half));
        endWith(fade);
        fade.start();
        return true;
    }

    /**
     * The document turning over: the front image, then the back one.
     */
    public void showFlipAnimation(Drawable front, ImageView.ScaleType frontScaleType, Matrix frontMatrix,
                                  Drawable back, ImageView.ScaleType backScaleType, Matrix backMatrix) {
        long half = getResources().getInteger(R.integer.reg_card_flip_time_half);
        notifyAnimation(true);
        // Without both images nothing is shown, but the host is still told of an animation lasting
        // 3 * half, the same as the full flip.
        if (front == null || back == null) {
            root.postDelayed(() -> notifyAnimation(false), 3 * half);
            return;
        }
        showImage(front, frontScaleType, frontMatrix);
        // The front turns edge-on at 90 degrees, where the image is swapped unseen; the back then
        // turns from -90 to 0.
        ObjectAnimator out = ObjectAnimator.ofFloat(animationImage, View.ROTATION_Y, 0f, 90f);
        out.setDuration(half);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showImage(back, backScaleType, backMatrix);
            }
        });
        ObjectAnimator in = ObjectAnimator.ofFloat(animationImage, View.ROTATION_Y, -90f, 0f);
        in.setDuration(half);
        // Alpha 1 to 1 changes nothing; it only holds the back image for another half time before
        // endWith hides it.
        ObjectAnimator stay = ObjectAnimator.ofFloat(animationImage, View.ALPHA, 1f, 1f);
        stay.setDuration(half);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(out, in, stay);
        endWith(set);
        set.start();
    }

    /**
     * The image rocks as the document should be tilted (tilt type 2 forward and back, else side
     * to side) until stopHologramAnimation.
     */
    public void showHologramAnimation(int tiltType, Drawable image, float positionMultiplier,
                                      ImageView.ScaleType scaleType, Matrix matrix) {
        // Any running rock is cancelled and the image reset first, so two never run at once.
        stopHologramAnimation();
        if (image == null) return;
        showImage(image, scaleType, matrix);
        // e.g. root height 1920 with multiplier 1.2 moves the image 192 pixels down; 1 keeps it
        // centred.
        animationImage.setTranslationY(root.getHeight() / 2f * (positionMultiplier - 1));
        ObjectAnimator rock = ObjectAnimator.ofFloat(animationImage,
                tiltType == 2 ? View.ROTATION_X : View.ROTATION_Y, -30f, 30f);
        rock.setDuration(getResources().getInteger(R.integer.reg_card_flip_time_half));
        // Rocks -30 to 30 degrees and back until cancelled; unlike the other animations it does
        // not call onAnimationShowing.
        rock.setRepeatCount(ValueAnimator.INFINITE);
        rock.setRepeatMode(ValueAnimator.REVERSE);
        hologramAnimator = rock;
        rock.start();
    }

    public void stopHologramAnimation() {
        if (hologramAnimator != null) {
            hologramAnimator.cancel();
            hologramAnimator = null;
        }
        if (animationImage != null) {
            animationImage.setVisibility(View.GONE);
            // Rotations and translation are reset so the shared image starts clean for the next
            // animation.
            animationImage.setRotationX(0);
            animationImage.setRotationY(0);
            animationImage.setTranslationY(0);
        }
    }

    /** the shutter: a short white flash */
    public void showBlinkAnimation() {
        blinkView.setVisibility(View.VISIBLE);
        blinkView.setAlpha(1f);
        // Fades in 200 ms and is then hidden again.
        blinkView.animate().alpha(0f).setDuration(200).withEndAction(() -> blinkView.setVisibility(View.GONE));
    }

    private void showImage(Drawable image, ImageView.ScaleType scaleType, Matrix matrix) {
        animationImage.setImageDrawable(image);
        // A null scale type keeps the one the image view has.
        if (scaleType != null) animationImage.setScaleType(scaleType);
        if (matrix != null) {
            // A matrix overrides the scale type, since ImageView uses its image matrix only with
            // MATRIX.
            animationImage.setScaleType(ImageView.ScaleType.MATRIX);
            animationImage.setImageMatrix(matrix);
        }
        // Alpha is restored because a finished help fade leaves the shared image at 0.
        animationImage.setAlpha(1f);
        animationImage.setVisibility(View.VISIBLE);
    }

    private void endWith(Animator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationImage.setVisibility(View.GONE);
                // Resets the flip rotation so the next image starts facing front.
                animationImage.setRotationY(0);
                notifyAnimation(false);
            }
        });
    }

    private void notifyAnimation(boolean isShowing) {
        if (callbacks != null) callbacks.onAnimationShowing(isShowing);
    }

    /**
     * Draws the mask around the frame, the frame (outline or corners) and the focus square.
     */
    static class FrameView extends View {
        /**
         * In the overlay's own coordinates, as set by drawFrame.
         */
        final RectF frame = new RectF();
        final RectF focus = new RectF();
        final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean hasFrame;
        int frameColor = Color.WHITE;
        int focusColor = Color.YELLOW;
        /**
         * 0 until set, which draws no mask.
         */
        float maskAlpha;
        float cornerRadius;
        int offsetWidth;
        int borderWidth;
        int shapeType;
        int lineLength;
        float verticalPositionMultiplier = 1f;

        FrameView(Context context) {
            super(context);
            framePaint.setStyle(Paint.Style.STROKE);
            focusPaint.setStyle(Paint.Style.STROKE);
            focusPaint.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn for "none" or an empty frame.
            if (hasFrame && !frame.isEmpty()) {
                if (maskAlpha > 0) {
                    Path mask = new Path();
                    mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                    // The outer rectangle runs clockwise and the frame counter-clockwise, so with
                    // the default winding fill they cancel inside the frame, leaving a hole.
                    mask.addRoundRect(frame, cornerRadius, cornerRadius, Path.Direction.CCW);
                    // e.g. maskAlpha 0.3 gives black at alpha 76.
                    maskPaint.setColor(Color.argb((int) (maskAlpha * 255), 0, 0, 0));
                    canvas.drawPath(mask, maskPaint);
                }
                framePaint.setColor(frameColor);
                // Corners only for shape type 1 with a positive length; otherwise the whole
                // rounded outline.
                if (shapeType == 1 && lineLength > 0) {
                    float l = frame.left, t = frame.top, r = frame.right, b = frame.bottom, n = lineLength;
                    // Eight segments, two per corner, each given as x0, y0, x1, y1 and running n
                    // pixels along its edge.
                    float[] lines = {l, t, l + n, t, l, t, l, t + n, r, t, r - n, t, r, t, r, t + n,
                            l, b, l + n, b, l, b, l, b - n, r, b, r - n, b, r, b, r, b - n};
                    canvas.drawLines(lines, framePaint);
                } else {
                    canvas.drawRoundRect(frame, cornerRadius, cornerRadius, framePaint);
                }
            }
            // The focus square is drawn even when there is no frame.
            if (!focus.isEmpty()) {
                focusPaint.setColor(focusColor);
                canvas.drawRect(focus, focusPaint);
            }
        }
    }
}
