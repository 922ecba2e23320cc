/*
 * Replacement for zhpan BannerViewPager 3.1.x's BaseViewHolder (com.zhpan.bannerview, not served): a page's view
 * holder; bindData gets the page's item, its place in the list and the list's size.
 */
package com.zhpan.bannerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data, int position, int pageSize);
}
