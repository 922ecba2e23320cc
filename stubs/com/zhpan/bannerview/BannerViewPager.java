/*
 * Replacement for zhpan BannerViewPager 3.1.x (com.zhpan.bannerview, not served) on androidx ViewPager2: the pages
 * of a BaseBannerAdapter, looping when there is more than one; page style MULTI_PAGE_SCALE (8) shows the
 * neighbours' edges (reveal width + page margin) scaled down; page callbacks and setCurrentItem use the item's own
 * position. No indicator is drawn (the app hides it) and there is no auto-play.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends RelativeLayout {
    private static final int MULTI_PAGE_SCALE = 1 << 3;
    private final ViewPager2 mViewPager;
    private BaseBannerAdapter<T, VH> mAdapter;
    private ViewPager2.OnPageChangeCallback mCallback;
    private int mPageStyle;
    private float mPageScale;
    private int mPageMargin;
    private int mRevealWidth;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mCallback != null) {
                    mCallback.onPageScrolled(mAdapter.getRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mCallback != null) {
                    mCallback.onPageSelected(mAdapter.getRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mCallback != null) {
                    mCallback.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        mAdapter = adapter;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        // The slide mode is ignored here, whereas zhpan BannerViewPager uses it to animate its
        // indicator between pages.
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        // The visibility is ignored here because no indicator view exists, whereas zhpan
        // BannerViewPager applies it to its indicator.
        return this;
    }

    public BannerViewPager<T, VH> setPageStyle(int pageStyle, float pageScale) {
        mPageStyle = pageStyle;
        mPageScale = pageScale;
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        mPageMargin = pageMargin;
        return this;
    }

    public BannerViewPager<T, VH> setRevealWidth(int revealWidth) {
        mRevealWidth = revealWidth;
        return this;
    }

    public BannerViewPager<T, VH> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        mCallback = callback;
        return this;
    }

    public void create(List<T> data) {
        CompositePageTransformer transformer = new CompositePageTransformer();
        transformer.addTransformer(new MarginPageTransformer(mPageMargin));
        // Only MULTI_PAGE_SCALE gets the revealed neighbours and the scaling here; any other
        // style, such as MULTI_PAGE or MULTI_PAGE_OVERLAP, gets plain pages with the margin only,
        // whereas zhpan BannerViewPager lays those styles out as well.
        if (mPageStyle == MULTI_PAGE_SCALE) {
            RecyclerView recyclerView = (RecyclerView) mViewPager.getChildAt(0);
            recyclerView.setPadding(mRevealWidth + mPageMargin, 0, mRevealWidth + mPageMargin, 0);
            recyclerView.setClipToPadding(false);
            transformer.addTransformer(this::scalePage);
        }
        mViewPager.setPageTransformer(transformer);
        mAdapter.setData(data);
        mViewPager.setAdapter(mAdapter);
        if (mAdapter.isCanLoop()) {
            int middle = BaseBannerAdapter.MAX_VALUE / 2;
            mViewPager.setCurrentItem(middle - middle % data.size(), false);
        }
    }

    // 两边的页按离中间的距离缩小
    private void scalePage(@NonNull View page, float position) {
        page.setScaleY(1 - Math.min(1f, Math.abs(position)) * (1 - mPageScale));
    }

    /**
     * 转到列表中的第item项；循环时走最近的方向
     */
    public void setCurrentItem(int item) {
        int current = mViewPager.getCurrentItem();
        if (!mAdapter.isCanLoop()) {
            mViewPager.setCurrentItem(item);
            return;
        }
        int size = mAdapter.mList.size();
        int real = mAdapter.getRealPosition(current);
        if (item == 0 && real == size - 1) {
            mViewPager.setCurrentItem(current + 1);
        } else if (real == 0 && item == size - 1) {
            mViewPager.setCurrentItem(current - 1);
        } else if (item != real) {
            mViewPager.setCurrentItem(current + item - real);
        }
    }
}
