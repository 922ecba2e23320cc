/*
 * A circular play control for a music bar. It inflates a layout holding a rotating cover view and
 * a pause overlay, sends single and double taps through a GestureDetector to a listener, and
 * mirrors the player status read from ModMgr.getPlayControl() on each call instead of keeping its
 * own copy. Callers push cover art, rotation state and progress updates. The size constructor runs
 * the normal inflation first and then sets mSize and runs inflateNewLayout again, so the cover and
 * play button are resized.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.DeviceUtil;
import cn.zenrevik.service.PlayProxy;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.R;
import com.dranonex.framework.event.router.NativeJump;
import com.dranonex.framework.module.glide.GlideApp;
import com.dranonex.framework.utils.ResourceInstance;
import com.dranonex.framework.utils.SignManager;

public class PlayRoundView extends RelativeLayout {

    /**
     * When null, taps are still consumed but trigger nothing.
     */
    private OnSelectedListener mListener;

    private View mPauseView;

    public CircleMusicView mCircleMusicView;

    /**
     * Size in dp; 0 keeps the sizes given by the layout file.
     */
    private float mSize;
    public static final int TIMER_INTERVAL = 500;

    /**
     * Field initializers run after the super constructor, so getContext() is valid here and the
     * detector exists before init() attaches the touch listener.
     */
    private GestureDetector mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap arrives only after the double-tap timeout expires, so a
            // double tap never also fires onCenterViewClicked.
            if (null != mListener) {
                mListener.onCenterViewClicked();
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != mListener) {
                mListener.onCenterViewDoubleClicked();
            }
            return super.onDoubleTap(e);
        }
    });

    /**
     * The chained constructor has already inflated and bound views with mSize 0. Re-running
     * inflateNewLayout applies the size: 40 gives a 40 dp cover and a 37 dp play button.
     */
    public PlayRoundView(Context context, float size) {
        this(context, null);
        mSize = size;
        inflateNewLayout();
    }

    public PlayRoundView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public PlayRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        inflateNewLayout();
    }


    private void init() {
        // Inflating with this as the root returns this view, so the listener covers the whole
        // control. Returning true consumes every event, which lets the detector see the full
        // sequence from ACTION_DOWN onward.
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_centerview_layout, this).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * mPauseView and playButton resolve the same id, so the pause overlay is the view resized
     * below.
     */
    protected void inflateNewLayout() {
        mPauseView = findViewById(R.id.home_bar_play);
        mCircleMusicView = findViewById(R.id.home_bar_music_view);
        FrameLayout playButton = findViewById(R.id.home_bar_play);
        mCircleMusicView.setImageBitmap(ResourceInstance.getRoundBitMap());
        if (mSize != 0) {
            ViewGroup.LayoutParams layoutParams = mCircleMusicView.getLayoutParams();
            layoutParams.width = DeviceUtil.dp2px(getContext(), mSize);
            layoutParams.height = DeviceUtil.dp2px(getContext(), mSize);
            mCircleMusicView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams playButtonParams = playButton.getLayoutParams();
            playButtonParams.width = DeviceUtil.dp2px(getContext(), mSize - 3);
            playButtonParams.height = DeviceUtil.dp2px(getContext(), mSize - 3);
            playButton.setLayoutParams(playButtonParams);

        }
    }

    /**
     * Rotation starts only while the player status is PLAYING; in any other status the view is
     * left as it is.
     */
    public void startCircleMusicViewRotate(boolean startRotate) {
        if (null == mCircleMusicView || null == mPauseView) {
            return;
        }

        if (PlayProxy.Status.PLAYING == ModMgr.getPlayControl().getStatus()) {
            mCircleMusicView.startRotate(true);
            mPauseView.setVisibility(GONE);
        }
    }

    /**
     * Rotation always stops. The overlay can appear only when isShowPause is true, and even then
     * showDoublePauseView checks the real status.
     */
    public void stopCircleMusicViewRotate(boolean isShowPause) {
        if (null == mCircleMusicView || null == mPauseView) {
            return;
        }

        mCircleMusicView.startRotate(false);

        if (isShowPause) {
            showDoublePauseView();
        } else {
            mPauseView.setVisibility(GONE);
        }
    }

    /**
     * The overlay is visible only when a current track exists and the status is not PLAYING.
     */
    public void showDoublePauseView() {
        if (ModMgr.getPlayControl().getNowPlayingMusic() != null) {
            if (ModMgr.getPlayControl().getStatus() != PlayProxy.Status.PLAYING) {
                mPauseView.setVisibility(VISIBLE);
            } else {
                mPauseView.setVisibility(GONE);
            }
        } else {
            mPauseView.setVisibility(GONE);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The load uses the application context, so it is not tied to an activity lifecycle. The same
     * default drawable serves as the placeholder and the error image.
     */
    public void setCircleMusicViewBitmap(String pathOrUrl, boolean isPlaying) {
        if (mCircleMusicView == null) {
            return;
        }
        if (!TextUtils.isEmpty(pathOrUrl)) {
            GlideApp.with(BMWXApplication.getWXApplication()).load(pathOrUrl)
                    .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .error(R.drawable.default_miniplay)
                    .placeholder(R.drawable.default_miniplay)
                    .into(mCircleMusicView);
        } else {
            //默认播放按钮跟新
            mCircleMusicView.setImageBitmap(ResourceInstance.getRoundBitMap());
        }

        // The overlay is refreshed only when the caller reports playing; the real status still
        // decides visibility.
        if (isPlaying) {
            showDoublePauseView();
        }
    }

    public void clearCircleMusicViewBitmap() {
        if (mCircleMusicView == null) {
            return;
        }

        mCircleMusicView.setImageBitmap(ResourceInstance.getRoundBitMap());
    }

    public void setDefaultClickListener() {
        setOnSelectedListener(new OnSelectedListener() {

            @Override
            public void onCenterViewClicked() {

                // The play page opens first. If a track is loaded but not playing, PAUSE resumes
                // it, and any other non-playing status restarts the current list at the current
                // index, provided the list is non-empty.
                NativeJump.jumpPlayPage(getContext());

                if (ModMgr.getPlayControl().getNowPlayingMusic() != null && !ModMgr.getPlayControl().isPlaying()) {

                    if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PAUSE) {
                        ModMgr.getPlayControl().continuePlay();
                    } else {//常态还是继续播放
                        MusicList musicList = ModMgr.getPlayControl().getNowPlayingList();
                        if (musicList != null && musicList.size() > 0) {
                            ModMgr.getPlayControl().play(musicList, ModMgr.getPlayControl().getNowPlayMusicIndex());
                        }
                    }
                }
            }

            @Override
            public void onCenterViewDoubleClicked() {
                doPlayState();
            }
        });
    }


    /**
     * Double-tap toggle: PLAYING pauses, PAUSE resumes, and any other status replays the current
     * list from its current index. It does nothing when no track is loaded.
     */
    public void doPlayState() {

        if (ModMgr.getPlayControl().getNowPlayingMusic() == null) {
            return;
        }

        if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {

            ModMgr.getPlayControl().pause();

        } else if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PAUSE) {

            ModMgr.getPlayControl().continuePlay();

        } else {
            MusicList musicList = ModMgr.getPlayControl().getNowPlayingList();
            if (musicList != null && musicList.size() > 0) {
                ModMgr.getPlayControl().play(musicList, ModMgr.getPlayControl().getNowPlayMusicIndex());
            }
        }

    }

    /**
     * Identifies the caller of a progress refresh; only MAIN can trigger the sign-in timer.
     */
    public enum playType {
        MAIN,
        PLAYBAR
    }


    /**
     * Arcs update only during PLAYING or BUFFERING, and other statuses leave them unchanged.
     * Example: duration 200000 and position 50000 give 0.25, which is 90 degrees.
     */
    public void refreshCircleMusicViewProgressbar(playType type) {
        if (null == mCircleMusicView) {
            return;
        }

        if (ModMgr.getPlayControl() == null) {
            return;
        }

        if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING
                || ModMgr.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING) {
            int duration = ModMgr.getPlayControl().getDuration();
            int nowPos = ModMgr.getPlayControl().getCurrentPos();
            // A zero duration resets both arcs instead of dividing by zero.
            if (duration != 0) {
                // progress is shown as degrees of the circle
                float progress = (float) nowPos * 1.0f / duration;

                mCircleMusicView.setProgress((int) (progress * 360f));

                int bufferpos = ModMgr.getPlayControl().getBufferingPos();
                float bufferprogress = (float) bufferpos * 1.0f / duration;

                mCircleMusicView.setBufferProgress((int) (bufferprogress * 360f));

                // Only MAIN refreshes outside buffering call signInTimer, so PLAYBAR refreshes
                // never advance it.
                if (type == playType.MAIN) {
                    if (ModMgr.getPlayControl().getStatus() != PlayProxy.Status.BUFFERING) {
                        SignManager.getSingleton().signInTimer();
                    }
                }

            } else {
                mCircleMusicView.setProgress(0.0f);
                mCircleMusicView.setBufferProgress(0.0f);
            }
        }
    }


    /**
     * Resets both arcs regardless of the player status.
     */
    public void clearCircleMusicViewProgressbar() {
        if (null == mCircleMusicView) {
            return;
        }

        mCircleMusicView.setProgress(0.0f);
        mCircleMusicView.setBufferProgress(0.0f);
    }

    /**
     * Callbacks that the gesture detector invokes for single and double taps on the control.
     */
    public static interface OnSelectedListener {
        public void onCenterViewClicked();

        public void onCenterViewDoubleClicked();
    }

}
