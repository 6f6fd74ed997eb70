package com.ralnevio.documentreader.api.utils;

import android.graphics.Rect;
import android.view.View;

import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.io.File;

public class Common {

    /**
     * @return true when the file is gone afterwards, also when it was not there
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Moves srcDir/fileName into dstDir (created if needed) under the same name.
     */
    public static boolean moveFile(String srcDir, String fileName, String dstDir) {
        File dst = new File(dstDir);
        if (!dst.exists() && !dst.mkdirs()) {
            RegulaLog.d("Cannot create " + dstDir);
            return false;
        }
        return new File(srcDir, fileName).renameTo(new File(dst, fileName));
    }

    public static void deleteDirectory(String path) {
        FileUtil.deleteDirectory(path);
    }

    /**
     * A rect in the coordinates of view from, in those of view to (both laid out on one screen).
     * inverted turns it by 180 degrees within to, for a camera mounted the other way round (270
     * instead of 90).
     */
    public static Rect convertRect(Rect rect, View from, View to, boolean inverted) {
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationOnScreen(fromLocation);
        to.getLocationOnScreen(toLocation);
        Rect result = new Rect(rect);
        result.offset(fromLocation[0] - toLocation[0], fromLocation[1] - toLocation[1]);
        if (inverted) {
            result.set(to.getWidth() - result.right, to.getHeight() - result.bottom,
                    to.getWidth() - result.left, to.getHeight() - result.top);
        }
        return result;
    }
}
