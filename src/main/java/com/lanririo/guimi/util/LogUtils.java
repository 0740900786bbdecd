/*
 * Thin wrappers over android.util.Log that print only while the public static DEBUG flag is true;
 * log() is the same as debug().
 */
package com.lanririo.guimi.util;

import android.util.Log;

/**
 * The app's logging, switched off as a whole by DEBUG.
 */
public class LogUtils {
    public static boolean DEBUG = true;

    public static void debug(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
