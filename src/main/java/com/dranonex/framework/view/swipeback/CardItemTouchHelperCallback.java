/*
 * ItemTouchHelper callback for a card stack laid out by CardLayoutManager, in which only the card
 * at position 0 can be swiped left or right and nothing can be dragged. While swiping, onChildDraw
 * tilts the top card, lifts the cards beneath it by one level in step with the swipe, reports a
 * ratio to the listener and passes the horizontal offset to ICardViewCall. A completed swipe
 * removes the item from the shared data list, refreshes the adapter and tells the listener, with
 * one more call when the list becomes empty. onSelectedChanged tracks whether a swipe is in
 * progress and when it ended.
 */
package com.dranonex.framework.view.swipeback;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 卡片左右滑：滑出的卡片从列表删掉，下面的卡片跟着放大上移；方向为ItemTouchHelper.LEFT/RIGHT
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    // 拖动结束后这么久内（ms），按钮不模拟滑动
    public static int interTime = 500;
    // 上次松开卡片的时间
    public long interrputTime;
    private final RecyclerView.Adapter adapter;
    /**
     * The same list the adapter shows. onSwiped removes from it directly, so the caller and the
     * adapter must share it.
     */
    private final List<T> dataList;
    private final ICardViewCall iCardViewCall;
    private OnSwipeListener<T> mListener;
    /**
     * True only while the swipe action state is active, as set in onSelectedChanged.
     */
    private boolean isDragging;

    public interface OnSwipeListener<T> {
        // ratio -1到1，direction LEFT/RIGHT，回到原处为0
        void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

        void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

        void onSwipedClear();
    }

    public CardItemTouchHelperCallback(RecyclerView.Adapter adapter, List<T> dataList, ICardViewCall iCardViewCall) {
        this.adapter = adapter;
        this.dataList = dataList;
        this.iCardViewCall = iCardViewCall;
    }

    public void setOnSwipedListener(OnSwipeListener<T> listener) {
        mListener = listener;
    }

    /**
     * 用户正拖着卡片（提示气泡该收起）
     */
    public boolean isNeedDisMiss() {
        return isDragging;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // 只有顶上的卡片能滑
        return makeMovementFlags(0, viewHolder.getLayoutPosition() == 0 ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Reordering is refused, and getMovementFlags gives no drag flags either.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // 按下卡片开始拖，松手（滑出或回到原处）时结束
        isDragging = actionState == ItemTouchHelper.ACTION_STATE_SWIPE;
        if (!isDragging) {
            // Any state other than swipe, including idle after a release, records the time.
            interrputTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes by layout position, which is 0 for the only card that can be swiped.
        T removed = dataList.remove(viewHolder.getLayoutPosition());
        // A full refresh, so CardLayoutManager lays out the whole stack again.
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSwiped(viewHolder, removed, direction);
            // Checked after the removal, so for the last card the empty-list call follows the
            // swiped call.
            if (adapter.getItemCount() == 0) {
                mListener.onSwipedClear();
            }
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        View itemView = viewHolder.itemView;
        // The ratio reaches ±1 at the swipe threshold. For example, with width 1000 and threshold
        // 0.5, dX -250 gives -0.5, and anything past 500 stays at 1.
        float ratio = Math.max(-1, Math.min(1, dX / (recyclerView.getWidth() * getSwipeThreshold(viewHolder))));
        // The tilt is proportional, up to ROTATE_DEGREE at the threshold.
        itemView.setRotation(ratio * CardLayoutManager.ROTATE_DEGREE);
        // 下面的卡片往上一层（最底下藏着的那张不动）
        int count = recyclerView.getChildCount();
        // Child 0 is the deepest view because CardLayoutManager adds the deepest card first. When
        // more than SHOW_ITEM children exist, the hidden one at index 0 is skipped. The last
        // child, the top card, is always excluded.
        for (int i = count > CardLayoutManager.SHOW_ITEM ? 1 : 0; i < count - 1; i++) {
            View view = recyclerView.getChildAt(i);
            int level = count - 1 - i;
            // level is the card's depth, and the swipe ratio lifts it toward the next level. For
            // example, depth 2 at ratio 0.5 scales to 1 - 1.5*0.05 = 0.925.
            float scale = 1 - (level - Math.abs(ratio)) * CardLayoutManager.SCALE_GAP;
            view.setScaleX(scale);
            view.setScaleY(scale);
            // The vertical offset follows the same fractional level, at one TRANS_Y_GAP-th of the
            // card height per level.
            view.setTranslationY((level - Math.abs(ratio)) * view.getMeasuredHeight() / CardLayoutManager.TRANS_Y_GAP);
        }
        if (iCardViewCall != null) {
            iCardViewCall.ICardSlideX(dX);
        }
        if (mListener != null) {
            // The direction is 0 when the card is back at its start.
            mListener.onSwiping(viewHolder, ratio, ratio < 0 ? ItemTouchHelper.LEFT : ratio > 0 ? ItemTouchHelper.RIGHT : 0);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the tilt from onChildDraw, so the view is not left rotated.
        viewHolder.itemView.setRotation(0f);
        // 滑出或回到原处：卡片停在原位
        if (iCardViewCall != null) {
            iCardViewCall.ICardSlideX(0);
        }
    }
}
