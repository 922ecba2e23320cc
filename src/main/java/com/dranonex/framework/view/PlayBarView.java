/*
 * Abstract base for play bars: a RelativeLayout that builds its content through the subclass's
 * findView during construction and acts as the click listener for its buttons. While attached to a
 * window it listens for play-control messages, turning pause, stop and auth-check events into
 * setPlay(false) and continue or real-play events into setPlay(true), which subclasses override to
 * refresh icons. It also supplies the background with rounded top corners and an optional border,
 * the play/pause toggle logic and the jump to the play-list screen.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.service.PlayProxy;

import com.dranonex.framework.R;
import com.dranonex.framework.activity.PlayListActivity;
import com.dranonex.framework.extend.module.PlayBarStyle;
import com.dranonex.framework.manager.impl.ModalManager;

public abstract class PlayBarView extends RelativeLayout implements View.OnClickListener {
    protected PlayBarStyle.PlayListPageBean mPlayListPage;
    /**
     * Last background color and last non-zero border color passed to setRoundBackground;
     * showBarBorder reuses both.
     */
    int mColor, mBorderColor;

    public PlayBarView(Context context) {
        super(context);
        publicInit();
    }

    public PlayBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        publicInit();
    }

    public PlayBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        publicInit();
    }

    /**
     * Runs from every constructor, before the subclass's field initializers and constructor body
     * have run.
     */
    void publicInit() {
        findView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
    }


    /**
     * Play and list-change events leave the bar unchanged; every other event here only flips the
     * play/pause state.
     */
    private IObserverBase mPlayControlObserver = new PlayControlObserver() {

        @Override
        public void IPlayControlObserver_Pause() {
            setPlay(false);
        }

        @Override
        public void IPlayControlObserver_Continue() {
            setPlay(true);
        }

        @Override
        public void IPlayControlObserver_RealPlay() {
            setPlay(true);
        }

        @Override
        public void IPlayControlObserver_PlayStop(Music music, int playTime, int duration, boolean end) {
            setPlay(false);
        }

        @Override
        public void IPlayControlObserver_Play() {
        }


        @Override//自行选择了其它歌单
        public void IPlayControlObserver_ChangeCurList() {
        }

        @Override
        public void IPlayControlObserver_checkAuth(MusicList curList, int index, int progress) {
            setPlay(false);
        }
    };

    /**
     * Without light the border is dropped but mColor is kept; with light the stored border comes
     * back only if a non-zero one was ever set, otherwise nothing changes.
     */
    public void showBarBorder(boolean isLight) {
        if (!isLight) {
            setRoundBackground(this, mColor, 0);
        } else if (mBorderColor != 0) {
            setRoundBackground(this, mColor, mBorderColor);
        }
    }

    public void setRoundBackground(View v, int color, int borderColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Only a non-zero border is remembered, so a later call with 0 keeps the earlier border
        // available to showBarBorder.
        if (borderColor != 0) {
            this.mBorderColor = borderColor;
            gradientDrawable.setStroke(1, borderColor);
        } else {
            gradientDrawable.setStroke(0, 0);
        }

        float[] f = new float[8];
        // The radius is one sixteenth of the tab bar height, e.g. 64 px gives 4 px; the eight
        // values are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top two corners are rounded.
        final float radius = getResources().getDimension(R.dimen.tab_bar_hei) / 16;
        f[0] = radius;
        f[1] = radius;
        f[2] = radius;
        f[3] = radius;
        f[4] = 0;
        f[5] = 0;
        f[6] = 0;
        f[7] = 0;
        gradientDrawable.setCornerRadii(f);
        gradientDrawable.setColor(color);
        this.mColor = color;
        v.setBackgroundDrawable(gradientDrawable);
    }


    abstract void findView();

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing here; the observer calls it on each play-state event.
     */
    protected void setPlay(boolean isPlay) {
    }

    ;

    /**
     * Nothing happens without a current song. Any status other than playing or paused restarts the
     * current list at the saved index, but only if that list has songs.
     */
    protected void doPlayState() {
        if (ModMgr.getPlayControl().getNowPlayingMusic() == null) {
            return;
        }
        if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING)
            ModMgr.getPlayControl().pause();
        else if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PAUSE)
            ModMgr.getPlayControl().continuePlay();
        else {//停止状态
            MusicList list = ModMgr.getPlayControl().getNowPlayingList();
            if (list != null && list.size() > 0) {
                ModMgr.getPlayControl().play(list, ModMgr.getPlayControl().getNowPlayMusicIndex());
            }
        }
    }

    /**
     * A missing or empty list shows a toast instead of opening PlayListActivity; the activity is
     * started from the view's own context.
     */
    protected void doPlayList() {
        MusicList musicList = ModMgr.getPlayControl().getNowPlayingList();
        if (musicList == null || musicList.size() == 0) {
            ModalManager.BmToast.toast(getContext(), "当前播放列表为空", 0);
            return;
        }
        Intent listIntent = new Intent(getContext(), PlayListActivity.class);
        getContext().startActivity(listIntent);
    }

    /**
     * Kept in mPlayListPage for subclasses to read.
     */
    public void setListJump(PlayBarStyle.PlayListPageBean pageBean) {
        this.mPlayListPage = pageBean;
    }
}
