/*
 * Empty IListObserver; a subclass overrides updateMusic to react to songs removed from or added to
 * a named list.
 */
package cn.zenrevik.player.observers.ext;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.observers.IListObserver;

import java.util.List;

public class ListObserver implements IListObserver {
    @Override
    public void IListObserver_updateMusic(String listName, List<Music> removeList, List<Music> addList) {
    }
}
