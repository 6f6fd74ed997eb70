package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/*
 * Stand-in for Android-TiffBitmapFactory, which no registry serves: decodes the first page of a
 * TIFF file into an ARGB_8888 Bitmap, handing the decoding to the JDK's ImageIO TIFF reader.
 */
public final class TiffBitmapFactory {

    private TiffBitmapFactory() {
    }

    /** Returns the decoded image, or null when the file can't be read as a TIFF. */
    public static Bitmap decodeFile(File file) {
        BufferedImage image;
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
        if (image == null) return null;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
