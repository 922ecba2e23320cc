package cn.zenrevik.player.modulemgr;

import cn.zenrevik.player.playcontrol.PlayControlImpl;

/**
 * 模块管理：应用启动时创建并初始化各模块
 */
public final class ModMgr {
    private static PlayControlImpl playControl;

    private ModMgr() {
    }

    public static synchronized void initAll() {
        if (playControl == null) {
            playControl = new PlayControlImpl();
            playControl.init();
        }
    }

    public static PlayControlImpl getPlayControl() {
        return playControl;
    }

    public static synchronized void releaseAll() {
        if (playControl != null) {
            playControl.release();
            playControl = null;
        }
    }
}
