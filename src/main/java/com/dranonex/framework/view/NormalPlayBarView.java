/*
 * A white play bar with rounded top corners, built on PlayBarView, with previous, play/pause,
 * next, play-list and play-mode buttons. The base constructor calls findView, which inflates the
 * layout, reads the current play mode and playing state from ModMgr.getPlayControl() and installs
 * pressed/normal background selectors. The same view is the click listener for the four transport
 * buttons and passes each click to the play control or to the base helpers. The base class's
 * observer drives the play/pause icon through setPlay, and this class adds its own observer so the
 * mode icon follows play-mode changes made elsewhere.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.zenrevik.player.messagemgr.IObserverBase;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.player.playcontrol.PlayMode;

import com.dranonex.framework.R;
import com.dranonex.framework.utils.BackGroundUtil;
import com.dranonex.framework.utils.MusicPlayBubbleManager;
import com.dranonex.widget.utils.ColorUtils;

/**
 * 普通样式的playbar
 */
public class NormalPlayBarView extends PlayBarView {
    /**
     * Assigned only after the super constructor returns, so it is still null while findView runs;
     * findView uses getContext() instead.
     */
    private Context mContext;

    /**
     * Filled in by findView, which runs inside the base constructor; these fields have no
     * initializers, so the values set there survive the rest of construction.
     */
    private ImageView pre, list, modeView, next, state;

    public NormalPlayBarView(Context context) {
        super(context);
        mContext = context;
    }

    public NormalPlayBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public NormalPlayBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Reacts only to play-mode changes and reuses setPlayModeState, which also writes the mode
     * back to the play control.
     */
    private IObserverBase mPlayControlObserver = new PlayControlObserver() {

        @Override
        public void IPlayControlObserver_ChangePlayMode(int mode) {
            super.IPlayControlObserver_ChangePlayMode(mode);
            if (modeView != null) {
                setPlayModeState(modeView, mode);
            }
        }
    };

    /**
     * super registers the base observer too, so while attached two observers listen under
     * OBSERVER_PLAYCONTROL, one for play state and this one for mode.
     */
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

    @Override
    protected void findView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_play_bar, this);
        modeView = findViewById(R.id.iv_play_mode);
        // Syncs the icon with the stored mode; any mode other than single-circle is shown with the
        // loop icon and stored as all-circle.
        setPlayModeState(modeView, ModMgr.getPlayControl().getPlayMode());
        modeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int playMode = ModMgr.getPlayControl().getPlayMode();
                // Two-state toggle: any mode other than all-circle goes to all-circle, and
                // all-circle goes to single-circle; setPlayModeState both swaps the icon and saves
                // the new mode.
                if (playMode != PlayMode.MODE_ALL_CIRCLE) {
                    setPlayModeState(modeView, PlayMode.MODE_ALL_CIRCLE);
                } else {
                    setPlayModeState(modeView, PlayMode.MODE_SINGLE_CIRCLE);
                }
            }
        });
        pre = findViewById(R.id.iv_play_pre);
        state = findViewById(R.id.iv_play_state);
        next = findViewById(R.id.iv_play_next);
        list = findViewById(R.id.iv_play_list);
        // A border color of 0 means no stroke; this call also records white as mColor for later
        // showBarBorder calls.
        setRoundBackground(this, ColorUtils.getColor("#ffffff"), 0);

        setImageSelector(pre, R.drawable.playbay_last_down, R.drawable.playbay_last_up);
        // The button shows stop while playing and play otherwise; setPlay keeps it in step after
        // this.
        if (ModMgr.getPlayControl().isPlaying())
            setImageSelector(state, R.drawable.playbay_stop_down, R.drawable.playbay_stop_up);
        else
            setImageSelector(state, R.drawable.playbay_play_down, R.drawable.playbay_play_up);
        setImageSelector(next, R.drawable.playbay_next_down, R.drawable.playbay_next_up);
        setImageSelector(list, R.drawable.play_list_down, R.drawable.play_list_up);
        MusicPlayBubbleManager.setView(0, state);
    }

    /**
     * 设置播放模式的状态
     *
     * @param view
     */
    private void setPlayModeState(ImageView view, int mode) {
        // Only single-circle keeps its own icon; every other value, e.g. a random mode, gets the
        // loop icon and is saved as all-circle, so calling this can change the player's mode.
        if (mode == PlayMode.MODE_SINGLE_CIRCLE) {
            view.setBackground(BackGroundUtil.generatePressedSelector(R.drawable.play_one_down, R.drawable.play_one_up));
            ModMgr.getPlayControl().setPlayMode(PlayMode.MODE_SINGLE_CIRCLE);
        } else {
            view.setBackground(BackGroundUtil.generatePressedSelector(R.drawable.play_loop_down, R.drawable.play_loop_up));
            ModMgr.getPlayControl().setPlayMode(PlayMode.MODE_ALL_CIRCLE);
        }
    }

    @Override
    protected void setPlay(boolean isPlay) {
        super.setPlay(isPlay);
        // state is still null if a play event arrives before findView has assigned it.
        if (state != null) {
            if (isPlay)
                setImageSelector(state, R.drawable.playbay_stop_down, R.drawable.playbay_stop_up);
            else
                setImageSelector(state, R.drawable.playbay_play_down, R.drawable.playbay_play_up);
        }
    }


    /**
     * In this class only the four transport buttons get this listener, through setImageSelector;
     * the mode button has its own listener, so its clicks do not reach this method.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        PlayControlImpl playControl = ModMgr.getPlayControl();
        if (id == R.id.iv_play_pre) {//上一曲
            playControl.playPre();
        } else if (id == R.id.iv_play_state) {//播放暂停
            doPlayState();
        } else if (id == R.id.iv_play_next) {//下一曲
            playControl.playNext();
        } else if (id == R.id.iv_play_list) {//播放列表
            doPlayList();
        }
    }

    public void setImageSelector(ImageView v, int downRes, int upRes) {
        if (v == null)
            return;
        v.setBackground(BackGroundUtil.generatePressedSelector(downRes, upRes));
        // An existing listener is kept, so repeated icon swaps from setPlay don't reassign it and
        // a listener set elsewhere is not replaced.
        if (!v.hasOnClickListeners())
            v.setOnClickListener(this);
    }
}
