/*
 * Controls music playback as a single main-thread object that owns the current list, track, index
 * and play mode, and drives the play proxy returned by ServiceMgr. User requests such as play,
 * playNext, playPre and continuePlay pick a position: sequential, circular, single repeat, or a
 * shuffled order kept in arrRandList. They then go through playNow, which may hand the track to
 * observers for an authorization check or call play(Music, int) to start the proxy. Proxy
 * callbacks (onRealStart, onFailed, onStop, onPlayProgress and the buffering ones) update the same
 * state, retry, fill the play log and advance to the next track. Saved position, progress and mode
 * are restored from ConfigManager once both temporary lists report they have loaded, and playNow
 * writes them back through saveData.
 */
package cn.zenrevik.player.playcontrol;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayingListFinishEvent;
import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.modulemgr.temporary.TemporaryRadioPlayListManager;
import cn.zenrevik.player.observers.IListObserver;
import cn.zenrevik.player.observers.ILogObserver;
import cn.zenrevik.player.observers.IPlayControlObserver;
import cn.zenrevik.player.observers.ITemporaryPlayListChangeObserver;
import cn.zenrevik.player.observers.ext.ListObserver;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;

import com.blankj.utilcode.util.ToastUtils;
import cn.zenrevik.player.util.KwDirs;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the proxy callbacks. The bInit flag, set from outside through setIsInit, makes
 * continuePlay, playNext, playPre, stop and the status getters return early or answer with
 * defaults until it is true.
 */
public class PlayMusicImpl implements IPlayRemoteListener {
    static final String Tag = "PlayControlImpl";
    /**
     * onFailed restarts the same track while retryTimes is below this value. With retryTimes
     * starting at 0, a failing track is retried at counts 0, 1 and 2, then counted as failed.
     */
    static final int MaxRetryTimes = 3;
    /**
     * Once realFailedMusicNum reaches this count, onFailed stops advancing and clears the current
     * track instead of trying the next one.
     */
    private static final int MAX_FAILMUSICNUM = 5;
    //========播放控制============
    private static PlayMusicImpl instance = null;
    /**
     * Told that the content is MUSIC whenever a track is started in playNow(list, ...) or
     * play(Music, int), or fails with a code at or before UNKNOWN.
     */
    private IPlayRemoteListener.OnPlayContentChangedListener mChangeListener;
    //==============播放状态=====================
    private boolean bInit = false;
    // ================切歌方式===================
    public static final int MODE_AUTO_NEXT = 1;// 自动切歌
    /**
     * Values of playSwitchMode. play(Music, int) reports the pending value to observers once and
     * then resets it to 0.
     */
    public static final int MODE_MANUAL_NEXT = 2;// 手动下一首
    public static final int MODE_MANUAL_PRE = 3;// 手动上一首
    public static final int MODE_MANUAL_LIST = 4;// 点播切歌
    /**
     * Stays at ordered play until initData loads the saved mode, which defaults to 1 when nothing
     * was saved.
     */
    private int curPlayMode = PlayMode.MODE_ALL_ORDER;// 当前播放模式：0单曲循环，1顺序播放，2列表循环，3随机播放
    // =========当前播放歌单，歌曲，及位置============
    private MusicList curPlayList;
    private Music curPlayMusic;
    /**
     * -1 means no current position; updatePlayMusic pulls any out-of-range value back to 0.
     */
    private int curPlayPos = -1;
    /**
     * Cached duration. getDuration returns it while the proxy status is INIT, and onPlayProgress
     * refreshes it on each tick.
     */
    private int curMusicDuration = 0;
    // cache mediaplayer running info
    private int curMusicProgress = 0;
    /**
     * Snapshot of progress and duration taken at the start of playNow(list, ...), before those
     * caches can be reset.
     */
    private int lastProgramPos = 0;
    private int lastProgramDuration = 0;

    //======== 播放过程中的参数============
    private int[] arrRandList = null;// 存储下一次随机（选歌）播放的数列信息
    /**
     * Index in arrRandList of the entry to play on the next forward random step; reaching the
     * array length triggers a reshuffle.
     */
    private int randPlayPos = 0;// 随机播放的列表索引
    /**
     * Index in arrRandList of the entry currently playing; playPre steps back from it.
     */
    private int randPlayCurPos = 0;
    /**
     * Reset to 0 by play(Music, int) for each new start. Set to MaxRetryTimes once playback really
     * starts, so later failures are not retried.
     */
    private int retryTimes = 0;// 当播放遇到错误时，重连次数

    /**
     * Result of the last playNow. It is also true when the track was handed to observers for an
     * authorization check.
     */
    private boolean bret;
    /**
     * Counts every track that still failed after its retries. It is compared with the list size so
     * that a list where all tracks fail stops.
     */
    private int failMusicNum = 0;// 当前歌单播放失败歌曲数量
    /**
     * Like failMusicNum but skips FILENOTEXIST and DECODE_FAILE failures; it is capped by
     * MAX_FAILMUSICNUM.
     */
    private int realFailedMusicNum = 0;
    private int playSwitchMode = 0; // 切歌方式，0：未知。1：自动切歌。2：手动切歌。3:后退切歌。4:点播切歌


    /**
     * Created and seeded with the current time on first use by getRandPos.
     */
    Random random = null;
    /**
     * One record reused for each track: filled while it plays and sent to log observers before the
     * next user-chosen track overwrites it.
     */
    LogInfo logInfo = new LogInfo();
    /**
     * When true, playNow(list, ...) sends tracks whose pay status is not 1 to observers for
     * authorization instead of playing them. It is reset to true after each such call, so
     * setNeedCheck(false) affects only the next one.
     */
    private boolean mNeedCheck = true;
    /**
     * Set by the two sticky load events; initData runs only when both flags are true.
     */
    private boolean mTempListFinish = false;
    private boolean mTempRadioListFinish = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private PlayMusicImpl() {

    }

    public void setPlaySwitchMode(int mode) {
        playSwitchMode = mode;
    }

    /**
     * Creates the single instance on first use. release() clears it, so a later call builds a
     * fresh, uninitialized one.
     */
    public static PlayMusicImpl getInstance() {
        KwDebug.mustMainThread();
        if (null == instance) {
            instance = new PlayMusicImpl();
        }
        return instance;
    }

    protected void setChangeListener(IPlayRemoteListener.OnPlayContentChangedListener listener) {
        mChangeListener = listener;
    }

    protected void setIsInit(boolean bit) {
        bInit = bit;
    }

    /**
     * Starts with an empty default list so getters have a list before saved data arrives. Because
     * both load subscribers are sticky, events posted before this register call are still
     * delivered here.
     */
    protected void init() {
        curPlayList = new TemporaryPlayList(ListType.LIST_DEFAULT);
        MsgMgr.attachMessage(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, listChangeObserver);
        MsgMgr.attachMessage(MsgID.OBSERVER_LIST, listObserver);

        EventBus.getDefault().register(this);
    }

    /**
     * Restores the saved position and progress. It uses the music temporary list if non-empty,
     * otherwise the radio one, otherwise keeps the current list. For example, a saved position of
     * 7 with a 5-track list is clamped to 0 by updatePlayMusic.
     */
    private void initData() {
        curPlayPos = ConfigManager.getIntValue("PlayControl", "CurMusicPos", -1);
        curMusicProgress = (int) ConfigManager.getLongValue("PlayControl", "CurProgress", 0);

        TemporaryPlayList tempList = TemporaryPlayListManager.getInstance().getTemporaryPlayList();
        TemporaryPlayList tempRadioList = TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList();

        if (tempList != null && tempList.size() > 0) {
            curPlayList = tempList;
        } else if (tempRadioList != null && tempRadioList.size() > 0) {
            curPlayList = tempRadioList;
        }

        if (curPlayList != null && curPlayList.size() != 0) {
            // The mode is restored only when a non-empty list was found; otherwise the in-memory
            // mode is kept.
            curPlayMode = (int) ConfigManager.getLongValue("PlayControl", "PlayMode", 1L);

            updatePlayMusic();

            EventBus.getDefault().post(new PlayingListFinishEvent());

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTempListInit(PlayListLoadDBFinishEvent event) {
        mTempListFinish = true;
        if (mTempListFinish && mTempRadioListFinish) {
            initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTempRadioListInit(PlayRadioListDBFinishEvent event) {
        mTempRadioListFinish = true;
        if (mTempListFinish && mTempRadioListFinish) {
            initData();
        }
    }

    /**
     * Clears the singleton before detaching, so getInstance afterwards returns a new object; this
     * one should not be reused.
     */
    protected void release() {
        instance = null;
        EventBus.getDefault().unregister(this);

        MsgMgr.detachMessage(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, listChangeObserver);
        MsgMgr.detachMessage(MsgID.OBSERVER_LIST, listObserver);
    }

    public int getNowPlayMusicIndex() {
        return curPlayPos;
    }

    public void setNeedCheck(boolean need) {
        mNeedCheck = need;
    }

    /**
     * clearCurList sets the list to null, so an empty default list is created here to keep callers
     * from receiving null.
     */
    public MusicList getNowPlayingList() {
        if (curPlayList == null) {
            curPlayList = new TemporaryPlayList(ListType.LIST_DEFAULT);
        }
        return curPlayList;
    }

    public Music getNowPlayingMusic() {
        return curPlayMusic;
    }

    public int getPlayMode() {
        return curPlayMode;
    }

    /**
     * Asserts one of the four modes. A real change drops the shuffle order, so the next random
     * step builds a new one, then saves the mode and notifies observers synchronously. Setting the
     * current mode does nothing.
     */
    public void setPlayMode(final int mode) {
        KwDebug.classicAssert(mode == PlayMode.MODE_ALL_CIRCLE || mode == PlayMode.MODE_ALL_ORDER || mode == PlayMode.MODE_ALL_RANDOM || mode == PlayMode.MODE_SINGLE_CIRCLE);

        if (curPlayMode != mode) {
            curPlayMode = mode;

            clearRandList();
            // 存磁盘
            ConfigManager.setLongValue("PlayControl", "PlayMode", curPlayMode,
                    false);
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {

                @Override
                public void call() {
                    ob.IPlayControlObserver_ChangePlayMode(curPlayMode);
                }
            });
        }
    }

    /**
     * Main entry for starting a track from a list. A curprogress of -1 means no resume offset; a
     * value above -1 is cached as the progress to start from.
     */
    public boolean playNow(final MusicList list, final int npos, final int curprogress) {
        if (null == list) {
            return false;
        }
        lastProgramPos = curMusicProgress;
        lastProgramDuration = curMusicDuration;
        // In random mode with no position, the new list is adopted with a fresh shuffle and its
        // first shuffled entry plays. It returns true without logging or saving here.
        if (npos == -1 && curPlayMode == PlayMode.MODE_ALL_RANDOM) {
            // 随机播放模式下未指定位置时，从新列表随机选歌播放
            clearRandList();

            curPlayList = list;
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_ChangeCurList();
                }
            });

            randPlayCurList(false);
            return true;
        }

        // Any other out-of-range position is rejected before any state changes.
        if (npos >= list.size() || npos < 0) {
            return false;
        }

        // A list that is not equal to the current one replaces it and observers are told. The
        // shuffle order is discarded only in random mode, because only that mode reads it.
        if (!list.equals(curPlayList)) {
            // 随机播放模式下切换列表时清空随机序列
            if (curPlayMode == PlayMode.MODE_ALL_RANDOM) {
                clearRandList();
            }

            curPlayList = list;

            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_ChangeCurList();
                }
            });
        }

        // A user-chosen track resets the failure counters. The previous track's record is sent
        // with END_USER before its fields are overwritten below.
        failMusicNum = 0;// 点播新歌
        realFailedMusicNum = 0;
        logInfo.endType = LogInfo.END_USER;
        // 将上一首的记录写入log
        MsgMgr.syncNotify(MsgID.OBSERVER_LOG, new MsgMgr.Caller<ILogObserver>() {
            @Override
            public void call() {
                ob.sendPlayLog(logInfo);
            }
        });

        if (mChangeListener != null) {
            mChangeListener.onPlayContentChanged(PlayDelegate.PlayContent.MUSIC);
        }

        final Music music = list.get(npos);
        // For example, curprogress 30000 caches 30000 as the progress, which play(Music, int) then
        // passes to the proxy as the start offset.
        if (curprogress > -1) {
            curMusicDuration = music.getDuration();
            curMusicProgress = curprogress;
        }

        // Moving to a different track without an offset zeroes the caches. Replaying the same
        // track with -1 keeps them, so it resumes from the cached progress if the proxy is still
        // INIT.
        if (music != curPlayMusic && curprogress < 0) {
            curMusicDuration = 0;
            curMusicProgress = 0;
        }

        // With the check on and a pay status other than 1, the track is not started here.
        // Observers get checkAuth with the same arguments, and bret is set true so the current
        // track and position still move to it below.
        if (mNeedCheck && music.getPayStatus() != 1) {
            // 歌曲版权判断
            bret = true;
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_checkAuth(list, npos, curprogress);
                }
            });

        } else {
            // Started directly; for track types other than 5, observers are also told that no
            // check was needed.
            bret = play(music, curprogress);
            if (music.getType() != 5) {
                MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                    @Override
                    public void call() {
                        ob.IPlayControlObserver_noCheckAuth(list, npos, curprogress);
                    }
                });
            }
        }

        // On success the caches are zeroed, the log record starts timing this track, and the index
        // becomes the current position before observers get Play.
        if (bret) {
            curMusicDuration = 0;
            curMusicProgress = 0;
            curPlayMusic = music;
            logInfo.logMusic = music;
            logInfo.logList = curPlayList;
            logInfo.startPlayTime = System.currentTimeMillis();
            curPlayPos = npos;

            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_Play();
                }
            });
        }

        // State is saved on every path past the range check, and the authorization check is turned
        // back on for the next call.
        saveData();
        mNeedCheck = true;
        return bret;
    }

    /**
     * Plays a single track within the current list without an authorization check. Its position
     * comes from indexOf, and a missing track (-1) is clamped to 0.
     */
    private boolean playNow(final Music music, final int curprogress) {
        if (null == music) {
            return false;
        }

        failMusicNum = 0;// 点播新歌
        realFailedMusicNum = 0;
        logInfo.endType = LogInfo.END_USER;
        // 将上一首的记录写入log
        MsgMgr.syncNotify(MsgID.OBSERVER_LOG, new MsgMgr.Caller<ILogObserver>() {
            @Override
            public void call() {
                ob.sendPlayLog(logInfo);
            }
        });

        if (curprogress > -1) {
            curMusicDuration = music.getDuration();
            curMusicProgress = curprogress;
        }

        if (music != curPlayMusic && curprogress < 0) {
            curMusicDuration = 0;
            curMusicProgress = 0;
        }

        bret = play(music, curprogress);

        if (bret) {
            curMusicDuration = 0;
            curMusicProgress = 0;
            curPlayMusic = music;
            logInfo.logMusic = music;
            logInfo.logList = curPlayList;
            logInfo.startPlayTime = System.currentTimeMillis();
            curPlayPos = curPlayList == null ? 0 : Math.max(curPlayList.indexOf(music), 0);
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_Play();
                }
            });
        }

        saveData();
        return bret;
    }

    /**
     * Sends stop to the proxy only after initialization.
     */
    private void stop() {
        if (!bInit) {
            return;
        }
        ServiceMgr.getPlayProxy().stop();
    }

    public boolean playShowTips(final MusicList list, final int position, final int progress) {
        if (!PlayerApp.hasCopyright()) {
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode.NOCOPYRIGHT);
                }
            });
            return false;
        }

        if (list == null || position <= -1 || position >= list.size()) {
            return false;
        }

        Music music = list.get(position);
        if (music == null) {
            return playNow(list, position, progress);
        }
        if (music.isLocalFile() || KwFileUtils.isExist(music.filePath)) {
            return playNow(list, position, progress);
        }

        return playNow(list, position, progress);
    }

    /**
     * A pick from a list: marks the switch as MANUAL_LIST and passes -1 so no resume offset is
     * cached.
     */
    public boolean play(final MusicList list, final int position) {
        playSwitchMode = MODE_MANUAL_LIST;
        return playShowTips(list, position, -1);
    }

    /**
     * Starts the single track with progress 0.
     */
    public boolean play(Music music) {
        return playNow(music, 0);
    }

    /**
     * Unlike play(list, position), this leaves playSwitchMode as the caller set it, so
     * autoPlayNext, randPlayCurList and playPre report AUTO or PRE switches.
     */
    public boolean play(MusicList list, int npos, boolean isRangeCheck) {
        return playShowTips(list, npos, -1);
    }

    /**
     * Starts at a given progress; -1 means no cached resume offset.
     */
    public boolean play(MusicList list, int npos, int curprogress) {
        return playShowTips(list, npos, curprogress);
    }

    /**
     * Maps the proxy status: PAUSE resumes, INIT or STOP restarts the current list position, and
     * PLAYING or BUFFERING already count as playing. From INIT, play(Music, int) starts at the
     * cached progress. Any other status returns false.
     */
    public boolean continuePlay() {
        if (!bInit) {
            return false;
        }

        if (curPlayMusic == null) {
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        if (getStatus() == PlayProxy.Status.PAUSE) {
            return ServiceMgr.getPlayProxy().resume();
        } else if (getStatus() == PlayProxy.Status.INIT || getStatus() == PlayProxy.Status.STOP) {
            return play(curPlayList, curPlayPos);
        } else if (getStatus() == PlayProxy.Status.PLAYING) {
            return true;
        } else if (getStatus() == PlayProxy.Status.BUFFERING) {
            return true;
        }

        return false;
    }

    /**
     * Returns true once the list is non-empty, whether or not a track was started, because a
     * position of -1 skips the sequential branch.
     */
    public boolean playNext() {
        if (!bInit) {
            return false;
        }

        if (null == curPlayList || curPlayList.size() == 0) {
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        playSwitchMode = MODE_MANUAL_NEXT;
        if (curPlayMode == PlayMode.MODE_ALL_RANDOM) // 随机播放当前列表
        {
            randPlayCurList(false);
        } else {
            int pos = getNowPlayMusicIndex();
            if (pos > -1 && pos < curPlayList.size()) {
                int nextPos = 0;
                // Wraps from the last track to the first. For example, with 4 tracks position 3
                // goes to 0 and position 1 goes to 2.
                if (pos != (curPlayList.size() - 1)) {
                    nextPos = pos + 1;
                }
                play(curPlayList, nextPos);
            }
        }
        return true;
    }

    public boolean playPre() {
        if (!bInit) {
            return false;
        }

        if (null == curPlayList || curPlayList.size() == 0) {
            ToastUtils.showShort("当前无歌曲播放");
            return false;
        }

        playSwitchMode = MODE_MANUAL_PRE;
        if (curPlayMode == PlayMode.MODE_ALL_RANDOM) // 随机播放当前列表
        {
            // Rebuilds the shuffle when none exists or all of it has been played forward.
            if (null == arrRandList || randPlayPos >= arrRandList.length) {
                randArrList(curPlayList.size());
            }
            if (null != arrRandList && randPlayCurPos < arrRandList.length && arrRandList[randPlayCurPos] < curPlayList.size()) {
                // 播放当前索引值
                Log.i("wangna", "pre------>randPlayCurPos:" + randPlayCurPos + ",randPlayPos" + randPlayPos);
                // Steps back one entry, wrapping at the start. With 5 tracks and randPlayCurPos 0,
                // it becomes 5 and then 4, so arrRandList[4] plays.
                if (randPlayCurPos <= 0) {
                    randPlayCurPos += curPlayList.size();
                }
                randPlayCurPos--;
                int curPos = randPlayCurPos;

                // An index past the array plays the list's last position directly instead of a
                // shuffled entry.
                if (curPos >= arrRandList.length) {
                    curPos = curPlayList.size() - 1;
                    randPlayCurPos = curPos;
                } else {
                    curPos = arrRandList[randPlayCurPos];
                }
                // The next forward random step continues right after the entry being replayed.
                randPlayPos = randPlayCurPos + 1;

                // The three-argument form keeps MANUAL_PRE as the reported switch mode.
                play(curPlayList, curPos, false);
            }
        } else {
            int pos = getNowPlayMusicIndex();
            if (pos > -1 && pos < curPlayList.size()) {
                // Sequential wrap backwards: with 4 tracks, position 0 goes to 3 and position 2
                // goes to 1.
                if (pos == 0) {
                    pos = curPlayList.size() - 1;
                } else {
                    pos--;
                }

                if (pos < 0) {
                    pos = 0;
                }
                play(curPlayList, pos);
            }
        }

        return true;
    }

    /**
     * Reports INIT before initialization or when no proxy exists.
     */
    public PlayProxy.Status getStatus() {
        if (!bInit) {
            return PlayProxy.Status.INIT;
        }
        if (ServiceMgr.getPlayProxy() != null) {
            return ServiceMgr.getPlayProxy().getStatus();
        }
        return PlayProxy.Status.INIT;
    }

    /**
     * While the proxy is INIT and a track is current, the cached duration (restored or last known)
     * is returned instead of asking the proxy.
     */
    public int getDuration() {
        if (!bInit) {
            return 0;
        }
        if (getStatus() == PlayProxy.Status.INIT && curPlayMusic != null) {
            return curMusicDuration;
        }
        if (ServiceMgr.getPlayProxy() != null) {
            return ServiceMgr.getPlayProxy().getDuration();
        }
        return 0;
    }

    /**
     * Same rule as getDuration, but for the cached progress.
     */
    public int getCurrentPos() {
        if (!bInit) {
            return 0;
        }
        if (getStatus() == PlayProxy.Status.INIT && curPlayMusic != null) {
            return curMusicProgress;
        }
        if (ServiceMgr.getPlayProxy() != null) {
            return ServiceMgr.getPlayProxy().getCurrentPos();
        }
        return 0;
    }

    /**
     * Clears the track and sets position -1 when there is no list; otherwise clamps the position
     * to 0 if it is out of range and takes the track there.
     */
    void updatePlayMusic() {
        if (curPlayList == null) {
            curPlayMusic = null;
            curPlayPos = -1;
        } else {
            if (curPlayPos < 0 || curPlayPos >= curPlayList.size()) {
                curPlayPos = 0;
            }
            curPlayMusic = curPlayList.get(curPlayPos);
        }
    }

    /**
     * Low-level start of one track. pos is the resume progress passed by playNow, and the proxy
     * status is read before anything changes.
     */
    boolean play(final Music music, final int pos) {
        retryTimes = 0;
        music.setPlayFail(false);
        PlayProxy.Status status = getStatus();

        // Without a proxy the app shows an error and exits.
        if (ServiceMgr.getPlayProxy() == null) {
            Toast.makeText(PlayerApp.getContext(), "很抱歉，播放服务出现异常，请您重新启动！", Toast.LENGTH_SHORT).show();
            PlayerApp.exitApp();
            return false;
        }
        if (mChangeListener != null) {
            mChangeListener.onPlayContentChanged(PlayDelegate.PlayContent.MUSIC);
        }
        // The mode is copied because the field is reset to 0 before the asynchronous call runs.
        // Each switch mode is reported for one start only.
        if (playSwitchMode > 0) {
            final int tmpMode = playSwitchMode;
            MsgMgr.asyncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControllObserver_SwitchModeChanged(music, tmpMode);
                }
            });
            playSwitchMode = 0;
        } else {
            // FIXME 切歌，但不能获知切歌类型！
            Log.d("SwitchMode", "未知播放模式触发！");
        }

        if (ServiceMgr.getPlayProxy() == null) {
            Log.d("playProxy", "play.but Proxy is Null");
            ServiceMgr.connect(null);
            return false;
        }

        PlayProxy.ErrorCode retCode;

        // Radio lists are recognized by their two names and get true as the second proxy argument.
        // They resume from cached progress only on the first play while the proxy is INIT;
        // otherwise they start at 0.
        if (curPlayList != null && ("电台".equals(curPlayList.getName()) || "免流量电台".equals(curPlayList.getName()))) {
            if (status == PlayProxy.Status.INIT) {
                // 首次播放时从保存的进度开始
                retCode = ServiceMgr.getPlayProxy().play(music, true, curMusicProgress, false);
            } else {
                retCode = ServiceMgr.getPlayProxy().play(music, true, 0, false);
            }
        } else {
            // Other lists resume from cached progress when the proxy is INIT or a positive offset
            // was asked. For example, pos 30000 resumes at 30000, while pos -1 during playback
            // starts at 0.
            if (status == PlayProxy.Status.INIT || pos > 0) {
                retCode = ServiceMgr.getPlayProxy().play(music, false, curMusicProgress, false);
            } else {
                retCode = ServiceMgr.getPlayProxy().play(music, false, 0, false);
            }
        }

        Log.d(Tag, "play music:" + music.getName());
        // Any pending prefetch is cancelled because the next track is now different.
        cancelPrefetch();
        // Only TOOFAST counts as a refusal; every other return code is treated as a successful
        // start.
        if (retCode == PlayProxy.ErrorCode.TOOFAST) {
            Log.d(Tag, "play click too fast");
            return false;
        }
        return true;
    }

    /**
     * Advances only when the previous track ended without error.
     */
    private void autoPrePlayNext(boolean bError) {
        // 播放出错时不自动切歌
        if (!bError) {
            autoPlayNext();
        }
    }

    /**
     * Chooses the next track by mode. The failure counters are saved first and restored after,
     * because the play path resets them to 0; a chain of failing tracks then keeps counting toward
     * the stop limits in onFailed.
     */
    public void autoPlayNext() {
        if (curPlayList == null || curPlayList.size() == 0) {
            Log.d(Tag, "autoPlayNext current list error");
            return;
        }
        playSwitchMode = MODE_AUTO_NEXT;
        int curNum = failMusicNum;
        int curRealNum = realFailedMusicNum;
        if (curPlayMode == PlayMode.MODE_SINGLE_CIRCLE) {
            // Single repeat replays the same position unless that track failed; a failed track
            // moves on, wrapping like list repeat.
            if (curPlayMusic != null && !curPlayMusic.isPlayFail()) {
                play(curPlayList, curPlayPos, true);
            } else {
                int pos = getNowPlayMusicIndex();
                if (pos > -1 && pos < curPlayList.size()) {
                    int nextPos = 0;
                    if (pos != (curPlayList.size() - 1)) {
                        nextPos = pos + 1;
                    }
                    play(curPlayList, nextPos, true);
                }
            }
        } else if (curPlayMode == PlayMode.MODE_ALL_ORDER) {
            int pos = getNowPlayMusicIndex();
            if (pos > -1 && pos < curPlayList.size()) {
                // Ordered play stops after the last track by clearing the list, which also stops
                // the proxy.
                if (pos != (curPlayList.size() - 1)) {
                    int nextPos = pos + 1;
                    play(curPlayList, nextPos, true);
                } else {
                    // 在顺序播放的情况下播放最后一首
                    clearCurList();
                }
            }
        } else if (curPlayMode == PlayMode.MODE_ALL_CIRCLE) {
            int pos = getNowPlayMusicIndex();
            if (pos > -1 && pos < curPlayList.size()) {
                // List repeat wraps from the last position to 0.
                int nextPos = 0;
                if (pos != (curPlayList.size() - 1)) {
                    nextPos = pos + 1;
                }
                play(curPlayList, nextPos, true);
            }
        } else if (curPlayMode == PlayMode.MODE_ALL_RANDOM) {
            randPlayCurList(true);
        }
        failMusicNum = curNum;
        realFailedMusicNum = curRealNum;
    }

    /**
     * Drops the shuffle so the next random step builds a new permutation. A pending prefetch is
     * cancelled only when an order existed, since random prefetch picks from it.
     */
    void clearRandList() {
        if (arrRandList != null) {
            cancelPrefetch();
        }
        arrRandList = null;
    }

    /**
     * Prefetches the track autoPlayNext would pick. Ordered and radio lists take the next index
     * only if the current one is not last; list repeat wraps (3 tracks, position 2 gives 0);
     * random uses the next shuffled entry; single repeat prefetches nothing.
     */
    void prefetchMusic() {
        if (curPlayList == null) {
            return;
        }
        Music music = null;
        if (curPlayMode == PlayMode.MODE_ALL_ORDER || (curPlayList != null && ("电台".equals(curPlayList.getName()) || "免流量电台".equals(curPlayList.getName())))) {
            // 电台或顺序播放时预加载下一首
            int nowPlayIndex = getNowPlayMusicIndex();
            if (nowPlayIndex > -1 && nowPlayIndex < (curPlayList.size() - 1) && curPlayList.size() > 1) {
                music = curPlayList.get(nowPlayIndex + 1);
            }
        } else if (curPlayMode == PlayMode.MODE_ALL_CIRCLE) {
            int pos = getNowPlayMusicIndex();
            if (pos > -1 && pos < curPlayList.size()) {
                int nextPos = 0;
                if (pos < (curPlayList.size() - 1)) {
                    nextPos = pos + 1;
                }
                music = curPlayList.get(nextPos);
            }
        } else if (curPlayMode == PlayMode.MODE_ALL_RANDOM) {
            if (null != arrRandList && randPlayPos < arrRandList.length && arrRandList[randPlayPos] < curPlayList.size()) {
                music = curPlayList.get(arrRandList[randPlayPos]);
            }
        }

        // Tracks whose mid is 0 are not prefetched.
        if (null != music && music.getMid() != 0) {
            ServiceMgr.getPlayProxy().prefetch(music);
            Log.d(Tag, "prefetch music :" + music.getName());
        }
    }

    void cancelPrefetch() {
        ServiceMgr.getPlayProxy().canclePrefetch();
    }

    /**
     * Plays the shuffled entry at randPlayPos, records it as current and advances. For example,
     * with order [2,0,1] and randPlayPos 0, index 2 plays, randPlayCurPos becomes 0 and
     * randPlayPos 1. After three steps randPlayPos is 3, so the next call reshuffles.
     */
    void randPlayCurList(boolean autoNext) {
        if (curPlayList == null || curPlayList.size() == 0) {
            Log.d(Tag, "randPlayCurList,curlist == 0");
        }

        if (null == arrRandList || randPlayPos >= arrRandList.length) {
            randArrList(curPlayList.size());
        }
        if (null != arrRandList && randPlayPos < arrRandList.length && arrRandList[randPlayPos] >= 0) {
            randPlayCurPos = randPlayPos;
            play(curPlayList, arrRandList[randPlayPos], autoNext);
            randPlayPos += 1;
            Log.i("wangna", "next---->randPlayCurPos:" + randPlayCurPos + ",randPlayPos" + randPlayPos);
        }
    }

    /**
     * Builds a permutation by filling 0..size-1 and swapping each slot with a random one, so every
     * index appears exactly once. A size of 0 leaves the old array and randPlayPos unchanged.
     */
    void randArrList(int size) {
        if (size == 0) {
            return;
        }

        arrRandList = new int[size];
        randPlayPos = 0;

        // 初使化数组列表，保证每次随机的数列中都包含同样的数字成员
        for (int i = 0; i < size; i++) {
            arrRandList[i] = i;
        }

        for (int i = 0; i < arrRandList.length; i++) {
            int r = getRandPos(size);

            int temp = arrRandList[i];
            arrRandList[i] = arrRandList[r];
            arrRandList[r] = temp;
        }
    }

    /**
     * Returns a value in [0, size). Math.abs(Integer.MIN_VALUE) stays negative, so that case takes
     * the remainder first. For example, nextInt -7 with size 5 gives 7 % 5 = 2, and
     * Integer.MIN_VALUE % 5 is -3, giving 3.
     */
    private int getRandPos(int size) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }

        int r = random.nextInt();
        if (Integer.MIN_VALUE != r) {
            r = Math.abs(r);
            r %= size;
            return r;
        }
        r = Integer.MIN_VALUE;
        // Integer.MIN_VALUE 取余为负数，取绝对值保证下标合法
        return Math.abs(r % size);
    }

    /**
     * Persists the list name, and position, duration and progress only when a named list has a
     * current track; otherwise it writes empty, -1 and 0. initData later reads CurMusicPos,
     * CurProgress and PlayMode. The mode is written in every case.
     */
    void saveData() {
        if (curPlayList != null && !TextUtils.isEmpty(curPlayList.getName())) {
            ConfigManager.setStringValue("PlayControl", "CurListName",
                    curPlayList.getName(), false);
            if (curPlayPos != -1 && curPlayMusic != null) {
                ConfigManager.setIntValue("PlayControl", "CurMusicPos",
                        curPlayPos, false);
                ConfigManager.setLongValue("PlayControl", "CurDuration",
                        curMusicDuration, false);
                ConfigManager.setLongValue("PlayControl", "CurProgress",
                        curMusicProgress, false);
            } else {
                ConfigManager.setIntValue("PlayControl", "CurMusicPos", -1,
                        false);
                ConfigManager.setLongValue("PlayControl", "CurDuration", 0, false);
                ConfigManager.setLongValue("PlayControl", "CurProgress", 0, false);
            }
        } else {
            ConfigManager.setStringValue("PlayControl", "CurListName", "", false);
            ConfigManager.setIntValue("PlayControl", "CurMusicPos", -1, false);
            ConfigManager.setLongValue("PlayControl", "CurDuration", 0, false);
            ConfigManager.setLongValue("PlayControl", "CurProgress", 0, false);
        }

        ConfigManager.setLongValue("PlayControl", "PlayMode", curPlayMode, false);
    }

    @Override
    public void onPreStart(final boolean bbuffer) {
        if (curPlayMusic == null) {
            stop();
            return; // 异常代码，防crash
        }

        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_PreSart(bbuffer);
            }
        });
    }

    @Override
    public void onRealStart(long milliseconds) {
        if (curPlayMusic == null) {
            stop();
            return; // 异常代码，防crash
        }

        failMusicNum = 0;
        realFailedMusicNum = 0;
        logInfo.delayPlayTime = milliseconds - logInfo.startPlayTime;
        retryTimes = MaxRetryTimes;
        logInfo.duration = getDuration();

        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_RealPlay();
            }
        });
        prefetchMusic();
    }

    @Override
    public void onFailed(final PlayDelegate.ErrorCode err) {
        if (curPlayMusic == null) {
            stop();
            return; // 异常代码，防crash
        }

        // Codes ordered after UNKNOWN drop the log record's track data; codes at or before it mark
        // the record as an error with that ordinal.
        if (err.ordinal() > (PlayDelegate.ErrorCode.UNKNOWN.ordinal())) {
            clearLogMusic();
        } else {
            logInfo.endType = LogInfo.END_ERROR;
            logInfo.errorCode = err.ordinal();
            if (mChangeListener != null) {
                mChangeListener.onPlayContentChanged(PlayDelegate.PlayContent.MUSIC);
            }
        }

        // Only decode, no-decoder, unknown and IO errors are retried; any other code sets
        // retryTimes to the maximum.
        if (!(err == PlayDelegate.ErrorCode.DECODE_FAILE || err == PlayDelegate.ErrorCode.NO_DECODER || err == PlayDelegate.ErrorCode.UNKNOWN || err == PlayDelegate.ErrorCode.IO_ERROR)) {
            retryTimes = MaxRetryTimes;
        }

        // A retry restarts the same track from 0 with the same radio flag as play(Music, int),
        // without counting a failure.
        if (retryTimes < MaxRetryTimes) {
            Log.d(Tag, "play fail,retry times:" + retryTimes);
            retryTimes++;
            if (curPlayList != null && ("电台".equals(curPlayList.getName()) || "免流量电台".equals(curPlayList.getName()))) {
                ServiceMgr.getPlayProxy().play(curPlayMusic, true, 0, false);
            } else {
                ServiceMgr.getPlayProxy().play(curPlayMusic, false, 0, false);
            }

            Log.d(Tag, "play music:" + curPlayMusic.getName());
            return;
        }

        // Retries are used up: the track is marked failed, which also makes single repeat move
        // past it.
        curPlayMusic.setPlayFail(true);
        failMusicNum++;
        if (err != PlayDelegate.ErrorCode.FILENOTEXIST && err != PlayDelegate.ErrorCode.DECODE_FAILE) {
            realFailedMusicNum++;
        }
        // 错误后出弹出提示消息
        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {

            @Override
            public void call() {
                ob.IPlayControlObserver_PlayFailed(err);
            }
        });

        // ONLYWIFI stops here after observers are told, without advancing.
        if (err == PlayDelegate.ErrorCode.ONLYWIFI) {
            return;
        }

        // 播放5歌仍然不成功，则停止播放，否则播放下一首！
        if (realFailedMusicNum >= MAX_FAILMUSICNUM || (curPlayList != null && curPlayList.size() <= failMusicNum)) {
            Log.d(Tag, "play fail num >= 5, stopplay");
            // 所有歌曲都播放不成功
            curPlayMusic = null;
            curPlayPos = -1;

        } else {
            // NOCOPYRIGHT does not advance to the next track.
            if (err != PlayDelegate.ErrorCode.NOCOPYRIGHT) {
                // 无版权时不播下一首
                Log.d(Tag, "play fail,next music");
                autoPlayNext();
            }
        }
    }

    @Override
    public void onStop(final Music music, final int playTime, final int duration, final boolean end, String errcode, int errCodei) {
        logInfo.endType = LogInfo.END_COMPLETE;

        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_PlayStop(music, playTime, duration, end);
            }
        });
        if (end) {
            autoPrePlayNext(false);
        }
    }

    @Override
    public void onPlayProgress(int duration, final int playPos, final int bufferPos) {
        curMusicDuration = duration;
        curMusicProgress = playPos;
        ConfigManager.setLongValue("PlayControl", "CurProgress", playPos, false);

        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_Progress(playPos, bufferPos);
            }
        });
    }

    @Override
    public void onWaitForBuffering() {
        logInfo.blockCount++;
        logInfo.blockStartTime = System.currentTimeMillis();
        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_WaitForBuffering();
            }
        });
    }

    @Override
    public void onWaitForBufferingFinish() {
        // For example, a stall stamped at 1000 and finished at 1800 adds 800 to blockTime.
        long cost = System.currentTimeMillis() - logInfo.blockStartTime;
        logInfo.blockTime += cost;
        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_WaitForBufferingFinish();
            }
        });
    }

    @Override
    public void onDownloadFinished(String path) {
        // The path is adopted for the current track only when it begins with the download
        // directory (indexOf returns 0).
        if (curPlayMusic != null && !TextUtils.isEmpty(path) && path.indexOf(KwDirs.getDir(KwDirs.DOWNLOAD)) == 0) {
            curPlayMusic.filePath = path;
        }
    }

    @Override
    public void onBeforeChangePlayContent() {
        if (null != curPlayMusic) {
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_BeforeChangePlay(curPlayMusic, curPlayPos,
                            (logInfo != null ? logInfo.endType : 0));
                }
            });
        }
    }

    @Override
    public void onOnRestart() {
    }

    /**
     * Stops playback and forgets the list, track and position. getNowPlayingList afterwards
     * creates an empty default list.
     */
    public void clearCurList() {
        stop();
        curPlayList = null;
        curPlayMusic = null;
        curPlayPos = -1;
        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_ChangeCurList();
            }
        });
    }

    /**
     * Resets the per-track log data but keeps endType, errorCode and startPlayTime.
     */
    void clearLogMusic() {
        logInfo.logMusic = null;
        logInfo.logList = null;
        logInfo.blockCount = 0;
        logInfo.blockTime = 0;
        logInfo.delayPlayTime = 0;
        logInfo.duration = 0;
    }

    /**
     * After the list content changes, the current track is found again through indexOfEx. If
     * found, the list's instance and its index become current; otherwise playback stops and a
     * replacement is chosen.
     */
    private void checkPlayPosition() {
        if (curPlayMusic != null) {
            int index = curPlayList.indexOfEx(curPlayMusic);
            if (index != -1) {
                curPlayMusic = curPlayList.get(index);
                curPlayPos = index;
            } else {
                // 当前正在播放的歌曲不在列表。
                stop();
                // 列表已空
                if (curPlayList.isEmpty()) {
                    clearCurList();
                    ServiceMgr.getPlayProxy().pause();
                } else {

                    // Random mode plays the next shuffled entry. Otherwise an index past the end
                    // restarts at 0, and a valid index plays whatever now sits there. For example,
                    // removing the playing track at index 2 of 5 leaves 4 tracks and plays the new
                    // item at 2.
                    if (curPlayMode == PlayMode.MODE_ALL_RANDOM) {
                        // 从新列表重新随机选歌播放
                        randPlayCurList(false);
                    } else if (curPlayPos >= curPlayList.size() && curPlayList.size() > 0) {
                        // 保证curPlayPos的值都合法
                        curPlayPos = 0;
                        updatePlayMusic();
                        play(curPlayList, curPlayPos);
                    } else if (curPlayPos >= 0 && curPlayPos < curPlayList.size() && curPlayList.size() > 0) {
                        // 从新列表重新播放
                        updatePlayMusic();
                        play(curPlayList, curPlayPos);
                    }
                }
            }
        }
    }

    //==========================
    //===========内部类=========
    //==========================
    public static class LogInfo {
        /**
         * End types stored in endType: natural completion, user switch or playback error.
         */
        public static final int END_COMPLETE = 0;
        public static final int END_USER = 1;
        public static final int END_ERROR = 2;

        MusicList logList;
        Music logMusic;
        public int blockCount;
        long blockStartTime;
        public int blockTime;
        long delayPlayTime;
        int duration;
        long startPlayTime;
        int endType;
        int errorCode;

    }

    // ====================
    // ======监听者=======
    // ====================
    private IListObserver listObserver = new ListObserver() {

        @Override
        public void IListObserver_updateMusic(String listname, List<Music> removelist, List<Music> addlist) {
            if (curPlayList == null || curPlayList.getName() == null) {
                return;
            }

            if (!curPlayList.getName().equals(listname)) {
                return;
            }

            if (removelist != null && removelist.size() > 0) {
                for (int i = 0; i < removelist.size(); i++) {
                    curPlayList.delSingleMusic(curPlayList.indexOfEx(removelist.get(i)));
                }
            }

            if (addlist != null && addlist.size() > 0) {
                curPlayList.allInsert(addlist);
            }

            // 播放列表为空时需要清除列表
            if (curPlayList == null || curPlayList.size() <= 0) {
                clearCurList();
            } else {
                checkPlayPosition();
            }
        }
    };

    /**
     * When a temporary list changes in random mode, the shuffle is dropped because its indices may
     * no longer match, and the playing position is rechecked.
     */
    private ITemporaryPlayListChangeObserver listChangeObserver = new ITemporaryPlayListChangeObserver() {

        @Override
        public void listChanged() {
            if (curPlayList == null) {
                return;
            }

            // 随机播放列表中的歌没了，清零
            if (curPlayMode == PlayMode.MODE_ALL_RANDOM) {
                clearRandList();
            }
            checkPlayPosition();
        }
    };
}
