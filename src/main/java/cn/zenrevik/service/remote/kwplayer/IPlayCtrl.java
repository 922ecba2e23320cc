/*
 * Declares the playback controls inside the player service process: local or network playback from
 * a start position, transport control, position and buffering queries, file download, play log
 * data, an end time and channel volume.
 */
package cn.zenrevik.service.remote.kwplayer;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

/**
 * 播放控制（播放服务进程内）
 */
public interface IPlayCtrl {
    PlayDelegate.ErrorCode playLocal(Music music, boolean autoPlay, PlayDelegate.PlayContent content, int startPos);

    PlayDelegate.ErrorCode playNet(Music music, boolean autoPlay, int startPos);

    void stop();

    void pause();

    void resume();

    void seek(int pos);

    PlayProxy.Status getStatus();

    int getDuration();

    int getCurrentPos();

    int getBufferPos();

    int getPreparingPercent();

    void beginDownloadMusicFile(long mid, String name, int quality);

    void getPlayLogInfo(PlayLogInfo info);

    void setEndTime(int endTime);

    /**
     * 音量，0到100
     */
    void setVolume(float left, float right);
}
