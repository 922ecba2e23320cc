/*
 * Touch layer that tells single taps from rapid repeated taps and plays a floating heart on each
 * repeat. dispatchTouchEvent counts down events and reschedules a delayed runnable. A down within
 * 500 ms of the previous one calls moreClick, spawns a heart ImageView and consumes the event. The
 * runnable reports oneClick only if a single down came before 500 ms of quiet, and the static
 * helpers build the linear animators the heart uses.
 */
package com.dranonex.framework.extend.comoponents.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dranonex.framework.R;

import java.util.Random;

/**
 * 点赞特效类
 */

public class ClickLikeView extends RelativeLayout {
    private Context mContext;
    /**
     * Static, so shared by every instance.
     */
    private static int timeout = 500;// 单击判定的等待时长
    /**
     * One angle is picked at random for each heart.
     */
    float[] rotationAngles = {-30, -20 , 0 ,  20, 30};
    private ClickCallBack mOnClickListener;

    private long lastClickTime = 0;// 记录最后一次点击的时间
    private long INTERVAL = 500;// 最大双击时间间隔
    private int clickCount = 0;// 点击记数
    /**
     * Created in initView on the constructing thread's looper; the single-tap runnable runs there.
     */
    private Handler handler;
    /**
     * When false, touches pass straight to the children with no counting.
     */
    private boolean enableTouch = true;

    public interface ClickCallBack{
        void oneClick();
        void moreClick();
    }

    public ClickLikeView(Context context) {
        super(context);
        initView(context);
    }

    public ClickLikeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClickLikeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        handler = new Handler();
    }

    /**
     * Fires 500 ms after the last down. Taps at 0 and 300 ms: the count is 2 when it fires at 800
     * ms, so there is no oneClick, only the second tap's moreClick. Taps at 0 and 600 ms: oneClick
     * at 500 ms, count reset, then another at 1100 ms.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (clickCount == 1 && mOnClickListener != null){// 单击事件
                mOnClickListener.oneClick();
            }
            clickCount = 0;
        }
    };

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    public void enableTouch(boolean enable){
        enableTouch = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // getAction() is compared unmasked, so only a first-finger down counts, not extra
        // pointers.
        if (enableTouch && e.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount ++;
            handler.removeCallbacks(runnable);// 移除待执行的单击回调
            handler.postDelayed(runnable, timeout);
            // lastClickTime starts at 0, so the first tap's gap is huge and it never counts as a
            // repeat.
            long curTime = System.currentTimeMillis();
            long dura = curTime - lastClickTime;
            lastClickTime = curTime;
            // A repeat returns true, so children never see that down; a single tap falls through
            // to super.
            if (dura < INTERVAL) {

                if (mOnClickListener != null) {
                    mOnClickListener.moreClick();
                }

                final ImageView imageView = new ImageView(mContext);
                // The 300x300 px heart is centred horizontally on the touch (x-150) with its
                // bottom edge at the touch point (y-300).
                LayoutParams params = new LayoutParams(300,300);
                params.leftMargin = (int) e.getX() - 150;
                params.topMargin = (int) e.getY() - 300;
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.click_love));
                imageView.setLayoutParams(params);

                addView(imageView);

                final AnimatorSet set = new AnimatorSet();


                // Timeline: 0–100 ms scale 2→0.9 and fade in; rotation jumps at once to the picked
                // angle; 150–200 ms scale 0.9→1; 400–1200 ms rise 600 px; 400–700 ms fade out;
                // 400–1100 ms scale 1→3, so the set ends at 1200 ms.
                set.play(scale(imageView, "scaleX", 2.0f, 0.9f, 100, 0))
                        .with(scale(imageView, "scaleY", 2.0f, 0.9f, 100, 0))
                        .with(rotation(imageView,0,0,
                                rotationAngles[new Random().nextInt(rotationAngles.length)]))
                        .with(alpha(imageView, 0.0f, 1.0f, 100, 0))
                        .with(scale(imageView, "scaleX", 0.9f, 1.0f, 50, 150))
                        .with(scale(imageView, "scaleY", 0.9f, 1.0f, 50, 150))
                        .with(translationY(imageView, 0, -600, 800, 400))
                        .with(alpha(imageView, 1.0f, 0.0f, 300, 400))
                        .with(scale(imageView, "scaleX", 1.0f, 3.0f, 700, 400))
                        .with(scale(imageView, "scaleY", 1.0f, 3.0f, 700, 400));
                set.start();
                // Added after start but still called, since the set runs over later frames; each
                // heart is removed at the end so views do not pile up.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removeViewInLayout(imageView);
                    }
                });
                return true;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Each helper interpolates linearly and waits startDelay before running for duration.
     */
    public static ObjectAnimator scale(View target, String name, float p0, float p1, long duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, name, p0, p1);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static ObjectAnimator translationX(View target, float p0, float p1, long duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationX", p0, p1);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static ObjectAnimator translationY(View target, float p0, float p1, long duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationY", p0, p1);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static ObjectAnimator alpha(View target, float p0, float p1, long duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "alpha", p0, p1);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    /**
     * With a single value the animator starts from the view's current rotation; with duration 0
     * the value applies at once.
     */
    public static ObjectAnimator rotation(View target,long duration, long startDelay,float... p0) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "rotation", p0);
        objectAnimator.setDuration(duration);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {// 这个input值根据duration计算后，会从0根据ObjectAnimator.ofFloat()的参数，依次赋值给target对象
                return input;//当input==0时，会执行ObjectAnimator.ofFloat(target, "rotation", p0)的p0中的第一个参数，如果input==1了，执行最后一个参数。
            }
        });
        return objectAnimator;
    }

    /**
     * Null drops both callbacks while counting and hearts continue.
     */
    public void setmOnClickListener(ClickCallBack mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public ClickCallBack getmOnClickListener(){
        return mOnClickListener;
    }
}
