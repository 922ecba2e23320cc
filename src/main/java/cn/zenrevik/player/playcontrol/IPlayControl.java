/*
 * Declares the playback control module, extending IModuleBase, as one contract covering volume and
 * mute, play mode, duration, position, buffering and status queries, seeking, and the current
 * list, index and music. Playback is started from a single Music or from a MusicList with an
 * index, then paused, stopped, resumed or stepped to the next or previous track.
 */
package cn.zenrevik.player.playcontrol;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.IModuleBase;
import cn.zenrevik.service.PlayProxy;

public interface IPlayControl extends IModuleBase
{
    void setVolume(int volume);
    void setMute(boolean isMute);
    boolean isMute();
    
    void setPlayMode(int mode);
    int getPlayMode();
    
    int getDuration();
    int getCurrentPos();
    PlayProxy.Status getStatus();
    boolean isPlaying();
    
    void seek(int position);
    /**
     * 获取缓冲位置
     */
    int getBufferingPos();
    /**
     * 获取当前正在播放的音乐在列表中的下标
     */
    int getNowPlayMusicIndex();
    
    MusicList getNowPlayingList();
    
    Music getNowPlayingMusic();
    
    /**
     * Every play entry point returns a boolean; the overloads take either one Music or a list and
     * index, plus either a tip flag or an int position.
     */
    boolean play(Music music);
    boolean play(MusicList list, int index);
    boolean play(MusicList list, int index, boolean showTip);
    boolean play(MusicList list, int index, int position);
    boolean playNow(MusicList list, int index, int position);
    boolean playShowTips(MusicList list, int index, int position);
    
    void pause();
    void stop();
    boolean continuePlay();
    boolean playNext();
    boolean playPre();
}
