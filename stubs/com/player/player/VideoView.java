/*
 * Stand-in for the app's fork of the DK video player (com.player, not served): the video view. It plays its address
 * on the ijkplayer stand-in (org.ijkplayer: a silent device with no picture, so the view stays black and the video
 * size 0x0) and tells its listeners DK's play states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 completed, 6 buffering, 7 buffered.
 */
package com.player.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.player.controller.MediaPlayerControl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ijkplayer.IMediaPlayer;
import org.ijkplayer.IjkMediaPlayer;

public class VideoView extends FrameLayout implements MediaPlayerControl {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    public interface OnStateChangeListener {
        // 普通/全屏/小窗（这里只有普通）
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private IjkMediaPlayer mPlayer;
    private String mUrl;
    private boolean mLooping;
    private int mState = STATE_IDLE;
    private int mBufferedPercentage;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setUrl(String url, Map<String, String> headers) {
        // This stub drops the headers and keeps only the address, while DK's VideoView passes the
        // headers on to the player with the address.
        mUrl = url;
    }

    public String getUri() {
        return mUrl;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * 只留这个监听，null即不再通知
     */
    public void onOpt(OnStateChangeListener listener) {
        mListeners.clear();
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * 空闲或出错时准备地址（准备好即播），否则接着播
     */
    public void start() {
        if (mPlayer == null || mState == STATE_ERROR) {
            startPlay();
        } else if (isInPlaybackState() || mState == STATE_PLAYBACK_COMPLETED) {
            mPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mBufferedPercentage = 0;
            setPlayState(STATE_IDLE);
        }
    }

    @Override
    public void seekTo(long pos) {
        if (isInPlaybackState()) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return mPlayer != null ? mBufferedPercentage : 0;
    }

    public int[] getVideoSize() {
        return new int[]{0, 0};
    }

    public int getCurrentPlayState() {
        return mState;
    }

    @Override
    public int getPlayCurrentState() {
        return mState;
    }

    private boolean isInPlaybackState() {
        return mPlayer != null && mState >= STATE_PREPARED && mState != STATE_PLAYBACK_COMPLETED;
    }

    private void startPlay() {
        if (mUrl == null) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        mBufferedPercentage = 0;
        mPlayer = new IjkMediaPlayer();
        mPlayer.setLooping(mLooping);
        mPlayer.setOnPreparedListener(mp -> {
            setPlayState(STATE_PREPARED);
            // 准备好即播
            setPlayState(STATE_PLAYING);
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            setPlayState(STATE_ERROR);
            return true;
        });
        mPlayer.setOnCompletionListener(mp -> setPlayState(STATE_PLAYBACK_COMPLETED));
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(STATE_BUFFERING);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlayState(STATE_BUFFERED);
            }
            return true;
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        try {
            mPlayer.setDataSource(mUrl);
        } catch (IOException e) {
            setPlayState(STATE_ERROR);
            return;
        }
        mPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
    }

    private void setPlayState(int state) {
        mState = state;
        for (OnStateChangeListener l : new ArrayList<>(mListeners)) {
            l.onPlayStateChanged(state);
        }
    }
}
