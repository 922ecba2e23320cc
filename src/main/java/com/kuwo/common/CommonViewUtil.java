/*
 * Builds and shows a hint popup below an anchor view. The popup is not touchable, so touches reach
 * the views beneath it and the card under it can still be swiped. It is returned so the caller can
 * dismiss it.
 */
package com.kuwo.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranonex.framework.R;

public final class CommonViewUtil {
    private CommonViewUtil() {
    }

    /**
     * 卡片下方的滑动提示气泡；不拦触摸，卡片照样能滑
     */
    public static PopupWindow showCoverSlidePop(View anchor, Context context, boolean isOwn) {
        TextView content = new TextView(context);
        content.setText(R.string.cover_slide_tip);
        PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setTouchable(false);
        pop.showAsDropDown(anchor);
        return pop;
    }
}
