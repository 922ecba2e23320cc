/*
 * Binds a RoundSeekBar view, as a Weex component, to the QuickPlayInstance player and keeps it in
 * step by polling. A KwTimer started with the host view fires every 500 and, unless a finger is on
 * the bar, redraws the selected and buffer bars and the "current/total" text from the player.
 * While dragging, only the text previews the target time; releasing the thumb seeks the player.
 * The duration field keeps the last positive total the player reported, so the display keeps a
 * length when the player briefly reports 0. JS can restyle the bar through the "option" JSON
 * property and stop or restart polling.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.player.util.StringUtils;

import com.dranonex.framework.R;
import com.dranonex.framework.play.QuickPlayInstance;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.framework.view.RoundSeekBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class KwQuickSeekBar extends WXComponent<RoundSeekBar> implements KwTimer.Listener{
    /**
     * Set true when a touch starts and false after the release seek; while true, timer ticks skip
     * the redraw so they do not pull the thumb away from the finger.
     */
    private boolean isDragging;
    private KwTimer timer;
    /**
     * Stays 0 until the player reports a positive total, and getProgress then returns 0 for every
     * position.
     */
    int duration = 0;

    public KwQuickSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public KwQuickSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int priority) {
        super(instance, dom, parent, priority);
    }

    public KwQuickSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public KwQuickSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected RoundSeekBar initComponentHostView(@NonNull Context context) {
        // The root of seek_layout must be a RoundSeekBar, or this cast throws.
        RoundSeekBar progressBar =  (RoundSeekBar) View.inflate(context, R.layout.seek_layout, null);
        // Polling starts as soon as the host view exists; destroy and stopTimer are what stop it.
        timer = new KwTimer(this);
        timer.start(500);
        progressBar.setOnProgressChangeListener(new RoundSeekBar.OnProgressChangeListener() {
            @Override
            public void onChange(int progress, int secondProgress) {
                // Seek happens before isDragging is cleared, so the next tick reads the position
                // after seekTo.
                seekToWhenStopTracking(progress);
                isDragging = false;
            }

            @Override
            public void onStartTrackingTouch() {
                isDragging = true;
            }

            @Override
            public void onMove(int progress, int second) {
                // Moving only previews the target time in the text; the player is not touched
                // until release.
                seekTime(progress);
            }
        });
        return progressBar;
    }

    @WXComponentProp(name = "option")
    public void setOption(String option) {
        try {
            // The option must parse to a JSON object; a parse or cast error, or a value that is
            // not a string, lands in the catch, and keys applied before it stay applied. Each key
            // is optional and handled on its own.
            JsonObject object = (JsonObject) new JsonParser().parse(option);
            if (object.has("slidewayColor")) {
                String color = object.get("slidewayColor").getAsString();
                getHostView().setSeekBarWayColor(TextUtil.webColorFormat(color));
            }
            if (object.has("progressColor")) {
                String color = object.get("progressColor").getAsString();
                getHostView().setProgressColor(TextUtil.webColorFormat(color));
            }
            if (object.has("sliderColor")) {
                String color = object.get("sliderColor").getAsString();
                getHostView().setSeekBarSlideColor(TextUtil.webColorFormat(color));
            }
            if(object.has("bufferColor")){
                String color = object.get("bufferColor").getAsString();
                getHostView().setBufferColor(TextUtil.webColorFormat(color));
            }
            if(object.has("textColor")){
                String color = object.get("textColor").getAsString();
                getHostView().setCircleButtonTextColor(TextUtil.webColorFormat(color));
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onHostViewInitialized(RoundSeekBar host) {
        super.onHostViewInitialized(host);
        // Draws the current state once, so the bar does not wait up to one timer period for its
        // first values.
        setProgressBarState();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.timer != null) {
            this.timer.stop();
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
            // A running timer is stopped before start, so the period restarts from now; a null
            // timer is replaced with a new one on this component.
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
        // The cached duration is only replaced by a positive total, never by 0.
        if(QuickPlayInstance.getInstance().getPlayTotalTimeInt() > 0){
            this.duration = (int) QuickPlayInstance.getInstance().getPlayTotalTimeInt();
        }
        totalTime = this.duration;
        int progress = curTime;
        // Clamps to the total so the bar never passes 100; for example, current 130 with total 120
        // becomes 120, which is 100.
        if(progress > totalTime){
            progress = totalTime;
        }
        boolean isbuffering = QuickPlayInstance.getInstance().isBuffering();
        int selected = getProgress(progress, totalTime);
        int bufferProgress = getProgress(progress, totalTime);
        getHostView().setBufferProgress(bufferProgress);
        getHostView().setSelectProgress(selected);
        // The bars are still updated while buffering; only the time text is replaced by the
        // buffering label.
        if(isbuffering){
            getHostView().setProgressText(" 缓冲中... ");
        }else {
            String curTimeFormat = StringUtils.getTimeFormat(progress);
            String totalTimeFormat = StringUtils.getTimeFormat(this.duration);
            getHostView().setProgressText( curTimeFormat + "/" + totalTimeFormat);
        }
    }

    protected int getCurrentTime(){
        return (int) QuickPlayInstance.getInstance().getPlayTimeInt();
    }

    protected void seekTime(int progress) {
        if(QuickPlayInstance.getInstance().getPlayTotalTimeInt() > 0){
            this.duration = (int) QuickPlayInstance.getInstance().getPlayTotalTimeInt();
        }
        int totalTime = this.duration;
        // Maps a 0..100 bar value to a time: total 200 at progress 40 gives 200 * 40 / 100 = 80.
        int curTime = totalTime * progress / 100;
        getHostView().setProgressText(StringUtils.getTimeFormat(curTime)+"/"+StringUtils.getTimeFormat(totalTime));
    }

    /**
     * 拖动进度条时执行
     * @param progress
     */
    protected void seekToWhenStopTracking(int progress) {
        // This local hides the duration field and takes a fresh total; when it is 0 the method
        // returns before the view or the player is touched.
        int duration = (int) QuickPlayInstance.getInstance().getPlayTotalTimeInt();
        if (duration == 0) {
            return;
        }
        getHostView().setSelectProgress(progress);
        seekTime(progress);
        // For example, total 240 at progress 50 seeks to 120.
        int position = duration * progress / 100;
        QuickPlayInstance.getInstance().seekTo(position);
    }

    @JSMethod
    public void start(){
        startTimer();
    }

    @JSMethod
    public void stop(){
        stopTimer();
    }

    protected int getProgress(int currentTime, int totalTime) {
        if (totalTime == 0) {
            return 0;
        }
        // Gives a 0..100 value, truncated: current 30 of total 120 gives 0.25 * 100 = 25. A total
        // of 0 returns 0 before the division.
        return (int) (currentTime * 1.0f / (totalTime * 1.0f) * 100);
    }

}
