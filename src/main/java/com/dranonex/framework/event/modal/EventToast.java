/*
 * Shows a native toast from the page's message and duration in milliseconds; no JS callback is
 * made.
 */
package com.dranonex.framework.event.modal;

import android.content.Context;

import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.model.WeexEventBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 提示{message, duration(毫秒)}
 */
public class EventToast {
    public void perform(Context context, WeexEventBean bean) {
        JsonObject params = JsonParser.parseString(bean.getJsParams()).getAsJsonObject();
        // A missing duration becomes 0, which ModalManager maps to a short toast. 3000 gives a
        // long toast, and exactly 2000 stays short.
        ModalManager.BmToast.toast(context, EventAlert.text(params, "message", ""),
                params.has("duration") ? params.get("duration").getAsInt() : 0);
    }
}
