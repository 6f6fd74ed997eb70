/*
 * Shows the document image from the shared DocumentReader results and overlays a draggable
 * four-corner polygon so the user can adjust the crop. onCreateView loads the bitmap and, if no
 * document position was detected, adds a default one inset by 20% on every side. After a 300 ms
 * delay, updatePolygonView computes the scale between bitmap pixels and view pixels and converts
 * the first stored position into view coordinates. If polygonView rejects that shape, it falls
 * back to the full image outline. getCroppedPoints returns the polygon's current points, or shows
 * an error dialog and returns null.
 */
package com.ralnevio.documentreader.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.Coordinate;
import com.ralnevio.documentreader.api.results.ElementPosition;
import com.ralnevio.documentreader.api.utils.DocReaderBitmap;
import com.ralnevio.documentreader.api.utils.crop.PolygonView;

import java.util.HashMap;
import java.util.Map;

public class CropImageFragment extends Fragment {
    /**
     * Recreated in onViewCreated after onDestroyView nulls it, so a new view gets a working
     * handler.
     */
    protected Handler HANDLER = new Handler(Looper.getMainLooper());
    private ImageView sourceImageView;
    private PolygonView polygonView;
    private ProgressBar progressBar;
    private Bitmap original;
    /**
     * Bitmap pixels per view pixel. The value stays 1 until updatePolygonView measures the
     * laid-out view.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crop_image_fragment, null);
        init(view);
        setUpImage();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (HANDLER == null)
            HANDLER = new Handler(Looper.getMainLooper());
        // Delayed so that sourceImageView has been laid out and has its size; with a width of 0,
        // the float scale division would give infinity.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Hide the progress bar and show the crop polygon
                progressBar.setVisibility(View.GONE);
                updatePolygonView();
            }
        }, 300L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending delayed runnable so it cannot touch views that have been destroyed.
        HANDLER.removeCallbacksAndMessages(null);
        HANDLER = null;
    }

    /**
     * Initialize views
     *
     * @param view - View root
     */
    private void init(View view) {
        sourceImageView = view.findViewById(R.id.sourceImageView);
        polygonView = view.findViewById(R.id.polygonView);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Set the document image on sourceImageView
     */
    private void setUpImage() {
        // If the field or its bitmap is missing, original stays null and updatePolygonView later
        // returns without showing the polygon.
        DocReaderBitmap graphicField = DocumentReader.Instance().documentReaderResults
                .getGraphicFieldByType(207, 1, 0, 6);
        if (graphicField == null)
            return;
        original = graphicField.getBitmap();
        if (original == null)
            return;
        // Adds a default quad when nothing was detected. For a 1000x800 bitmap it sets leftTop to
        // (200,160), rightTop to (800,160), leftBottom to (200,640) and rightBottom to (800,640).
        // This changes the shared results object, not a local copy.
        if (DocumentReader.Instance().documentReaderResults.documentPosition.size() == 0) {
            ElementPosition elementPosition = new ElementPosition();
            elementPosition.leftTop = new Coordinate((int) (original.getWidth() * 0.2), (int) (original.getHeight() * 0.2));
            elementPosition.leftBottom = new Coordinate((int) (original.getWidth() * 0.2), original.getHeight() - (int) (original.getHeight() * 0.2));
            elementPosition.rightTop = new Coordinate(original.getWidth() - (int) (original.getWidth() * 0.2), (int) (original.getHeight() * 0.2));
            elementPosition.rightBottom = new Coordinate(original.getWidth() - (int) (original.getWidth() * 0.2), original.getHeight() - (int) (original.getHeight() * 0.2));
            DocumentReader.Instance().documentReaderResults.documentPosition.add(elementPosition);
        }
        sourceImageView.setImageBitmap(original);
    }

    /**
     * Update polygon view
     */
    private void updatePolygonView() {
        if (getContext() == null)
            return;
        if (original == null)
            return;
        // With a 1000-pixel-wide bitmap shown in a 500-pixel-wide view, scaleX is 2, so a corner
        // at x 200 is drawn at view x 100.
        scaleX = (float) original.getWidth() / sourceImageView.getWidth();
        scaleY = (float) original.getHeight() / sourceImageView.getHeight();
        Map<Integer, PointF> pointFMap = getEdgePoints();
        polygonView.setScale(scaleX, scaleY);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.crop_padding);
        // Sizes the polygon view to the image view plus the crop padding on each side and centers
        // it over the image.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sourceImageView.getWidth() + 2 * padding, sourceImageView.getHeight() + 2 * padding);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);
    }

    /**
     * Get edge points to apply the initial cropping.
     * If there is none edge points detected, all the four corner will be used.
     *
     * @return orderedValidEdgePoints
     */
    private Map<Integer, PointF> getEdgePoints() {
        Map<Integer, PointF> cornerPoints = null;
        try {
            if (DocumentReader.Instance().documentReaderResults.documentPosition.size() > 0)
                cornerPoints = getContourEdgePoints(DocumentReader.Instance().documentReaderResults.documentPosition.get(0));
        } catch (NullPointerException e) {
            RegulaLog.e(e);
        }
        return orderedValidEdgePoints(cornerPoints);
    }


    /**
     * Get points of the document corners
     *
     * @param contour - corner points
     * @return points
     */
    private Map<Integer, PointF> getContourEdgePoints(ElementPosition contour) {
        float leftTopX = contour.leftTop.x / scaleX;
        float rightTopX = contour.rightTop.x / scaleX;
        float leftBottomX = contour.leftBottom.x / scaleX;
        float rightBottomX = contour.rightBottom.x / scaleX;

        float leftTopY = contour.leftTop.y / scaleY;
        float rightTopY = contour.rightTop.y / scaleY;
        float leftBottomY = contour.leftBottom.y / scaleY;
        float rightBottomY = contour.rightBottom.y / scaleY;
        Map<Integer, PointF> pointFMap = new HashMap<>();
        // Key order is 0 leftTop, 1 rightTop, 2 leftBottom, 3 rightBottom, the same order
        // getOutlinePoints uses.
        pointFMap.put(0, new PointF(leftTopX, leftTopY));
        pointFMap.put(1, new PointF(rightTopX, rightTopY));
        pointFMap.put(2, new PointF(leftBottomX, leftBottomY));
        pointFMap.put(3, new PointF(rightBottomX, rightBottomY));
        return pointFMap;
    }

    /**
     * Get points of the document outline
     *
     * @param original - bitmap
     * @return outline points
     */
    private Map<Integer, PointF> getOutlinePoints(Bitmap original) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0, 0));
        // These are the full bitmap bounds in view coordinates; with scaleX 2 and a 1000-pixel
        // width, the right edge is at 500.
        outlinePoints.put(1, new PointF(original.getWidth() / scaleX, 0));
        outlinePoints.put(2, new PointF(0, original.getHeight() / scaleY));
        outlinePoints.put(3, new PointF(original.getWidth() / scaleX, original.getHeight() / scaleY));
        return outlinePoints;
    }

    /**
     * Checking for valid points edge
     *
     * @param pointFMap edge points
     * @return valid point
     */
    private Map<Integer, PointF> orderedValidEdgePoints(Map<Integer, PointF> pointFMap) {
        if (!polygonView.isValidShape(pointFMap)) {
            pointFMap = getOutlinePoints(original);
        }
        return pointFMap;
    }

    /**
     * Cropped and get points
     *
     * @return map of points
     */
    public Map<Integer, PointF> getCroppedPoints() {
        // Only the number of points is checked here, not their shape; anything other than exactly
        // four shows the dialog and returns null.
        Map<Integer, PointF> points = polygonView.getPoints();
        if (isScanPointsValid(points)) {
            return points;
        } else {
            showErrorDialog();
            return null;
        }
    }

    /**
     * Error dialog
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.strOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.strError);
        builder.setMessage("Can't crop the image, change the points");
        builder.show();
    }

    /**
     * Checking for valid number of points
     *
     * @param points map of points
     * @return true if there are exactly four points
     */
    private boolean isScanPointsValid(Map<Integer, PointF> points) {
        return points != null && points.size() == 4;
    }

    public Bitmap getOriginalBitmap() {
        return original;
    }
}
