/*
 * Observers registered through MsgMgr get one callback per playback event. These cover start,
 * buffering, pause and resume, failure with an error code, and stop with play time and duration.
 * They also cover progress, volume, mute, FFT data per channel, play mode, list changes, auth
 * checks and switch-mode changes.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.service.PlayDelegate;

/**
 * 播放控制事件
 */
public interface IPlayControlObserver extends IObserverBase {
    void IPlayControlObserver_Play();

    void IPlayControlObserver_ReadyPlay();

    void IPlayControlObserver_PreSart(boolean buffering);

    void IPlayControlObserver_RealPlay();

    void IPlayControlObserver_Pause();

    void IPlayControlObserver_Continue();

    void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode);

    void IPlayControlObserver_PlayStop(Music music, int playTime, int duration, boolean end);

    void IPlayControlObserver_Progress(int pos, int buffer);

    void IPlayControlObserver_WaitForBuffering();

    void IPlayControlObserver_WaitForBufferingFinish();

    void IPlayControlObserver_SetVolumn(int volume);

    void IPlayControlObserver_SetMute(boolean mute);

    void IPlayControlObserver_FFTDataReceive(float[] leftFFT, float[] rightFFT);

    void IPlayControlObserver_ChangePlayMode(int mode);

    /**
     * TemporaryPlayListManager calls this through syncNotify after its queue changes and waits
     * until each observer has run.
     */
    void IPlayControlObserver_ChangeCurList();

    void IPlayControlObserver_checkAuth(MusicList list, int index, int progress);

    void IPlayControlObserver_noCheckAuth(MusicList list, int index, int progress);

    void IPlayControlObserver_BeforeChangePlay(Music music, int index, int endType);

    void IPlayControllObserver_SwitchModeChanged(Music music, int mode);
}
