/*
 * Weex component that shows full-screen lyrics for the current track and lets a tap on the play
 * indicator seek playback. Building the host view starts a 500-interval timer and attaches a
 * lyrics observer, and destroy undoes both. When a download succeeds, the observer reloads lyrics
 * from the lyrics manager. Each tick pushes the player position into the view unless the lyrics
 * type is LRCS. The option property sets colors and line spacing.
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

import com.dranonex.framework.R;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.framework.view.FullLrcView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 全屏歌词组件
 */
public class KwFullLyric extends WXComponent<FullLrcView> implements KwTimer.Listener{

    /**
     * Created in initComponentHostView, and destroy calls stop on it, so the host view must be
     * built before destroy runs.
     */
    private KwTimer timer;
    public KwFullLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }
    public KwFullLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }
    public KwFullLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }
    public KwFullLyric(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
    }
    /**
     * Type of the lyrics last loaded. LRCS hides the indicator and stops timer-driven position
     * updates. Null means no type is known yet, and updates run as normal.
     */
    private LyricsDefine.LyricsType lyricsType = null;


    /**
     * @return 返回fullLrcView的实例
     */
    @Override
    protected FullLrcView initComponentHostView(@NonNull Context context) {
        // 定时刷新歌词进度
        timer = new KwTimer(this);
        // The timer and observer are set up before inflation and stay owned by this component
        // until destroy.
        timer.start(500);

        MsgMgr.attachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);

        FullLrcView fullLrcView = (FullLrcView) View.inflate(context, R.layout.full_lyric_layout, null);
        ILyrics lyrics = ModMgr.getLyricsMgr().getLyrics();
        if (lyrics != null) {
            lyricsType = lyrics.getType();
            if (lyricsType != null && lyricsType.isLRCS()) {
                fullLrcView.setEnableShowIndicator(false);
            } else {
                fullLrcView.setEnableShowIndicator(true);
            }
            // If the manager has no lyrics yet, the view starts empty and waits for the observer.
            fullLrcView.setLrcData(lyrics.getNewTypeList());
        }

        fullLrcView.setOnPlayIndicatorLineListener(new FullLrcView.OnPlayIndicatorLineListener() {
            @Override
            public void onPlay(long time, String content) {
                // The line time is cast to int before seeking.
                ModMgr.getPlayControl().seek((int) time);
            }
        });

        return fullLrcView;
    }
    LyricsObserver mLyricObserver = new LyricsObserver() {
        @Override
        public void ILyricObserver_Lyrics(Music music, LyricsDefine.DownloadStatus status, ILyrics lyricsWithoutTrans, ILyrics lrcList, boolean typeChanged) {
            // Only a successful download for music of type 1 or 2 reloads lyrics, read again from
            // the manager rather than from the callback arguments. Every other case clears the
            // view.
            if (status == LyricsDefine.DownloadStatus.SUCCESS) {
                if (music != null) {
                    if( music.getType() ==1 || music.getType()== 2) //下载来了新歌词
                    {
                        ILyrics lyrics = ModMgr.getLyricsMgr().getLyrics();
                        if (lyrics != null) {
                            lyricsType = lyrics.getType();
                            if (lyricsType != null && lyricsType.isLRCS()) {
                                getHostView().setEnableShowIndicator(false);
                            } else {
                                getHostView().setEnableShowIndicator(true);
                            }
                            getHostView().setLrcData(lyrics.getNewTypeList());
                        } else {
                            getHostView().setLrcData(null);
                        }
                    }
                    else
                    {
                        getHostView().setLrcData(null);

                    }
                }else
                {
                    getHostView().setLrcData(null);
                }
            }else
            {
                getHostView().setLrcData(null);
            }
        }
    };

    @WXComponentProp(name = "option")
    public void setOption(String option){
        try {
            JsonParser parser = new JsonParser();
            JsonObject obj = (JsonObject) parser.parse(option);
            // Text colors apply only when both color and curColor are present, with curColor
            // passed first as the current-line color. Failures are swallowed, and keys handled
            // before them stay applied.
            if (obj.has("color") && obj.has("curColor")) {
                String color = obj.get("color").getAsString();
                String curColor = obj.get("curColor").getAsString();
                getHostView().setLyricTextColor(TextUtil.webColorFormat(curColor), TextUtil.webColorFormat(color));
            }
            if (obj.has("activeColor")) {
                String activeColor = obj.get("activeColor").getAsString();
                getHostView().setCurrentIndicateLineTextColor(TextUtil.webColorFormat(activeColor));
            }
            if (obj.has("lineHight")) {
                int lineHight = obj.get("lineHight").getAsInt();
                getHostView().setLrcLineSpaceHeight(lineHight);
            }
        }catch (Exception e){
        }
    }
    /**
     * 销毁JS对象时会被调用此方法，请在此方法中释放一些系统资源，例如Handler，Thread，Animator等。
     */
    @Override
    public void destroy() {
        super.destroy();
        timer.stop();

        MsgMgr.detachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);
    }

    @Override
    public void onTimer(KwTimer timer) {
        // For LRCS lyrics this is skipped. Otherwise the view moves to the player's current
        // position on each tick.
        if (lyricsType == null || !lyricsType.isLRCS()) {
            ModMgr.getPlayControl().getNowPlayingMusic();
            int curPos = ModMgr.getPlayControl().getCurrentPos();
            getHostView().updateTime(curPos);
        }
    }
}
