/*
 * Handles the page's confirm request with two buttons. OK reports to the first entry of
 * getCallbacks and cancel to the second, each once. Titles fall back to the defaults through
 * EventAlert.text.
 */
package com.dranonex.framework.event.modal;

import android.content.Context;

import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.model.WeexEventBean;
import com.dranonex.framework.utils.WxCallBackUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 确认框{title, message, okTitle, cancelTitle}：确定回调第一个，取消回调第二个
 */
public class EventConfirm {
    public void perform(Context context, final WeexEventBean bean) {
        JsonObject params = JsonParser.parseString(bean.getJsParams()).getAsJsonObject();
        // The callback list is indexed only when a button is pressed, so the list needs two
        // entries by then; with one entry, pressing cancel throws IndexOutOfBoundsException.
        ModalManager.BmAlert.showAlert(context, EventAlert.text(params, "title", null), EventAlert.text(params, "message", ""),
                EventAlert.text(params, "okTitle", "确定"),
                (dialog, which) -> WxCallBackUtils.callBackCallSuccessOneTime(bean.getCallbacks().get(0)),
                EventAlert.text(params, "cancelTitle", "取消"),
                (dialog, which) -> WxCallBackUtils.callBackCallSuccessOneTime(bean.getCallbacks().get(1)));
    }
}
