/*
 * Writes error-level messages to logcat under the fixed tag "community".
 */
package com.quasaza.community.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "community";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
