/*
 * Shows the shared loading dialog with an optional message, then reports success to the page at
 * once rather than when the dialog closes.
 */
package com.dranonex.framework.event.modal;

import android.content.Context;

import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.model.WeexEventBean;
import com.dranonex.framework.utils.WxCallBackUtils;
import com.google.gson.JsonParser;

/**
 * 加载框{message}
 */
public class EventShowLoading {
    public void perform(Context context, WeexEventBean bean) {
        // With no jsParams, or no message key, the message is null and the dialog shows no text.
        String message = bean.getJsParams() == null ? null
                : EventAlert.text(JsonParser.parseString(bean.getJsParams()).getAsJsonObject(), "message", null);
        ModalManager.BmLoading.showLoading(context, message);
        WxCallBackUtils.callBackCallSuccessOneTime(bean.getJscallback());
    }
}
