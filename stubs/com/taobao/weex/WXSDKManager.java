/*
 * Stand-in for the Weex Android SDK (not served): the pages that are alive, by instance id.
 */
package com.taobao.weex;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKManager {
    private static final WXSDKManager sManager = new WXSDKManager();
    private final Map<String, WXSDKInstance> mInstances = new LinkedHashMap<>();

    public static WXSDKManager getInstance() {
        return sManager;
    }

    public Map<String, WXSDKInstance> getAllInstanceMap() {
        return mInstances;
    }
}
