/*
 * Draws a horizontal seek bar made of three stacked bars (track, buffer and progress, each clamped
 * to 0–100) and a rounded button at the progress point that can carry text. Setters store values
 * and invalidate, and onDraw converts the percentages to x positions inside the padding. Touches
 * are reported to the listener: down announces tracking, move reports the current values, and up
 * or cancel reports the final ones. When mSpeed is false, touch does not change the progress but
 * the callbacks still fire.
 */
package com.dranonex.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 进度条：底条、缓冲、进度，进度处一个圆角按钮，按钮里写进度文字（如"01:05/03:20"）；进度为0到100
 */
public class RoundSeekBar extends View {

    public interface OnProgressChangeListener {
        // 松手：拖到的进度
        void onChange(int progress, int secondaryProgress);

        void onStartTrackingTouch();

        // 拖动中
        void onMove(int progress, int secondaryProgress);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private OnProgressChangeListener mListener;
    private int mWayColor = 0x33000000, mProgressColor = Color.BLACK, mSlideColor = Color.BLACK;
    private int mBufferColor = 0x66000000, mTextColor = Color.WHITE;
    /**
     * Both are percentages from 0 to 100, clamped by their setters.
     */
    private int mProgress, mBuffer;
    private String mText = "";
    private boolean mShowText = true, mShowButton = true;
    // 能否拖动改变进度
    private boolean mSpeed = true;

    public RoundSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    public void setSeekBarWayColor(int color) {
        mWayColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setSeekBarSlideColor(int color) {
        mSlideColor = color;
        invalidate();
    }

    public void setBufferColor(int color) {
        mBufferColor = color;
        invalidate();
    }

    public void setCircleButtonTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setBufferProgress(int progress) {
        mBuffer = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setSelectProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressText(String text) {
        mText = text;
        // The text is also the content description, so screen readers hear the text shown on the
        // button.
        setContentDescription(text);
        invalidate();
    }

    public void isShowButtonText(boolean show) {
        mShowText = show;
        invalidate();
    }

    public void mIsShowButton(boolean show) {
        mShowButton = show;
        invalidate();
    }

    public void setSpeed(boolean speed) {
        mSpeed = speed;
    }

    private int progressAt(float x) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Maps x inside the padded width to a percentage. For example, with left padding 10 and
        // 200 usable pixels, x=60 gives 25. With no usable width, the current progress is kept.
        return w <= 0 ? mProgress : Math.max(0, Math.min(100, (int) ((x - getPaddingLeft()) * 100 / w)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, or with no listener, the bar ignores touches and leaves them to the
        // parent.
        if (!isEnabled() || mListener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture once the user starts dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
                mListener.onStartTrackingTouch();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSpeed) {
                    setSelectProgress(progressAt(event.getX()));
                }
                // Called even when dragging cannot change the progress, in which case it reports
                // the unchanged values.
                mListener.onMove(mProgress, mBuffer);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up, so the last position is still reported as the final
                // one.
                if (mSpeed) {
                    setSelectProgress(progressAt(event.getX()));
                }
                mListener.onChange(mProgress, mBuffer);
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is 20dp, unless the parent's spec imposes another size.
        int h = (int) (20 * mDensity);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float w = getWidth() - left - getPaddingRight();
        float cy = getHeight() / 2f;
        float line = 2 * mDensity;
        mPaint.setColor(mWayColor);
        canvas.drawRect(left, cy - line / 2, left + w, cy + line / 2, mPaint);
        mPaint.setColor(mBufferColor);
        // Drawn before the progress, so the progress bar covers the part of the buffer it
        // overlaps.
        canvas.drawRect(left, cy - line / 2, left + w * mBuffer / 100, cy + line / 2, mPaint);
        mPaint.setColor(mProgressColor);
        float x = left + w * mProgress / 100;
        canvas.drawRect(left, cy - line / 2, x, cy + line / 2, mPaint);
        if (mShowButton) {
            // The button width is the text width plus 12dp, or just 12dp when the text is hidden.
            float bw = (mShowText ? mPaint.measureText(mText) : 0) + 12 * mDensity;
            // The button centres on the progress point but is clamped to the track. For example,
            // with left 0, track 200, button 40 and progress 0, it starts at 0 rather than -20.
            float bl = Math.max(left, Math.min(left + w - bw, x - bw / 2));
            float h = 8 * mDensity;
            mPaint.setColor(mSlideColor);
            // The corner radius is half of the 16dp height, which gives fully round ends.
            canvas.drawRoundRect(bl, cy - h, bl + bw, cy + h, h, h, mPaint);
            if (mShowText) {
                mPaint.setColor(mTextColor);
                canvas.drawText(mText, bl + bw / 2, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
            }
        }
    }
}
