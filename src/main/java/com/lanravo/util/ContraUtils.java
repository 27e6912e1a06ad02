package com.lanravo.util;

import android.util.Log;

/**
 * Logging helpers that take the level as a one-letter string: v, d, i, w or e.
 */
public final class ContraUtils {

    private ContraUtils() {
    }

    /**
     * Writes the message to the Android log at the given level.
     */
    public static void log(String tag, String level, String message) {
        Log.println(priority(level), tag, message);
    }

    /**
     * Writes the message and the throwable's stack trace to the Android log at the given level.
     */
    public static void log(String tag, String level, Throwable t, String message) {
        Log.println(priority(level), tag, message + '\n' + Log.getStackTraceString(t));
    }

    private static int priority(String level) {
        switch (level) {
            case "v":
                return Log.VERBOSE;
            case "d":
                return Log.DEBUG;
            case "w":
                return Log.WARN;
            case "e":
                return Log.ERROR;
            default:
                return Log.INFO;
        }
    }
}
