/*
 * Sits between app callers and the play proxy held by ServiceMgr. List-based play, next/previous,
 * play mode and position queries go to the PlayMusicImpl singleton, while pause, stop, seek,
 * volume and mute go straight to the proxy once bInit is set. The object registers itself as the
 * proxy's delegate, so proxy events come back through the PlayDelegate_ methods. They are relayed
 * to the current remote listener, the notification bar, or observers registered under
 * mCurMessageID. init must run first: it attaches the app and config observers, starts the shake
 * sensor and a call-state listener, and release undoes each of these.
 */
package cn.zenrevik.player.playcontrol;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.notify.NotifyMgr;
import cn.zenrevik.player.observers.AppObserver;
import cn.zenrevik.player.observers.ConfigMgrObserver;
import cn.zenrevik.player.observers.IPlayControlObserver;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.NetworkStateUtil;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;

public class PlayControlImpl implements
        IPlayControl,
        PlayDelegate,
        ShakeShuffleSensor.OnShakeListener,
        IPlayRemoteListener.OnPlayContentChangedListener
{
    private static final String ALBUM_PRE = "aid";
    private static final String SONG_LIST_PRE = "songListid";

    private static final String TAG = "PlayControlImpl";

    // 当前真正使用的播放器代理
    private IPlayRemoteListener mCurRemoteListener = null;
    /**
     * Topic for observer notifications. The pause, continue, volume and mute relays only notify
     * when it equals OBSERVER_PLAYCONTROL; any other value, including null, only triggers the
     * assert.
     */
    private MsgID mCurMessageID = null;
    private PlayContent mCurContent = PlayContent.MUSIC;

    /**
     * Collect state for whatever album or song list mPlayingId names; it is changed only by the
     * set, update and reset methods below.
     */
    private boolean mIsPlayingCollect = false;

    private boolean mPauseForWifi = false;
    /**
     * Holds a prefix plus an id, e.g. album 12 gives "aid12" and song list 7 gives "songListid7".
     * Because ids are compared as strings, an album and a song list with the same number never
     * match.
     */
    private String mPlayingId;
    
    /**
     * Gate for the proxy-backed methods. While it is false, they return early or report INIT, 0 or
     * false instead of touching ServiceMgr.getPlayProxy().
     */
    private boolean bInit = false; 

    private ShakeShuffleSensor mShakeSensor;
    private KwPhoneStateListener mPhoneStateListener;
    
    private AppObserver appObserver = new AppObserver()
    {
        @Override
        public void IAppObserver_PrepareExitApp()
        {
        }

        @Override
        public void IAppObserver_InitFinished()
        {
            // Repeats the wiring from init, for when the service was not connected at init time.
            // It marks the object ready, points the listener at PlayMusicImpl and registers this
            // object as the proxy delegate.
            bInit = true;
            PlayMusicImpl.getInstance().setIsInit(bInit);
            mCurRemoteListener = PlayMusicImpl.getInstance();
            mCurMessageID = MsgID.OBSERVER_PLAYCONTROL;
            mCurContent = PlayContent.MUSIC;
            KwDebug.classicAssert(ServiceMgr.getPlayProxy() != null,
                    "MainService.getPlayProxy()为空！");
            // The assert above only reports a null proxy; this check keeps setDelegate from being
            // called on it.
            if (ServiceMgr.getPlayProxy() != null)
            {
                ServiceMgr.getPlayProxy().setDelegate(PlayControlImpl.this);
            }
        }

        @Override
        public void IAppObserver_OnForground()
        {
        }

        @Override
        public void IAppObserver_NetworkStateChanged(boolean isConnected,
                boolean isWifi)
        {
            if (ServiceMgr.getPlayProxy() == null)
            {
                return;
            }
            // When there is no log info, no song has started yet, and that case counts as mobile
            // playback. Otherwise the download flag decides. The Wi-Fi state is read from
            // NetworkStateUtil, not from the callback's parameters.
            PlayLogInfo logInfo = ServiceMgr.getPlayProxy().getPlayLogInfo();
            boolean isMobilePlay = false;
            if (logInfo == null)
            {
                // 歌曲未开始
                isMobilePlay = true;
            }
            else
            {
                isMobilePlay = logInfo.download ? true : false;
            }
            // Playback pauses only when Wi-Fi is not connected and the mobile-play flag is set.
            if (!NetworkStateUtil.isWifiConnected() && isMobilePlay)
            {
                ServiceMgr.getPlayProxy().pause();
            }
        }
    };
    private ConfigMgrObserver configMgrObserver = new ConfigMgrObserver()
    {

        @Override
        public void IConfigMgrObserver_ItemChanged(String categoryName,
                String itemName)
        {
        }

    };

    @Override
    public void onPlayContentChanged(PlayContent newContent)
    {
        // Delegates to notifyPlayContentChange, which ignores null or unchanged content.
        notifyPlayContentChange(newContent);
    }

    @Override
    public PlayContent getCurPlayContent()
    {
        return mCurContent;
    }

    public void setNeedCheck(boolean bCheck)
    {
        PlayMusicImpl.getInstance().setNeedCheck(bCheck);
    }

    @Override
    public void init()
    {
        // The observers are attached first, so a later InitFinished can still complete setup when
        // the service is not yet connected.
        MsgMgr.attachMessage(MsgID.OBSERVER_APP, appObserver);
        MsgMgr.attachMessage(MsgID.OBSERVER_CONF, configMgrObserver);
        PlayMusicImpl.getInstance().setChangeListener(this);
        PlayMusicImpl.getInstance().init();
        // Reflects whether the service is connected right now. If it is false, proxy methods stay
        // no-ops until IAppObserver_InitFinished sets it.
        bInit = ServiceMgr.isConnected();
        PlayMusicImpl.getInstance().setIsInit(bInit);
        mCurRemoteListener = PlayMusicImpl.getInstance();
        mCurMessageID = MsgID.OBSERVER_PLAYCONTROL;
        mCurContent = PlayContent.MUSIC;
        // The proxy may be null here when the service is not connected; IAppObserver_InitFinished
        // registers the delegate in that case.
        if (ServiceMgr.getPlayProxy() != null)
        {
            ServiceMgr.getPlayProxy().setDelegate(this);
        }
        mShakeSensor = new ShakeShuffleSensor(PlayerApp.getContext(), this);
        mShakeSensor.start();
        TelephonyManager telephonyManager = (TelephonyManager)PlayerApp
                .getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // An exception while registering the call-state listener is only reported through the
        // assert, so init still returns normally.
        try
        {
            mPhoneStateListener = new KwPhoneStateListener();
            telephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception e)
        {
            KwDebug.classicAssert(false, e);
        }
    }

    @Override
    public void release()
    {
        MsgMgr.detachMessage(MsgID.OBSERVER_APP, appObserver);
        MsgMgr.detachMessage(MsgID.OBSERVER_CONF, configMgrObserver);
        PlayMusicImpl.getInstance().setChangeListener(null);
        PlayMusicImpl.getInstance().release();
        // release assumes init ran, since mShakeSensor is only created there. LISTEN_NONE on the
        // next line unregisters the call-state listener.
        mShakeSensor.stop();
        ((TelephonyManager) PlayerApp.getContext().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public boolean isPlayingCollect()
    {
        return mIsPlayingCollect;
    }

    /**
     * Records the playing album and its collect flag. A later song-list call overwrites it,
     * because both share mPlayingId.
     */
    public void setPlayingAlbumCollect(int albumId, boolean isCollect)
    {
        mPlayingId = ALBUM_PRE + albumId;
        mIsPlayingCollect = isCollect;
    }

    public void updatePlayingAlbumCollect(int albumId, boolean isCollect)
    {
        // Changes the flag only for the album that is currently playing. For example, with "aid12"
        // playing, an update for album 5 is ignored.
        if (TextUtils.equals(mPlayingId, ALBUM_PRE + albumId))
        {
            mIsPlayingCollect = isCollect;
        }
    }

    public void setPlayingSongListCollect(long songListId, boolean isCollect)
    {
        mPlayingId = SONG_LIST_PRE + songListId;
        mIsPlayingCollect = isCollect;
    }

    public void updatePlayingSongListCollect(long songListId, boolean isCollect)
    {
        if (TextUtils.equals(mPlayingId, SONG_LIST_PRE + songListId))
        {
            mIsPlayingCollect = isCollect;
        }
    }

    public void resetCollectIfNotEquals(int albumId, long songListId)
    {
        // Clears the state only when the id matches neither argument. For example, with mPlayingId
        // "songListid7", a call with albumId 3 and songListId 7 keeps it.
        if (!TextUtils.equals(mPlayingId, ALBUM_PRE + albumId)
                && !TextUtils.equals(mPlayingId, SONG_LIST_PRE + songListId))
        {
            mIsPlayingCollect = false;
            mPlayingId = "";
        }
    }

    public String getPlayingId()
    {
        return mPlayingId;
    }

    /**
     * 获取当前正在播放的音乐在列表中的下标
     */
    @Override
    public int getNowPlayMusicIndex()
    {
        return PlayMusicImpl.getInstance().getNowPlayMusicIndex();
    }

    @Override
    public MusicList getNowPlayingList()
    {
        return PlayMusicImpl.getInstance().getNowPlayingList();
    }

    @Override
    public Music getNowPlayingMusic()
    {
        return PlayMusicImpl.getInstance().getNowPlayingMusic();
    }

    @Override
    public boolean play(MusicList list, int index)
    {
        return PlayMusicImpl.getInstance().play(list, index);
    }

    @Override
    public boolean play(Music music)
    {
        return PlayMusicImpl.getInstance().play(music);
    }

    @Override
    public boolean play(MusicList list, int index, boolean showTip)
    {
        return PlayMusicImpl.getInstance().play(list, index, showTip);
    }

    @Override
    public boolean play(MusicList list, int index, int position)
    {
        return PlayMusicImpl.getInstance().play(list, index, position);
    }

    @Override
    public boolean playNow(MusicList list, int index, int position)
    {
        return PlayMusicImpl.getInstance().playNow(list, index, position);
    }

    @Override
    public boolean playShowTips(MusicList list, int index, int position)
    {
        // Unlike the other play overloads, which pass straight through, this one first sets the
        // switch mode to manual list.
        PlayMusicImpl.getInstance().setPlaySwitchMode(PlayMusicImpl.MODE_MANUAL_LIST);
        return PlayMusicImpl.getInstance().playShowTips(list, index, position);
    }

    @Override
    public void setPlayMode(int mode)
    {
        PlayMusicImpl.getInstance().setPlayMode(mode);
    }

    @Override
    public int getPlayMode()
    {
        return PlayMusicImpl.getInstance().getPlayMode();
    }

    @Override
    public boolean isPlaying()
    {
        // Because getStatus reports BUFFERING while isPreStart is set, a pending buffered start
        // already counts as playing.
        return getStatus() == PlayProxy.Status.PLAYING
                || getStatus() == PlayProxy.Status.BUFFERING;
    }

    public boolean isPause()
    {
        return getStatus() == PlayProxy.Status.PAUSE;

    }

    @Override
    public boolean continuePlay()
    {
        return PlayMusicImpl.getInstance().continuePlay();
    }

    @Override
    public boolean playNext()
    {
        return PlayMusicImpl.getInstance().playNext();
    }

    @Override
    public boolean playPre()
    {
        return PlayMusicImpl.getInstance().playPre();
    }

    @Override
    public void pause()
    {
        // Clearing isPreStart lets getStatus report the proxy's own status right away instead of
        // waiting for a delegate callback.
        if (!bInit)
            return;
        isPreStart = false;
        // Relies on the proxy being non-null once bInit is true; getStatus is the only proxy
        // method here that checks for null.
        ServiceMgr.getPlayProxy().pause();
        mPauseForWifi = false;
    }

    @Override
    public void stop()
    {
        if (!bInit)
            return;
        isPreStart = false;
        ServiceMgr.getPlayProxy().stop();
    }
    @Override
    public PlayProxy.Status getStatus()
    {
        // Checks run in order: not initialised gives INIT, a null proxy gives INIT, a pending
        // buffered start gives BUFFERING, and otherwise the proxy's status is returned.
        if (!bInit)
            return PlayProxy.Status.INIT;
        if (ServiceMgr.getPlayProxy() != null)
        {
            if (isPreStart)
            {
                return PlayProxy.Status.BUFFERING;
            }
            return ServiceMgr.getPlayProxy().getStatus();
        }
        return PlayProxy.Status.INIT;
    }

    @Override
    public int getDuration()
    {
        return PlayMusicImpl.getInstance().getDuration();
    }

    @Override
    public int getCurrentPos()
    {
        if (!bInit)
            return 0;
        // The play position comes from PlayMusicImpl, while getBufferingPos reads the buffer
        // position straight from the proxy.
        return PlayMusicImpl.getInstance().getCurrentPos();
    }

    @Override
    public void seek(int position)
    {
        if (!bInit)
            return;
        ServiceMgr.getPlayProxy().seek(position);
    }

    @Override
    public int getBufferingPos()
    {
        if (!bInit)
            return 0;
        return ServiceMgr.getPlayProxy().getBufferPos();
    }

    @Override
    public void setVolume(int volume)
    {
        if (!bInit)
            return;
        ServiceMgr.getPlayProxy().setVolume(volume);
    }

    @Override
    public void setMute(boolean isMute)
    {
        if (!bInit)
            return;
        ServiceMgr.getPlayProxy().setMute(isMute);
    }

    @Override
    public boolean isMute()
    {
        if (!bInit)
            return false;
        return ServiceMgr.getPlayProxy().isMute();
    }
    
    /**
     * True from a PreStart with bufferStart set until the next RealStart, Failed, pause or stop;
     * getStatus reports BUFFERING in between.
     */
    private boolean isPreStart;

    @Override
    public void PlayDelegate_PreStart(boolean bufferStart)
    {
        if (mCurRemoteListener != null)
        {
            // Only updated when a listener exists, so without one the previous value stays in
            // effect.
            isPreStart = bufferStart;
            mCurRemoteListener.onPreStart(bufferStart);
        }
        // 通知栏
        NotifyMgr.getInstance().showMusicPlayNotification(getNowPlayingMusic(),
                null, bufferStart ? "正在缓冲" : "");
    }

    @Override
    public void PlayDelegate_RealStart(long seekPos)
    {
        if (mCurRemoteListener != null)
        {
            isPreStart = false;
            mCurRemoteListener.onRealStart(seekPos);
        }
        // 通知栏
        NotifyMgr.getInstance().showMusicPlayNotification(getNowPlayingMusic(),
                null, "");
        
    }

    @Override
    public void PlayDelegate_Pause()
    {
        // Refreshes the notification, then notifies IPlayControlObserver observers synchronously.
        if (mCurMessageID != null
                && mCurMessageID == MsgID.OBSERVER_PLAYCONTROL)
        {
            // 通知栏
            NotifyMgr.getInstance().showMusicPlayNotification(
                    getNowPlayingMusic(), null, "");

            MsgMgr.syncNotify(mCurMessageID,
                    new MsgMgr.Caller<IPlayControlObserver>()
                    {
                        @Override
                        public void call()
                        {
                            ob.IPlayControlObserver_Pause();
                        }
                    });
        }
        else
        {
            KwDebug.classicAssert(
                    false,
                    "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
        }
    }

    @Override
    public void PlayDelegate_Continue()
    {
        // Mirrors PlayDelegate_Pause, but the observers receive the continue callback.
        if (mCurMessageID != null
                && mCurMessageID == MsgID.OBSERVER_PLAYCONTROL)
        {
            // 通知栏
            NotifyMgr.getInstance().showMusicPlayNotification(
                    getNowPlayingMusic(), null, "");

            MsgMgr.syncNotify(mCurMessageID,
                    new MsgMgr.Caller<IPlayControlObserver>()
                    {
                        @Override
                        public void call()
                        {
                            ob.IPlayControlObserver_Continue();
                        }
                    });
        }
        else
        {
            KwDebug.classicAssert(
                    false,
                    "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
        }
    }

    @Override
    public void PlayDelegate_Failed(ErrorCode errCode)
    {
        if (mCurRemoteListener != null)
        {
            // A failure ends any pending buffered start before the listener is told.
            isPreStart = false;
            mCurRemoteListener.onFailed(errCode);
        }
        // 通知栏
        NotifyMgr.getInstance().showMusicPlayNotification(getNowPlayingMusic(),
                null, "");
    }

    @Override
    public void PlayDelegate_Stop(Music music, int playTime,
            int duration, boolean end, String errcode, int errCodei)
    {
        // Unlike RealStart and Failed, this callback leaves isPreStart unchanged.
        if (mCurRemoteListener != null)
        {
            mCurRemoteListener.onStop(music, playTime, duration, end,
                    errcode, errCodei);
        }
    }

    @Override
    public void PlayDelegate_PlayProgress(int duration, int playPos,
            int bufferPos)
    {
        if (mCurRemoteListener != null)
        {
            mCurRemoteListener.onPlayProgress(duration, playPos, bufferPos);
        }
    }

    @Override
    public void PlayDelegate_WaitForBuffering()
    {
        if (mCurRemoteListener != null)
        {
            mCurRemoteListener.onWaitForBuffering();
        }
    }

    @Override
    public void PlayDelegate_WaitForBufferingFinish()
    {
        if (mCurRemoteListener != null)
        {
            mCurRemoteListener.onWaitForBufferingFinish();
        }
    }

    @Override
    public void PlayDelegate_DownloadFinished(String path)
    {
        if (mCurRemoteListener != null)
            mCurRemoteListener.onDownloadFinished(path);
    }

    @Override
    public void PlayDelegate_SetVolume(final int tempvol)
    {
        // tempvol is final so the anonymous caller can capture it when the observers are notified
        // synchronously.
        if (mCurMessageID != null
                && mCurMessageID == MsgID.OBSERVER_PLAYCONTROL)
        {
            MsgMgr.syncNotify(mCurMessageID,
                    new MsgMgr.Caller<IPlayControlObserver>()
                    {
                        @Override
                        public void call()
                        {
                            ob.IPlayControlObserver_SetVolumn(tempvol);
                        }
                    });
        }
        else
        {
            KwDebug.classicAssert(
                    false,
                    "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
        }
    }

    @Override
    public void PlayDelegate_SetMute(final boolean tempmute)
    {
        // Same guard and synchronous relay as for volume, carrying the mute flag instead.
        if (mCurMessageID != null
                && mCurMessageID == MsgID.OBSERVER_PLAYCONTROL)
        {
            MsgMgr.syncNotify(mCurMessageID,
                    new MsgMgr.Caller<IPlayControlObserver>()
                    {
                        @Override
                        public void call()
                        {
                            ob.IPlayControlObserver_SetMute(tempmute);
                        }
                    });
        }
        else
        {
            KwDebug.classicAssert(
                    false,
                    "mCurMessageID 必须是OBSERVER_PLAYCONTROL或者OBSERVER_KSINGCONTROL类型");
        }
    }

    @Override
    public void PlayDelegate_OnRestart()
    {
        if (mCurRemoteListener != null)
        {
            mCurRemoteListener.onOnRestart();
        }
    }

    // 关于摇动切歌
    @Override
    public void onShake(int force)
    {
        Log.d(TAG, "shake ");
        // A shake skips to the next song only while the status is PLAYING. During a pending
        // buffered start, getStatus returns BUFFERING, so the shake is ignored.
        if (getStatus() == PlayProxy.Status.PLAYING)
        {
            playNext();
        }
    }

    @Override
    public void PlayDelegate_onFFTDataReceive(final float[] leftFFT,
            final float[] rightFFT)
    {
        // Unlike the other observer relays, this one does not check mCurMessageID before
        // notifying.
        MsgMgr.syncNotify(mCurMessageID,
                new MsgMgr.Caller<IPlayControlObserver>()
                {
                    @Override
                    public void call()
                    {
                        ob.IPlayControlObserver_FFTDataReceive(leftFFT,
                                rightFFT);
                    }
                });
    }

    void notifyPlayContentChange(PlayContent newContent)
    {
        // Only a real change calls onBeforeChangePlayContent, and it runs before mCurContent is
        // switched. mCurMessageID is then reset to OBSERVER_PLAYCONTROL.
        if (newContent != null && newContent != mCurContent)
        {
            if (mCurRemoteListener != null)
            {
                mCurRemoteListener.onBeforeChangePlayContent();
            }
            mCurContent = newContent;
            mCurMessageID = MsgID.OBSERVER_PLAYCONTROL;
        }
    }

    @Override
    public void MusicChanged(Music music)
    {
    }

    /**
     * Handles calls when not on Wi-Fi. When a call comes in, it stops playback and remembers the
     * position; when the call ends, it replays the same list and index from that position.
     */
    private class KwPhoneStateListener extends PhoneStateListener
    {
        /**
         * Saved resume position in the units getCurrentPos returns. A value of 0 means nothing to
         * resume, so a stop at position 0 is never resumed.
         */
        private int playPosition = 0;

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {

            super.onCallStateChanged(state, incomingNumber);
            switch (state)
            {
            case TelephonyManager.CALL_STATE_IDLE:
                // 挂断的时候，自动恢复
                if (playPosition > 0)
                {
                    // Resumes through the play control from ModMgr. The reset below makes later
                    // idle events do nothing until another call saves a position.
                    IPlayControl playControl = ModMgr.getPlayControl();
                    playControl.play(playControl.getNowPlayingList(),
                            playControl.getNowPlayMusicIndex(), playPosition);
                    playPosition = 0;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 来电的时候，非WiFi下停止播放并记录位置
                if (!NetworkStateUtil.isWifiConnected())
                {
                    // Ringing and off-hook both land here, so each of these events re-reads the
                    // position and stops again. On Wi-Fi, playback is left untouched and nothing
                    // is saved.
                    IPlayControl playControl = ModMgr.getPlayControl();
                    playPosition = playControl.getCurrentPos();
                    playControl.stop();
                }
                break;
            default:
                break;
            }
        }
    }
}
