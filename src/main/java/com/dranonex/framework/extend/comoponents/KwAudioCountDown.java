/*
 * Weex component that draws a circular progress ring with a countdown number for the current audio
 * or video playback. A repeating timer calls setTime, which reads position and total length from
 * the QuickPlayInstance singleton and redraws the ring and the remaining time. The component
 * registers itself as that singleton's play-status listener, so playback callbacks restart or stop
 * the timer and fire play, pause and stop events to the script. Style comes from the isWhite and
 * option properties, and sourceType chooses whether video or audio timing is read.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.zenrevik.player.util.KwTimer;

import com.dranonex.framework.R;
import com.dranonex.framework.play.QuickPlayInstance;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.framework.view.HoloCircularProgressBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXViewUtils;

/**
 * 环形进度条包括倒计时
 */
public class KwAudioCountDown extends WXComponent<HoloCircularProgressBar> implements KwTimer.Listener, QuickPlayInstance.IPlayStatusChange {

    private KwTimer timer;
    /**
     * Kept so that a value set before the host view exists is applied later, when
     * initComponentHostView calls setWhite.
     */
    private boolean isWhite = false;
    HoloCircularProgressBar progressBar = null;

    //音乐的总时间
    private float duration = 0;

    /**
     * Every constructor, and initComponentHostView too, registers this instance as the singleton's
     * listener, which replaces whichever component registered last.
     */
    public KwAudioCountDown(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
        // 设置播放状态接口
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
        WXLogUtils.d("wq","==constuc=>" + KwAudioCountDown.class.getSimpleName());
    }

    public KwAudioCountDown(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
        WXLogUtils.d("wq","===>constuc=>" + KwAudioCountDown.class.getSimpleName());
    }

    public KwAudioCountDown(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
        WXLogUtils.d("wq","==constuc=>" + KwAudioCountDown.class.getSimpleName());
    }

    public KwAudioCountDown(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
        WXLogUtils.d("wq","==constuc=>" + KwAudioCountDown.class.getSimpleName());
    }


    /**
     * @return 返回HoloCircularProgressBar的实例
     */
    @Override
    protected HoloCircularProgressBar initComponentHostView(@NonNull Context context) {
        QuickPlayInstance.getInstance().setIPlayStatusChange(this);
        WXLogUtils.d("wq","==KwAudioCountDown=>initComponentHostView");
        progressBar = (HoloCircularProgressBar) View.inflate(context, R.layout.count_down_layout, null);
        // The ring starts full and the timer starts at once, so the view begins following the
        // player as soon as it exists.
        progressBar.setProgress(1.0f);
        progressBar.setEnable(true);
        setWhite(isWhite);

        progressBar.setVisibility(View.VISIBLE);
        startTimer();
        return progressBar;
    }

    /**
     * The ring gets the 20%-alpha variant of the chosen color and the track gets the solid one.
     * Before the host view exists, only the flag is stored.
     */
    public void setWhite(boolean isWhite){
        this.isWhite = isWhite;
        if (progressBar != null){
            if (isWhite){
                // 白色
                progressBar.setProgressColor(getContext().getResources().getColor(R.color.kw_common_cl_white_alpha_20));
                progressBar.setProgressBackgroundColor(getContext().getResources().getColor(R.color.kw_common_cl_white));
            }else {
                progressBar.setProgressColor(getContext().getResources().getColor(R.color.kw_common_cl_black_alpha_20));
                progressBar.setProgressBackgroundColor(getContext().getResources().getColor(R.color.black));
            }
        }
    }

    @WXComponentProp(name = "isWhite")
    public void isWhite(boolean isWhite){
        setWhite(isWhite);
    }

    /**
     * 初始的倒计时值
     */
    private double mInitVal;

    /**
     * The ring is filled and the number is truncated to an int, so 15.9 shows 15. onComplete calls
     * this again with the stored value.
     */
    @WXComponentProp(name = "initVal")
    public void setInitVal(double initVal){
        mInitVal = initVal;
        if (progressBar != null){
            progressBar.setProgress(1f);
            progressBar.setDrawText((int) initVal);
        }
    }

    /**
     * Applies only the keys that are present, and passes each color through webColorFormat. Any
     * failure is swallowed, such as invalid JSON, a non-object value or a null progressBar. Keys
     * handled before the failure stay applied.
     */
    @WXComponentProp(name = "option")
    public void setOption(String option){
        try {
            JsonParser parser = new JsonParser();
            JsonObject obj = (JsonObject) parser.parse(option);
            if (obj.has("progressColor")){
                String color = obj.get("progressColor").getAsString();
                progressBar.setProgressColor(TextUtil.webColorFormat(color));
            }
            if (obj.has("slidewayColor")){
                String color = obj.get("slidewayColor").getAsString();
                progressBar.setProgressBackgroundColor(TextUtil.webColorFormat(color));
            }
            if (obj.has("textColor")){
                String clr = obj.get("textColor").getAsString();
                progressBar.setTextColor(TextUtil.webColorFormat(clr));
            }
        }catch (Exception e){
        }
    }
    /**
     * Runs on each timer tick. duration keeps the last positive total, so a reported total of zero
     * leaves the previous length in use. The number is (duration - position) / 1000 with integer
     * division, and the ring shows position / duration. For example, duration 200000 and position
     * 50000 give text 150 and progress 0.25, so the ring fills as the number counts down.
     */
    private void setTime(){
        if (progressBar != null){
            // sourceType 3 reads video timing and updates only while video is playing. Any other
            // value, including the default -1, reads audio timing on every tick.
            if (sourceType == 3) {
                if (QuickPlayInstance.getInstance().isVideoPlaying()){
                    if (QuickPlayInstance.getInstance().getVideoDuration() > 0) {
                        duration = QuickPlayInstance.getInstance().getVideoDuration();
                    }
                    int playTimeInt = QuickPlayInstance.getInstance().getVideoCurrentPosition();
                    int curTime = (int) (duration - playTimeInt);
                    if(progressBar != null){
                        progressBar.setDrawText(curTime/1000);
                    }

                    // At position zero the ring is full while the total is still zero, and empty
                    // once a total is known. Checking for a nonzero duration guards the division
                    // below.
                    if (playTimeInt == 0){
                        if (QuickPlayInstance.getInstance().getVideoDuration() == 0) {
                            progressBar.setProgress(1f);
                        } else {
                            progressBar.setProgress(0f);
                        }
                    } else if (duration != 0){
                        float progress = (float) playTimeInt / duration;
                        progressBar.setProgress(progress);
                    }

                }
            } else {
                if (QuickPlayInstance.getInstance().getPlayTotalTimeInt() > 0) {
                    duration = QuickPlayInstance.getInstance().getPlayTotalTimeInt();
                }
                int playTimeInt = (int) (QuickPlayInstance.getInstance().getPlayTimeInt());
                int curTime = (int) (duration - playTimeInt);
                if(progressBar != null){
                    progressBar.setDrawText(curTime/1000);
                }
                if (playTimeInt == 0){
                    if (QuickPlayInstance.getInstance().getPlayTotalTimeInt() == 0) {
                        progressBar.setProgress(1f);
                    } else {
                        progressBar.setProgress(0f);
                    }
                } else if (duration != 0){
                    float progress = (float) playTimeInt / duration;
                    progressBar.setProgress(progress);
                }
            }
        }
    }

    /**
     * 销毁JS对象时会被调用此方法，请在此方法中释放一些系统资源，例如Handler，Thread，Animator等。
     */
    @Override
    public void destroy() {
        // The listener is cleared only when it still points here, so a registration made by a
        // newer component is left alone.
        super.destroy();
        stopTimer();
        if (QuickPlayInstance.getInstance().getIPlayStatusChange() == this) {
            QuickPlayInstance.getInstance().setIPlayStatusChange(null);
        }
        WXLogUtils.d("wq","===>destroy");
    }


    @Override
    public void onTimer(KwTimer timer) {
        // 设置倒计时的位置
        setTime();

    }
    /**
     * 暂停计时
     */
    private void stopTimer(){
        // The stop event fires whenever the script bound it, even if no timer has been created
        // yet.
        if(timer!=null){
            timer.stop();
        }
        if(getDomObject().getEvents().contains("stop")){
            fireEvent("stop");
        }
    }
    /**
     * 开始计时
     */
    private void startTimer(){
        // A running timer is stopped before it restarts with interval 900, so repeated calls never
        // stack a second schedule.
        if(timer!=null){
            if(timer.isRunnig()){
                timer.stop();
            }
            timer.start(900);
        }else{
            timer = new KwTimer(this);
            timer.start(900);
        }
    }

    @JSMethod(uiThread = true)
    public void start(){
        setVisibility("visible");
        progressBar.setEnable(true);
        startTimer();
        WXLogUtils.d("startTimer");
    }
    //暂停

    @JSMethod(uiThread = true)
    public void pause(){
        // stopTimer already fires stop, so a script bound to both stop and pause gets two events.
        stopTimer();
        if(getDomObject().getEvents().contains("pause")){
            fireEvent("pause");
        }
        WXLogUtils.d("pause=>stopTimer");

    }

    //结束计时
    @JSMethod(uiThread = true)
    public void finish(){
        stopTimer();
        WXLogUtils.d("finish=>stopTimer");
    }

    @Override
    public void setVisibility(String visibility) {
        super.setVisibility(visibility);
        // Showing the view again does not restart updates; only start or onPlaying does that.
        if("hidden".equals(visibility)){
            stopTimer();
        }
    }

    /**
     * True when the view overlaps the screen's vertical range: its top y must be at least minus
     * its height and below the screen height. For example, a view 100 high with its top at -50
     * counts, and one with its top at -101 does not.
     */
    public boolean getLocalVisibleRect(View item){
        if(item != null){
            int position[] = new int[2];
            item.getLocationOnScreen(position);
            if(position[1] >= 0-item.getHeight() && position[1] < WXViewUtils.getScreenHeight(getContext())){
                return true;
            }
        }
        return false;
    }





    /**
     * -------------------------------------播放状态改变回调------------------------------------
     */



    @Override
    public void onPlaying(){
        startTimer();
        WXLogUtils.d("wq","onPlaying()");
        WXLogUtils.d("wq","=aw=>" + QuickPlayInstance.getInstance().getPlayTime());
        WXLogUtils.d("wq","=aw=>" + QuickPlayInstance.getInstance().getPlayTime().get("status"));
        if(getDomObject().getEvents().contains("play")){
            fireEvent("play");
        }
    }

    /**
     * A paused player goes through pause, which stops the timer and fires stop and pause.
     */
    @Override
    public void onPaused() {
        //播放暂停
        pause();
    }

    @Override
    public void onReset() {
        // Shows the full length and a nearly empty ring. This is skipped until setTime has read a
        // positive duration.
        if(duration > 0) {
            if (progressBar != null){
                progressBar.setDrawText((int) duration / 1000); // 显示整个的数字
                progressBar.setProgress(0.001f);
            }
        }
    }

    @Override
    public void onComplete() {
       // 回到初始状态
        setInitVal(mInitVal);
    }

    private int sourceType = -1;
    @WXComponentProp(name = "sourceType")
    public void setSourceType(double sourceType) {
        WXLogUtils.d("wq","sourceType==>" + sourceType);
        // Script numbers arrive as double and are truncated, so 3.0 selects video timing.
        this.sourceType = (int) sourceType;
    }
}
