/*
 * Supplies a ViewPager with pages taken from a caller-provided list of ready-made Views, attaching
 * each View to the pager when it is shown and removing it when the pager drops it.
 */
package cn.zenrevik.player.lockscreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 锁屏适配器
 */
public class LockScreenViewPagerAdapter extends PagerAdapter {

    //数据集
    private ArrayList<View> adapterViews = null;

    private Activity mActivity;

    public LockScreenViewPagerAdapter(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 数据集合
     */
    public void setDatas(final ArrayList<View> adapterViews) {
        // Keeps the caller's list itself, so later changes to that list show through;
        // notifyDataSetChanged is not called here.
        this.adapterViews = adapterViews;
    }

    @Override
    public int getCount() {
        // Until a list is set the pager has zero pages.
        if (null != adapterViews) {
            return adapterViews.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Identity works because instantiateItem returns the page View itself as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // 只添加尚未挂到其他父布局上的页面
        if (adapterViews.get(position) != null && adapterViews.get(position).getParent() == null) {
            // Adding a View that already has a parent would throw, so a page still attached
            // elsewhere is left where it is but is still returned as the key.
            container.addView(adapterViews.get(position));
        }
        return adapterViews.get(position);
    }


}
