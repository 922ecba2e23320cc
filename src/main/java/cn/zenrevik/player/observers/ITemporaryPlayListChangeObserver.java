/*
 * listChanged is posted to the main thread through MsgMgr.asyncNotify when
 * TemporaryPlayListManager reports a queue change.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;

public interface ITemporaryPlayListChangeObserver extends IObserverBase {
    void listChanged();
}
