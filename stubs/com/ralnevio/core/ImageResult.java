package com.ralnevio.core;

/**
 * STAND-IN for the native core's image type (see NativeWrapper): the public fields the API's
 * CoreImageData is copied into by name.
 */
public class ImageResult {
    public byte[] imgBytes;
    public int width;
    public int height;
    public int pageIndex;
    public int light;
    public int exposure;
    public int type;
    public int iso;
    public double exposureTime;
}
