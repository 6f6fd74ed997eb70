/*
 * Stores step-timing log records in a local SQLite table named logging, one row per LogEntry.
 * getInstance hands out one shared helper, and insertLog opens the database, which runs onCreate
 * on first open, then writes a row. A rise in the schema version drops and rebuilds the table.
 */
package com.valnodex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

public class LoggingDatabaseHelper extends SQLiteOpenHelper {

    public static LoggingDatabaseHelper instance;

    public LoggingDatabaseHelper(Context context){
        super(context, "gc-nboard-database", null, 1);
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards; contexts
     * passed on later calls are ignored.
     */
    public static LoggingDatabaseHelper getInstance(Context context){
        if (instance == null){
            instance = new LoggingDatabaseHelper(context);
        }

        return instance;
    }

    public void insertLog(LogEntry logEntry) {
        try {SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("session_id", logEntry.getSessionId());
        values.put("step_session_id", logEntry.getStepSessionId());
        values.put("step_name", logEntry.getStepName());
        values.put("sub_step_name", logEntry.getSubStepName());
        values.put("start_time_millis", logEntry.getStartTimeMillis());
        values.put("end_time_millis", logEntry.getEndTimeMillis());
        values.put("error_code", logEntry.getErrorCode());
        values.put("was_successful", logEntry.wasSuccessful());
        values.put("sdk_version", logEntry.getSdkVersion());
        // Extra info is stored as Gson's JSON text in a TEXT column.
        values.put("extra_info_json", new Gson().toJson(logEntry.getExtraInfo()));

        db.insert("logging", null, values);
        } catch (Exception e){
            AppLog.logException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS logging(local_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, step_session_id TEXT, step_name TEXT, sub_step_name TEXT, start_time_millis BIGINT, end_time_millis BIGINT, error_code INTEGER, was_successful INTEGER, sdk_version INTEGER, extra_info_json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Discards every stored row before recreating the empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS logging");

        onCreate(sqLiteDatabase);
    }
}
