/*
 * A singleton audio player on IjkMediaPlayer that also keeps a numeric play state, notifies one
 * IPlayStatusChange observer and sends analytics events. The quickPlay entry points set the song
 * and decide whether to keep the saved position. play then throttles the call, tears down any
 * earlier player and prepares a new one asynchronously; onPrepared seeks to the saved position,
 * notifies playing and starts a one-second KwTimer. onTimer counts playing time and reports an
 * effective play once five seconds have accumulated; stop and pause stop the timer. A separately
 * set MediaPlayerControl answers the video queries.
 */
package com.dranonex.framework.play;

import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.util.KwTimer;

import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.log.LogHelper;
import com.dranonex.framework.utils.AppUtils;
import com.dranonex.framework.utils.FlagUtil;
import com.dranonex.framework.utils.JsResult;
import com.dranonex.framework.utils.LoggerUtil;
import com.dranonex.framework.utils.UMEventManager;
import com.player.controller.MediaPlayerControl;
import com.player.util.IPlayStatus;
import com.taobao.weex.utils.WXLogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

public class QuickPlayInstance implements IPlayStatus, KwTimer.Listener{

    public static final int TIMER_INTERVAL = 1000;
    public static final int DEMO_EFFECTIVE_TIME = 1000*5;
    private static final String TAG = "RecentPlayListMgr";
    private static QuickPlayInstance _instance = new QuickPlayInstance();

    private long lastTime;

    private String mLastPlayUrl;

    private KwTimer mTimer;
    private int mPlayTotalTime;
    /**
     * Gates the counting in onTimer. It is cleared after an effective-play report and set again in
     * onPrepared and on info code 705.
     */
    private boolean playStart = true;

    IjkMediaPlayer player;

    //当前播放状态    0，未知状态  -1 缓冲失败， -2，其他错误，用于常规播出错,1 播放异常，2播放中 3..继续播 4暂停 5.播放完成 6，缓冲中，7缓冲完成
    protected volatile int mCurrentPlayState = 0;

    /**
     * This is the only writer of mCurrentPlayState. The field is volatile, so reads from other
     * threads see the latest code.
     */
    protected void setPlayState(int cPlayState) {
        mCurrentPlayState = cPlayState;
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }
    private boolean isBuffering = false;
    private int curpos;

    /**
     * Saves the position so that a later quickPlay of the same URL with a Music can seek back to
     * it in onPrepared. With no player the saved position becomes 0.
     */
    public void saveProgress() {
        if(player!=null)
        {
            curpos = (int) player.getCurrentPosition();
        }
        else {
            curpos = 0;
        }
    }

    private IPlayStatusChange iPlayStatusChange;
    public  interface IPlayStatusChange{
        void onComplete();
        void onPlaying();
        void onPaused();
        void onReset();
    }

    /**
     * The new observer is told it is paused before it is stored, so it starts out showing the
     * paused state.
     */
    public void setIPlayStatusChange(IPlayStatusChange iPlayStatusChange) {
        if(iPlayStatusChange!=null)
        iPlayStatusChange.onPaused();
        this.iPlayStatusChange = iPlayStatusChange;
    }

    public IPlayStatusChange getIPlayStatusChange() {
        return iPlayStatusChange;
    }

    public static QuickPlayInstance getInstance() {
        return _instance;
    }

    private QuickPlayInstance() {

    }


    /**
     * The state is reset to 0 and the timer stopped on every call. Observers hear onPaused only if
     * a player actually existed.
     */
    public void stopQuickPlay() {
        setPlayState(0);
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
            }
            notifyPaused();
        }
        stopTimer();
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * The observer is notified and the timer stopped even when no player exists. The return value
     * is always false.
     */
    public boolean pause() {
        if (player != null) {
            player.pause();
        }
        notifyPaused();
        stopTimer();
        return false;
    }

    private Music song;
    private String mUrl;

    /**
     * If the player was released but a URL is remembered, the URL is replayed through play with no
     * JsResult. That replay is still subject to the throttle.
     */
    public void resume() {
        if (player != null) {
            player.start();
            notifyPlaying();
        } else if(mUrl!=null){
            play(mUrl,null);
        }
        // initTimer does nothing when a timer already exists, so repeated resumes never stack
        // timers.
        initTimer();
    }

    public void quickPlay(String url, final JsResult result) {
        curpos = 0;
        this.song = null;
        play(url, result);
    }

    /**
     * url must not be null, because equals is called on it. For example, replaying the same URL
     * after saveProgress keeps curpos, and onPrepared seeks back to it.
     */
    public void quickPlay(Music song,String url, final JsResult result) {
        this.song = song;
        if(!url.equals(mUrl)){
            curpos = 0;
        }
        play(url, result);
    }

    private void play(String url, final JsResult result) {
        // The pending play-log URL is cleared even when the throttle then rejects this call.
        mLastPlayUrl=null;
        long currentTime = System.currentTimeMillis();
        // TIMER_INTERVAL doubles as the throttle window, so calls within 1000 ms of the last
        // accepted one fail.
        if ((currentTime - lastTime) < TIMER_INTERVAL) {
            if (result != null) {
                result.fail();
            }
            return;
        }
        setPlayState(0);
        this.mUrl = url;
        lastTime = currentTime;
        stopQuickPlay();
        player = new IjkMediaPlayer();
        // The player loops only when a Music was supplied and it reports isLoop. A plain URL play
        // never loops.
        player.setLooping(song != null ? song.isLoop() : false);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                setPlayState(2);
                if (result != null) {
                    result.success();
                }

                // The seek runs after success is reported and before observers hear onPlaying.
                if(curpos>0){
                    seekTo(curpos);
                }
                notifyPlaying();

                initTimer();

                playStart = true;
                FlagUtil.setDemoPlayEnd(false);

            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) throws IOException {
                setPlayState(-1);
                if (result != null) {
                    result.fail();
                }
                notifyPaused();
                return false;
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The order matters here. stopQuickPlay writes state 0 and, since the player is
                // still set, notifies onPaused. State 5 is therefore written after it, so 5 is
                // what remains, and onReset comes last.
                LoggerUtil.e("onCompletion========");
                if (result != null) {
                    result.complete();
                }
                if(iPlayStatusChange!=null)
                    iPlayStatusChange.onComplete();
                FlagUtil.setDemoPlayEnd(true);
                stopQuickPlay();
                setPlayState(5);

                uploadUm();
                WXLogUtils.d("wq","onCompletion()");
                if(iPlayStatusChange!=null)
                iPlayStatusChange.onReset();

            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) throws IOException {
                LoggerUtil.e("onInfo========"+what);
                // The flag is cleared on every info event. Only a buffering-start event leaves it
                // true, and any other code, handled or not, resets it.
                isBuffering = false;
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲开始
                        isBuffering = true;
                        setPlayState(6);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                        setPlayState(7);
                        // The play log is sent only when buffering ends for the URL recorded under
                        // code 705 that matches this call's URL.
                        if(!TextUtils.isEmpty(mLastPlayUrl) && mLastPlayUrl.equals(url)) {
                            LogHelper.sendPlayMusicLog(song, 0, null);
                            FlagUtil.setDemoPlayEnd(false);
                        }
                        break;
                    case 705:
                        //记录当前地址, 之后缓冲结束时据此发送播放日志
                        mLastPlayUrl = mUrl;
                        uploadUm();
                        playStart = true;
                        FlagUtil.setDemoPlayEnd(true);
                        break;
                }
                // After each info event the observer is told playing if the player is playing or
                // buffering, and paused otherwise.
                if (!isPlaying() && !isBuffering()) {
                    notifyPaused();
                } else {
                    notifyPlaying();
                }
                WXLogUtils.d("wq","onInfo()"+what);
                return true;
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                LoggerUtil.e("setOnSeekCompleteListener========");
            }
        });
        try {
            player.setDataSource(BMWXApplication.getWXApplication(), Uri.parse(url));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            setPlayState(-1);
            if (result != null) {
                result.fail();
            }
        }
    }

    private void uploadUm() {
        // song is null after a quickPlay with only a URL, and it is passed through unchanged.
        UMEventManager.getSingleton().uploadPlayMusicEnd(
                AppUtils.getContext(),
                UMEventManager.Type.DEMO,
                song,
                100L,
                100
        );
    }

    public String getCurPlayUrl() {
        return mUrl;
    }

    public long getPlayTimeInt() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        // With no player this returns the saved position, so a stopped track still reports where
        // it was.
        return curpos;
    }

    public long getPlayTotalTimeInt() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public boolean isBuffering(){
        return isBuffering;
    }

    public void seekTo(int msec){
        if (player != null){
           player.seekTo(msec);
        }
    }
    public Music getMusic(){
        return song;
    }

    private void notifyPaused(){
        if(iPlayStatusChange!=null)
        iPlayStatusChange.onPaused();
    }

    private void notifyPlaying(){
        if(iPlayStatusChange!=null)
        iPlayStatusChange.onPlaying();
    }

    public Map<String, Object> getPlayTime() {
        Map<String, Object> map = new HashMap<>(8);

        if(player != null && player.isPlaying()){
            map.put("status", "play");
            // playState is sent as a string in both branches. "time" is only present while
            // playing.
            map.put("playState", getCurrentPlayState()+"");
            map.put("time", player.getCurrentPosition());
        }else {
            map.put("playState", getCurrentPlayState()+"");
            map.put("status", "none");
        }
        WXLogUtils.d("wq","===>>"+map.get("status"));
        WXLogUtils.d("wq","====>>"+map);
        return map;
    }

    @Override
    public void onTimer(KwTimer timer) {
        // Each tick adds 1000 ms while counting is enabled. On the fifth tick the total reaches
        // 5000, the effective play is uploaded once, counting stops, and the total is reset to 0.
        // The total is not cleared by pause or stop, so partial counts carry over into the next
        // play.
        if(playStart) {
            mPlayTotalTime += TIMER_INTERVAL;
            if (mPlayTotalTime >= DEMO_EFFECTIVE_TIME) {
                UMEventManager.getSingleton().uploadEffectivePlay(
                        AppUtils.getContext(),
                        UMEventManager.Type.DEMO,
                        song
                );
                playStart = false;
                mPlayTotalTime= 0;
            }
        }

    }

    private MediaPlayerControl playerControl;

    public void setMediaPlayerControl(MediaPlayerControl playerControl){
        this.playerControl = playerControl;
    }

    public int getVideoCurrentPosition(){
        if (playerControl != null){
           // Video position and duration come only from playerControl, not from the audio player,
           // and are narrowed from long to int.
           return (int) playerControl.getCurrentPosition();
        }

        return 0;
    }

    public int getVideoDuration(){
        if(playerControl != null){
            return (int) playerControl.getDuration();
        }

        return 0;
    }

    public boolean isVideoPlaying(){
        if (playerControl != null){
            return playerControl.isPlaying();
        }
        return false;
    }

    private void initTimer() {
        if (mTimer == null) {
            mTimer = new KwTimer(this);
            mTimer.start(TIMER_INTERVAL);
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }
}
