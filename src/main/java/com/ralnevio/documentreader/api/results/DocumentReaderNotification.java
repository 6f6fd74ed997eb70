package com.ralnevio.documentreader.api.results;

import org.json.JSONObject;

/**
 * A step of the chip reading: the notification code (0x30000 a data file being read), the file
 * (an eRFID_DataFile_Type value), its progress in percent and the code's value (100 when the file
 * is done).
 */
public class DocumentReaderNotification {
    private int notificationCode;
    private int dataFileType;
    private int progress;
    public int value;

    public int getNotificationCode() {
        return notificationCode;
    }

    public int getDataFileType() {
        return dataFileType;
    }

    public int getProgress() {
        return progress;
    }

    public static DocumentReaderNotification fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocumentReaderNotification notification = new DocumentReaderNotification();
        notification.notificationCode = json.optInt("code");
        notification.dataFileType = json.optInt("dataFileType");
        notification.progress = json.optInt("progress");
        notification.value = json.optInt("value");
        return notification;
    }
}
