/*
 * An observer, registered through IObserverBase, that receives a component ref string through
 * onRef.
 */
package com.dranonex.framework.extend.proxy;

import cn.zenrevik.player.messagemgr.IObserverBase;

/**
 * 视频组件准备好后告知它的引用ID（OBSERVER_VIDEO_PLAYCONTROL）
 */
public interface IRefObserver extends IObserverBase {
    void onRef(String ref);
}
