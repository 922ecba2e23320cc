/*
 * Handles the page's alert request. It parses the JSON object in jsParams and shows a dialog with
 * an OK button only, because cancelTitle is passed as null. Pressing OK reports success once to
 * the page's jscallback.
 */
package com.dranonex.framework.event.modal;

import android.content.Context;

import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.model.WeexEventBean;
import com.dranonex.framework.utils.WxCallBackUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 提示框{title, message, okTitle}：点确定后回调页面
 */
public class EventAlert {
    public void perform(Context context, final WeexEventBean bean) {
        // getAsJsonObject throws IllegalStateException when jsParams is JSON but not an object.
        JsonObject params = JsonParser.parseString(bean.getJsParams()).getAsJsonObject();
        ModalManager.BmAlert.showAlert(context, text(params, "title", null), text(params, "message", ""),
                text(params, "okTitle", "确定"), (dialog, which) -> WxCallBackUtils.callBackCallSuccessOneTime(bean.getJscallback()),
                null, null);
    }

    /**
     * Shared with the other modal events in this package. has() is true for an explicit JSON null,
     * and getAsString on that null throws UnsupportedOperationException.
     */
    static String text(JsonObject params, String key, String defaultText) {
        return params.has(key) ? params.get(key).getAsString() : defaultText;
    }
}
