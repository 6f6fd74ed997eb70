/*
 * Draws a camera-preview overlay with a face frame (an oval or a rounded rectangle) cut out of a
 * fill layer, an optional debug tolerance band and detected-face oval, a scan bar masked in gray,
 * and a full-screen green flash. Callers set relativeWidth, faceFitted and faceRect, and onDraw
 * repaints from those fields. startScan animates a separate bar view. When the keyframe value
 * reaches 1, the flash turns on and flashListener is notified, and the flash turns off 150 ms
 * later. stopScan cancels the scan and resets the flash state. trigger fades in the white backdrop
 * over 250 ms.
 */
package app.preview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.liveness.session.LivenessService
import app.ui.customization.FaceFrameCustomization
import app.util.TaskRunner.runAfterDelay
import app.util.TaskRunner.runOnMainThread
import kotlin.math.round
import kotlin.math.roundToInt

open class FaceOverlayView : View {
  companion object {
    /**
     * Fraction of the view height taken by the scan bar, and also the gap between the two gray
     * mask rectangles in onDraw.
     */
    const val SCAN_BAR_HEIGHT = 0.12f
  }

  constructor(context: Context) : super(context, null) {
    setWillNotDraw(false)
    // An offscreen layer lets the CLEAR xfermode of transparentPaint erase only this view's own
    // pixels, not what lies beneath it.
    setLayerType(LAYER_TYPE_HARDWARE, null)
  }
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
    setWillNotDraw(false)
    setLayerType(LAYER_TYPE_HARDWARE, null)
  }

  interface FlashListener {
    fun on()
    fun off()
  }

  /**
   * Scan bar position as a fraction of travel; a negative value means there is no bar, and onDraw
   * skips the gray masks.
   */
  private var barPosition = -1f
  private var flash: Boolean = false
  /**
   * The keyframes hold at 1.0, so several frames can report 1f; this flag fires the flash only
   * once per animation.
   */
  private var flashFired: Boolean = false
  /**
   * Set by trigger so the delayed flash end does not call flashListener.off().
   */
  private var triggered: Boolean = false
  var flashListener: FlashListener? = null
  private var scanAnimatorSet: AnimatorSet? = null
  /**
   * Width of the debug band in relativeWidth units, so the band spans relativeWidth ± 0.035.
   */
  private var tolerance = 0.07f
  private val cornerRadius = toDp(LivenessService.config.customization.frameCustomization.cornerRadius)
  /**
   * Doubled because the inner half of the stroke is erased when the frame interior is cleared,
   * which leaves about the configured width visible.
   */
  private val strokeWidth_ = toDp(LivenessService.config.customization.frameCustomization.strokeWidth) * 2f

  /**
   * With a fill-style paint each 180° arc fills half the ellipse, so the two calls together cover
   * the whole oval.
   */
  private fun drawOvalAsArc(canvas: Canvas, rect: RectF, paint: Paint) {
    canvas.drawArc(rect, 0f, 180f, false, paint)
    canvas.drawArc(rect, 180f, 180f, false, paint)
  }

  var debugVisualization = false
    set(value) {
      field = value
      invalidate()
    }

  var faceFitted = false
    set(value) {
      field = value
      invalidate()

      if (field != value) {
        invalidate()
      }

      field = value
    }

  private var transparentPaint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.TRANSPARENT
      // CLEAR makes any shape drawn with this paint erase to transparent, which cuts the frame
      // interior out of the layer.
      xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

  private val flashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN }
  private var barPaintInverse =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.GRAY
      strokeWidth = 10f
      alpha = 240
    }
  private var tolerancePaint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.GREEN
      alpha = 16
    }

  private var userFacePaint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.DKGRAY
      strokeWidth = toDp(2f)
      style = Paint.Style.STROKE
    }

  private var tempRect = RectF()

  private val framePaint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0, 0, 0, 0) }

  private val whitePaint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.argb(255, 220, 230, 210)
      // Starts invisible; trigger animates its alpha up to 255 to show the backdrop.
      alpha = 0
    }

  private val okPaint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      strokeWidth = strokeWidth_
      color = LivenessService.config.customization.frameCustomization.strokeColorFaceInFrame
    }

  private val notOkPaint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      strokeWidth = strokeWidth_
      color = LivenessService.config.customization.frameCustomization.strokeColorFaceOutOfFrame
    }

  var faceRect: RectF? = null
    set(value) {
      // Swaps mirrored left/right in place, changing the caller's rect, so width() is positive
      // before the oval is built.
      value?.let { normalize(it) }

      field = value?.let { toFaceOvalRect(it) }

      invalidate()
      // only invalidate for the debug rect if we're programmed to show it
      if (debugVisualization) invalidate()
    }

  /**
   * Builds an oval 0.79 times the face width and 1.6 times as tall as it is wide, on the same
   * center; a 100-wide face gives 79 × 126.4.
   */
  private fun toFaceOvalRect(rect: RectF): RectF {
    val x = rect.width() * 0.79f
    val y = x * 1.6f
    return RectF(
      rect.centerX() - (x / 2),
      rect.centerY() - (y / 2),
      rect.centerX() + (x / 2),
      rect.centerY() + (y / 2)
    )
  }

  var relativeWidth: Float = 0f
    set(value) {
      field = value
      invalidate()
    }

  fun startScan(duration: Long, scanBar: View) {
    // Cancelling the old set also runs its end listener, which hides the bar before the new set
    // shows it again.
    scanAnimatorSet?.cancel()

    scanAnimatorSet =
      AnimatorSet().apply {
        // The bar starts mid-travel, moves to the bottom, holds there, returns to the middle and
        // ends at the top.
        play(
          createAnimator(duration, scanBar, 0.5f, 1.0f, 1.0f, 0.5f, 0.0f)
        )
      }

    scanAnimatorSet?.addListener(
      object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          barPosition = -1.0f
          invalidate()

          scanBar.visibility = GONE
        }
      }
    )

    scanAnimatorSet?.start()
    scanBar.visibility = VISIBLE
  }

  fun stopScan(scanBar: View) {
    scanAnimatorSet?.cancel()
    barPosition = -1.0f
    setFlash(false)
    // Clearing these lets the next scan flash again and call flashListener.off() again.
    flashFired = false
    triggered = false
    scanBar.visibility = GONE

    invalidate()
  }

  fun trigger() {
    triggered = true

    ValueAnimator.ofFloat(0f, 1f)
      .apply {
        addUpdateListener {
          runOnMainThread {
            val fraction = it.animatedValue as Float
            // A fraction of 0.5 gives alpha 127.
            whitePaint.alpha = (fraction * 255.0f).toInt()
            invalidate()
          }
        }
        duration = 250
        interpolator = DecelerateInterpolator()
      }
      .start()
  }

  private fun setFlash(flash: Boolean) {
    this.flash = flash
    invalidate()
  }

  private fun normalize(rect: RectF) {
    if (rect.right < rect.left) {
      val left = rect.left
      rect.left = rect.right
      rect.right = left
    }
  }

  private fun createAnimator(
    duration: Long,
    layoutToAnimate: View,
    vararg keyFrames: Float
  ): ValueAnimator {
    val animator =
      ValueAnimator.ofFloat(*keyFrames).apply {
        interpolator = AccelerateDecelerateInterpolator()
        this.duration = duration
      }

    // Reset when the animator is created, not when it starts.
    flashFired = false

    animator.addUpdateListener { animation ->
      val fraction = animation.animatedValue as Float
      barPosition = fraction
      // 0.88 is 1 minus SCAN_BAR_HEIGHT, so at fraction 1 the bar's bottom meets the view's
      // bottom; with height 1000, y is 880 and the bar is 120 tall.
      layoutToAnimate.y = (fraction * height) * 0.88f
      layoutToAnimate.layoutParams.height = round(height * SCAN_BAR_HEIGHT).toInt()
      layoutToAnimate.layoutParams.width = width

      if (fraction == 1f && !flash && !flashFired) {
        flashFired = true
        setFlash(true)
        flashListener?.on()
        // Ends the flash 150 ms later; flashFired stays true, so the held 1.0 frames do not
        // restart it.
        runAfterDelay(150) {
          setFlash(false)
          if (!triggered) flashListener?.off()
          invalidate()
        }
      }
      invalidate()
    }

    return animator
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // While the flash is on, only the green fill is drawn.
    if (!flash) {
      // Order matters: fills first, then the frame stroke, then the clear pass, which erases the
      // interior and the inner half of the stroke.
      canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), framePaint)
      canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), whitePaint)

      val fitPaint = if (!faceFitted) notOkPaint else okPaint

      if (relativeWidth > 0f) {
        applyRelativeWidthForOval(tempRect, relativeWidth)
        when (LivenessService.config.customization.frameCustomization.geometryType) {
          FaceFrameCustomization.FrameGeometry.OVAL -> {
            drawOvalAsArc(canvas, tempRect, fitPaint)
            drawOvalAsArc(canvas, tempRect, transparentPaint)
          }
          else -> {
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, fitPaint)
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, transparentPaint)
          }
        }
      }

      if (debugVisualization) {
        when (LivenessService.config.customization.frameCustomization.geometryType) {
          FaceFrameCustomization.FrameGeometry.OVAL -> {
            // Fills the outer shape at +0.035, then clears the inner shape at −0.035, which leaves
            // a translucent ring.
            applyRelativeWidthForOval(tempRect, this.relativeWidth + tolerance / 2f)
            drawOvalAsArc(canvas, tempRect, tolerancePaint)

            applyRelativeWidthForOval(tempRect, this.relativeWidth - tolerance / 2f)
            drawOvalAsArc(canvas, tempRect, transparentPaint)
          }
          else -> {
            applyRelativeWidthForOval(tempRect, this.relativeWidth + tolerance / 2f)
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, tolerancePaint)

            applyRelativeWidthForOval(tempRect, this.relativeWidth - tolerance / 2f)
            canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, transparentPaint)
          }
        }

        if (faceRect != null) {
          drawOvalAsArc(canvas, faceRect!!, userFacePaint)
        }
      }

      if (barPosition >= 0) {
        // Gray masks above and below the bar; with height 1000 and barPosition 0.5 they cover
        // 0–440 and 560–1000.
        val position = barPosition * 0.88f * height
        val endPoint = barPosition * 0.88f * height + SCAN_BAR_HEIGHT * height
        canvas.drawRect(
          0f,
          0f,
          width.toFloat(),
          position,
          barPaintInverse
        )
        canvas.drawRect(
          0f,
          endPoint,
          width.toFloat(),
          height.toFloat(),
          barPaintInverse
        )
      }
    } else {
      canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), flashPaint)
    }
  }

  /** applies y offset for relative width on height of oval */
  private fun applyRelativeWidthForOval(rect: RectF, relativeWidth: Float) {
    // The frame is sized from three quarters of the height. x works out to width/2, so the shape
    // is centered. Example: width 600, height 1000 and relativeWidth 0.5 give half-width 188 and
    // half-height 301, so the rect is 112..488 by 199..801.
    val heightOfOval = height / 4f * 3f
    val heightDiff = (heightOfOval - width) / 2f
    val ovalWidth = (relativeWidth * heightOfOval / 2f).roundToInt()
    val ovalHeight = (ovalWidth * 1.6f).roundToInt()
    val x = (heightOfOval / 2f - heightDiff).roundToInt()
    val y = (height / 2f).roundToInt()
    rect.set(
      (x - ovalWidth).toFloat(),
      (y - ovalHeight).toFloat(),
      (x + ovalWidth).toFloat(),
      (y + ovalHeight).toFloat()
    )
  }

  /**
   * Multiplies by display density, turning a dp value into pixels.
   */
  private fun toDp(dp: Float) = context.resources.displayMetrics.density * dp
}
