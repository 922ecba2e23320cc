/*
 * Gives the list's name, with the removed songs and the added songs as separate lists.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.IObserverBase;

import java.util.List;

/**
 * 列表歌曲变化
 */
public interface IListObserver extends IObserverBase {
    void IListObserver_updateMusic(String listName, List<Music> removeList, List<Music> addList);
}
