/*
 * Shows a window of mCount lyric lines from a list of Lrc entries and colours the current line. A
 * vertical drag picks another line, whose time goes to the listener on release. updateTime moves
 * the current index and touch events move the drag index. Both go through refresh, which finds the
 * first visible line, writes the visible texts to the content description and redraws. The layout
 * height is the count times one line step. Subclasses change the count, spacing and indicator
 * fields directly.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.zenrevik.player.lyrics.Lrc;

import java.util.ArrayList;
import java.util.List;

/**
 * 几行歌词（默认2行），当前行变色；上下拖动选一行，松手按该行时间播放。
 * 显示的几行也写进contentDescription
 */
public class LrcView extends View {

    public interface OnPlayIndicatorLineListener {
        void onPlay(long time, String content);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The view's own list, filled from the caller's list with addAll, so later changes to the
     * caller's list do not show here. updateTime relies on the entries being in ascending time
     * order.
     */
    private final List<Lrc> mLines = new ArrayList<>();
    private OnPlayIndicatorLineListener mListener;
    protected int mCount = 2;
    protected int mLineSpace;
    protected boolean mIndicatorEnabled = true;
    protected int mIndicateColor = Color.BLACK;
    private int mCurColor = Color.BLACK, mNormalColor = Color.GRAY;
    /**
     * Index of the playing line. It is -1 before the first line's time and when there is no data.
     */
    private int mCurrent = -1;
    // 拖动中选中的行，-1为没在拖
    private int mDragLine = -1;
    private float mDownY;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(15 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLineSpace = (int) (8 * density);
    }

    public void setLrcData(List<Lrc> lines) {
        mLines.clear();
        if (lines != null) {
            mLines.addAll(lines);
        }
        // Both indexes are reset because they pointed into the old list and could now be out of
        // range.
        mCurrent = -1;
        mDragLine = -1;
        refresh();
    }

    public void setOnPlayIndicatorLineListener(OnPlayIndicatorLineListener listener) {
        mListener = listener;
    }

    public void setCount(int count) {
        // Kept at 1 or more, so firstShown and onMeasure never work with zero lines.
        mCount = Math.max(1, count);
        requestLayout();
        refresh();
    }

    public void setLyricTextColor(int curColor, int normalColor) {
        mCurColor = curColor;
        mNormalColor = normalColor;
        mIndicateColor = curColor;
        invalidate();
    }

    /**
     * 播放到time毫秒：当前行为开始时间不晚于它的最后一行
     */
    public void updateTime(long time) {
        int current = -1;
        // Linear scan from the start. For example, times 0, 5000 and 9000 with time 6000 give
        // current 1, and a negative time leaves -1.
        while (current + 1 < mLines.size() && mLines.get(current + 1).getTime() <= time) {
            current++;
        }
        // Refreshes only when the line changes, so frequent progress ticks do not redraw.
        if (current != mCurrent) {
            mCurrent = current;
            refresh();
        }
    }

    /**
     * 一行字的高度
     */
    public float getTextHeight(int line) {
        return mPaint.descent() - mPaint.ascent();
    }

    // 显示的第一行：居中的行（拖动时为选中行）往上(count-1)/2行
    private int firstShown() {
        int center = mDragLine >= 0 ? mDragLine : Math.max(mCurrent, 0);
        return Math.max(0, Math.min(center - (mCount - 1) / 2, mLines.size() - mCount));
    }

    private void refresh() {
        StringBuilder sb = new StringBuilder();
        int first = firstShown();
        for (int i = first; i < Math.min(first + mCount, mLines.size()); i++) {
            sb.append(i > first ? " / " : "").append(mLines.get(i).getText());
        }
        setContentDescription(sb.toString());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declines the gesture when there is no listener, the indicator is off or there are no
        // lines, so touches go to the parent.
        if (mListener == null || !mIndicatorEnabled || mLines.isEmpty()) {
            return false;
        }
        float step = getTextHeight(0) + mLineSpace;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int line = Math.max(mCurrent, 0) + Math.round((mDownY - event.getY()) / step);
                mDragLine = Math.max(0, Math.min(line, mLines.size() - 1));
                refresh();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap without a move leaves mDragLine at -1, so nothing is played.
                if (mDragLine >= 0) {
                    Lrc lrc = mLines.get(mDragLine);
                    // Cleared and redrawn before the listener runs, so the window snaps back to
                    // the current line.
                    mDragLine = -1;
                    refresh();
                    mListener.onPlay(lrc.getTime(), lrc.getText());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragLine = -1;
                refresh();
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (mCount * (getTextHeight(0) + mLineSpace));
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getTextHeight(0) + mLineSpace;
        int first = firstShown();
        for (int i = first; i < Math.min(first + mCount, mLines.size()); i++) {
            // The dragged line's colour takes precedence over the current line's.
            mPaint.setColor(i == mDragLine ? mIndicateColor : i == mCurrent ? mCurColor : mNormalColor);
            // Each line sits in a slot one step high. Half the spacing above it, plus the ascent,
            // puts the baseline inside the slot.
            float y = (i - first) * step + mLineSpace / 2f - mPaint.ascent();
            canvas.drawText(mLines.get(i).getText(), getWidth() / 2f, y, mPaint);
        }
    }
}
