/*
 * Closes the current page and fires the back callback that the last NativeJump stored, if there is
 * one.
 */
package com.dranonex.framework.event.router;

import android.app.Activity;
import android.content.Context;

import com.dranonex.framework.model.WeexEventBean;
import com.dranonex.framework.utils.WxCallBackUtils;
import com.taobao.weex.bridge.JSCallback;

/**
 * 关闭当前页面，打开它的页面要求时回调它
 */
public class EventBack {
    public void perform(Context context, WeexEventBean bean) {
        // With a non-Activity context nothing is finished, but the stored callback still fires.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Reading and clearing the shared slot before calling back means the callback runs at most
        // once. A later back with no new jump finds null.
        JSCallback backCallback = NativeJump.sBackCallback;
        NativeJump.sBackCallback = null;
        WxCallBackUtils.callBackCallSuccessOneTime(backCallback);
    }
}
