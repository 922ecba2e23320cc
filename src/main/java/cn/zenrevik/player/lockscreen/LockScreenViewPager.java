/*
 * A lock-screen pager that turns the swipe position into unlock callbacks. onPageScrolled records
 * the page index and pixel offset, and onTouchEvent tracks whether a finger is down. Both feed
 * handleUnlock, which acts only while no touch is active, so lifting the finger re-checks the last
 * recorded position. isFinish lets onFinish or onOpenKugou fire once, until setUnlockCallback
 * clears it. getCurrentAlpha derives a fade value from the same offset.
 */
package cn.zenrevik.player.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 自定义的锁屏专用的ViewPager
 */
public class LockScreenViewPager extends ViewPager {

    private boolean isTouching = false;
    private int mOffsetPixels;
    /**
     * Lower bound returned by getCurrentAlpha; it is static but not final, so it is shared by all
     * instances.
     */
    private static float MIN_ALPHA = 0.3f;
    private UnlockCallback mUnlockCallback;
    private int mPosition;
    private boolean isFinish; //是否已经执行了 打开酷狗 或者 解锁操作

    public LockScreenViewPager(final Context context) {
        super(context);
        initMyViewPager();
    }

    public LockScreenViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initMyViewPager();
    }

    /**
     * 设置解锁回调
     */
    public void setUnlockCallback(UnlockCallback unlockCallback) {
        // Clearing the flag lets a newly set callback receive onFinish or onOpenKugou again.
        isFinish = false;
        this.mUnlockCallback = unlockCallback;
    }

    /**
     * 初始化
     */
    private void initMyViewPager() {
        setStaticTransformationsEnabled(true);

        // Turns off the edge glow when the first or last page is pulled past its limit.
        ViewCompat.setOverScrollMode(this, ViewCompat.OVER_SCROLL_NEVER);
    }

    /**
     * 当ViewPager引导页有滑动时，各个引导页有动作时的回调函数
     *
     * @param position             选中的page index
     * @param positionOffset       当前页面偏移的百分比
     * @param positionOffsetPixels 当前页面偏移的像素位置
     */
    @Override
    protected void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        mOffsetPixels = positionOffsetPixels;
        mPosition = position;
        handleUnlock(position);
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void handleUnlock(int position) {
        // The ratio is offset pixels over content width, and branches are tried in order. Example
        // with width 1000: on page 0, offset 300 gives 0.3 and a one-time onFinish, while offset
        // 505 gives 0.505 and onUnlock on every call. On page 1, offset 600 gives onUnlock, and
        // only 0.5 to just under 0.51 reaches onOpenKugou. On page 2, offset under 100 gives
        // onOpenKugou.
        if (null != mUnlockCallback && (float) mOffsetPixels / getClientWidth() <= 0.5 && position == 0 && !isTouching) {
            //位置在第0页最左边完全解锁
            if (!isFinish) {
                isFinish = true;
                mUnlockCallback.onFinish();
            }
        } else if (null != mUnlockCallback && (float) mOffsetPixels / getClientWidth() <= 0.51 && position == 0 && !isTouching) {
            mUnlockCallback.onUnlock();
        } else if (null != mUnlockCallback && (float) mOffsetPixels / getClientWidth() >= 0.51 && position == 1 && !isTouching) {
            mUnlockCallback.onUnlock();
        } else if (null != mUnlockCallback && (float) mOffsetPixels / getClientWidth() >= 0.5 && position == 1 && !isTouching) {
            //位置停留在第1页最右边 完全显示第二页时打开酷狗
            if (!isFinish) {
                isFinish = true;
                mUnlockCallback.onOpenKugou();
            }
        } else if (null != mUnlockCallback && (float) mOffsetPixels / getClientWidth() < 0.1 && position == 2 && !isTouching) {
            if (!isFinish) {
                isFinish = true;
                mUnlockCallback.onOpenKugou();
            }
        }
    }

    /**
     * 记录触摸状态，抬起或取消时处理解锁
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                isTouching = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                isTouching = false;
                // Scroll checks made during the drag were skipped because isTouching was true, so
                // the release re-evaluates the last scrolled position.
                handleUnlock(mPosition);
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 获取当前的控件的alpha值
     */
    public float getCurrentAlpha() {
        // Example with width 1000: offset 200 gives 0.2, so 0.3 is returned; offset 800 returns
        // 0.8.
        return Math.max(MIN_ALPHA, (float) mOffsetPixels / getClientWidth());
    }

    /**
     * 获取控件的宽度
     */
    private int getClientWidth() {
        // Measured width minus horizontal padding, so it stays 0 until the view has been measured.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 解锁回调接口
     */
    public interface UnlockCallback {
        /**
         * 当解锁动画结束
         */
        void onFinish();

        void onOpenKugou();

        /**
         * 当支持解锁
         */
        void onUnlock();
    }

    public void setLockScreenViewPagerAdapter(PagerAdapter mViewPagerAdapter) {
        setAdapter(mViewPagerAdapter);
    }
}
