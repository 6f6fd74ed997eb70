package com.ralnevio.documentreader.api.utils;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.params.FaceMetaData;

import java.nio.ByteBuffer;

/**
 * Wraps the Google FaceDetector class used to detect faces onFrame.
 * Requires Google Play Services to be available.
 */
public class RegFaceDetector {

    private FaceDetector detector;
    private boolean mDetectorReleased;

    public RegFaceDetector(Context context) {
        if (checkPlayServices(context)) {
            detector = new FaceDetector.Builder(context)
                    .setMinFaceSize(0.4f)
                    .setProminentFaceOnly(true)
                    .build();
        }
    }

    /**
     * Used to search all the faces onFrame in different angles from 0 to 270, with step = 90 degrees
     * original view sizes are used as one of bounds
     * X axis heads right
     * Y axis heads down
     * 0,0 is left top corner of original image
     *
     * @param frameData frame data that is given onFrame
     * @param viewWidth original frame width
     * @param viewHeight original frame height
     * @param bpp image format of the frame data
     * @param angle frame rotation (0 to 3, in steps of 90 degrees)
     * @param level number of rotation attempts made so far
     * @return metadata of all the detected faces
     */
    public FaceMetaData[] getFaceMetadata(ByteBuffer frameData, int viewWidth, int viewHeight, int bpp, int angle, int level) {
        if (detector == null || !detector.isOperational() || mDetectorReleased) {
            RegulaLog.d("Frame detector skipped");
            return null;
        }

        long timeStarted = System.currentTimeMillis();

        RegulaLog.d("onFrame: Face detector is starting in level: " + level);
        Frame frame = new Frame.Builder()
                .setImageData(frameData, viewWidth, viewHeight, bpp)
                .setRotation(angle)
                .build();

        SparseArray<Face> detectedFaces = new SparseArray<>();
        detectedFaces = detector.detect(frame);

        long timeFinished = System.currentTimeMillis();

        RegulaLog.d("onFrame: Face detector is finished, found faces count: " + detectedFaces.size() + "" + (timeFinished - timeStarted) + " ms, level: " + level + " angle: " + angle);


        if (detectedFaces.size() <= 0) {
            if (level == 3)
                return null;
            else
                return getFaceMetadata(frameData, viewWidth, viewHeight, bpp, (++angle == 4) ? 0 : angle, ++level);
        }

        FaceMetaData[] metaData = new FaceMetaData[detectedFaces.size()];
        for (int i = 0; i < detectedFaces.size(); i++) {
            Face f = detectedFaces.get(detectedFaces.keyAt(i), null);
            if (f != null) {
                int coord_x = 0;
                int coord_y = 0;
                switch (angle) {
                    case 0:
                        coord_x = (int) f.getPosition().x;
                        coord_y = (int) f.getPosition().y;
                        break;
                    case 1:
                        coord_x = (int) f.getPosition().y;
                        coord_y = viewHeight - (int) f.getPosition().x - (int) f.getWidth();
                        break;
                    case 2:
                        coord_x = viewWidth - (int) f.getPosition().x - (int) f.getWidth();
                        coord_y = viewHeight - (int) f.getPosition().y - (int) f.getHeight();
                        break;
                    case 3:
                        coord_x = viewWidth - (int) f.getPosition().y - (int) f.getHeight();
                        coord_y = (int) f.getPosition().x;
                        break;
                }

                FaceMetaData current = new FaceMetaData();
                current.ID = i;
                current.rollAngle = (int) f.getEulerZ() + level * 90;
                current.bounds.height = (int) f.getHeight();
                current.bounds.width = (int) f.getWidth();
                current.bounds.x = coord_x;
                current.bounds.y = coord_y;

                metaData[i] = current;

                RegulaLog.d("onFrame: face coordinates X: " + coord_x + ""
                        + coord_y + " rollAngle: " + current.rollAngle);
            }
        }

        return metaData;
    }

    public void release() {
        if (detector != null)
            detector.release();

        mDetectorReleased = true;
    }

    public void onDestroy() {
        if (!mDetectorReleased) {
            release();
        }
        detector = null;
    }

    private boolean checkPlayServices(Context context) {
        try {
            Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            int respond = GoogleApiAvailability
                    .getInstance()
                    .isGooglePlayServicesAvailable(context);
            return respond == ConnectionResult.SUCCESS;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
}
