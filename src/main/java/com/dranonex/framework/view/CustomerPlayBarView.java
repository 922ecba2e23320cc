/*
 * Drives a swipeable play bar: a ViewPager shows one page per track of the current playing list,
 * with a copy of the last track in front and a copy of the first track at the end, so swiping past
 * either edge lands on a clone. Selecting a page plays the mapped track through the play control.
 * Play-control observer callbacks move the pager to the playing track, or rebuild the pages when
 * the list changes. The observer, a progress timer and a recommendation flag are set on attach and
 * undone on detach, and initPage supplies the title colors and performs the first build.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.player.util.KwTimer;

import com.dranonex.framework.R;
import com.dranonex.framework.extend.module.PlayBarStyle;
import com.dranonex.framework.utils.BackGroundUtil;
import com.dranonex.framework.utils.FlagUtil;
import com.dranonex.framework.utils.MusicPlayBubbleManager;
import com.dranonex.framework.utils.SignManager;
import com.dranonex.framework.utils.TextUtil;
import com.dranonex.widget.utils.ColorUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own timer listener, so each tick of mTimer refreshes playback progress on the pages.
 */
public class CustomerPlayBarView extends PlayBarView implements KwTimer.Listener {
    private Context
            mContext;
    /**
     * Pager position last handled in onPageSelected; it stays -1 until a page is selected, so the
     * first selection is never ignored as a repeat.
     */
    private int currentPlayPageIndex= -1;
    private ViewPager
            pager;
    private PlayPageAdapter
            pageAdapter;
    private TextView
            list, state;

    private int
            playPressedColor, playNormalColor,
            pausePressedColor, pauseNormalColor;
    private LinearLayout
            guide;


    private KwTimer
            mTimer;

    public CustomerPlayBarView(Context context) {
        super(context);
        mContext = context;
    }

    public CustomerPlayBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomerPlayBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Each time the window turns visible, the list button is handed to the bubble manager again
     * with the same arguments findView uses; this is skipped until findView has assigned list.
     */
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (list != null) {
                MusicPlayBubbleManager.setView(1, list);
            }
        }
    }


    /**
     * Attach and detach are paired: the timer, the play-control observer and the recommendation
     * flag set here are undone in onDetachedFromWindow.
     */
    @Override protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A fresh timer is made on each attach and ticks at the same interval as PlayRoundView.
        mTimer = new KwTimer(this);
        mTimer.start(PlayRoundView.TIMER_INTERVAL);
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
        FlagUtil.setFromRecommed(true);
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.stop();
        }
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
        FlagUtil.setFromRecommed(false);
        MusicPlayBubbleManager.setType(0);
    }

    /**
     * Inflates the bar layout into this view and wires the pager; the page listener turns a padded
     * pager position into a list index and plays that track.
     */
    @Override public void findView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_singer_play_bar, this);
        pager = findViewById(R.id.vp_singer);
        // Keeps one page alive on each side, so neighbours, including the edge clones, are ready
        // when swiping.
        pager.setOffscreenPageLimit(1);
        state = findViewById(R.id.tv_play_state);
        list = findViewById(R.id.tv_play_list);
        setRoundBackground(this, ColorUtils.getColor("#ffffff"), 0);
        MusicPlayBubbleManager.setView(1, list);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This local list is the playing MusicList and hides the list TextView field
                // inside this method.
                MusicList list = ModMgr.getPlayControl().getNowPlayingList();
                int listSize = list != null ? list.size() : 0;

                // A repeated selection of the same position, or a selection before updatePagerData
                // has built musics, is ignored.
                if(currentPlayPageIndex == position || musics == null){
                    return;
                }
                if(pageAdapter != null){
                    pageAdapter.setChooseView(position);
                }
                currentPlayPageIndex = position;

                int realPlayIndex;
                // musics holds listSize + 2 entries, so pages 0 and size-2 both show the last
                // track, pages 1 and size-1 both show the first, and any other page p shows track
                // p-1. With three tracks, musics is [t2, t0, t1, t2, t0], and pages 0 to 4 map to
                // 2, 0, 1, 2, 0.
                if (position == 0 || position == musics.size() - 2){
                    realPlayIndex = listSize - 1;
                }else if(position == musics.size() - 1 || position == 1){
                    realPlayIndex = 0;
                }else {
                    realPlayIndex = position - 1;
                }

                // Stops when there is no playing list or the mapped index lies beyond it.
                if(list == null || realPlayIndex >= listSize){
                    return;
                }
                // Skips restarting the track already playing, as when selectItem moves the pager
                // to follow playback of that track.
                if(ModMgr.getPlayControl().getNowPlayMusicIndex() == realPlayIndex){
                    return;
                }
                ModMgr.getPlayControl().play(list,realPlayIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Shows the swipe guide only while a non-empty list is playing and the persisted flag
     * bar_guide_show is still false; touching the overlay hides it and stores true, so it does not
     * appear again.
     */
    private void showGuideAnimation() {
        MusicList nowPlayingList = ModMgr.getPlayControl().getNowPlayingList();
        if(nowPlayingList != null && nowPlayingList.size() > 0){
            boolean showGuide = MMKV.defaultMMKV().getBoolean("bar_guide_show", false);
            if(!showGuide){
                guide = findViewById(R.id.ll_guide);
                guide.setVisibility(View.VISIBLE);
                guide.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        guide.setVisibility(View.GONE);
                        MMKV.defaultMMKV().putBoolean("bar_guide_show",true);
                        return true;
                    }
                });
                ImageView imgGuide = findViewById(R.id.im_guide_image);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bar_guide_anima);
                anim.setRepeatMode(Animation.RESTART);
                imgGuide.startAnimation(anim);
                String color = "#D6FD2A55";
                setRoundBackground(guide, ColorUtils.getColor(color), 0);
            }
        }
    }

    private int mainTitleColor;
    private int subTitleColor;

    /**
     * Mirrors the pager pages one to one: the last track, every track of the playing list, then
     * the first track; it holds a single placeholder entry when no list is playing.
     */
    List<Music> musics;
    /**
     * Rebuilds musics, one inflated page per entry and a new adapter from the play control's
     * current list. With tracks, the pager opens at nowPlayMusicIndex + 1, the real page of the
     * playing track after the leading clone; for example, playing index 2 opens page 3.
     */
    public void updatePagerData(){
        List<View> viewList = new ArrayList<>();
        musics = new ArrayList<>();
        MusicList nowPlayingList = ModMgr.getPlayControl().getNowPlayingList();
        int nowPlayMusicIndex = ModMgr.getPlayControl().getNowPlayMusicIndex();
        if(nowPlayingList != null && nowPlayingList.size() > 0){
            Music lastMusic = nowPlayingList.get(nowPlayingList.size() - 1);
            musics.add(lastMusic);
            addPlayView(viewList);
            for (Music music : nowPlayingList) {
                musics.add(music);
                addPlayView(viewList);
            }

            Music firstMusic = nowPlayingList.get(0);
            musics.add(firstMusic);
            addPlayView(viewList);

            int initIndex = nowPlayMusicIndex + 1;
            pageAdapter = new PlayPageAdapter(getContext(), viewList, musics, pager,mainTitleColor,subTitleColor);
            pager.setAdapter(pageAdapter);
            pager.setCurrentItem(initIndex);
            if(pageAdapter != null){
                pageAdapter.setChooseView(initIndex);
            }
            showGuideAnimation();
        }else {
            //没有播放列表时显示占位页
            currentPlayPageIndex = nowPlayMusicIndex + 1;
            Music music = new Music();
            // Slogan text shown as the name of the single placeholder track.
            String tips = "翻茄音乐，让好音乐复兴";
            music.setName(tips);
            musics.add(music);
            addPlayView(viewList);
            pageAdapter = new PlayPageAdapter(getContext(), viewList,musics, pager,mainTitleColor,subTitleColor);
            pager.setAdapter(pageAdapter);
        }
    }

    /**
     * Inflates one page without a parent; the pages reach the pager only through viewList handed
     * to PlayPageAdapter, and callers ignore the returned view.
     */
    private View addPlayView(List<View> viewList) {
        View playPage = LayoutInflater.from(getContext()).inflate(R.layout.play_bar_pager_layout, null);
        viewList.add(playPage);
        return playPage;
    }

    /**
     * Runs on each timer tick; it does nothing before the first pager build creates pageAdapter.
     */
    public void onTimer(KwTimer timer)
    {
        if (pageAdapter != null) {
            pageAdapter.upProgress();
        }
    }

    /**
     * Moves the pager to the page of track index: the first track goes to page 1, the last to
     * musics.size() - 2, and any other to index + 1. With three tracks, index 2 goes to page 3.
     * The bounds check skips the move when musics is shorter, such as the one-page placeholder.
     */
    private void selectItem(MusicList list, int index)
    {
        int showIndex = 1;
        if (index == 0) {
            showIndex = 1;
        } else if (index == list.size() - 1) {
            showIndex = musics.size() - 2;
        } else {
            showIndex = index + 1;
        }
        if (pager != null) {
            if (showIndex < musics.size()) {
                pager.setCurrentItem(showIndex);
                // Also recorded here, so a later selection of the same position is ignored by
                // onPageSelected.
                currentPlayPageIndex = showIndex;
            }
        }
    }

    /**
     * Needs both options; the four colors are parsed from web notation, and the state button is
     * redrawn at once for the current playing state.
     */
    public void initPlayButton(PlayBarStyle.ButtonOption playButton, PlayBarStyle.ButtonOption pauseButton)
    {
        if(playButton == null || pauseButton ==null) {
            return;
        }
        playPressedColor = TextUtil.webColorFormat(playButton.activeColor);
        playNormalColor = TextUtil.webColorFormat(playButton.color);
        pausePressedColor = TextUtil.webColorFormat(pauseButton.activeColor);
        pauseNormalColor = TextUtil.webColorFormat(pauseButton.color);
        setPlay(ModMgr.getPlayControl().isPlaying());
    }

    /**
     * Runs only while no main title color is stored, so calls after a nonzero color is set return
     * early; a string that parses to 0 leaves the guard open. The first accepted call builds the
     * pages with these colors.
     */
    public void initPage(String mainTitleColor,String subTitleColor) {
        if(this.mainTitleColor !=0){
            return;
        }
        this.mainTitleColor = TextUtil.webColorFormat(mainTitleColor);
        this.subTitleColor = TextUtil.webColorFormat(subTitleColor);
        updatePagerData();
    }

    /**
     * Its color selector and click handling are installed only when both parsed colors are
     * nonzero, since 0 is treated as unset.
     */
    public void initPlayList(PlayBarStyle.ButtonOption option) {
        if (list == null || option == null) {
            return;
        }
        list.setText(R.string.icon_list);
        int activeColor = TextUtil.webColorFormat(option.activeColor);
        int normalColor = TextUtil.webColorFormat(option.color);
        if (activeColor != 0 && normalColor != 0) {
            setTextSelector(list, activeColor, normalColor);
        }
    }
    /**
     * Set when the play control reports a new current list; the next RealPlay callback rebuilds
     * the pages and clears it.
     */
    boolean hasChangeList;
    /**
     * Attached only while the view is in a window; its callbacks keep the pager aligned with
     * playback and forward pause, continue, start and stop events to SignManager.
     */
    private IObserverBase mPlayControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_ReadyPlay() {
            super.IPlayControlObserver_ReadyPlay();
        }

        @Override
        public void IPlayControlObserver_Pause() {
            SignManager.getSingleton().pause();
        }

        @Override
        public void IPlayControlObserver_Play() {

        }

        public void IPlayControlObserver_checkAuth(MusicList list, int index, int progress)
        {
            super.IPlayControlObserver_checkAuth(list,index,progress);
            // Follows the track being checked by moving the pager to its page.
            selectItem(list, index);
        }

        public void IPlayControlObserver_PlayStop(Music music, int playTime, int duration, boolean end)
        {
            SignManager.getSingleton().uploadPlayMusicTime();
        }

        public void IPlayControlObserver_Continue()
        {
            SignManager.getSingleton().Continue();
        }

        public void IPlayControlObserver_ChangePlayMode(int mode)
        {
            super.IPlayControlObserver_ChangePlayMode(mode);
        }

        // A non-empty new list waits for RealPlay to rebuild the pages; an empty one is rebuilt
        // now, so the placeholder page appears.
        public void IPlayControlObserver_ChangeCurList()
        {
            hasChangeList = true;
            MusicList nowPlayingList = ModMgr.getPlayControl().getNowPlayingList();
            if(nowPlayingList == null || nowPlayingList.size() == 0){
                updatePagerData();
            }
        }

        // Rebuilds the pages if the list changed; otherwise it scrolls to the playing track unless
        // the pager already shows that track.
        public void IPlayControlObserver_RealPlay()
        {
            SignManager.getSingleton().startPlay();
            if(hasChangeList){
                updatePagerData();
                hasChangeList = false;
                return;
            }
            if(musics == null || pager == null){
                return;
            }
            boolean startIsCheck = false;
            boolean endIsCheck = false;
            int nowPlayMusicIndex = ModMgr.getPlayControl().getNowPlayMusicIndex();
            MusicList nowPlayingList = ModMgr.getPlayControl().getNowPlayingList();
            int currentItem = pager.getCurrentItem();
            // startIsCheck means the current page shows the last track (clone page 0 or real page
            // size-2); endIsCheck means it shows the first track (page 1 or clone page size-1).
            if(currentItem == 0 || currentItem == musics.size() - 2 ){
                startIsCheck = true;
            }
            if(currentItem == musics.size() - 1 || currentItem == 1 ){
                endIsCheck = true;
            }

            // Staying put avoids a jump from a clone page to the real one: with tracks [t0, t1,
            // t2], the pager on page 0 and t2 playing, selectItem would otherwise move to page 3.
            if(nowPlayMusicIndex == nowPlayingList.size() - 1 && startIsCheck){
                return;
            }

            if(nowPlayMusicIndex == 0 && endIsCheck){
                return;
            }

            selectItem(nowPlayingList, nowPlayMusicIndex);
        }
    };

    /**
     * Shows the pause icon while playing and the play icon otherwise, each with its own colors;
     * the colors stay unchanged until initPlayButton has stored nonzero values.
     */
    protected void setPlay(boolean play)
    {
        if (state == null) {
            return;
        }
        int stateIcon = R.string.icon_pause;
        int textPressedColor = pausePressedColor;
        int textColor = pauseNormalColor;
        if (play) {
            stateIcon = R.string.icon_pause;
            textPressedColor = pausePressedColor;
            textColor = pauseNormalColor;
        } else {
            stateIcon = R.string.icon_play;
            textPressedColor = playPressedColor;
            textColor = playNormalColor;
        }
        state.setText(stateIcon);
        if (textPressedColor != 0 && textColor != 0) {
            setTextSelector(state, textPressedColor, textColor);
        }
    }

    
    /**
     * Receives clicks registered through setTextSelector; for the guide id it hides the overlay
     * and stores the shown flag, as the touch listener does.
     */
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.tv_play_state) {
            doPlayState();
        } else if (id == R.id.tv_play_list) {
            doPlayList();
        } else if (id == R.id.ll_guide) {
            if (guide != null) {
                guide.setVisibility(View.GONE);
                MMKV.defaultMMKV().putBoolean("bar_guide_show",true);
            }
        }
    }


    /**
     * Applies a pressed/normal color list to the icon text and makes this view its click listener
     * unless a listener is already set, so repeated color updates keep the existing one.
     */
    public void setTextSelector(TextView text, int textPressedColor, int textColor)
    {
        if (text == null) {
            return;
        }
        text.setTextColor( BackGroundUtil.generateIconFontColorList(textPressedColor, textColor));
        if (!text.hasOnClickListeners()) {
            text.setOnClickListener(this);
        }
    }
}
