/*
 * Draws a recording waveform as vertical bars centered on the middle line, one bar per data chunk.
 * setWaveData may be called from a recording thread. It stores each chunk's peak as a level from 0
 * to 1 in a list locked on itself, then asks for a redraw. onDraw draws the newest levels that
 * fit, from left to right. Bar width and gap start at 2 dp and can be changed.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dranonex.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音波形：每段录音数据画成一格竖条，高度随这段的峰值，从左往右排，排满后最早的移出
 */
public class AudioView extends View {
    private final List<Float> mLevels = new ArrayList<>();
    private final Paint mPaint = new Paint();
    private int mLineWidth;
    private int mLineSpace;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp each, for example 4 px at density 2.
        mLineWidth = mLineSpace = (int) (2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.app_color));
    }

    /**
     * 录音机线程也会调
     */
    public void setWaveData(short[] data) {
        int peak = 0;
        for (short s : data) {
            // The short is widened to int first, so -32768 gives 32768 and the level below tops
            // out at exactly 1.
            peak = Math.max(peak, Math.abs(s));
        }
        synchronized (mLevels) {
            mLevels.add(peak / 32768f);
            // Keeps one more level than full steps fit: width 100 with step 8 keeps 13. While the
            // width is 0, before layout, nothing is trimmed.
            int max = getWidth() / (mLineWidth + mLineSpace) + 1;
            while (getWidth() > 0 && mLevels.size() > max) {
                mLevels.remove(0);
            }
        }
        // postInvalidate rather than invalidate, because this may run off the UI thread.
        postInvalidate();
    }

    public void clearData() {
        synchronized (mLevels) {
            mLevels.clear();
        }
        postInvalidate();
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setLineSpace(int space) {
        mLineSpace = space;
        invalidate();
    }

    public void setLineWidth(int width) {
        mLineWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int step = mLineWidth + mLineSpace;
        int h = getHeight();
        synchronized (mLevels) {
            // The last bar needs no trailing gap, hence + mLineSpace. Width 100, bar 4 and gap 4
            // give 104 / 8 = 13 bars, the last ending at 100.
            int n = Math.min(mLevels.size(), (getWidth() + mLineSpace) / step);
            for (int i = 0; i < n; i++) {
                // Takes the newest n levels; a level of 1 fills the full height. The 0.5 minimum
                // half-height means silence still draws a 1 px line.
                float half = Math.max(0.5f, mLevels.get(mLevels.size() - n + i) * h / 2);
                canvas.drawRect(i * step, h / 2f - half, i * step + mLineWidth, h / 2f + half, mPaint);
            }
        }
    }
}
