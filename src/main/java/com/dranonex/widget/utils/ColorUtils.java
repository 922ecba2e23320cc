/*
 * A thin wrapper over Color.parseColor, which throws IllegalArgumentException for a string it
 * cannot parse.
 */
package com.dranonex.widget.utils;

import android.graphics.Color;

/**
 * 颜色工具
 */
public class ColorUtils {
    /** "#rrggbb" 或 "#aarrggbb" */
    public static int getColor(String color) {
        return Color.parseColor(color);
    }
}
