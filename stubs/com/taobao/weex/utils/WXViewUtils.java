/*
 * Stand-in for the Weex Android SDK (not served): screen sizes and dp to px.
 */
package com.taobao.weex.utils;

import android.content.Context;

import com.taobao.weex.WXEnvironment;

public class WXViewUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * getScreenDensity(WXEnvironment.sApplication) + 0.5f);
    }
}
