/*
 * A single callback receives the play log data as a PlayMusicImpl.LogInfo.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.player.playcontrol.PlayMusicImpl;

/**
 * 播放日志
 */
public interface ILogObserver extends IObserverBase {
    void sendPlayLog(PlayMusicImpl.LogInfo logInfo);
}
