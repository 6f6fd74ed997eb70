/*
 * Holds one camera frame and how it was taken, for the video encoder; VideoEncoder reads its bytes
 * as NV21 of width x height, and takes the orientation of the first frame as the video's.
 */
package com.ralnevio.common.video;

/**
 * One camera frame queued for the encoder, with what the encoder needs to place it.
 */
public class VideoFrame {
    /**
     * NV21 bytes, width * height * 3 / 2 long; VideoEncoder skips a frame whose data is null.
     */
    private byte[] data;
    /**
     * Degrees the frame must turn to stand upright, given to MediaMuxer as the orientation hint.
     */
    private int orientation;
    private boolean frontCamera;
    private int width;
    private int height;
    /**
     * VideoEncoder does not read this value and always uses its own format.
     */
    private int colorFormat;

    public VideoFrame() {
    }

    public VideoFrame(byte[] data, int orientation, boolean frontCamera, int width, int height, int colorFormat) {
        this.data = data;
        this.orientation = orientation;
        this.frontCamera = frontCamera;
        this.width = width;
        this.height = height;
        this.colorFormat = colorFormat;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }
}
