/*
 * Lazily created singleton that hands out typefaces. The bold and default faces are system
 * constants. The medium sans-serif face is created on each call. The play bar icon font is loaded
 * from assets once and cached.
 */
package com.dranonex.framework.utils;

import android.graphics.Typeface;

import com.dranonex.framework.BMWXApplication;

/**
 * 界面字体：粗体、中等、提示文字，和播放条按钮的图标字体（assets/fonts/playbar.ttf）
 */
public class FontUtils {
    private static FontUtils sInstance;
    private Typeface mPlayBarType;

    public static synchronized FontUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FontUtils();
        }
        return sInstance;
    }

    public Typeface getBolderType() {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getMediumType() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public Typeface getHanType() {
        return Typeface.DEFAULT;
    }

    public synchronized Typeface getPlayBarType() {
        // Loaded under the instance lock, so concurrent first calls read the asset only once;
        // Typeface.Builder needs API 26 or later.
        if (mPlayBarType == null) {
            mPlayBarType = new Typeface.Builder(BMWXApplication.getWXApplication().getAssets(), "fonts/playbar.ttf").build();
        }
        return mPlayBarType;
    }
}
