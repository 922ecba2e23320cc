/*
 * Sends the page a success reply of status 0, empty msg and null data; a null callback is ignored.
 */
package com.dranonex.framework.utils;

import com.taobao.weex.bridge.JSCallback;

/**
 * 回调页面
 */
public class WxCallBackUtils {
    public static void callBackCallSuccessOneTime(JSCallback callback) {
        if (callback != null) {
            callback.invoke(WxDataUtil.buildNormalSuccessJsJson());
        }
    }
}
