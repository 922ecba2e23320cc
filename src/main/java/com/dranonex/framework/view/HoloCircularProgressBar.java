/*
 * Draws a circular progress ring with a number in the middle. It draws a full background ring,
 * then an arc from 12 o'clock clockwise covering progress times 360 degrees, then the text centred
 * on top. Each setter stores its value and calls invalidate, and onDraw reads the fields, so the
 * setters can be called in any order. When the view is disabled the arc is skipped, leaving only
 * the ring and the text.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条，中间画倒计时的秒数
 */
public class HoloCircularProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Ring thickness, 2dp in pixels. It is also the inset from the edge, so the stroke is not
     * clipped.
     */
    private final float mStroke;
    private float mProgress;
    private int mProgressColor = Color.BLACK;
    private int mBackgroundColor = Color.LTGRAY;
    private int mTextColor = Color.BLACK;
    private String mText = "";

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStroke = 2 * density;
        mPaint.setTextSize(12 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 0到1
     */
    public void setProgress(float progress) {
        // Clamped so the arc never goes past a full turn or backwards. For example, 1.4 becomes 1
        // and -0.2 becomes 0.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * 不可用时只画底环和文字
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    /**
     * @param seconds 中间显示的秒数
     */
    public void setDrawText(int seconds) {
        mText = String.valueOf(seconds);
        // The seconds also become the content description, so accessibility services read the same
        // number that is drawn.
        setContentDescription(mText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side minus the stroke. For example, a 100x80 view with a
        // 4px stroke gives r=36, centred at (50,40).
        float r = Math.min(getWidth(), getHeight()) / 2f - mStroke;
        mRect.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
        mPaint.setColor(mBackgroundColor);
        canvas.drawOval(mRect, mPaint);
        if (isEnabled()) {
            mPaint.setColor(mProgressColor);
            canvas.drawArc(mRect, -90, 360 * mProgress, false, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically,
        // instead of sitting them on the centre line.
        canvas.drawText(mText, getWidth() / 2f, getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
