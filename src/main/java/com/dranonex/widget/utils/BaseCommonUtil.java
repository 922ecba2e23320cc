/*
 * Size helpers. dp2px rounds to the nearest pixel: for example, 10dp at density 2.75 is 27.5+0.5,
 * which gives 28. getStatusBarHeight reads the system dimen and returns 0 when it is absent.
 */
package com.dranonex.widget.utils;

import android.content.Context;

/**
 * 尺寸工具
 */
public class BaseCommonUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
