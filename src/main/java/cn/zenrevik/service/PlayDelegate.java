/*
 * Callbacks through which the play service reports playback events to the app; PlayProxy wraps an
 * implementation in a binder bridge that delivers each call through MsgMgr.
 */
package cn.zenrevik.service;

import cn.zenrevik.player.bean.Music;

/**
 * 播放服务回调（主线程）。ErrorCode 序号跨AIDL传递，UNKNOWN 之后的不算真正的播放失败
 */
public interface PlayDelegate {

    enum ErrorCode {
        SUCCESS,
        FILENOTEXIST,
        DECODE_FAILE,
        NO_DECODER,
        IO_ERROR,
        NO_NETWORK,
        /**
         * The rule in the interface comment rests on position: UNKNOWN is ordinal 6, ONLYWIFI 7
         * and NOCOPYRIGHT 8, so inserting a constant shifts both that boundary and the ordinals
         * the service sends.
         */
        UNKNOWN,
        ONLYWIFI,
        NOCOPYRIGHT
    }

    enum PlayContent {
        MUSIC
    }

    void PlayDelegate_PreStart(boolean bufferStart);

    void PlayDelegate_RealStart(long seekPos);

    void PlayDelegate_Pause();

    void PlayDelegate_Continue();

    void PlayDelegate_Failed(ErrorCode errCode);

    void PlayDelegate_Stop(Music music, int playTime, int duration, boolean end, String errcode, int errCodei);

    void PlayDelegate_PlayProgress(int duration, int playPos, int bufferPos);

    void PlayDelegate_WaitForBuffering();

    void PlayDelegate_WaitForBufferingFinish();

    void PlayDelegate_DownloadFinished(String path);

    void PlayDelegate_SetVolume(int vol);

    void PlayDelegate_SetMute(boolean mute);

    void PlayDelegate_OnRestart();

    void PlayDelegate_onFFTDataReceive(float[] leftFFT, float[] rightFFT);

    void MusicChanged(Music music);
}
