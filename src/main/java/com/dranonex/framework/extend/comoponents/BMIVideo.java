/*
 * A Weex video component that wraps a BBVideoView.Wrapper in a RelativeLayout and maps JS
 * properties and methods onto it. The wrapper's listener callbacks become Weex events carrying a
 * playStatus and a timeStamp. Playback starts from a direct src, or from a data JSON whose id
 * becomes a vid. The vid is resolved through WxJsFunctionUtil.requestVideoQuickUrl, and jsResult
 * feeds the returned URL back into setSrc and plays it. The flags mPrepared, mError and mStopped
 * decide how playStatus changes are applied, while isLoading and lastReqTime keep URL requests
 * from overlapping. Once prepared, the video view is registered in VideoViewManager under this
 * component's ref, and destroy releases it by that ref.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.zenrevik.common.util.RxUtilKt;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dranonex.framework.extend.comoponents.view.BBVideoView;
import com.dranonex.framework.extend.controller.IPlay;
import com.dranonex.framework.extend.proxy.IRefObserver;
import com.dranonex.framework.play.QuickPlayInstance;
import com.dranonex.framework.utils.JsVideoResult;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.player.player.VideoView;
import com.player.player.VideoViewManager;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IPlay so the wrapper, which receives this component through setIPlay, can call lplay
 * back to start playback.
 */
@Component(lazyload = false)
public class BMIVideo extends WXComponent<RelativeLayout> implements IPlay {
    /**
     * Three states: -1 means autoPlay was never set, 1 means true and 0 means false; isAutoPlay is
     * true only for 1.
     */
    private int mAutoPlay = -1;
    /**
     * Set by onError and cleared only when playStatus "play" takes the recovery path in
     * setPlaystatus.
     */
    private boolean mError;
    boolean mPrepared;
    boolean showTime = false;
    /**
     * Set from the progressType property; when it is 1, the prepared video view becomes
     * QuickPlayInstance's media player control.
     */
    int progressType = -1;
    boolean isWhite = false;
    /**
     * Last known status: "buffering" while loading, null after onBuffered, or the raw value passed
     * to setPlaystatus.
     */
    private String status;
    private String src;
    private String option;
    /**
     * Set when playback is stopped through playStatus "stop" or release(), and cleared again in
     * onPrepared.
     */
    private boolean mStopped;
    /**
     * Null until initComponentHostView runs, which is why most setters and JS methods check it
     * first.
     */
    private BBVideoView.Wrapper mWrapper;

    /**
     * Each constructor only forwards to WXComponent and logs in debuggable builds.
     */
    public BMIVideo(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=super(instance, dom, parent)==>");
        }
    }

    public BMIVideo(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=super(instance, dom, parent, instanceId, isLazy)==>");
        }
    }

    public BMIVideo(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=super(instance, dom, parent, isLazy)==>");
        }
    }

    public BMIVideo(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=super(instance, dom, parent, type)==>");
        }
    }


    @Override
    protected RelativeLayout initComponentHostView(@NonNull Context context) {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=initComponentHostView==>");
        }
        BBVideoView.Wrapper rl = new BBVideoView.Wrapper(context);
        rl.setIPlay(this);
        // Wrapper callbacks are turned into Weex events, and each event fires only if the page
        // registered a listener for it in the DOM object's events.
        rl.setOnVideoListener(new BBVideoView.VideoPlayListener() {
            @Override
            public void onError() {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("wq", "onError:");
                }
                // Clearing mPrepared and setting mError sends later setPlaystatus calls into the
                // branch where only "play" resumes.
                mPrepared = false;
                mError = true;
                if (getDomObject().getEvents().contains("fail")) {
                    BMIVideo.this.notify("fail", "stop");
                }
            }


            @Override
            public void onComplete() {
                if (getDomObject().getEvents().contains("finish")) {
                    BMIVideo.this.notify("finish", "stop");
                }
            }

            @Override
            public void onPreparing() {
                status = "buffering";
                if (getDomObject().getEvents().contains("buffer")) {
                    BMIVideo.this.notify("buffer", "buffering");
                }
            }

            @Override
            public void onPrepared() {
                mPrepared = true;
                mWrapper.getVideoView().seekTo(5);
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("wq", "debug=>onPrepared()");
                }
                mStopped = false;
                // The view is registered once per ref so destroy can release it with releaseByTag
                // using the same ref.
                if (VideoViewManager.instance().get(getRef()) == null) {
                    VideoViewManager.instance().add(mWrapper.getVideoView(), getRef());
                }
                // Notifies IRefObserver instances on the play-control message with this
                // component's ref.
                MsgMgr.syncNotify(MsgID.OBSERVER_VIDEO_PLAYCONTROL, new MsgMgr.Caller<IRefObserver>() {
                    @Override
                    public void call() {
                        ob.onRef(getRef());
                    }
                });
                if (progressType == 1) {
                    QuickPlayInstance.getInstance().setMediaPlayerControl(mWrapper.getVideoView());
                }
            }

            @Override
            public void onPause() {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("wq", "onPause");
                }
                if (getDomObject().getEvents().contains("pause")) {
                    BMIVideo.this.notify("pause", "pause");
                }
            }

            @Override
            public void onStart() {
                if (WXEnvironment.isApkDebugable()) {
                    WXLogUtils.d("wq", "onStart");
                }
                // Fires both "start" and "play" with status "play", so a page listening to either
                // one is told.
                if (getDomObject().getEvents().contains("start")) {
                    BMIVideo.this.notify("start", "play");
                }
                if (getDomObject().getEvents().contains("play")) {
                    BMIVideo.this.notify("play", "play");
                }

            }

            @Override
            public void onBuffering() {
                status = "buffering";
                if (getDomObject().getEvents().contains("buffer")) {
                    BMIVideo.this.notify("buffer", "buffering");
                }
            }

            @Override
            public void onBuffered() {
                status = null;
            }

            @Override
            public void onAbort() {
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void stop() {
            }
        });
        // Stored before returning so that property setters applied after host creation can reach
        // the wrapper.
        mWrapper = rl;
        return rl;
    }

    @Override
    protected void onHostViewInitialized(RelativeLayout host) {
        super.onHostViewInitialized(host);
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=onHostViewInitialized==>");
        }
    }

    /**
     * Never returns null: a null ref becomes "", so VideoViewManager lookups and releaseByTag
     * always get a string key.
     */
    @Override
    public String getRef() {
        String ret = super.getRef();
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * Builds the event payload {playStatus, timeStamp in epoch milliseconds}; a null status fires
     * the event with null params.
     */
    private void notify(String type, String status) {
        Map<String, Object> state = null;
        if (status != null) {
            state = new HashMap<>(2);
            state.put("playStatus", status);
            state.put("timeStamp", System.currentTimeMillis());
        }
        fireEvent(type, state);
    }

    @Override
    public void bindData(WXComponent component) {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=bindData==>");
        }
        super.bindData(component);
        // Registering "appear" makes Weex call notifyAppearStateChange as the component scrolls,
        // which is where the video view is created lazily.
        addEvent("appear");
    }

    @Override
    public void notifyAppearStateChange(String wxEventType, String direction) {
        super.notifyAppearStateChange(wxEventType, direction);
        if (WXEnvironment.isApkDebugable()) {
            LogUtils.d("wq", "notifyAppearStateChange");
        }

        if (mWrapper != null) {
            // The video view is only built when the wrapper finds itself visible, so off-screen
            // items in a list do not allocate players.
            mWrapper.createVideoViewIfVisible();
        }
    }

    @Override
    public void destroy() {
        if (WXEnvironment.isApkDebugable()) {
            LogUtils.d("wq", "BMIViEIO=>destroy");
        }
        // Teardown runs in this order: the base component first, then the view's onOpt listener is
        // cleared, then the wrapper is released, and finally any manager entry under this ref is
        // released.
        super.destroy();
        if (mWrapper != null && mWrapper.getVideoView()!=null ) {
            mWrapper.getVideoView().onOpt(null);
        }
        if (mWrapper != null) {
            mWrapper.release();
        }
        VideoViewManager.instance().releaseByTag(getRef(), true);
    }


    /**
     * Handles src, playStatus and autoPlay here. A null or unconvertible value is ignored but
     * still returns true, so super never handles these keys; every other key goes to super.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "src": {
                String val = WXUtils.getString(param, null);
                if (val != null) {
                    setSrc(val);
                }
                return true;
            }
            case "playStatus": {
                String val = WXUtils.getString(param, null);
                if (val != null) {
                    setPlaystatus(val);
                }
                return true;
            }
            case "autoPlay":
                Boolean val = WXUtils.getBoolean(param, null);
                if (val != null) {
                    setAutoPlay(val.booleanValue());
                }
                return true;
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        this.src = src;
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("BMI", "src=>" + src);
        }
        // src is stored even when the host view is not ready, so startPlayback can still see that
        // a src exists.
        if (TextUtils.isEmpty(src) || getHostView() == null) {
            return;
        }
        if (!TextUtils.isEmpty(src)) {
            WXSDKInstance instance = getInstance();
            // The URI goes through the instance's rewrite hook with type "video" before reaching
            // the wrapper.
            Uri uri = instance.rewriteUri(Uri.parse(src), "video");
            mWrapper.setVideoURI(uri);
        }
    }


    /**
     * Only logs the value; the showTime field is not updated here.
     */
    @WXComponentProp(name = "showTime")
    public void showTime(boolean show) {
        WXLogUtils.d("wq", "showTime====>" + show);
    }

    @WXComponentProp(name = "progressType")
    public void setProgressType(double type) {
        WXLogUtils.d("wq", "progressType====>" + type);
        // The value is truncated toward zero, so 1.9 becomes 1 and enables the QuickPlayInstance
        // hookup in onPrepared.
        progressType = (int) type;
    }

    @WXComponentProp(name = "isWhite")
    public void isWhite(boolean show) {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=isWhite==>" + show);
        }
        // The value is kept in the field even when the wrapper does not exist yet; the style is
        // applied only if it does.
        isWhite = show;
        if (mWrapper != null) {
            mWrapper.setStyle(show);
        }
    }

    private String vid;
    boolean isPlay = false;

    /**
     * Expects JSON with id, cover_pic and music_type, and only acts when music_type is 3. For
     * example, {"id":42,"cover_pic":"a.jpg","music_type":3} sets vid to "42" and loads a.jpg as
     * the cover. A missing key throws and the inner catch logs it.
     */
    @WXComponentProp(name = "data")
    public void setData(String data) {
        try {
            if (WXEnvironment.isApkDebugable()) {
                WXLogUtils.d("wq", "setData==>" + data);
            }
            if (data != null) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject json = (JsonObject) parser.parse(data);
                    int id = json.get("id").getAsInt();
                    String cover_pic = json.get("cover_pic").getAsString();
                    if (json.get("music_type").getAsInt() == 3) {
                        this.vid = id + "";
                        // The request is throttled: it is sent only when autoPlay is on and either
                        // no request was made yet or more than 200 ms have passed. For example,
                        // lastReqTime 1000 and now 1150 gives 150, which is not above 200, so it
                        // is skipped.
                        if (isAutoPlay() && (lastReqTime == 0 || System.currentTimeMillis() - lastReqTime > reqInterval)) {
                            status = "buffering";
                            if (getDomObject().getEvents().contains("buffer")) {
                                notify("buffer", "buffering");
                            }
                            // Marking loading stops startPlayback's delayed runnable from sending
                            // a second request while this one is pending.
                            isLoading = true;
                            lastReqTime = System.currentTimeMillis();
                            WxJsFunctionUtil.requestVideoQuickUrl(vid, "1", jsResult);
                        }
                        mWrapper.loadCover(cover_pic);
                    }
                } catch (Exception e) {
                    WXLogUtils.e("video", e.getMessage());
                }
            }
        } catch (Exception e) {
            WXLogUtils.d("video", e.getMessage());
        }

    }

    /**
     * The raw option string is kept, but it is parsed only when the wrapper exists. A numeric "r"
     * key applies the same radius to all four corners, and parse errors are silently ignored.
     */
    @WXComponentProp(name = "option")
    public void setOption(String data) {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "BMIViEIO=getOption==>" + data);
        }
        option = data;
        if (mWrapper != null) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject json = (JsonObject) parser.parse(option);
                if (json.has("r")) {
                    mWrapper.setRadius(json.get("r").getAsInt(),
                            json.get("r").getAsInt(),
                            json.get("r").getAsInt(),
                            json.get("r").getAsInt());
                }
            } catch (Exception e) {

            }
        }
    }

    private boolean isAutoPlay() {
        return mAutoPlay == 1;
    }

    /**
     * false only records 0. true creates the video view if needed, starts playback and tells the
     * wrapper; this needs the host view to exist already.
     */
    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "setAutoPlay==>" + autoPlay);
        }
        if (autoPlay) {
            mAutoPlay = 1;
        } else {
            mAutoPlay = 0;
        }
        if (autoPlay) {
            mWrapper.createIfNotExist();
            startPlayback();
            mWrapper.onAutoPlay(mAutoPlay);
        }
    }

    @WXComponentProp(name = "loop")
    public void setLoop(boolean loop) {
        if (mWrapper != null) {
            mWrapper.setLoop(loop);
        }
    }

    /**
     * While prepared with no error and not stopped, play/pause/stop/buffering map onto the
     * wrapper, and "stop" releases it and marks it stopped. After an error or a stop, only "play"
     * acts: it clears mError and calls resume, while mStopped stays set until onPrepared runs
     * again.
     */
    @WXComponentProp(name = "playStatus")
    public void setPlaystatus(String playStatus) {
        if (WXEnvironment.isApkDebugable()) {
            LogUtils.d("wq", "BMIViEIO=>setPlaystatus");
        }
        status = playStatus;
        if (mPrepared && !mError && !mStopped) {
            if (playStatus.equals("play")) {
                mWrapper.play();
            } else if (playStatus.equals("pause")) {
                mWrapper.pause();
            } else if (playStatus.equals("stop")) {
                mWrapper.release();
                mStopped = true;
            } else if (playStatus.equals("buffering")) {
                mWrapper.pause();
            }
        } else {
            if (mError || mStopped) {
                if (playStatus.equals("play")) {
                    mError = false;
                    mWrapper.resume();
                }
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (WXEnvironment.isApkDebugable()) {
            LogUtils.d("wq", "BMIViEIO=>onActivityResume");
        }
    }


    /**
     * Playback pauses with the activity; onActivityResume does not restart it.
     */
    @Override
    public void onActivityPause() {
        if (WXEnvironment.isApkDebugable()) {
            LogUtils.d("wq", "BMIViEIO=>onActivityPause");
        }
        super.onActivityPause();
        if (mWrapper != null) {
            mWrapper.pause();
        }
    }

    @JSMethod
    public void seekTo(int msec) {
        if (WXEnvironment.isApkDebugable()) {
            LogUtils.d("wq", "BMIViEIO=>seekTo");
        }
        if (mWrapper != null) {
            mWrapper.seekTo(msec);
        }
    }

    @JSMethod
    public void play() {
        if (WXEnvironment.isApkDebugable()) {
            LogUtils.d("wq", "BMIViEIO=>play");
        }
        isPlay = true;
        startPlayback();
    }

    /**
     * Time of the last startPlayback call, used by pause to ignore pauses that arrive right after
     * a start.
     */
    long startplayTime = 0;

    /**
     * With a src, the wrapper plays at once. With only a vid, a runnable posted after 50 ms
     * requests the URL unless a request is already loading. With neither, nothing happens. This
     * path does not update lastReqTime.
     */
    private void startPlayback() {
        startplayTime = System.currentTimeMillis();
        if (mWrapper != null) {
            if (src != null) {
                mWrapper.play();
            } else if (vid != null) {
                mWrapper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (WXEnvironment.isApkDebugable()) {
                            ToastUtils.showShort("加载中...");
                        }
                        if (!isLoading) {
                            status = "buffering";
                            if (getDomObject().getEvents().contains("buffer")) {
                                BMIVideo.this.notify("buffer", "buffering");
                            }
                            isLoading = true;
                            WxJsFunctionUtil.requestVideoQuickUrl(vid, "1", jsResult);
                        }
                    }
                }, 50);
            }
        }
    }

    @JSMethod
    public void replay() {
        LogUtils.d("wq", "BMIViEIO=>replay");
        if (mWrapper != null) {
            mWrapper.replay();
        }
    }

    @JSMethod
    public void pause() {
        LogUtils.d("wq", "BMIViEIO=>pause");
        // A pause within 200 ms of startPlayback is dropped; for example, a start at 10000 and a
        // pause at 10150 gives 150, so the pause is ignored.
        if (System.currentTimeMillis() - startplayTime < 200) {
            return;
        }
        if (mWrapper != null) {
            mWrapper.pause();
        }
    }

    @JSMethod
    public void stop() {

        if (mWrapper != null) {
            mWrapper.stop();
        }
    }

    @JSMethod
    public void release() {
        LogUtils.d("wq", "BMIViEIO=>release");
        if (mWrapper != null) {
            mWrapper.release();
            // Marking stopped routes a later playStatus "play" through resume.
            mStopped = true;
        }
    }

    /**
     * Checks vertical position only: the view counts as on screen when its top y is at least
     * -height and below the screen height. For example, with height 300, y -300 is visible and y
     * -301 is not.
     */
    public boolean getLocalVisibleRect(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            if (location[1] < -view.getHeight() || location[1] >= WXViewUtils.getScreenHeight(getContext())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reports the video view's current play state number, or VideoView.STATE_IDLE when no view
     * exists.
     */
    @JSMethod
    public void getVideoState(JSCallback callback) {
        if (mWrapper != null && mWrapper.getVideoView() != null) {
            callback.invoke("{'status':" + mWrapper.getVideoView().getCurrentPlayState() + "}");
        } else {
            callback.invoke("{'status':" + VideoView.STATE_IDLE + "}");
        }

    }

    /**
     * Called through IPlay; it behaves like play() without the debug log.
     */
    @Override
    public void lplay() {
        isPlay = true;
        startPlayback();
    }

    //重新请求间隔
    final int reqInterval = 200;
    /**
     * Set only by setData when it sends a request, and compared against reqInterval there.
     */
    long lastReqTime = 0;
    /**
     * Callbacks from requestVideoQuickUrl. All of them clear isLoading so later startPlayback
     * calls can send a request again.
     */
    JsVideoResult jsResult = new JsVideoResult() {


        @Override
        public void success() {
            isLoading = false;
        }

        @Override
        public void fail() {
            isLoading = false;
            // The fail event is posted to the UI thread and fired whether or not the page
            // registered "fail".
            RxUtilKt.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (WXEnvironment.isApkDebugable()) {
                        ToastUtils.showShort("加载失败");
                    }
                    BMIVideo.this.notify("fail", "stop");
                }
            });
        }

        @Override
        public void complete() {
            isLoading = false;
        }


        // Passes the resolved URL through setSrc. It then plays only if autoPlay or an explicit
        // play was requested and the wrapper is on screen. When no video view exists yet,
        // setAutoPlay(true) creates one and starts it.
        @Override
        public void onPlayVideo(Music music, String url) {
            if (WXEnvironment.isApkDebugable()) {
                WXLogUtils.d("wq", "onPlayVideo==>" + (music != null ? music.getMid() : "") + "==url=>" + url);
            }
            if (mWrapper != null) {
                setSrc(url);
                if ((isAutoPlay() || isPlay) && getLocalVisibleRect(mWrapper)) {
                    if (mWrapper.getVideoView() == null) {
                        setAutoPlay(true);
                    } else {
                        mWrapper.play();
                    }
                }
            }
            // The one-shot play request is reset after each resolved URL, so a later URL does not
            // auto-start because of an old play() call.
            isPlay = false;
            isLoading = false;
        }
    };
    boolean isLoading = false;
}
