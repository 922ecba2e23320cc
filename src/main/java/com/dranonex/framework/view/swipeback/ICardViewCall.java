/*
 * Callbacks a card-stack host implements. CardItemTouchHelperCallback calls ICardSlideX with the
 * top card's horizontal offset while it is swiped, and with 0 when it settles.
 */
package com.dranonex.framework.view.swipeback;

import android.view.View;

import com.dranonex.framework.bean.CardInfoBean;

import java.util.Map;

/**
 * 卡片堆（CoverCard）给卡片、滑动回调和等级条用的接口
 */
public interface ICardViewCall {
    void IPopShow(View hostView, boolean isOwn);

    void IJumpPop(int pos);

    void IFireEvent(String name, Map<String, Object> param);

    void ICardSwiped(CardInfoBean cardInfoBean);

    void ICardSlideX(float x);

    View getTopView();
}
