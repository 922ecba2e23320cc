/*
 * Lays out a RecyclerView as a stack of centred cards. Position 0 is on top, and up to SHOW_ITEM-1
 * cards lie below it, each one level smaller and lower. One further card hides behind the last one
 * at the same level. CardItemTouchHelperCallback reads the same constants, so its swipe animation
 * lines up with this resting layout.
 */
package com.dranonex.framework.view.swipeback;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 卡片叠放：第0张在最上，下面几张依次缩小下移
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {
    // 看得见的卡片数（再下面一张藏在最后一张后面）
    static final int SHOW_ITEM = 3;
    /**
     * Scale lost per level: level 1 is at 95% and level 2 at 90%.
     */
    static final float SCALE_GAP = 0.05f;
    static final int TRANS_Y_GAP = 20;
    static final float ROTATE_DEGREE = 15f;

    // 滑动由ItemTouchHelper在手指移过触摸阈值后自己开始（只有最上面的卡片能滑，见CardItemTouchHelperCallback），
    // 点一下、点两下照样到卡片上的view
    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Adds from the deepest position up to 0, so later views draw on top. For example, 10
        // items lay out positions 3, 2, 1, 0, and 2 items lay out 1, 0. An empty adapter adds
        // nothing.
        for (int position = Math.min(getItemCount() - 1, SHOW_ITEM); position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            // 滑出去的卡片会被拿来重用：放回原处
            view.setTranslationX(0);
            view.setRotation(0);
            // Position 3 shares level 2 with position 2, so it sits hidden behind it.
            int level = Math.min(position, SHOW_ITEM - 1);
            view.setScaleX(1 - level * SCALE_GAP);
            view.setScaleY(1 - level * SCALE_GAP);
            // For example, a 400px card at level 2 moves down 40px.
            view.setTranslationY(level * view.getMeasuredHeight() / (float) TRANS_Y_GAP);
        }
    }
}
