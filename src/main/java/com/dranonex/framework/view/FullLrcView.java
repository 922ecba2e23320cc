/*
 * Makes the number of visible lyric lines follow the view height. On each size change, or each
 * change of line spacing, the height is divided by one line step (text height plus spacing), and
 * the result goes to setCount, which keeps it at 1 or more.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全屏歌词：显示高度放得下的行数，当前行居中；可关掉拖动选行（指示线）
 */
public class FullLrcView extends LrcView {

    public FullLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableShowIndicator(boolean enable) {
        mIndicatorEnabled = enable;
    }

    public void setCurrentIndicateLineTextColor(int color) {
        mIndicateColor = color;
        invalidate();
    }

    public void setLrcLineSpaceHeight(int px) {
        mLineSpace = px;
        // Before the first layout the height is 0, so the existing count is kept.
        setCount(getHeight() > 0 ? (int) (getHeight() / (getTextHeight(0) + mLineSpace)) : mCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, height 300 with 20px text and 10px spacing gives 10 lines.
        setCount((int) (h / (getTextHeight(0) + mLineSpace)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers instead of the count-based height of LrcView, so here
        // the count is derived from the height and not the reverse.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
