package com.ralnevio.documentreader.api.utils;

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
}
