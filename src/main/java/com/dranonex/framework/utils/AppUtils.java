/*
 * Keeps one static page context; getContext returns it, or the application when none is set or
 * null was stored.
 */
package com.dranonex.framework.utils;

import android.content.Context;

import com.dranonex.framework.BMWXApplication;

/**
 * 当前页面的Context（未设置时为应用）
 */
public class AppUtils {
    private static Context sContext;

    public static void setWXSDKInstance(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext != null ? sContext : BMWXApplication.getWXApplication();
    }
}
