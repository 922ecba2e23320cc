/*
 * Replacement for zhpan BannerViewPager 3.1.x's BaseBannerAdapter (com.zhpan.bannerview, not served): the pages'
 * RecyclerView adapter. The page views come from getLayoutId/createViewHolder; a list of more than one item loops
 * (MAX_VALUE adapter positions, each the item at position % size), and onBind gets the item's own position.
 * Each page keeps its holder through a redraw (stable ids: the adapter position).
 */
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    static final int MAX_VALUE = 500;
    protected List<T> mList = new ArrayList<>();

    public BaseBannerAdapter() {
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createViewHolder(itemView, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        int realPosition = getRealPosition(position);
        onBind(holder, mList.get(realPosition), realPosition, mList.size());
    }

    @Override
    public int getItemCount() {
        return isCanLoop() ? MAX_VALUE : mList.size();
    }

    /**
     * Loops whenever there is more than one item; BannerViewPager's own adapter also requires its
     * canLoop setting to be on.
     */
    boolean isCanLoop() {
        return mList.size() > 1;
    }

    int getRealPosition(int position) {
        return mList.isEmpty() ? 0 : position % mList.size();
    }

    void setData(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    protected abstract void onBind(VH holder, T data, int position, int pageSize);

    public abstract VH createViewHolder(View itemView, int viewType);

    public abstract int getLayoutId(int viewType);
}
