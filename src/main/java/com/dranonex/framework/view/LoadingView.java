/*
 * Spins its image around its own centre. startAnimation builds a linear, endlessly repeating
 * 0–360° rotation taking 800 ms per turn, and endAnimation clears it.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 转圈的加载图标
 */
public class LoadingView extends ImageView {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // Calling this again replaces the running rotation with a fresh one.
        startAnimation(rotate);
    }

    public void endAnimation() {
        clearAnimation();
    }
}
