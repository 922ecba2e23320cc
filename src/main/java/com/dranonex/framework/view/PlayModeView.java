/*
 * An image button that shows the player's current play mode and moves to the next mode on each
 * click, wrapping after the last one. Its drawable list is indexed directly by the mode number,
 * and every refresh also writes that number back to the play control.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.playcontrol.PlayMode;

import com.dranonex.framework.R;
import com.dranonex.framework.utils.BackGroundUtil;

import java.util.ArrayList;

public class PlayModeView extends AppCompatImageView {
    public PlayModeView(Context context) {
        super(context);
        init();
    }

    public PlayModeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Field initializers run after the super constructor and before each constructor body, so the
     * list exists when init calls setMode.
     */
    private int mModeNum = 0;
    ArrayList<Drawable> modeDrawables = new ArrayList<>();

    public void setMode() {
        mModeNum = ModMgr.getPlayControl().getPlayMode();
        // Built once; each drawable's position in the list is the mode value it shows: single,
        // order, loop, random.
        if (modeDrawables.size() == 0) {
            modeDrawables.add(BackGroundUtil.generatePressedSelector(R.drawable.play_one_down, R.drawable.play_one_up));
            modeDrawables.add(BackGroundUtil.generatePressedSelector(R.drawable.play_order_down, R.drawable.play_order_up));
            modeDrawables.add(BackGroundUtil.generatePressedSelector(R.drawable.play_loop_down, R.drawable.play_loop_up));
            modeDrawables.add(BackGroundUtil.generatePressedSelector(R.drawable.play_random_down, R.drawable.play_random_up));
        }
        setImageDrawable(getBackDrawable(mModeNum));
    }

    private Drawable getBackDrawable(int num) {
        // Only values at or above MODE_MAX wrap, e.g. MODE_MAX itself becomes 0; smaller values
        // pass through and become the stored mode.
        if (num >= PlayMode.MODE_MAX) {
            mModeNum = num % PlayMode.MODE_MAX;
        }
        ModMgr.getPlayControl().setPlayMode(mModeNum);
        return modeDrawables.get(mModeNum);
    }

    private void init() {
        setMode();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click moves one mode forward, and getBackDrawable wraps the value and saves
                // it to the play control.
                mModeNum += 1;
                setImageDrawable(getBackDrawable(mModeNum));
            }
        });
    }
}
