package cn.zenrevik.service.remote.kwplayer;

import cn.zenrevik.player.bean.Music;

interface AIDLPlayDelegate {
    void PlayDelegate_PreStart(boolean buffering);
    void PlayDelegate_RealStart(long seekPos);
    void PlayDelegate_Pause();
    void PlayDelegate_Continue();
    void PlayDelegate_Failed(int errCode);
    void PlayDelegate_Stop(in Music music, int playTime, int duration, boolean end, String errcode, int errCodei);
    void PlayDelegate_PlayProgress(int duration, int playPos, int bufferPos);
    void PlayDelegate_WaitForBuffering();
    void PlayDelegate_WaitForBufferingFinish();
    void PlayDelegate_DownloadFinished(String path);
    void PlayDelegate_SetVolume(int vol);
    void PlayDelegate_SetMute(boolean mute);
    void PlayDelegate_OnRestart();
    void PlayDelegate_onFFTDataReceive(in float[] leftFFT, in float[] rightFFT);
    void MusicChanged(in Music music);
}
