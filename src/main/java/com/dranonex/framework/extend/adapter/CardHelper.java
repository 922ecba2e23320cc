/*
 * Small static helpers for card views: turning off clipping up the view tree, loading the blurred
 * cover background, and parsing the cover color.
 */
package com.dranonex.framework.extend.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.dranonex.framework.extend.comoponents.view.KwLevelBarView;

public class CardHelper {

    /**
     * 这个view和它往上的父view是否裁剪子view（卡片转动、叠放时画到外面）
     */
    public static void setParentClip(View view, boolean clip) {
        // Starts at the view itself when it is a ViewGroup, otherwise at its parent. It walks up
        // and sets both clip flags on each ancestor until it reaches a parent that is not a
        // ViewGroup, which is the top of the view tree.
        ViewParent p = view instanceof ViewGroup ? (ViewGroup) view : view.getParent();
        while (p instanceof ViewGroup) {
            ((ViewGroup) p).setClipChildren(clip);
            ((ViewGroup) p).setClipToPadding(clip);
            p = p.getParent();
        }
    }

    /**
     * 卡片背景：封面图，isBlur时高斯模糊
     */
    public static void loadBlurImage(ImageView iv, String url, boolean isBlur, boolean isWhite) {
        // Passes the call to KwLevelBarView.loadBlurImage, so card backgrounds and that view load
        // covers the same way.
        KwLevelBarView.loadBlurImage(iv, url, isBlur, isWhite);
    }

    /**
     * 封面主色（#rrggbb），没有或不对时透明
     */
    public static int getColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a bad string and
        // NullPointerException on null; both are RuntimeExceptions. For example, "#ff0000" gives
        // opaque red, and "abc" or null give TRANSPARENT (0).
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }
}
