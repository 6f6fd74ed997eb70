/*
 * Converts NV21 frames, a full Y plane followed by interleaved V/U byte pairs, into I420 planar or
 * NV12 semi-planar layout, copying the Y plane unchanged.
 */
package com.ralnevio.common.utils;

public class Yuv420Util {

    /**
     * dst must hold at least WIDTH*HEIGHT*3/2 bytes. For a 4x2 frame, Y fills bytes 0–7, the U
     * plane goes to 8–9 and the V plane to 10–11.
     */
    public static void Nv21ToI420(byte[] edata, byte[] dst, int WIDTH,int HEIGHT) {
        int mWidth = WIDTH;
        int mHeight = HEIGHT;
        int i;
        System.arraycopy(edata, 0, dst, 0, mWidth * mHeight);
        for (i = 0; i < mWidth * mHeight / 4; i++) {
            dst[i + mWidth * mHeight] = edata[i * 2 + mWidth * mHeight + 1];   //U channel
            dst[i + mWidth * mHeight +  mWidth * mHeight / 4] = edata[i * 2 + mWidth * mHeight];   //V channel
        }
    }

    /**
     * Output has the same size as the input; only the order inside each chroma pair is swapped.
     */
    public static void Nv21ToYuv420SP(byte[] nv21bytes, byte[] dst, int WIDTH, int HEIGHT){

        int mWidth = WIDTH;
        int mHeight = HEIGHT;

        System.arraycopy(nv21bytes, 0, dst, 0, mWidth * mHeight);

        // nv21: vu vu vu
        // nv12: uv uv uv

        for (int i = 0; i < mWidth * mHeight / 4; i++) {
            dst[i * 2 + mWidth * mHeight] = nv21bytes[i * 2 + mWidth * mHeight + 1];   //U channel
            dst[i * 2 + mWidth * mHeight + 1] = nv21bytes[i * 2 + mWidth * mHeight];   //V channel
        }
    }
}
