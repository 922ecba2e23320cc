/*
 * Callback contract through which PlayControlImpl forwards player-service events: start, failure,
 * stop, progress, buffering and download events. A nested listener is told when the kind of
 * content being played changes and can report the current kind.
 */
package cn.zenrevik.player.playcontrol;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.PlayDelegate;

public interface IPlayRemoteListener
{
    void onBeforeChangePlayContent();
    void onPreStart(boolean bufferStart);
    void onRealStart(long seekPos);
    void onFailed(PlayDelegate.ErrorCode errCode);
    void onStop(Music music, int playTime, int duration, boolean end,
                String errcode, int errCodei);
    void onOnRestart();
    void onPlayProgress(int duration, int playPos, int bufferPos);
    void onWaitForBuffering();
    void onWaitForBufferingFinish();
    void onDownloadFinished(String path);
    
    public interface OnPlayContentChangedListener
    {
        void onPlayContentChanged(PlayDelegate.PlayContent newContent);
        PlayDelegate.PlayContent getCurPlayContent();
    }

}
