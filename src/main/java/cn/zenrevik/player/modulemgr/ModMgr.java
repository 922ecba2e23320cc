/*
 * Holds the single PlayControlImpl and ILyricsMgr in static fields. initAll creates and
 * initializes them once, and releaseAll releases them in reverse order. The getters return null
 * before initAll and after releaseAll.
 */
package cn.zenrevik.player.modulemgr;

import cn.zenrevik.player.lyrics.ILyricsMgr;
import cn.zenrevik.player.lyrics.LyricsMgrImpl;
import cn.zenrevik.player.playcontrol.PlayControlImpl;

/**
 * 模块管理：应用启动时创建并初始化各模块
 */
public final class ModMgr {
    private static PlayControlImpl playControl;
    private static ILyricsMgr lyricsMgr;

    private ModMgr() {
    }

    public static synchronized void initAll() {
        // Only playControl is checked, and it marks both modules as created, so repeat calls do
        // nothing.
        if (playControl == null) {
            playControl = new PlayControlImpl();
            playControl.init();
            lyricsMgr = new LyricsMgrImpl();
            lyricsMgr.init();
        }
    }

    public static PlayControlImpl getPlayControl() {
        return playControl;
    }

    public static ILyricsMgr getLyricsMgr() {
        return lyricsMgr;
    }

    public static synchronized void releaseAll() {
        if (lyricsMgr != null) {
            lyricsMgr.release();
            lyricsMgr = null;
        }
        if (playControl != null) {
            playControl.release();
            playControl = null;
        }
    }
}
