/*
 * Passes error logs straight to Android's Log.e, with or without a throwable.
 */
package com.obvizo.v2.utils;

import android.util.Log;

/**
 * The app's logger.
 */
public class GBLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
