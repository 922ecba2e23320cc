/*
 * An abstract FrameLayout base for the card-flip lottery view. Subclasses implement takeLottery
 * and must pass attrs and defStyleAttr through the only constructor.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 翻卡抽奖的视图
 */
public abstract class ITakeLotteryView extends FrameLayout {

    public ITakeLotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void takeLottery();
}
