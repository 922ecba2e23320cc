/*
 * Keeps weak references to bubble anchor views by type, plus the current type. setView records an
 * anchor and also makes its type current.
 */
package com.dranonex.framework.utils;

import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 播放气泡的锚点：type 0 普通播放条的播放键，1 滑动播放条的列表键；setType 选当前用哪种
 */
public class MusicPlayBubbleManager {
    /**
     * Weak, so a stored anchor view can still be garbage collected.
     */
    private static final SparseArray<WeakReference<View>> sAnchors = new SparseArray<>();
    private static int sType;

    public static void setView(int type, View anchor) {
        sAnchors.put(type, new WeakReference<>(anchor));
        sType = type;
    }

    public static void setType(int type) {
        sType = type;
    }
}
