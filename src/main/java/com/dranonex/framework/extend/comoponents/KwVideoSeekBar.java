/*
 * A Weex component hosts a RoundSeekBar that shows and controls the playback position of a video
 * player. It finds that player in VideoViewManager by a reference id, which a message observer
 * delivers. On each KwTimer tick it reads duration, buffered percentage and current position from
 * the player and redraws the bar and its time text, unless the user is dragging. Dragging only
 * updates the text, and releasing the thumb seeks the player. Activity pause and resume stop and
 * restart the timer, and destroy stops it and detaches the observer.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.player.util.StringUtils;

import com.dranonex.framework.R;
import com.dranonex.framework.extend.proxy.IRefObserver;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.framework.view.RoundSeekBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.player.controller.MediaPlayerControl;
import com.player.player.VideoView;
import com.player.player.VideoViewManager;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

/**
 * 自定义的视频Seekbar
 * seekbar 滑动后会同步视频播放时间
 */

public class KwVideoSeekBar extends WXComponent<RoundSeekBar> implements KwTimer.Listener {



    /**
     * Set true when touch tracking starts and cleared after the release is handled; while true,
     * timer ticks skip the refresh so polled player state does not move the thumb under the
     * finger.
     */
    private boolean isDragging ;

    /**
     * Created only in initComponentHostView, so it is null before the host view exists; the stop
     * and start helpers check for that.
     */
    private KwTimer timer;

    private RoundSeekBar progressBar;

    /**
     * The "type" value that enables the bar and shows its button and text; any other value leaves
     * it display-only.
     */
    private static final int SLIDE_TYPE = 1;


    /**
     *
     **监听视频组件的引用ID */
    private IObserverBase videoObserver = new IRefObserver() {
        @Override
        public void onRef(String id) {
            // Until this id arrives, every player lookup is skipped, so the bar keeps its initial
            // state and seeks are ignored.
            videoRef = id;
        }
    };


    /**视频的引用ID*/
    private String videoRef = null;

    public KwVideoSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean lazy) {
        super(instance, dom, parent, instanceId, lazy);
    }

    public KwVideoSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }

    public KwVideoSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public KwVideoSeekBar(WXSDKInstance instance, WXDomObject node, WXVContainer parent, int type) {
        super(instance, node, parent, type);
    }
    @Override
    protected RoundSeekBar initComponentHostView(@NonNull Context context) {
        WXLogUtils.d("videoseek","==>initComponentHostView");
        progressBar  = (RoundSeekBar) View.inflate(context, R.layout.seek_layout, null);
        timer = new KwTimer(this);
        timer.start(500);

        // Registration happens together with building the host view; destroy undoes it with
        // detachMessage on the same message id and observer.
        MsgMgr.attachMessage(MsgID.OBSERVER_VIDEO_PLAYCONTROL,videoObserver);

        progressBar.setOnProgressChangeListener(new RoundSeekBar.OnProgressChangeListener(){

            @Override
            public void onChange(int progress, int secondaryProgress) {
                // Seeks before clearing the flag, so the next tick reads the new position rather
                // than the old one.
                seekToWhenStopTracking(progress);
                isDragging = false ;
            }

            @Override
            public void onStartTrackingTouch() {
                isDragging = true ;
            }

            @Override
            public void onMove(int progress, int secondaryProgress) {
                // Only rewrites the time text while moving; the player is not sought until
                // release.
                seekTime(progress);
            }

        });
        return progressBar;
    }


    @WXComponentProp(name ="type")
    public void setType(int type){
        // A value set before the host view exists is dropped rather than stored for later.
        if (progressBar != null){
            progressBar.isShowButtonText(type == SLIDE_TYPE) ;
            progressBar.mIsShowButton(type == SLIDE_TYPE) ;
            progressBar.setEnabled(type == SLIDE_TYPE) ;
            progressBar.invalidate();
        }
    }



    @WXComponentProp(name ="option")
    public void setOption(String option ){

        try{

            // Each key is optional and colours go through TextUtil.webColorFormat; any exception,
            // such as a parse error, a non-object value or a null bar, ends processing silently,
            // keeping colours already applied.
            WXLogUtils.d("videoseek","option==>"+option) ;

            JsonParser parser  = new JsonParser() ;
            JsonObject opt =  (JsonObject) parser.parse(option) ;

            if (opt.has("slidewayColor")){
                String value = opt.get("slidewayColor").getAsString() ;
                progressBar.setSeekBarWayColor(TextUtil.webColorFormat(value));
            }

            if (opt.has("progressColor")){
                String value = opt.get("progressColor").getAsString() ;
                progressBar.setProgressColor(TextUtil.webColorFormat(value));
            }

            if (opt.has("sliderColor")){//滑块颜色
                String value = opt.get("sliderColor").getAsString() ;
                progressBar.setSeekBarSlideColor(TextUtil.webColorFormat(value));
            }

            if (opt.has("bufferColor")){//缓冲颜色
                String value = opt.get("bufferColor").getAsString() ;
                progressBar.setBufferColor(TextUtil.webColorFormat(value));
            }
            if (opt.has("textColor")){//文字颜色
                String value = opt.get("textColor").getAsString() ;
                progressBar.setCircleButtonTextColor(TextUtil.webColorFormat(value));
            }


        }catch (Exception e){

        }

    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onHostViewInitialized(RoundSeekBar host) {
        super.onHostViewInitialized(host);
        // Fills the bar once right away so it shows player state before the first timer tick.
        setProgressBarState();
    }



    @Override
    public void destroy() {
        super.destroy();
        if (timer != null)
            timer.stop();
        try{
            // Detach is guarded so a failure here is only logged and cannot break the rest of
            // destroy.
            MsgMgr.detachMessage(MsgID.OBSERVER_VIDEO_PLAYCONTROL,videoObserver);
        }catch (Exception e){
            WXLogUtils.e("KwVideoSeekBar",e.getMessage());
        }

    }

    @Override
    public void onTimer(KwTimer timer) {
        refreshSeekBar() ;
    }

    private void refreshSeekBar(){
        if (!isDragging)
            this.setProgressBarState();

    }



    private void stopTimer() {
        if (timer != null)
            timer.stop();
    }

    private void startTimer() {
        if (timer != null) {
            // Stopping a running timer first means resume never starts a second schedule on top of
            // one already running.
            if (timer.isRunnig())
                timer.stop();
            timer.start(500);
        }
    }


    /**
     * method: setProgressBarState
     * description: 设置视频SeekBar的状态属性
     */
    private void setProgressBarState(){

        if (progressBar == null)
            return ;

        // Both returns below leave the bar untouched when no player can be resolved yet.
        MediaPlayerControl mediaPlayer = null ;

        if (videoRef != null)
            mediaPlayer  = VideoViewManager.instance().get(videoRef );

        if (mediaPlayer ==null)
            return ;

        int duration = 0 ;
        int buffer = 0 ;
        if (mediaPlayer != null)
        {
            duration = (int) mediaPlayer.getDuration();
            buffer =  mediaPlayer.getBufferedPercentage() ;
        }

        int currentTime =  getCurrentTime() ;

        // Clamps overshoot so progress never exceeds 100; position 125000 with duration 120000
        // becomes 120000, giving progress 100.
        if (currentTime  > duration)
            currentTime = duration ;
        int progress = getProgress(currentTime,duration) ;
        // Buffer is already a percentage from the player, while the selected progress is derived
        // from the clamped position.
        progressBar.setBufferProgress(buffer);
        progressBar.setSelectProgress(progress);
        //根据当前播放器状态 设置播放数据
        if (mediaPlayer != null && mediaPlayer.getPlayCurrentState() == VideoView.STATE_BUFFERING) {
            progressBar.setProgressText(" 缓冲中... ");
        } else {
            progressBar.setProgressText(StringUtils.getTimeFormat(currentTime)+"/"+
                    StringUtils.getTimeFormat(duration));
        }

    }

    /**
     * 返回当前播放时间位置
     * @return
     */
    protected int getCurrentTime() {
        // Returns 0 when no id or no player is available, which the caller treats as the start
        // position.
        MediaPlayerControl mediaPlayer = null ;
        if (videoRef != null)
            mediaPlayer  = VideoViewManager.instance().get(videoRef );
        int currentTime = 0;
        if (mediaPlayer ==null)
            return  currentTime ;
        if (mediaPlayer != null) {
            currentTime = (int) mediaPlayer.getCurrentPosition();
        }
        return currentTime ;
    }

    /**
     * 设置显示的时间
     *
     * @param newPosition
     */
    protected void seekTime(int newPosition) {

        if (progressBar == null )
            return ;
        MediaPlayerControl mediaPlayer = null ;
        if (videoRef != null)
            mediaPlayer  = VideoViewManager.instance().get(videoRef );

        float duration = 0;
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        // Maps a 0–100 progress to a time; progress 25 with duration 200000 gives 50000. Without a
        // player, duration stays 0 and the text shows zero over zero.
        int time = (int) (newPosition * duration / 100L);

        progressBar.setProgressText(StringUtils.getTimeFormat(time)+"/"+
                StringUtils.getTimeFormat((int)duration));
    }

    /**
     * 手指抬起时，让播放器从新的位置播放
     *
     * @param newProgress
     */
    protected void seekToWhenStopTracking(int newProgress) {
        if (progressBar == null || videoRef == null)
            return ;

        MediaPlayerControl mediaPlayer  = VideoViewManager.instance().get(videoRef );
        if (mediaPlayer == null)
            return ;

        float duration = 0;
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        // A zero duration means no length is known yet, so the release is ignored instead of
        // seeking to 0.
        if (duration == 0) {
            return;
        }

        // Sets the thumb and text first so the UI matches the target before seekTo runs;
        // newPosition uses the same percent mapping as seekTime.
        progressBar.setSelectProgress(newProgress);
        int newPosition = (int) (newProgress * duration / 100L);
        seekTime(newProgress);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(newPosition);
        }

    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Stops polling while the activity is paused; onActivityResume restarts it.
        stopTimer();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        startTimer() ;
    }



    /**
     * method: getProgress
     * description: 获取进度
     *
     * @param value   值
     * @param maxValue 最大值
     */
    protected int getProgress(int value, int maxValue) {
        // Guards against dividing by zero when the duration is not yet known.
        if (maxValue == 0) {
            return 0;
        }

        // Computes a truncated percentage in float; value 30000 of 120000 gives 0.25 × 100 = 25.
        return (int) (((value * 1.0f) / (maxValue * 1.0f)) * 100);
    }



}
