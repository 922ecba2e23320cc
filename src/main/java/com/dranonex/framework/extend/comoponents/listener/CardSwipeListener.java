/*
 * Drives the overlay animation while a card is dragged and reports finished swipes to the page
 * through ICardViewCall. RIGHT maps to pick, and any other non-zero direction maps to diss.
 * showDirection remembers the animation that is loaded, so the file is swapped only when the
 * direction changes. Each swiped card fires moveChange with the card as JSON, and onSwipedClear
 * fires clear.
 */
package com.dranonex.framework.extend.comoponents.listener;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.dranonex.framework.R;
import com.dranonex.framework.bean.CardInfoBean;
import com.dranonex.framework.extend.comoponents.view.ClickLikeView;
import com.dranonex.framework.view.swipeback.CardItemTouchHelperCallback;
import com.dranonex.framework.view.swipeback.ICardViewCall;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡片滑动：滑动中按方向和幅度放pick（右）/diss（左）动画；滑出后告诉页面（moveChange {type, data}），滑完了clear
 */
public class CardSwipeListener implements CardItemTouchHelperCallback.OnSwipeListener<CardInfoBean> {
    private final LottieAnimationView lottie;
    private final ICardViewCall iCardViewCall;
    /**
     * 0 means no overlay is shown, and any other value is the direction whose animation is
     * currently loaded.
     */
    private int showDirection;

    public CardSwipeListener(LottieAnimationView lottie, Context context, ICardViewCall iCardViewCall) {
        this.lottie = lottie;
        this.iCardViewCall = iCardViewCall;
    }

    @Override
    public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
        // Loading a Lottie file on every move frame would be wasteful, so the animation is loaded
        // only when the direction changes, while the progress is updated on every call.
        if (direction != showDirection) {
            showDirection = direction;
            if (direction == 0) {
                lottie.setVisibility(View.GONE);
                return;
            }
            lottie.setAnimation(direction == ItemTouchHelper.RIGHT ? "lottie/card/click_pick.json" : "lottie/card/click_diss.json");
            lottie.setVisibility(View.VISIBLE);
        }
        // The sign of ratio is dropped, so -0.4 and 0.4 both give progress 0.4.
        lottie.setProgress(Math.abs(ratio));
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, CardInfoBean bean, int direction) {
        // Resetting to 0 makes the next swipe load its animation again, even if it goes the same
        // way.
        showDirection = 0;
        lottie.setVisibility(View.GONE);
        // 滑走的卡片不再接点击：按下时记的单击不算到下一张上
        ((ClickLikeView) viewHolder.itemView.findViewById(R.id.like_view)).setmOnClickListener(null);
        // The host is told about the swiped card before the page event is fired.
        iCardViewCall.ICardSwiped(bean);
        Map<String, Object> param = new HashMap<>();
        param.put("type", direction == ItemTouchHelper.RIGHT ? "pick" : "diss");
        // The bean is turned into a Gson string and then into a fastjson JSONObject, so the page
        // gets an object rather than a string.
        param.put("data", JSONObject.parse(new Gson().toJson(bean)));
        iCardViewCall.IFireEvent("moveChange", param);
    }

    @Override
    public void onSwipedClear() {
        // Fires clear with no params once every card has been swiped away.
        iCardViewCall.IFireEvent("clear", null);
    }
}
