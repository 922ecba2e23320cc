/*
 * Replacement for warkiz IndicatorSeekBar 2.x (com.warkiz.widget, not served) on Android's SeekBar: the builder's
 * thumb and its size, the track colours and heights, padding, whether only the thumb can be dragged; no indicator
 * bubble (type 0). Progress and max are SeekBar's; the seek listener hears the user's drag.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private final boolean mOnlyThumbDraggable;

    private IndicatorSeekBar(Builder b) {
        super(b.context);
        mOnlyThumbDraggable = b.onlyThumbDraggable;
        if (b.clearPadding) {
            setPadding(0, 0, 0, 0);
        }
        if (b.thumb != null) {
            LayerDrawable thumb = new LayerDrawable(new Drawable[]{b.thumb});
            thumb.setLayerSize(0, dp(b.thumbSize), dp(b.thumbSize));
            setThumb(thumb);
        }
        LayerDrawable track = new LayerDrawable(new Drawable[]{new ColorDrawable(b.backgroundColor),
                new ClipDrawable(new ColorDrawable(b.progressColor), Gravity.START, ClipDrawable.HORIZONTAL)});
        track.setId(0, android.R.id.background);
        track.setId(1, android.R.id.progress);
        track.setLayerHeight(0, dp(b.backgroundSize));
        track.setLayerHeight(1, dp(b.progressSize));
        track.setLayerGravity(0, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        track.setLayerGravity(1, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        setProgressDrawable(track);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onSeeking(new SeekParams());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 只许拖滑块时，按在滑块外不算
        if (mOnlyThumbDraggable && event.getAction() == MotionEvent.ACTION_DOWN
                && Math.abs(event.getX() - getPaddingLeft() + getThumbOffset() - getThumb().getBounds().centerX())
                > getThumb().getBounds().width() / 2f) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        private final Context context;
        private boolean clearPadding, onlyThumbDraggable;
        private Drawable thumb;
        private int thumbSize, progressColor, progressSize, backgroundColor, backgroundSize;

        Builder(Context context) {
            this.context = context;
        }

        public Builder clearPadding(boolean clearPadding) {
            this.clearPadding = clearPadding;
            return this;
        }

        /**
         * 0：不显示指示器，这里只有这一种
         */
        public Builder showIndicatorType(int type) {
            // The type is ignored and no indicator is drawn for any value, whereas warkiz
            // IndicatorSeekBar shows the indicator that the type selects.
            return this;
        }

        public Builder thumbDrawable(Drawable thumb) {
            this.thumb = thumb;
            return this;
        }

        public Builder thumbSize(int dp) {
            thumbSize = dp;
            return this;
        }

        public Builder trackProgressColor(int color) {
            progressColor = color;
            return this;
        }

        public Builder trackProgressSize(int dp) {
            progressSize = dp;
            return this;
        }

        public Builder trackBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder trackBackgroundSize(int dp) {
            backgroundSize = dp;
            return this;
        }

        public Builder onlyThumbDraggable(boolean onlyThumbDraggable) {
            this.onlyThumbDraggable = onlyThumbDraggable;
            return this;
        }

        public IndicatorSeekBar build() {
            return new IndicatorSeekBar(this);
        }
    }
}
