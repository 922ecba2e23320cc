/*
 * Screen width in pixels for a context, and dp to pixel conversion using the system display
 * density.
 */
package com.dranonex.framework.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸和dp换算
 */
public class Dimensions {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(int dp) {
        // Rounds half up: 10 dp at density 2.75 is 27.5 + 0.5, so 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
