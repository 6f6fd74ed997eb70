package com.ralnevio.documentreader.api;

import android.content.Context;

import com.ralnevio.common.utils.RegulaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lays out the reader's files in the application path before the core starts: the folder, and the
 * caller's own database as db.dat when the config brings one.
 */
class DocumentReaderResources {

    static void initResources(Context context, String appPath, byte[] customResources) {
        File dir = new File(appPath);
        if (!dir.exists() && !dir.mkdirs()) {
            RegulaLog.d("Cannot create " + appPath);
            return;
        }
        if (customResources == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "db.dat"))) {
            out.write(customResources);
        } catch (IOException e) {
            RegulaLog.d(e);
        }
    }
}
