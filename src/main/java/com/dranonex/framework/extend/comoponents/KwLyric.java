/*
 * Weex component that shows lyric lines synced to playback, and a tap on the indicator seeks the
 * player. initComponentHostView starts a 500-interval timer and attaches a lyrics observer, and
 * destroy stops and detaches them. On each tick the view's time comes from QuickPlayInstance in
 * audition mode, or from the player's current position otherwise. The option property sets line
 * count, audition mode and colors.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.LyricsObserver;
import cn.zenrevik.player.util.KwTimer;

import com.blankj.utilcode.util.LogUtils;
import com.dranonex.framework.R;
import com.dranonex.framework.play.QuickPlayInstance;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.framework.view.LrcView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

public class KwLyric extends WXComponent<LrcView> implements KwTimer.Listener {

    public KwLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public KwLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    public KwLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public KwLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
    }

    /**
     * Created with the host view, and destroy calls stop on it, so destroy expects
     * initComponentHostView to have run.
     */
    private KwTimer timer;

    /**
     * @return 返回LrcView的实例
     */
    @Override
    protected LrcView initComponentHostView(@NonNull Context context) {
        timer = new KwTimer(this);
        timer.start(500);
        MsgMgr.attachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);
        LrcView lrcView = (LrcView) View.inflate(context, R.layout.lyric_layout, null);
        ILyrics lyrics = ModMgr.getLyricsMgr().getLyrics();
        if (lyrics != null) {
            lrcView.setLrcData(lyrics.getNewTypeList());
        }

        lrcView.setOnPlayIndicatorLineListener(new LrcView.OnPlayIndicatorLineListener() {
            @Override
            public void onPlay(long time, String content) {
                ModMgr.getPlayControl().seek((int) time);
            }
        });
        return lrcView;
    }
    /**
     * count: 显示行数，默认2
     * type: 为audition时按试听进度更新歌词
     * color: 非当前行颜色 curColor:当前行颜色
     *
     * @param option JSON字符串
     */
    @WXComponentProp(name = "option")
    public void setOption(String option){
        // Keys are applied in order, and any exception ends the method silently. count falls back
        // to 2 when absent, and type sets both audition flags only when present. color and
        // curColor are read unconditionally, so if either is missing the colors stay unchanged
        // while count and type remain applied.
        try {
            JsonParser parser = new JsonParser();
            JsonObject obj = (JsonObject) parser.parse(option);
            if(obj.has("count")) {
                getHostView().setCount(obj.get("count").getAsInt());
            }else{
                getHostView().setCount(2);
            }
            if(obj.has("type")) {
                String cstr = obj.get("type").getAsString();
                if("audition".equals(cstr)){
                    isAudition = typeAudition = true;
                }else{
                    isAudition = typeAudition = false;
                }
            }
            String color = obj.get("color").getAsString();
            String curColor = obj.get("curColor").getAsString();

            getHostView().setLyricTextColor(TextUtil.webColorFormat(curColor), TextUtil.webColorFormat(color));
        }catch (Exception e){
        }
    }
    /**
     * -----------------------------------------歌词监听回调-----------------------------------------
     */
    private boolean isAudition = false;
    /**
     * typeAudition holds the option setting. isAudition is what onTimer reads; each observer
     * callback recomputes it as the option setting or the track's own audition flag.
     */
    private boolean typeAudition = false;
    LyricsObserver mLyricObserver = new LyricsObserver() {
        @Override
        public void ILyricObserver_Lyrics(Music music, LyricsDefine.DownloadStatus status, ILyrics lyricsWithoutTrans, ILyrics lrcList, boolean typeChanged) {
            // This is recomputed before the status check, so even a failed download updates the
            // audition mode.
            isAudition = typeAudition || (music != null && music.isAudition());
            if (WXEnvironment.isApkDebugable()){
                LogUtils.d("wq", this + "==LyricObserver_Lyrics=type=>" + (music !=null ? music.getType() : null));
            }
            if (status == LyricsDefine.DownloadStatus.SUCCESS) {
                if (music != null) {
                    // A successful download for music types 1 to 4 reloads lyrics from the
                    // manager. Any other type, a null track or a failed download clears the view.
                    if(  music.getType() ==1|| music.getType()==2||music.getType()==3||music.getType()==4) //下载来了新歌词
                    {
                        ILyrics lyrics = ModMgr.getLyricsMgr().getLyrics();
                        if (lyrics != null) {
                            getHostView().setLrcData(lyrics.getNewTypeList());
                        } else {
                            getHostView().setLrcData(null);
                        }
                    }
                    else
                    {
                        getHostView().setLrcData(null);
                    }
                } else {
                    getHostView().setLrcData(null);
                }
            } else {
                getHostView().setLrcData(null);
            }
        }
    };


    /**
     * 销毁JS对象时会被调用此方法，请在此方法中释放一些系统资源，例如Handler，Thread，Animator等。
     */
    @Override
    public void destroy() {
        super.destroy();
        timer.stop();
        // Detaching is wrapped so that an exception is only logged and destroy still finishes.
        try {
            MsgMgr.detachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);
        }catch (Exception e){
            WXLogUtils.e("KwLyric",e.getMessage());
        }
    }

    @Override
    public void onTimer(KwTimer timer) {
        // Audition mode follows the QuickPlayInstance play time instead of the player's position.
        if(isAudition){
            getHostView().updateTime(QuickPlayInstance.getInstance().getPlayTimeInt());
        }else {
            ModMgr.getPlayControl().getNowPlayingMusic();
            int curPos = ModMgr.getPlayControl().getCurrentPos();
            getHostView().updateTime(curPos);
        }
    }
}
