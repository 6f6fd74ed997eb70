/*
 * setPoints copies the caller's corners, clamps them to the image area and redraws; a touch grabs
 * the nearest handle, each move shifts it, clamps again and redraws, and the gesture's end drops
 * it. All these steps share and change the one points map in place. getPoints multiplies by the
 * factors from setScale, so setScale has to be called first for the result to be in bitmap pixels.
 * onDraw draws nothing until exactly four corners are held.
 */
package com.ralnevio.documentreader.api.utils.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnevio.documentreader.api.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The four corners of the document over its image, each one dragged by hand. Keys: 0 left-top,
 * 1 right-top, 2 left-bottom, 3 right-bottom. The view is larger than the image by crop_padding
 * on every side (so a handle on the image's edge shows whole); the points are kept on the image.
 * setPoints takes them in the image view's pixels; getPoints gives them in the bitmap's pixels,
 * through the scale (bitmap pixels per view pixel).
 */
public class PolygonView extends View {
    /**
     * Held in view pixels measured from the image's top-left corner, without the padding; drawing
     * adds the padding and touch handling subtracts it.
     */
    private final Map<Integer, PointF> points = new HashMap<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    /**
     * Defaults of 1 make getPoints return view pixels until setScale is called.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * -1 means no handle is being dragged.
     */
    private int dragged = -1;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = getResources().getDimension(R.dimen.crop_padding);
        linePaint.setColor(Color.rgb(0, 200, 83));
        linePaint.setStyle(Paint.Style.STROKE);
        // Line width and handle radius follow the padding: padding 24 px gives a 4 px line and 12
        // px handles.
        linePaint.setStrokeWidth(padding / 6);
        handlePaint.setColor(Color.rgb(255, 193, 7));
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        points.clear();
        if (pointFMap != null) {
            for (Map.Entry<Integer, PointF> entry : pointFMap.entrySet()) {
                // Each point is copied, so clamping and dragging never change the caller's PointF
                // objects.
                points.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
            }
        }
        // Clamping needs the view's size; before layout keepOnImage returns early and
        // onSizeChanged clamps once the size is known.
        keepOnImage();
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> result = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            // Example: a corner at (100, 50) with scale (2.5, 2.5) comes back as (250, 125) in the
            // bitmap.
            result.put(entry.getKey(), new PointF(entry.getValue().x * scaleX, entry.getValue().y * scaleY));
        }
        return result;
    }

    /**
     * Four corners in their places: the left ones left of the right ones, the top ones above the
     * bottom ones.
     */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        if (pointFMap == null || pointFMap.size() != 4) {
            return false;
        }
        PointF leftTop = pointFMap.get(0);
        PointF rightTop = pointFMap.get(1);
        PointF leftBottom = pointFMap.get(2);
        PointF rightBottom = pointFMap.get(3);
        if (leftTop == null || rightTop == null || leftBottom == null || rightBottom == null) {
            return false;
        }
        // The comparisons are strict, so a left-top and right-top with the same x count as
        // invalid.
        return leftTop.x < rightTop.x && leftBottom.x < rightBottom.x
                && leftTop.y < leftBottom.y && rightTop.y < rightBottom.y;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        keepOnImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        Path path = new Path();
        // Goes around the shape left-top, right-top, right-bottom, left-bottom; key order 0, 1, 2,
        // 3 would draw a crossed outline.
        int[] order = {0, 1, 3, 2};
        for (int i = 0; i < order.length; i++) {
            PointF point = points.get(order[i]);
            if (i == 0) path.moveTo(point.x + padding, point.y + padding);
            else path.lineTo(point.x + padding, point.y + padding);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (PointF point : points.values()) {
            canvas.drawCircle(point.x + padding, point.y + padding, padding / 2, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves the touch into the points' coordinates by removing the padding.
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                // Only a handle within twice the padding of the touch can be grabbed, and the
                // closest one wins; with <=, a tie goes to the later entry in map order.
                float nearest = padding * 2;
                for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
                    float distance = (float) Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
                    if (distance <= nearest) {
                        nearest = distance;
                        dragged = entry.getKey();
                    }
                }
                // Returning false when no handle is near leaves the gesture to other views, and
                // this view gets none of its later events.
                return dragged != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    // The corner jumps to the finger and is then clamped back onto the image.
                    points.get(dragged).set(x, y);
                    keepOnImage();
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragged = -1;
                return true;
        }
    }

    private void keepOnImage() {
        // A view no larger than twice the padding has no image area, so the points are left as
        // they are.
        if (getWidth() <= 2 * padding || getHeight() <= 2 * padding) {
            return;
        }
        // Example: a 600 x 800 view with padding 20 clamps x to 0..560 and y to 0..760.
        float maxX = getWidth() - 2 * padding;
        float maxY = getHeight() - 2 * padding;
        for (PointF point : points.values()) {
            point.set(Math.max(0, Math.min(maxX, point.x)), Math.max(0, Math.min(maxY, point.y)));
        }
    }
}
