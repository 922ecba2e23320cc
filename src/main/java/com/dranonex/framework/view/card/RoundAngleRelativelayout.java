/*
 * A RelativeLayout whose children are clipped to a rounded rectangle with a 16dp radius. The
 * outline provider reads the view's current width and height each time the outline is computed, so
 * the rounding follows resizes, and setClipToOutline applies the cut.
 */
package com.dranonex.framework.view.card;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * 圆角（16dp）裁剪的RelativeLayout，卡片上放视频
 */
public class RoundAngleRelativelayout extends RelativeLayout {
    public RoundAngleRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 16 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
