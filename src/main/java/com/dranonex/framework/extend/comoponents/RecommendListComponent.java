/*
 * Shows recommended tracks as a carousel of cards and keeps the selected card in step with the
 * player. The "list" and "boxHeight" props both call setAdapter, which builds the banner only once
 * both the data and a positive card height are known. It then waits 300 ms, restores the last
 * track and progress, and attaches the item listener. From then on, each page selection starts
 * playback, fetches the like state and reports the swipe direction. isFirst, mPlayEnd, mIsStop and
 * mLoginSucc are flags shared between the page callback, the adapter listener, the RxBus
 * subscriptions and the activity lifecycle hooks.
 */
package com.dranonex.framework.extend.comoponents;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.LyricsObserver;
import cn.zenrevik.player.playcontrol.PlayMode;

import com.dranonex.framework.R;
import com.dranonex.framework.adapter.page.RecommendAdapter;
import com.dranonex.framework.manager.impl.GlobalEventManager;
import com.dranonex.framework.model.MusicVoBean;
import com.dranonex.framework.utils.Dimensions;
import com.dranonex.framework.utils.FlagUtil;
import com.dranonex.framework.utils.HttpCommonManager;
import com.kuwo.common.MMKVUtils;
import com.dranonex.framework.utils.UMEventManager;
import com.dranonex.framework.utils.WxDataUtil;
import com.dranonex.framework.utils.rx.RxBus;
import com.dranonex.framework.utils.rx.RxUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.zhpan.bannerview.BannerViewPager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 荐听专辑界面
 */
public class RecommendListComponent extends WXComponent<LinearLayout> {

    private LinearLayout mView;
    private RecommendAdapter mAdapter;
    private Context mContext;
    private BannerViewPager mBanner;
    private ArrayList<MusicVoBean> mDataList;
    private Disposable mDisposable;
    private Disposable mLoginSuccDisposable;
    private Disposable mBubbleDisposable;
    /**
     * Subtracted from the boxHeight prop to get the card height, in the prop's units.
     */
    private static final int MARGIN = 114;
    /**
     * In dp; converted with Dimensions.dip2px before it is passed to the banner.
     */
    private static final int PAGEMARGIN = 15;
    private static final float RATIO_CARD = 1.64f;
    /**
     * Stays 0 until setBoxHeight runs, and setAdapter does nothing while it is 0 or less.
     */
    private int mCardHeight;
    private float mCardWidth;
    /**
     * Gap left beside the centred card. Half of it is passed to the banner as the reveal width.
     */
    private float mRevealWidth;
    private int mScreenWidth;
    /**
     * Page the user was last on. It is -1 until playMusicByPosition sets it, and uploadLog
     * compares against it to pick the swipe direction.
     */
    private int mCurrentVisibleItemPosition = -1;
    /**
     * Set in onActivityStop; onActivityResume acts only while it is true and then clears it.
     */
    private boolean mIsStop;
    /**
     * Set by the adapter when it scrolls because a track ended. The next onPageSelected then skips
     * starting playback and resets it.
     */
    private boolean mPlayEnd;
    /**
     * Latest value of the login event. onActivityResume reads it once and then resets it.
     */
    private boolean mLoginSucc;
    /**
     * Restore targets for playMusicByPosition; currentIndex holds the player's index as read on
     * resume.
     */
    private int lastPlayMusicIndex = 0, mLastPlayProgress, currentIndex;
    /**
     * True until the first restore has run; page selections before that only update the UI.
     */
    private boolean isFirst = true;

    public RecommendListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public RecommendListComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    public RecommendListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public RecommendListComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, int type) {
        super(instance, node, parent, type);
    }

    @Override
    protected LinearLayout initComponentHostView(@NonNull Context context) {
        // Kept because later props, the bubble subscription and the listeners all need a Context.
        mContext = context;
        mView = (LinearLayout) View.inflate(mContext, R.layout.recommend_list_view, null);
        mBanner = mView.findViewById(R.id.banner);
        // Detached in onActivityDestroy, so lyrics stop reaching the adapter after that.
        MsgMgr.attachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);
        ModMgr.getPlayControl().setPlayMode(PlayMode.MODE_ALL_CIRCLE);
        initEvent();
        // setBoxHeight reads this to work out how much of the neighbouring cards shows.
        mScreenWidth = Dimensions.getWidth(context);
        return mView;
    }

    /**
     * Both subscriptions are released together with mDisposable in onActivityDestroy.
     */
    private void initEvent() {
        // 监听登录回调
        mLoginSuccDisposable = RxBus.getDefault().register("event_login_succ", Boolean.class)
                .subscribe(succ -> mLoginSucc = succ);
        // 监听气泡提示
        mBubbleDisposable = RxBus.getDefault().register("bubble_show", Music.class)
                .subscribe(music -> {
                    String tips = "";
                    // Pay status 2 picks one tip string; any other status, or a null track, picks
                    // the other.
                    if (music != null && music.getPayStatus() == 2) {
                        tips = mContext.getString(R.string.changting_vip);
                    } else {
                        tips = mContext.getString(R.string.prescribe_vip);
                    }
                    // A bubble that arrives before the adapter is built is dropped.
                    if (mAdapter != null) {
                        mAdapter.showBubbleView(tips);
                    }
                });
    };

    @WXComponentProp(name = "list")
    public void setList(String list) {
        // A null or empty string keeps the previous list. Malformed JSON makes Gson throw here.
        if (!TextUtils.isEmpty(list)) {
            mDataList = new Gson().fromJson(list, new TypeToken<ArrayList<MusicVoBean>>() {}.getType());
            setAdapter();
        }
    }

    @WXComponentProp(name = "boxHeight")
    public void setBoxHeight(int height) {
        // 计算item宽高
        mCardHeight = height - MARGIN;
        mCardWidth = mContext.getResources().getDimensionPixelSize(R.dimen.dp_313);
        // 计算露出宽度
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.dp_15);
        // Screen width minus the card and both side margins. For example, 1080 - 939 - 2*45 = 51,
        // which is below 90 and so is raised to 90, and the banner then gets 45.
        mRevealWidth = mScreenWidth - mCardWidth - margin * 2;
        if (mRevealWidth < margin * 2) {
            mRevealWidth = margin * 2;
        }
        setAdapter();
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // Needs both props. Each call that passes this check builds a new adapter, registers a
        // further page-change callback and starts a new timer.
        if (mCardHeight <= 0 || mDataList == null || mDataList.size() <= 0) return;
        mAdapter = new RecommendAdapter(mContext, mDataList);
        mAdapter.setCardHeight(mCardWidth);
        mBanner.setAdapter(mAdapter);
        // The float reveal width is cast to int before it is halved, so 91.6 becomes 91 and then
        // 45.
        mBanner.setIndicatorSlideMode(4)
                .setPageStyle(8, 0.95f)
                .setPageMargin(Dimensions.dip2px(PAGEMARGIN))
                .setRevealWidth((int)mRevealWidth/2)
                .setIndicatorVisibility(View.GONE)
                .create(mDataList);
        mBanner.registerOnPageChangeCallback(new OnBannerChangeListener());
        // 延迟300毫秒后开始播放并设置点击监听
        mDisposable = Observable.timer(300, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())
                .compose(RxUtil.netUI())
                .subscribe(data -> {
                    // The item listener is attached only after the restore, so adapter callbacks
                    // cannot fire before lastPlayMusicIndex has been applied.
                    playMusicByPosition();
                    mAdapter.setOnItemListener(new OnListener());
                });
    }

    /**
     * 播放指定下标的音频
     */
    private void playMusicByIndex(int position) {
        // Replays an index in the current now-playing list. The saved position is kept only when
        // that index is already playing. For example, with index 2 at 30000, asking for 2 resumes
        // at 30000, while asking for 3 starts at 0.
        MusicList musicList = ModMgr.getPlayControl().getNowPlayingList();
        int nowPlayMusicIndex = ModMgr.getPlayControl().getNowPlayMusicIndex();
        int currentPos = ModMgr.getPlayControl().getCurrentPos();
        // 同一首歌从当前进度继续播放，否则从头播放
        ModMgr.getPlayControl().play(musicList, position, nowPlayMusicIndex != position ? 0 : currentPos);
    }

    /**
     * 通知前端跳转页面
     */
    private void jump(String pageName, MusicVoBean musicVoBean) {
        // Hands the track and target page to the front end through a "jump" event on this
        // component.
        HashMap<String, Object> params = new HashMap<>();
        params.put("musicInfo", musicVoBean);
        params.put("pageName", pageName);
        fireEvent("jump", params);
    }

    /**
     * 根据last专辑信息播放音频
     */
    private void playMusicByPosition() {
        // 判断是否为同一列表
        boolean isChangeList = MMKVUtils.getInstance().getBoolean("recommendList_change", true);
        // The MMKV flag defaults to true, so when no value has been stored playback starts from
        // the first card at progress 0.
        if (isChangeList) {
            lastPlayMusicIndex = 0;
            mLastPlayProgress = 0;
        } else {
            // Otherwise the now-playing track is matched by mid against each item id. The first
            // match wins, and without a match the earlier values are kept.
            Music music = ModMgr.getPlayControl().getNowPlayingMusic();
            if (music != null && mDataList != null) {
                long mid = music.getMid();
                for (int i = 0; i < mDataList.size(); i++) {
                    MusicVoBean musicVoBean = mDataList.get(i);
                    if (musicVoBean != null && musicVoBean.getId() == mid) {
                        lastPlayMusicIndex = i;
                        mLastPlayProgress = ModMgr.getPlayControl().getCurrentPos();
                        break;
                    }
                }
            }
        }
        // 设置适配器播放
        if (mAdapter != null) {
            // An index outside the list falls back to 0. For example, a saved index of 5 with
            // three items becomes 0.
            if (mDataList != null && mDataList.size() <= lastPlayMusicIndex) {
                lastPlayMusicIndex = 0;
            }
            // Moving the banner here fires onPageSelected while isFirst is still true, so only the
            // UI updates there. Playback with the saved progress comes from the adapter on the
            // next line.
            setCurrentItem(lastPlayMusicIndex);
            mAdapter.setCurrentPosition(lastPlayMusicIndex);
            mAdapter.playMusic(lastPlayMusicIndex, mLastPlayProgress);
            queryLike(lastPlayMusicIndex);
        }
        // Baseline for the first swipe direction reported by uploadLog.
        mCurrentVisibleItemPosition = lastPlayMusicIndex;
        // From here on, onPageSelected starts playback for the newly selected page.
        isFirst = false;
    }


    /**
     * 设置viewPager当前下标
     */
    private void setCurrentItem(int position) {
        // Negative positions and a missing banner are ignored.
        if (mBanner != null && position >= 0) {
            mBanner.setCurrentItem(position);
        }
    }

    /**
     * 获取指定下标的喜爱状态
     */
    private void queryLike(int position) {
        if (mDataList == null || mDataList.size() <= position) return;
        // The like state comes back asynchronously and is handed to the current adapter.
        MusicVoBean musicVo = mDataList.get(position);
        HttpCommonManager.queryLike(musicVo.getId(), musicVo.getType(), likeBean ->
                mAdapter.setLikeBean(likeBean)
        );
    }

    /**
     * 页面切换监听器
     */
    private class OnBannerChangeListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
            mAdapter.setCurrentPosition(position);
            queryLike(position);
            // 开始页面动画
            mAdapter.startAnimator();
            // Selections made while the banner is being set up and restored stop here, before any
            // playback or reporting.
            if (isFirst) {
                return;
            }
            // When the adapter moved the page because a track ended, no play call is issued here.
            if (!mPlayEnd) {
                playMusicByIndex(position);
            }
            mPlayEnd = false;
            uploadLog(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 添加上报
     * @param position
     */
    private void uploadLog(int position) {
        // 获取当前播放id
        Music mNowPlayingMusic = ModMgr.getPlayControl().getNowPlayingMusic();
        // 首尾两项需考虑循环切换
        if (mCurrentVisibleItemPosition == 0) {
            // When coming from the first item, selecting 1 passes false and any other page passes
            // true. When coming from the last item, selecting 0 passes false and any other page
            // passes true. Otherwise the flag is true when the new position is lower, so going
            // from 3 to 2 passes true.
            UMEventManager.getSingleton()
                    .recommendLeftOrRight(mContext, mNowPlayingMusic,position != 1);
        } else if (mDataList != null && mCurrentVisibleItemPosition == mDataList.size() - 1) {
            UMEventManager.getSingleton()
                    .recommendLeftOrRight(mContext, mNowPlayingMusic,position != 0);
        } else {
            UMEventManager.getSingleton()
                    .recommendLeftOrRight(mContext, mNowPlayingMusic,mCurrentVisibleItemPosition > position);
        }
        // 保存本次item
        mCurrentVisibleItemPosition = position;
    }

    /**
     * 点击事件监听器
     */
    private class OnListener implements RecommendAdapter.OnItemListener {

        @Override
        public void onScrollToPosition(int position, boolean playEnd) {
            // Stored before the page moves, so the onPageSelected that follows can read it.
            mPlayEnd = playEnd;
            setCurrentItem(position);
        }

        @Override
        public void onGoMusicMain(int position) {
            // The flag is set before the jump event so the next page can read it.
            FlagUtil.setFromRecommed(true);
            jump("playPage", mDataList.get(position));
        }

        @Override
        public void onGetPay(MusicVoBean musicVo) {
            // Pay status 3 sends the track as JSON through the global "songInterception" event.
            // Every other status fires a jump to "signIn".
            if (3 == musicVo.getPayStatus()) {
                // 预告歌曲
                GlobalEventManager.doMediatorGlobalEvent("songInterception",
                        WxDataUtil.buildNormalBackJsJson(0, "", new Gson().toJson(musicVo)));
            } else {
                // 跳转
                jump("signIn", musicVo);
            }
        }
    }

    /**
     * 播放音频信息回调
     */
    private LyricsObserver mLyricObserver = new LyricsObserver() {
        // On SUCCESS the lyrics are read from the lyrics manager rather than from the callback
        // arguments, and a null result shows the default text. On FAILED the default text is
        // shown. Other statuses are ignored.
        @Override
        public void ILyricObserver_Lyrics(Music music, LyricsDefine.DownloadStatus downloadStatus,
                                          ILyrics lyrics, ILyrics lyrics2, boolean result) {
            // 获取正在播放歌词
            if (downloadStatus == LyricsDefine.DownloadStatus.SUCCESS) {
                ILyrics ilyrics = ModMgr.getLyricsMgr().getLyrics();
                if (mAdapter != null) {
                    if (ilyrics != null) {
                        mAdapter.setLyric(music, ilyrics.getNewTypeList());
                    } else {
                        mAdapter.setLyric(music, null);
                    }
                }
            }
            // 失败显示默认文案
            if (downloadStatus == LyricsDefine.DownloadStatus.FAILED) {
                if (mAdapter != null) {
                    mAdapter.setLyric(music, null);
                }
            }
        };
    };

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Runs only once per stop, and only after the adapter has been built.
        if (mAdapter != null && mIsStop) {
            mAdapter.attachMessage();
            currentIndex = ModMgr.getPlayControl().getNowPlayMusicIndex();
            // When the play list changed while the activity was stopped, playback restarts at item
            // 0 from the start and the flag is cleared.
            if (FlagUtil.isPlayListChange()) {
                // 播放列表已经发生改变，播放第一首
                mAdapter.playMusic(0, 0);
                setCurrentItem(0);
                FlagUtil.setPlayListChange(false);
            } else if (mCurrentVisibleItemPosition != currentIndex) {
                // 播放列表没有变化，但是当前下标不同步
                setCurrentItem(currentIndex);
            } else {
                // 播放列表和下标都没有变化 - 如果还未试听，则获取登录回调，进行播放 / 刷新页面
                if (mLoginSucc && mDataList != null && mDataList.size() > currentIndex &&
                        mDataList.get(currentIndex).getPayStatus() != 1) {
                    // The banner already shows the right page, so after a login the current track
                    // is replayed unless its pay status is 1. Because the index matches, this
                    // resumes from the current position.
                    playMusicByIndex(currentIndex);
                }
                // The login flag is used up whether or not a replay happened.
                mLoginSucc = false;
            }
            mAdapter.setPlayStatus();
            queryLike(currentIndex);
            mIsStop = false;
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // Tells the next onActivityResume that it needs to resync.
        mIsStop = true;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Disposes the delayed restore and both RxBus subscriptions from initEvent.
        RxBus.getDefault().unregister(mDisposable, mLoginSuccDisposable, mBubbleDisposable);
        MsgMgr.detachMessage(MsgID.OBSERVER_LYRICS, mLyricObserver);
        if (mAdapter != null) {
            mAdapter.destoryMessage();
        }
    }
}
