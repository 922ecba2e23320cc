/*
 * Sends a global event to every live Weex instance.
 */
package com.dranonex.framework.manager.impl;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 向所有页面发全局事件
 */
public class GlobalEventManager {
    public static void doMediatorGlobalEvent(String event, Map<String, Object> params) {
        // Iterates over a copy of the instance map, so instances created or destroyed during a
        // callback do not disturb the loop.
        for (WXSDKInstance instance : new ArrayList<>(WXSDKManager.getInstance().getAllInstanceMap().values())) {
            instance.fireGlobalEventCallback(event, params);
        }
    }
}
