/*
 * Writes error messages to logcat only while the static debug flag is on; the flag starts off, so
 * by default both methods log nothing.
 */
package com.dranonex.framework.http.okhttp.utils;

import android.util.Log;

/**
 * Description:日志类
 */
public class L {

    /**
     * Both e overloads check this flag before logging.
     */
    private static boolean debug = false;

    /**
     * Logs under the fixed tag OkHttp; the two-argument form lets the caller choose the tag.
     */
    public static void e(String error){
        if(debug){
            Log.e("OkHttp",error);
        }
    }

    public static void e(String tag, String error){
        if(debug){
            Log.e(tag,error);
        }
    }
}
