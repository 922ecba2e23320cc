/*
 * Lazily draws the default_miniplay drawable once into a 120 by 120 pixel bitmap and shares that
 * one bitmap with every caller.
 */
package com.dranonex.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.R;

/**
 * 共用的图片资源
 */
public class ResourceInstance {
    private static final int ROUND_SIZE = 120;
    private static Bitmap sRoundBitmap;

    /** 没有封面时的默认圆形封面（default_miniplay） */
    public static synchronized Bitmap getRoundBitMap() {
        // The method is synchronized, so two first callers can't both build the bitmap. Later
        // calls return the cached bitmap, so a change one caller makes to it shows for all.
        if (sRoundBitmap == null) {
            Drawable drawable = BMWXApplication.getWXApplication().getResources().getDrawable(R.drawable.default_miniplay, null);
            sRoundBitmap = Bitmap.createBitmap(ROUND_SIZE, ROUND_SIZE, Bitmap.Config.ARGB_8888);
            // Bounds must be set before drawing; a drawable's default bounds are empty, so nothing
            // would be painted.
            drawable.setBounds(0, 0, ROUND_SIZE, ROUND_SIZE);
            drawable.draw(new Canvas(sRoundBitmap));
        }
        return sRoundBitmap;
    }
}
