package com.valnodex;

import timber.log.Timber;

public class AppLog {

    /**
     * Set once when the class loads, so every log line in one process carries the same tag.
     */
    public static long sessionStartMillis = java.lang.System.currentTimeMillis();

    /**
     * Generates a tag for Timber from the time this class was loaded
     * @return The tag
     */
    public static String tag(){
        // Concatenation turns the long into decimal text, e.g. 1234567 gives "1234567".
        return ""+ sessionStartMillis;
    }

    /**
     * Tell Timber to log an exception
     * @param e The exception to log
     */
    public static void logException(Exception e){
        Timber.tag(tag()).e(e);
    }

    /**
     * Tell timber to log a debug message
     * @param s The Debug message
     * @param objects Any associated objects
     */
    public static void logDebug(String s, Object... objects){
        Timber.tag(tag()).d(s, objects);
    }

    /**
     * Tell timber to log an error message
     * @param throwable A throwable
     * @param s A message to display
     * @param objects Any associated objects
     */
    public static void logError(Throwable throwable, String s, Object... objects){
        Timber.tag(tag()).e(throwable, s, objects);
    }
}
