package com.ralnevio.documentreader.api.utils;

import android.graphics.Bitmap;

/**
 * An image of the results (a graphic field), decoded.
 */
public class DocReaderBitmap {
    private final Bitmap bitmap;

    public DocReaderBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
