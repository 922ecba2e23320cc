/*
 * Binds a RoundSeekBar, as a Weex component, to two players: the QuickPlayInstance preview player
 * and the main play control from ModMgr. Every read and seek prefers QuickPlayInstance when it is
 * playing, and falls back to the main player only when the bar is not in audition mode and that
 * player is playing; otherwise the view is left as it is. A KwTimer polls the position. Two
 * sources stop and restart it: QuickPlayInstance status callbacks, and a PlayControlObserver on
 * the OBSERVER_PLAYCONTROL message. The "data" property picks the mode and stops the other player,
 * "type" turns dragging on or off, and activity destroy reports the last preview position through
 * UMEventManager.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.player.util.StringUtils;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;

import com.dranonex.framework.R;
import com.dranonex.framework.play.QuickPlayInstance;
import com.dranonex.framework.utils.FlagUtil;
import com.dranonex.framework.utils.LoggerUtil;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.framework.utils.ToastUtil;
import com.dranonex.framework.utils.UMEventManager;
import com.dranonex.framework.view.RoundSeekBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

public class KwSeekBar extends WXComponent<RoundSeekBar> implements KwTimer.Listener, QuickPlayInstance.IPlayStatusChange {
    /**
     * Kept from initComponentHostView for toasts and the end-of-play report.
     */
    private Context mContext;

    private RoundSeekBar progressBar;

    /**
     * When false, dragging shows a toast instead of a time preview; refreshed from FlagUtil in
     * setType and on RealPlay.
     */
    private boolean mSpeed = true;
    /**
     * Read once, when the host view is created.
     */
    private boolean mFromRecommed;
    private boolean isDragging;
    private int duration;
    /**
     * Set from the "type" key of data; when true, every main-player branch below is skipped.
     */
    private boolean isAudition = false;
    /**
     * Records which player last supplied a position, as decided in getCurrentTime; used by
     * onActivityDestroy.
     */
    private boolean isQuickPlay=false;
    /**
     * Last position read; getCurrentTime returns this value unchanged when neither player is
     * playing.
     */
    private int curTime=0;
    private Music mCurrentPlayingMusic;
    private KwTimer timer;
    /**
     * A type of 1 shows the button and its text and enables touch; any other value hides and
     * disables them.
     */
    private static final int SLIDE_TYPE = 1;
    private static final int PLAY_COMPLETE=0;

    public KwSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        // Registers through setIPlayStatusChange; destroy removes it only if getIPlayStatusChange
        // still returns this component.
        QuickPlayInstance.getInstance().setIPlayStatusChange(KwSeekBar.this);
    }

    public KwSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int priority) {
        super(instance, dom, parent, priority);
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
    }

    public KwSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
    }

    public KwSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
    }


    @Override
    protected RoundSeekBar initComponentHostView(@NonNull final Context context) {
        mContext = context;
        progressBar = (RoundSeekBar) View.inflate(context, R.layout.seek_layout, null);
        mFromRecommed = FlagUtil.isFromRecommed();
        // Registers again when the view is built, in case another component registered after this
        // one was constructed.
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
        timer = new KwTimer(this);
        timer.start(500);
        // An observer left in FlagUtil is detached and the slot cleared before this bar attaches
        // its own, so the old one stops getting play-control messages.
        if (FlagUtil.getiObserverBase() != null) {
            MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, FlagUtil.getiObserverBase());
            FlagUtil.setiObserverBase(null);
        }
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
        progressBar.setOnProgressChangeListener(new RoundSeekBar.OnProgressChangeListener() {
            @Override
            public void onChange(int progress, int secondaryProgress) {
                seekToWhenStopTracking(progress);
                isDragging = false;
            }

            @Override
            public void onStartTrackingTouch() {
                isDragging = true;
            }

            @Override
            public void onMove(int progress, int second) {
                // When speed is off, the drag gives no preview, only a toast.
                if (mSpeed) {
                    seekTime(progress);
                } else {
                    ToastUtil.getSingleton().ShowToast(context, "试听歌曲不能快进哦");
                }
            }
        });
        return progressBar;
    }

    /**
     * 设置显示相应的样式
     *
     * @param type 类型
     */
    @WXComponentProp(name = "type")
    public void setType(int type) {
        if (progressBar != null) {
            // One type value drives button text, button visibility and touch together.
            progressBar.isShowButtonText(type == SLIDE_TYPE);
            progressBar.mIsShowButton(type == SLIDE_TYPE);
            progressBar.setEnabled(type == SLIDE_TYPE);
            // The speed flag comes from FlagUtil, not from the property.
            mSpeed = FlagUtil.isSpeed();
            progressBar.setSpeed(mSpeed);
            progressBar.invalidate();
        }
    }

    /**
     * 设置seekbar的颜色
     *
     * @param option
     */
    @WXComponentProp(name = "option")
    public void setOption(String option) {
        try {
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(option);
            if (jsonObject.has("slidewayColor")) {
                String waycolor = jsonObject.get("slidewayColor").getAsString();
                getHostView().setSeekBarWayColor(TextUtil.webColorFormat(waycolor));
            }
            if (jsonObject.has("progressColor")) {
                String progresscolor = jsonObject.get("progressColor").getAsString();
                getHostView().setProgressColor(TextUtil.webColorFormat(progresscolor));
            }
            if (jsonObject.has("sliderColor")) {
                String sliderColor = jsonObject.get("sliderColor").getAsString();
                getHostView().setSeekBarSlideColor(TextUtil.webColorFormat(sliderColor));
            }
            if(jsonObject.has("bufferColor")){
                String bufferColor = jsonObject.get("bufferColor").getAsString();
                getHostView().setBufferColor(TextUtil.webColorFormat(bufferColor));
            }
            if(jsonObject.has("textColor")){
                String textColor = jsonObject.get("textColor").getAsString();
                getHostView().setCircleButtonTextColor(TextUtil.webColorFormat(textColor));
            }
        } catch (Exception e) {

        }
    }

    @WXComponentProp(name = "data")
    public void setData(String data) {
        try {
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(data);
            // Without a "type" key, isAudition keeps its previous value.
            if (jsonObject.has("type")) {
                isAudition = "audition".equals(jsonObject.get("type").getAsString());
            }

            // Non-audition data stops the preview player and listens to the main player. Audition
            // data stops the main player and reclaims the QuickPlayInstance listener.
            if (!isAudition) {
                QuickPlayInstance.getInstance().stopQuickPlay();
                MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
            } else {
                ModMgr.getPlayControl().stop();
                QuickPlayInstance.getInstance().setIPlayStatusChange(this);
            }

            // The bar is reset to zero and "00:00/00:00" until the next tick draws a position.
            if (progressBar != null) {
                progressBar.setBufferProgress(0);
                progressBar.setSelectProgress(0);
                progressBar.setProgressText("00:00/00:00");
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onHostViewInitialized(RoundSeekBar host) {
        super.onHostViewInitialized(host);
        setProgressBarState();
    }

    /**
     * The view and mSpeed change only when the view exists, but FlagUtil is always written.
     */
    private void setProgressBarSpeed(boolean speed) {
        if (progressBar != null) {
            progressBar.setSpeed(speed);
            mSpeed = speed;
            progressBar.invalidate();
        }
        FlagUtil.setSpeed(speed);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.timer != null) {
            this.timer.stop();
        }

        try {
            // A detach failure is only logged, so the listener cleanup below still runs.
            MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
        } catch (Exception e) {
            WXLogUtils.e("KwSeekBar", e.getMessage());
        }

        // Clears the listener only if it is still this bar, so a newer component's registration is
        // kept.
        if (QuickPlayInstance.getInstance().getIPlayStatusChange() == this) {
            QuickPlayInstance.getInstance().setIPlayStatusChange(null);
        }
    }

    @Override
    public void onTimer(KwTimer timer) {
        refreshSeekBar();
    }

    private void refreshSeekBar() {
        if (!isDragging) {
            setProgressBarState();
        }
    }

    @JSMethod
    public void stopTimer(){
        if (this.timer != null) {
            this.timer.stop();
        }
    }

    @JSMethod
    public void startTimer(){
        if(this.timer != null) {
            if(timer.isRunnig()) {
                this.timer.stop();
            }
            this.timer.start(500);
        }else{
            this.timer = new KwTimer(this);
            this.timer.start(500);
        }
    }

    private void setProgressBarState() {
        int totalTime;
        int curTime = getCurrentTime();
        // Preview branch. It reads no separate buffer position, so the buffer bar is computed from
        // the current position.
        if(QuickPlayInstance.getInstance().isPlaying()) {
            totalTime = (int) QuickPlayInstance.getInstance().getPlayTotalTimeInt();
            boolean isbuffering = QuickPlayInstance.getInstance().isBuffering();
            int progress = curTime;
            if(progress>totalTime){
                progress = totalTime;
            }
            int selected = getProgress(progress, totalTime);
            int bufferProgress = getProgress(curTime, totalTime);
            getHostView().setBufferProgress(bufferProgress);
            getHostView().setSelectProgress(selected);
            if(isbuffering){
                getHostView().setProgressText(" 缓冲中... ");
            }else {
                String curTimeFormat = StringUtils.getTimeFormat(progress);
                String totalTimeFormat = StringUtils.getTimeFormat(totalTime);
                getHostView().setProgressText( curTimeFormat + "/" + totalTimeFormat);
            }
        }else if(!isAudition&&ModMgr.getPlayControl().isPlaying()) {
            totalTime = ModMgr.getPlayControl().getDuration();
            int bufferingPos = ModMgr.getPlayControl().getBufferingPos();
            boolean isBuffering = false;
            if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING) {
                isBuffering = true;
            }
            int progress = curTime;
            if (progress > totalTime) {
                progress = totalTime;
            }
            int selected = getProgress(progress, totalTime);
            int bufferProgress = getProgress(bufferingPos, totalTime);
            getHostView().setBufferProgress(bufferProgress);
            getHostView().setSelectProgress(selected);
            if (isBuffering) {
                getHostView().setProgressText(" 缓冲中... ");
            } else {
                String curTimeFormat = StringUtils.getTimeFormat(progress);
                String totalTimeFormat = StringUtils.getTimeFormat(totalTime);
                getHostView().setProgressText(curTimeFormat + "/" + totalTimeFormat);
            }
        }
    }

    protected int getCurrentTime(){
        // Same priority as setProgressBarState: preview player first, then main player when not in
        // audition mode.
        if(QuickPlayInstance.getInstance().isPlaying()) {
            curTime = (int) QuickPlayInstance.getInstance().getPlayTimeInt();
            isQuickPlay=true;
            // Track and duration are taken again only when the preview Music reference changes, so
            // duration is the total read at that moment.
            if(mCurrentPlayingMusic==null || mCurrentPlayingMusic != QuickPlayInstance.getInstance().getMusic()){
                mCurrentPlayingMusic = QuickPlayInstance.getInstance().getMusic();
                duration = (int) QuickPlayInstance.getInstance().getPlayTotalTimeInt();
            }
        }else if(!isAudition&&ModMgr.getPlayControl().isPlaying()) {
            ModMgr.getPlayControl().getNowPlayingMusic();
            curTime = ModMgr.getPlayControl().getCurrentPos();
            isQuickPlay=false;
        }
        return curTime;
    }

    protected void seekTime(int progress) {
        // Text preview only; for example, total 300 at progress 20 shows 60/300. Neither player is
        // sought here.
        if(QuickPlayInstance.getInstance().isPlaying()){
            int totalTime = (int) QuickPlayInstance.getInstance().getPlayTotalTimeInt();
            int curTime = totalTime * progress / 100;
            getHostView().setProgressText(StringUtils.getTimeFormat(curTime)+"/"+StringUtils.getTimeFormat(totalTime));
        }else if(!isAudition&&ModMgr.getPlayControl().isPlaying()) {
            int duration = ModMgr.getPlayControl().getDuration();
            int curTime = duration * progress / 100;
            getHostView().setProgressText(StringUtils.getTimeFormat(curTime)+"/"+StringUtils.getTimeFormat(duration));
        }
    }

    /**
     * 拖动进度条时执行
     * @param progress
     */
    protected void seekToWhenStopTracking(int progress) {
        LoggerUtil.e("进度===="+progress);
        // On release: a preview seek goes to QuickPlayInstance; a main-player seek also needs a
        // now-playing track and a nonzero duration. For example, duration 240 at progress 25 seeks
        // to 60.
        if(QuickPlayInstance.getInstance().isPlaying()) {
            getHostView().setSelectProgress(progress);
            seekTime(progress);
            int position = (int) QuickPlayInstance.getInstance().getPlayTotalTimeInt() * progress / 100;
            QuickPlayInstance.getInstance().seekTo(position);
        }else if(!isAudition&&ModMgr.getPlayControl().isPlaying() &&ModMgr.getPlayControl().getNowPlayingMusic()!=null){
            int duration = ModMgr.getPlayControl().getDuration();
            if(duration==0) return;
            getHostView().setSelectProgress(progress);
            int position = duration * progress / 100;
            seekTime(progress);
            ModMgr.getPlayControl().seek(position);
        }
    }

    /**
     * A preview-player callback: the timer runs while it plays and stops when it pauses.
     */
    @Override
    public void onPlaying() {
        startTimer();
    }

    @Override
    public void onPaused() {
        stopTimer();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        // Clears the recommend flag on the way out, so a later bar does not read it as set.
        if(mFromRecommed){
            MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
            FlagUtil.setFromRecommed(false);
        }
        // Reports with the last values stored by getCurrentTime, and skips the report when
        // FlagUtil says the preview already ended.
        if(isQuickPlay&&!FlagUtil.isDemoPlayEnd()){
            UMEventManager.getSingleton().uploadPlayMusicEnd(mContext,UMEventManager.Type.DEMO,mCurrentPlayingMusic,curTime,duration);
        }
        super.onActivityDestroy();
    }

    @Override
    public void onComplete() {
        // Moves only the thumb back to 0; the time text keeps its last value.
        if(getHostView()!=null) {
            getHostView().setSelectProgress(0);
        }
    }

    @Override
    public void onReset() {

    }

    /**
     * A field initializer, so it already exists when the constructor path reaches
     * initComponentHostView and attaches it.
     */
    private IObserverBase mPlayControlObserver = new PlayControlObserver() {

        @Override
        public void IPlayControlObserver_PreSart(boolean isSucc) {
            // Polling starts as main playback is about to begin.
            startTimer();
        }

        @Override
        public void IPlayControlObserver_ChangeCurList() {
            LoggerUtil.e("kwseekbar 列表改变====================");
            // A playlist change is recorded only when this bar was created from the recommend
            // flow.
            if (mFromRecommed) {
                FlagUtil.setPlayListChange(true);
            }
        }

        @Override
        public void IPlayControlObserver_Continue() {
            super.IPlayControlObserver_Continue();
            startTimer();
        }

        @Override
        public void IPlayControlObserver_RealPlay() {
            // Takes the speed flag again when playback really starts and pushes it to the view.
            setProgressBarSpeed(FlagUtil.isSpeed());
        }

        @Override
        public void IPlayControlObserver_Pause() {
            super.IPlayControlObserver_Pause();
            stopTimer();
        }

        @Override
        public void IPlayControlObserver_PlayStop(Music stopmusic, int stopmode, int stoperrorno, boolean isplayNext) {
            super.IPlayControlObserver_PlayStop(stopmusic, stopmode, stoperrorno, isplayNext);
            stopTimer();
        }

        @Override
        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
            // The timer is stopped first, so a tick does not overwrite the failure text. No
            // network shows text only; other errors also toast and move the main player to the
            // next track.
            stopTimer();
            if (PlayDelegate.ErrorCode.NO_NETWORK == errorCode) {
                getHostView().setProgressText("网络连接失败");
            } else {
                getHostView().setProgressText("播放失败");
                ToastUtil.getSingleton().ShowToast(mContext, "播放失败");
                ModMgr.getPlayControl().playNext();
            }
            getHostView().invalidate();
        }
    };

    /**
     * Same rule as the preview bar: current 45 of total 180 gives 25, and a total of 0 returns 0.
     */
    protected int getProgress(int currentTime, int totalTime) {
        if (totalTime == 0) {
            return 0;
        }
        return (int) (currentTime * 1.0f / (totalTime * 1.0f) * 100);
    }

}
