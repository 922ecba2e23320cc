package com.dranonex.framework.record;

import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.sing.media.FileLogic;

import org.ijkplayer.IjkMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放录好的那段录音（FileLogic的录音文件，录音机写的44.1kHz单声道16位PCM），把播放到的秒数告诉时间回调
 */
public class PlayRecordHelper implements KwTimer.Listener {
    private static final int BYTES_PER_SECOND = 44100 * 2;
    private static final PlayRecordHelper sInstance = new PlayRecordHelper();

    private final List<RecordTimeCall> mTimeCalls = new ArrayList<>();
    private final KwTimer mTimer = new KwTimer(this);
    private IjkMediaPlayer mPlayer;
    private boolean mPrepared;
    private int mSeekMs;

    public static PlayRecordHelper getInstance() {
        return sInstance;
    }

    /**
     * 录音总时长（秒），按文件大小算
     */
    public int getRecordTotalTime() {
        return (int) (FileLogic.getRecordFile().length() / BYTES_PER_SECOND);
    }

    /**
     * 有界面显示播放进度了：没在播就从头播放录音
     */
    public void addTimeCall(RecordTimeCall call) {
        mTimeCalls.add(call);
        if (mPlayer == null) {
            play(0);
        }
    }

    /**
     * 界面不再显示播放进度
     */
    public void removeTimeCall(RecordTimeCall call) {
        mTimeCalls.remove(call);
    }

    /**
     * 从ms处接着播放；播完了就从那里重新播放
     */
    public void seekTo(int ms) {
        if (mPlayer == null) {
            play(ms);
        } else if (!mPrepared) {
            mSeekMs = ms;
        } else {
            mPlayer.seekTo(ms);
            mPlayer.start();
        }
    }

    private void play(int ms) {
        mPlayer = new IjkMediaPlayer();
        mPrepared = false;
        mSeekMs = ms;
        // 裸PCM：s16le格式默认就是44.1kHz单声道
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "iformat", "s16le");
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mSeekMs > 0) {
                mPlayer.seekTo(mSeekMs);
            }
            mPlayer.start();
            mTimer.start(500);
        });
        mPlayer.setOnCompletionListener(mp -> {
            onTimer(mTimer);
            release();
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            release();
            return true;
        });
        try {
            mPlayer.setDataSource(FileLogic.getRecordFile().getAbsolutePath());
            mPlayer.prepareAsync();
        } catch (IOException e) {
            release();
        }
    }

    private void release() {
        mTimer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    @Override
    public void onTimer(KwTimer timer) {
        long sec = mPlayer.getCurrentPosition() / 1000;
        for (RecordTimeCall call : mTimeCalls) {
            call.onTimeCall(sec);
        }
    }
}
