/*
 * Drives a banner of recommended-song cards, tying each page's holder to the shared player so the
 * card in focus shows loading, progress, lyrics, the pause icon and pay prompts. Player events
 * come through a play-control observer registered with the message manager, and pay-status events
 * come on an RxBus channel; both act on mCurrentHolder, the holder cached in mHolders for
 * mCurrentPosition. A 500 ms KwTimer refreshes the seek bar and lyric time; it is started on
 * pre-start and continue, and stopped on pause, stop and failure. One observer at a time is kept
 * in the FlagUtil slot, so building a new adapter detaches the previous one, and destoryMessage
 * releases the subscription, timer and observer.
 */
package com.dranonex.framework.adapter.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.lyrics.Lrc;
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
import com.dranonex.framework.activity.LikeBean;
import com.dranonex.framework.adapter.holder.RecommendHolder;
import com.dranonex.framework.model.MusicVoBean;
import com.dranonex.framework.utils.CommonUtil;
import com.dranonex.framework.utils.FlagUtil;
import com.dranonex.framework.utils.FontUtils;
import com.dranonex.framework.utils.LoggerUtil;
import com.dranonex.framework.utils.ToastUtil;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.dranonex.framework.utils.rx.RxBus;
import com.dranonex.framework.view.LrcView;
import com.google.gson.Gson;
import com.zhpan.bannerview.BaseBannerAdapter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kuwo.cn.login.info.UserInfoManager;

/**
 * Implements KwTimer.Listener so the adapter itself receives the ticks of the timer it creates in
 * startTimer.
 */
public class RecommendAdapter extends BaseBannerAdapter<MusicVoBean, RecommendHolder> implements KwTimer.Listener {
    private Context mContext;
    private ArrayList<MusicVoBean> mDataList;
    /**
     * Maps each position to the latest holder bound there by onBindView; positions not yet bound
     * return null, which is why callers null-check lookups.
     */
    private HashMap<Integer, RecommendHolder> mHolders = new HashMap<>();
    private OnItemListener mListener;
    /**
     * Position that played before the current one; -1 means none yet, so realPlay skips resetting
     * an earlier seek bar.
     */
    private int mLastPosition = -1;
    private int mCurrentPosition;  //当前的位置
    private float mHeight;
    /**
     * Holder of the focused card; may be null until its position is bound, so several methods fall
     * back to mHolders.get(mCurrentPosition).
     */
    private RecommendHolder mCurrentHolder;
    private Music mCurrentPlayingMusic;

    /**
     * Lets the first current-list change pass without raising the play-list-changed flag; every
     * later change sets it.
     */
    private boolean mIsFirst = true;
    private Disposable mPayStatusDisposable;
    private Gson mGson;

    /**
     * Turns player callbacks into card changes: loading spinner, timer start and stop, hiding the
     * VIP tip, and auto-advance when a track ends.
     */
    private IObserverBase mPlayControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_PreSart(boolean noPermition) {
            startLoading();
            startTimer();
        }

        @Override
        public void IPlayControlObserver_Continue() {
            super.IPlayControlObserver_Continue();
            startTimer();
        }

        @Override
        public void IPlayControlObserver_checkAuth(MusicList musics, int index, int progress) {
            startLoading();
        }

        @Override
        public void IPlayControlObserver_noCheckAuth(MusicList musics, int index, int progress) {
            if (mCurrentHolder != null) {
                mCurrentHolder.rlVipTip.setVisibility(View.GONE);
            }
        }

        @Override
        public void IPlayControlObserver_ChangeCurList() {
            if (!mIsFirst) {
                FlagUtil.setPlayListChange(true);
            } else {
                mIsFirst = false;
            }
        }

        @Override
        public void IPlayControlObserver_RealPlay() {
            realPlay();
        }

        @Override
        public void IPlayControlObserver_Pause() {
            super.IPlayControlObserver_Pause();
            stopTimer();
        }

        @Override
        public void IPlayControlObserver_PlayStop(Music music, int playTime, int duration, boolean end) {
            super.IPlayControlObserver_PlayStop(music, playTime, duration, end);
            // Only acts with a positive duration; when end is true, playStop advances to the next
            // card.
            if (duration > 0) {
                playStop(end);
            }
        }

        @Override
        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode code) {
            ToastUtil.getSingleton().ShowToast(mContext, "播放失败");
            stopLoading();
            stopTimer();
        }
    };
    private List<Lrc> mLrcData;

    public RecommendAdapter(Context context, ArrayList<MusicVoBean> list) {
        this.mContext = context;
        this.mDataList = list;
        // Detaches whatever observer an earlier adapter registered and empties the slot, so
        // attachMessage below can register this instance's observer.
        if (FlagUtil.getiObserverBase() != null) {
            MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, FlagUtil.getiObserverBase());
            FlagUtil.setiObserverBase(null);
        }
        attachMessage();
        initRxBus();
        mGson = new Gson();
    }

    private KwTimer timer;

    @Override
    public void onTimer(KwTimer timer) {
        // Each tick refreshes the seek bar, then feeds the player position to the lyric view only
        // when lyrics are loaded for the current song.
        setProgressBarState();
        if (mCurrentHolder != null) {
            if (mLrcData != null && mLrcData.size() > 0) {
                mCurrentHolder.lrcView.updateTime(ModMgr.getPlayControl().getCurrentPos());
            }
        }
    }

    private int mLrcViewHeight;

    private void initRxBus() {
        // Handles a pay-status message for a song: re-finds the position if needed, shows the VIP
        // tip on the matching focused card, and when the change was not user-initiated and no
        // trial clip exists, shows a toast and asks the listener to move to the next card.
        mPayStatusDisposable = RxBus.getDefault().register("recommend_item", Music.class).subscribe(music -> {
            // The search runs only when mCurrentPosition is outside the inherited mList; e.g. with
            // 5 items and position 5 it scans indexes 0 to 4 by id and falls back to 0 if none
            // matches.
            if (mList != null && mList.size() <= mCurrentPosition) {
                long mid = music.getMid();
                boolean isPosition = false;
                for (int i = 0; i < mList.size(); i++) {
                    MusicVoBean bean = mList.get(i);
                    if (bean != null) {
                        if (bean.getId() == mid) {
                            mCurrentPosition = i;
                            isPosition = true;
                            break;
                        }
                    }
                }
                if (!isPosition) {
                    mCurrentPosition = 0;
                }
            }

            int payStatus = music.getPayStatus();
            stopLoading();
            MusicVoBean bean = mDataList.get(mCurrentPosition);
            if (bean != null) {
                if (bean.getId() == music.getMid()) {

                    // The pay view is flagged for display only when the song change was not made
                    // by the user.
                    bean.setShowPayView(!FlagUtil.getInitiativeChangeMusic());
                    if (mCurrentHolder == null) {
                        mCurrentHolder = mHolders.get(mCurrentPosition);
                    }
                    if (mCurrentHolder != null) {
                        mCurrentHolder.rlVipTip.setVisibility(View.VISIBLE);
                        // payStatus 2 selects the VIP wording for both texts; any other value
                        // selects the sign-in and unlock wording.
                        mCurrentHolder.tvTrylistenTip.setText(payStatus == 2 ? mContext.getString(R.string.trylisten_vip_tip) : mContext.getString(R.string.trylisten_sigin_tip));
                        mCurrentHolder.tvGetType.setText(payStatus == 2 ? mContext.getString(R.string.now_get) : mContext.getString(R.string.now_unlock));
                    }
                    if (!FlagUtil.getInitiativeChangeMusic()) {
                        if (music.getQuickListenStatus() != 1) {
                            LoggerUtil.e("没有试听资源=====" + music.getName());
                            if (music.getPayStatus() == 2) {
                                ToastUtil.getSingleton().ShowToast(mContext, "您没有该歌曲的播放权限无法播放，请先领取畅听卡");
                            } else if (music.getPayStatus() == 3) {
                                ToastUtil.getSingleton().ShowToast(mContext, "您没有该歌曲的播放权限无法播放，请先组队解锁该歌曲");
                            }


                            if (mListener != null && mHolders != null) {
                                // Advances and wraps: with 4 items and position 3, the position
                                // becomes 4, so the listener is told to scroll to 0 and holder 0
                                // becomes current, while mCurrentPosition itself stays 4.
                                mCurrentPosition++;
                                mListener.onScrollToPosition(mCurrentPosition < mDataList.size() ? mCurrentPosition : 0, false);
                                mCurrentHolder = mHolders.get(mCurrentPosition < mDataList.size() ? mCurrentPosition : 0);

                            }

                        }
                    }

                }
            }
        });

    }

    /**
     * Replaces the contents of the existing mDataList in place rather than swapping the reference,
     * then refreshes all pages.
     */
    public void setData(ArrayList<MusicVoBean> list) {
        if (mDataList != null) {
            if (mDataList.size() > 0) {
                mDataList.clear();
            }
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Applies lyrics only when they are non-empty and belong to the song at mCurrentPosition,
     * whose id must equal the music's mid; otherwise the current card shows the no-lyric
     * placeholder. A position past the end of mList is reset to 0 before the lookup.
     */
    public void setLyric(Music music, List<Lrc> lrcs) {
        long mid = music.getMid();
        if (mCurrentPosition >= mList.size()) {
            mCurrentPosition = 0;
        }
        int id = mList.get(mCurrentPosition).getId();
        if (lrcs != null && lrcs.size() > 0 && mid == id) {
            mLrcData = lrcs;
            if (mCurrentHolder != null) {
                mCurrentHolder.lrcView.setLrcData(lrcs);
                mCurrentHolder.rlNoLrc.setVisibility(View.GONE);
                mCurrentHolder.lrcView.setVisibility(View.VISIBLE);
                dynamicLrcCount(mCurrentHolder);
            } else {
                // With no current holder, the bound holder for the position is adopted; if that
                // position was never bound, the lyrics stay only in mLrcData, and
                // setProgressBarState applies them once the holder exists.
                if (mHolders != null) {
                    if (mHolders.get(mCurrentPosition) != null) {
                        mCurrentHolder = mHolders.get(mCurrentPosition);
                        mCurrentHolder.lrcView.setLrcData(lrcs);
                        mCurrentHolder.rlNoLrc.setVisibility(View.GONE);
                        mCurrentHolder.lrcView.setVisibility(View.VISIBLE);
                        dynamicLrcCount(mCurrentHolder);
                    }
                }

            }
        } else {
            if (mCurrentHolder != null) {
                mCurrentHolder.rlNoLrc.setVisibility(View.VISIBLE);
                mCurrentHolder.lrcView.setVisibility(View.GONE);
            }
        }
    }

    //动态计算歌词个数
    private void dynamicLrcCount(RecommendHolder holder) {
        // Derives the number of visible lyric lines from the container height, the height of the
        // first lyric line and a 12dp dimension through CommonUtil.getLrcCount. The parent height
        // is read once and cached; while it is still 0, for instance before layout, the next call
        // reads it again.
        LrcView lrcView = holder.getLrcView();
        if (mLrcViewHeight <= 0) {
            ViewGroup parent = (ViewGroup) lrcView.getParent();
            if (parent != null) {
                mLrcViewHeight = parent.getHeight();
            }
        }
        float textHeight = holder.lrcView.getTextHeight(0);
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.dp_12);
        int lrcCount = CommonUtil.getLrcCount(mLrcViewHeight, textHeight, dimensionPixelSize);
        holder.lrcView.setCount(lrcCount);
    }


    /**
     * Moves focus to a new page: drops cached lyrics, clears that card's lyric view and bubble,
     * and stops playback.
     */
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        mCurrentHolder = mHolders.get(position);
        if (mLrcData != null) {
            mLrcData = null;
        }

        if (mCurrentHolder != null) {
            mCurrentHolder.lrcView.setLrcData(null);
            mCurrentHolder.rlBg.setVisibility(View.GONE);
        }

        ModMgr.getPlayControl().stop();
        // The spinner is hidden here only if the player still reports playing right after stop().
        if (ModMgr.getPlayControl().isPlaying()) {
            stopLoading();
        }
    }

    @Override
    protected void onBind(RecommendHolder holder, MusicVoBean musicVoBean, int position, int pageSize) {
        onBindView(holder, musicVoBean, position, pageSize);
    }

    @Override
    public RecommendHolder createViewHolder(View itemView, int viewType) {
        return new RecommendHolder(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_recommend_view;
    }

    public void onBindView(RecommendHolder holder, MusicVoBean bean, int position, int pageSize) {

        // Records the holder so focus changes and player callbacks can find it by position.
        mHolders.put(position, holder);
        // The height from setCardHeight must be set before binding to reach the holder.
        holder.setBoxHeight(mHeight);
        // 绑定数据
        holder.bindData(bean, position, pageSize);
        clickListener(holder, bean, position);
    }


    /**
     * Restarts from zero if already running and creates the timer on first use; both paths tick
     * every 500 ms.
     */
    public void startTimer() {
        if (timer != null) {
            if (timer.isRunnig()) {
                timer.stop();
            }
            timer.start(500);
        } else {
            timer = new KwTimer(this);
            timer.start(500);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Sets focus, then hands the whole list with the position and page size to
     * WxJsFunctionUtil.playRecommendList.
     */
    public void playMusic(int position, int pageSize) {
        mCurrentPosition = position;
        mCurrentHolder = mHolders.get(position);
        if (mDataList != null) {
            WxJsFunctionUtil.playRecommendList(mDataList, position, pageSize);
        }
    }

    /**
     * Runs when audio really starts: syncs focus with the player's index rather than the banner,
     * seeks into the trial clip, then zeroes the previous card's seek bar before recording the
     * current position as the last one.
     */
    private void realPlay() {
        stopLoading();
        // Hides the pause icon on the holder that is current before the player's index replaces
        // it.
        if (mCurrentHolder != null) {
            if (mCurrentHolder.ivPause != null) {
                mCurrentHolder.ivPause.setVisibility(View.GONE);
            }
        }

        mCurrentPlayingMusic = ModMgr.getPlayControl().getNowPlayingMusic();
        mCurrentPosition = ModMgr.getPlayControl().getNowPlayMusicIndex();
        mCurrentHolder = mHolders.get(mCurrentPosition);

        seekSetting();

        if (mHolders != null && mLastPosition >= 0) {
            RecommendHolder holder = mHolders.get(mLastPosition);
            if (holder != null) {
                if (holder.seekBar != null) {
                    holder.seekBar.setSelectProgress(0);
                }
            }
        }
        mLastPosition = mCurrentPosition;
    }

    private void seekSetting() {
        if (mCurrentPlayingMusic != null) {
            // Seeks only for songs with a positive startTime and quick-listen status 1; startTime
            // is in seconds, so 30 becomes a 30000 ms seek.
            if (mCurrentPlayingMusic.startTime > 0 && mCurrentPlayingMusic.getQuickListenStatus() == 1) {
                int msTime = mCurrentPlayingMusic.startTime * 1000;
                ModMgr.getPlayControl().seek(msTime);
            }
        }
    }

    private void startLoading() {
        if (mCurrentHolder != null) {
            if (mCurrentHolder.wxLoading != null) {
                mCurrentHolder.wxLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopLoading() {
        if (mCurrentHolder != null) {
            if (mCurrentHolder.wxLoading != null) {
                mCurrentHolder.wxLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While playing, turns the clamped current time and the buffering position into progress
     * values and labels the bar with a buffering text or elapsed/total time. With no current
     * holder it only adopts the bound one and restores cached lyrics, leaving the bar to the next
     * tick.
     */
    private void setProgressBarState() {
        int initProgressMS = CommonUtil.getCurrentTime();
        if (ModMgr.getPlayControl() != null) {
            if (ModMgr.getPlayControl().isPlaying()) {
                int bufferProgress;
                int progress;
                int duration = ModMgr.getPlayControl().getDuration();
                int bufferingPos = ModMgr.getPlayControl().getBufferingPos();
                boolean isBuffering = ModMgr.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING;
                // Clamps to duration; e.g. a current time of 185000 ms with a duration of 180000
                // ms is shown as 180000.
                initProgressMS = initProgressMS > duration ? duration : initProgressMS;
                progress = CommonUtil.getProgress(initProgressMS, duration);
                bufferProgress = CommonUtil.getProgress(bufferingPos, duration);

                if (mCurrentHolder != null) {
                    mCurrentHolder.seekBar.setBufferProgress(bufferProgress);
                    mCurrentHolder.seekBar.setSelectProgress(progress);
                    if (isBuffering) {
                        mCurrentHolder.seekBar.setProgressText(" 缓冲中... ");
                    } else {
                        mCurrentHolder.seekBar.setProgressText(StringUtils.getTimeFormat(initProgressMS) + "/" + StringUtils.getTimeFormat(duration));
                    }

                } else {
                    mCurrentHolder = mHolders.get(mCurrentPosition);
                    if (mCurrentHolder != null) {
                        if (mLrcData != null && mLrcData.size() > 0) {
                            mCurrentHolder.lrcView.setLrcData(mLrcData);
                        }
                    }
                }
            }
        }
    }

    private void playStop(boolean playEnd) {
        // Advances to the next card only when the track ended naturally and a listener is set; in
        // every case the timer and spinner stop.
        if (playEnd && mListener != null && mHolders != null) {
            scrollToPosition(true);
        }
        stopTimer();
        stopLoading();
    }


    /**
     * Increments, wrapping only the value sent to the listener; e.g. with 3 items and position 2,
     * the listener receives 0 while mCurrentPosition becomes 3. The caller must have checked
     * mListener.
     */
    private void scrollToPosition(boolean playEnd) {
        mCurrentPosition++;
        mListener.onScrollToPosition(mCurrentPosition < mDataList.size() ? mCurrentPosition : 0, playEnd);
    }

    private void clickListener(RecommendHolder holder, MusicVoBean bean, int position) {
        // Tapping the card toggles playback from the player's state and mirrors it on this
        // holder's pause icon.
        holder.cardRootview.setOnClickListener(v -> {
            if (ModMgr.getPlayControl().isPlaying()) {
                ModMgr.getPlayControl().pause();
                holder.ivPause.setVisibility(View.VISIBLE);
            } else {
                ModMgr.getPlayControl().continuePlay();
                holder.ivPause.setVisibility(View.GONE);
            }
        });
        holder.tvTitle.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onGoMusicMain(position);
            }
        });
        holder.rlVipTip.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onGetPay(bean);
            }
        });
        holder.ivLike.setOnClickListener(v -> {
            // Without a logged-in user (uid 0 or less) or like data, only doLike(0) is sent;
            // otherwise the opposite of the current state is sent, the local flag is flipped, and
            // setLikeBean applies it if this song is still in focus.
            if (UserInfoManager.getInstance().getLoginInfo().getUid() <= 0 || null == bean.getLike()) {
                WxJsFunctionUtil.doLike(0);
            } else {
                WxJsFunctionUtil.doLike(bean.getLike().isLike ? 0 : 1);
                LikeBean l = bean.getLike();
                l.isLike = !bean.getLike().isLike;
                setLikeBean(l);
            }

        });

    }

    public void startAnimator() {
        if (mCurrentHolder != null) {
            if (mCurrentHolder.cardRootview != null) {
                CardView view = mCurrentHolder.cardRootview;
                // Starts the card's translate animation after a 300 ms delay.
                view.postDelayed(() -> view.startAnimation(CommonUtil.getTranslateAnimation()), 300L);
            }
        }
    }

    public void setCardHeight(float height) {
        mHeight = height;
    }

    /**
     * Shows the pause icon only when the player reports paused, and hides it otherwise.
     */
    public void setPlayStatus() {
        if (mCurrentHolder != null) {
            if (mCurrentHolder.ivPause != null) {
                if (ModMgr.getPlayControl().isPause()) {
                    mCurrentHolder.ivPause.setVisibility(View.VISIBLE);
                } else {
                    mCurrentHolder.ivPause.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Stores like data only when the song at mCurrentPosition in mList has the bean's rid, writing
     * it into mDataList at the same index.
     */
    public void setLikeBean(LikeBean bean) {
        if (mList != null && mList.size() > mCurrentPosition && mList.get(mCurrentPosition) != null) {
            if (mList.get(mCurrentPosition).getId() == bean.rid) {
                mDataList.get(mCurrentPosition).setLike(bean);
                notifyDataSetChanged();
            }
        }
    }

    //显示气泡
    public void showBubbleView(String voClubText) {
        // Falls back to the bound holder for the position when none is current.
        if (mCurrentHolder == null) {
            mCurrentHolder = mHolders.get(mCurrentPosition);
        }
        if (mCurrentHolder != null) {
            mCurrentHolder.rlBg.setVisibility(View.VISIBLE);
            mCurrentHolder.tvVipTips.setText(voClubText);
            mCurrentHolder.tvVipTips.setTypeface(FontUtils.getInstance().getHanType());
            View bubble = mCurrentHolder.rlBg;
            // The bubble hides itself after 1000 * 5 = 5000 ms.
            bubble.postDelayed(() -> bubble.setVisibility(View.GONE), 1000 * 5);
        }
    }

    //条目事件的接口
    public interface OnItemListener {

        void onGoMusicMain(int position);

        void onGetPay(MusicVoBean bean);

        /**
         * position is already wrapped to 0 past the last item; playEnd is true after a finished
         * track and false after a skip for a missing trial clip.
         */
        void onScrollToPosition(int position, boolean playEnd);
    }

    public void setOnItemListener(OnItemListener listener) {
        mListener = listener;
    }

    /**
     * Registers only when the shared FlagUtil slot is empty, so repeated calls do not attach the
     * observer twice.
     */
    public void attachMessage() {
        if (FlagUtil.getiObserverBase() == null) {
            MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
            FlagUtil.setiObserverBase(mPlayControlObserver);
        }
    }

    /**
     * Releases the pay-status subscription, timer and observer; the slot is cleared only if it
     * still holds this adapter's observer, so a newer adapter's registration is left in place.
     */
    public void destoryMessage() {
        RxBus.getDefault().unregister(mPayStatusDisposable);
        stopTimer();
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, mPlayControlObserver);
        if (FlagUtil.getiObserverBase() == mPlayControlObserver) {
            FlagUtil.setiObserverBase(null);
        }
    }
}
