/*
 * Writes debug messages to logcat under the one tag applicationcenter.
 */
package com.mireren.commtools;

import android.util.Log;

/**
 * The application's log line.
 */
public class LogCatInit {
    private static final String TAG = "applicationcenter";

    public static void version(String msg) {
        Log.d(TAG, msg);
    }
}
