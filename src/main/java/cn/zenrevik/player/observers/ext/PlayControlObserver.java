/*
 * Empty IPlayControlObserver with every callback doing nothing, so a listener overrides only the
 * playback events it handles. When dispatched through MsgMgr, these callbacks run one after
 * another on the main thread. A slow override therefore delays the observers after it.
 */
package cn.zenrevik.player.observers.ext;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.observers.IPlayControlObserver;
import cn.zenrevik.service.PlayDelegate;

public class PlayControlObserver implements IPlayControlObserver {
    @Override
    public void IPlayControlObserver_Play() {
    }

    @Override
    public void IPlayControlObserver_ReadyPlay() {
    }

    @Override
    public void IPlayControlObserver_PreSart(boolean buffering) {
    }

    @Override
    public void IPlayControlObserver_RealPlay() {
    }

    @Override
    public void IPlayControlObserver_Pause() {
    }

    @Override
    public void IPlayControlObserver_Continue() {
    }

    @Override
    public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
    }

    @Override
    public void IPlayControlObserver_PlayStop(Music music, int playTime, int duration, boolean end) {
    }

    @Override
    public void IPlayControlObserver_Progress(int pos, int buffer) {
    }

    @Override
    public void IPlayControlObserver_WaitForBuffering() {
    }

    @Override
    public void IPlayControlObserver_WaitForBufferingFinish() {
    }

    @Override
    public void IPlayControlObserver_SetVolumn(int volume) {
    }

    @Override
    public void IPlayControlObserver_SetMute(boolean mute) {
    }

    @Override
    public void IPlayControlObserver_FFTDataReceive(float[] leftFFT, float[] rightFFT) {
    }

    @Override
    public void IPlayControlObserver_ChangePlayMode(int mode) {
    }

    /**
     * Work added here runs inside TemporaryPlayListManager's synchronous notify, which waits for
     * it to finish.
     */
    @Override
    public void IPlayControlObserver_ChangeCurList() {
    }

    @Override
    public void IPlayControlObserver_checkAuth(MusicList list, int index, int progress) {
    }

    @Override
    public void IPlayControlObserver_noCheckAuth(MusicList list, int index, int progress) {
    }

    @Override
    public void IPlayControlObserver_BeforeChangePlay(Music music, int index, int endType) {
    }

    @Override
    public void IPlayControllObserver_SwitchModeChanged(Music music, int mode) {
    }
}
