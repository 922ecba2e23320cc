/*
 * Closes the shared loading dialog and then reports success to the page.
 */
package com.dranonex.framework.event.modal;

import android.content.Context;

import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.model.WeexEventBean;
import com.dranonex.framework.utils.WxCallBackUtils;

/**
 * 关闭加载框
 */
public class EventDismissLoading {
    public void perform(Context context, WeexEventBean bean) {
        ModalManager.BmLoading.dismissLoading();
        // Reports success even when no dialog was open, because dismissLoading does nothing in
        // that case.
        WxCallBackUtils.callBackCallSuccessOneTime(bean.getJscallback());
    }
}
