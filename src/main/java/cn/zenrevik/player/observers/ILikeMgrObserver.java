/*
 * A single callback hands over the outcome as a JSON string.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

/**
 * 页面收藏、取消收藏歌曲的结果
 */
public interface ILikeMgrObserver extends IObserverBase {
    void ISongLike(String json);
}
