/*
 * Writes warnings to the Android log under one app-wide tag.
 */
package com.allenia.tetraalarm;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "TetraAlarm";

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
