/*
 * Logs errors under one tag; String.valueOf turns a null message into the text "null".
 */
package com.dranonex.framework.utils;

import android.util.Log;

public class LoggerUtil {
    private static final String TAG = "cover";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
