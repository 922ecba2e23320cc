/*
 * Shows a cover image clipped to a circle that turns while playing, with an outer ring for buffer
 * and play progress. startRotate starts, pauses or resumes an animator that turns once every 20 s
 * and feeds the angle to onDraw. setProgress and setBufferProgress take sweep angles in degrees,
 * drawn clockwise from the top.
 */
package com.dranonex.framework.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.dranonex.framework.R;

/**
 * 圆形封面：图片裁成圆，播放时转动；外圈画缓冲和播放进度（角度）
 */
public class CircleMusicView extends AppCompatImageView {
    private static final float RING_WIDTH = 2f;
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final RectF mOval = new RectF();
    /**
     * Both progress values are sweep angles from 0 to 360, not percentages.
     */
    private float mProgress, mBufferProgress, mAngle;
    private ValueAnimator mRotate;

    public CircleMusicView(Context context) {
        this(context, null);
    }

    public CircleMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(RING_WIDTH * getResources().getDisplayMetrics().density);
    }

    public void startRotate(boolean start) {
        if (!start) {
            if (mRotate != null) {
                // Pausing keeps the current angle, so a later resume continues from there.
                mRotate.pause();
            }
            return;
        }
        if (mRotate == null) {
            // One turn, 0 to 360 degrees, every 20 seconds, linear and repeated forever.
            mRotate = ValueAnimator.ofFloat(0f, 360f).setDuration(20000);
            mRotate.setRepeatCount(ValueAnimator.INFINITE);
            mRotate.setInterpolator(new LinearInterpolator());
            mRotate.addUpdateListener(a -> {
                mAngle = (float) a.getAnimatedValue();
                invalidate();
            });
            mRotate.start();
        } else {
            mRotate.resume();
        }
    }

    public void setProgress(float degrees) {
        mProgress = degrees;
        invalidate();
    }

    public void setBufferProgress(float degrees) {
        mBufferProgress = degrees;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRotate != null) {
            // Cancelled and dropped on detach; the next startRotate(true) builds a new animator
            // starting at 0 degrees.
            mRotate.cancel();
            mRotate = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The image circle stops one stroke width short of the edge. A 100 px view at density 2
        // has a 4 px stroke, so r is 50 - 4 = 46.
        float r = Math.min(cx, cy) - mRing.getStrokeWidth();
        canvas.save();
        mClip.reset();
        mClip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(mClip);
        // Rotation and clip sit inside save/restore, so only the image turns and the ring drawn
        // after stays fixed.
        canvas.rotate(mAngle, cx, cy);
        super.onDraw(canvas);
        canvas.restore();
        // Moves the radius to the middle of the stroke so the ring fills the band between image
        // and edge: radius 48, with the stroke covering 46 to 50.
        r += mRing.getStrokeWidth() / 2;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mRing.setColor(getResources().getColor(R.color.kw_common_cl_black_alpha_5, null));
        // The buffer arc is drawn first and the play arc on top of it; -90 degrees is twelve
        // o'clock.
        canvas.drawArc(mOval, -90, mBufferProgress, false, mRing);
        mRing.setColor(getResources().getColor(R.color.app_color, null));
        canvas.drawArc(mOval, -90, mProgress, false, mRing);
    }
}
