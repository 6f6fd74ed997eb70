/*
 * Hosts the manual crop screen: a CropImageFragment, kept under a tag so that a recreated activity
 * reuses it, supplies the document image and the user's corner points. OK warps the marked
 * quadrilateral into an upright bitmap with cropDocument and hands it to
 * DocumentReader.recognizeImage, whose answer goes to the client as this screen closes. Cancel and
 * back report action 2 through the same notify call. A broadcast with the action finishActivity
 * closes the screen from outside.
 */
package com.ralnevio.documentreader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

/**
 * The reader's manual crop screen: its CropImageFragment shows the document image of the last
 * results with the corners found; the user moves them. OK cuts the document out along them
 * (straightened) and recognizes it again; the client hears that answer. Cancel or back: 2.
 */
public class CropImageActivity extends AppCompatActivity {
    private static final String CROP_FRAGMENT_TAG = "cropFragmentTag";

    private CropImageFragment cropFragment;
    /**
     * Guards unregisterReceiver, which throws for a receiver that is not registered.
     */
    private boolean isFinishReceiverRegistered;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_activity_crop_image);

        IntentFilter filter = new IntentFilter("finishActivity");
        // From API 33 the flag is passed so that the receiver takes no broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
        isFinishReceiverRegistered = true;

        // After a configuration change the fragment manager has already restored the fragment;
        // adding another one would stack a second fragment in the container.
        cropFragment = (CropImageFragment) getSupportFragmentManager().findFragmentByTag(CROP_FRAGMENT_TAG);
        if (cropFragment == null) {
            cropFragment = new CropImageFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cropFragmentContainer, cropFragment, CROP_FRAGMENT_TAG).commit();
        }
        // Cancel goes through onBackPressed, so both paths report 2.
        findViewById(R.id.cropCancelBtn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.cropOkBtn).setOnClickListener(v -> cropAndRecognize());
    }

    @Override
    protected void onDestroy() {
        if (isFinishReceiverRegistered) {
            unregisterReceiver(finishReceiver);
            isFinishReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DocumentReader.Instance().notifyClientAndFinishActivity(this, 2, null);
    }

    private void cropAndRecognize() {
        // null after the fragment has shown its error dialog: the user moves the points again
        Map<Integer, PointF> points = cropFragment.getCroppedPoints();
        Bitmap original = cropFragment.getOriginalBitmap();
        // A missing image or point set leaves the screen open and sends nothing.
        if (points == null || original == null) {
            return;
        }
        Bitmap document = cropDocument(original, points);
        // The new recognition's action, results and error, whatever they are, go to the client,
        // and the screen closes.
        DocumentReader.Instance().recognizeImage(document, (action, results, error) ->
                DocumentReader.Instance().notifyClientAndFinishActivity(CropImageActivity.this, action, results, error));
    }

    /**
     * The quadrilateral (keys 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom, in the
     * bitmap's pixels) mapped onto an upright rectangle of its mean width and height.
     */
    static Bitmap cropDocument(Bitmap original, Map<Integer, PointF> points) {
        PointF leftTop = points.get(0);
        PointF rightTop = points.get(1);
        PointF leftBottom = points.get(2);
        PointF rightBottom = points.get(3);
        // Mean of opposite edges, at least 1 because createBitmap refuses a zero size. Example:
        // corners (0,0), (100,0), (0,50), (120,50) give top 100 and bottom 120, so width 110; left
        // 50 and right about 53.85, so height 52.
        int width = Math.max(1, Math.round((distance(leftTop, rightTop) + distance(leftBottom, rightBottom)) / 2));
        int height = Math.max(1, Math.round((distance(leftTop, leftBottom) + distance(rightTop, rightBottom)) / 2));
        // The corners are listed clockwise to match dst corner by corner; setPolyToPoly with four
        // points gives a perspective transform.
        float[] src = {leftTop.x, leftTop.y, rightTop.x, rightTop.y, rightBottom.x, rightBottom.y, leftBottom.x, leftBottom.y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap document = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the resampled pixels; parts of the original outside the
        // quadrilateral land outside the new bitmap.
        new Canvas(document).drawBitmap(original, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return document;
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
