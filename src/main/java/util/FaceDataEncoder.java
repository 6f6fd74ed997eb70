package util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import logging.DebugLog;

/**
 * Encodes the client's key code (8 bytes, big-endian), which the SDK appends to each image it
 * hashes, and saves face images as JPEG files in the app's private "faceDir" directory.
 */
public final class FaceDataEncoder {
    private static FaceDataEncoder instance;

    private FaceDataEncoder() {
    }

    public static synchronized FaceDataEncoder getInstance() {
        if (instance == null) {
            instance = new FaceDataEncoder();
        }
        return instance;
    }

    // Makes the shared encoder before a command is built.
    public static void initialize() {
        getInstance();
    }

    public static byte[] encode(long code) {
        return ByteBuffer.allocate(Long.BYTES).putLong(code).array();
    }

    /**
     * Writes the image to faceDir/NAME.jpg; a null image or context writes nothing.
     */
    public void saveImage(Bitmap image, String name, Activity context) {
        if (image == null || context == null) {
            DebugLog.log("saveImage-> no image or context, " + name + " not saved.");
            return;
        }
        File directory = new ContextWrapper(context).getDir("faceDir", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(directory, name + ".jpg"))) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            DebugLog.log("saveImage-> " + name + " not saved: " + e.getMessage());
        }
    }
}
