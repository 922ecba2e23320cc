/*
 * Builds drawables and color lists in code: pressed/normal selectors, filled or outlined rounded
 * rectangles, and two-color vertical gradients with chosen rounded corners. All gradient helpers
 * go through gradient(), which sets the top and bottom corner radii separately.
 */
package com.dranonex.framework.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.dranonex.framework.BMWXApplication;

/**
 * 代码生成的背景：按下/常态选择器、圆角矩形和渐变
 */
public class BackGroundUtil {
    /**
     * Shared state sets; NORMAL is empty and so matches any state.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    public static Drawable generatePressedSelector(int pressedResId, int normalResId) {
        // Resources come from the application, not an activity, and drawables load with no theme.
        Resources res = BMWXApplication.getWXApplication().getResources();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, res.getDrawable(pressedResId, null));
        // Must be added after PRESSED because the first matching state wins and the empty set
        // matches everything. In the other order the pressed image would never show.
        drawable.addState(NORMAL, res.getDrawable(normalResId, null));
        return drawable;
    }

    public static ColorStateList generateIconFontColorList(int pressedColor, int normalColor) {
        // Same first-match order: the pressed color first, the empty-state default last.
        return new ColorStateList(new int[][]{PRESSED, NORMAL}, new int[]{pressedColor, normalColor});
    }

    /** 圆角矩形，isFill为false时只描边 */
    public static Drawable getRoundRectDrawable(int radius, int color, boolean isFill, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (isFill) {
            drawable.setColor(color);
        } else {
            // strokeWidth is used only here; a filled shape ignores it.
            drawable.setStroke(strokeWidth, color);
        }
        return drawable;
    }

    /** 四角圆角，从上到下渐变 */
    public static Drawable getRectTopToBottomDrawable(int radius, int topColor, int bottomColor) {
        return gradient(radius, radius, GradientDrawable.Orientation.TOP_BOTTOM, topColor, bottomColor);
    }

    /** 四角圆角，上部透明度渐变到下部 */
    public static Drawable getThirdHTopToBottomRectDrawable(int radius, int topColor, int bottomColor) {
        return gradient(radius, radius, GradientDrawable.Orientation.TOP_BOTTOM, topColor, bottomColor);
    }

    /** 上两角圆角，从上到下渐变 */
    public static Drawable getThirdTopRectDrawable(int radius, int topColor, int bottomColor) {
        return gradient(radius, 0, GradientDrawable.Orientation.TOP_BOTTOM, topColor, bottomColor);
    }

    /** 下两角圆角，从下往上渐变 */
    public static Drawable getThirdBottomRectDrawable(int radius, int bottomColor, int topColor) {
        // from is bottomColor under BOTTOM_TOP, so the first color starts at the bottom edge.
        return gradient(0, radius, GradientDrawable.Orientation.BOTTOM_TOP, bottomColor, topColor);
    }

    private static Drawable gradient(float top, float bottom, GradientDrawable.Orientation orientation, int from, int to) {
        GradientDrawable drawable = new GradientDrawable(orientation, new int[]{from, to});
        // Radii go as x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // first four values round the top corners and the last four the bottom ones. For example,
        // top 12 and bottom 0 rounds only the top two corners.
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }
}
