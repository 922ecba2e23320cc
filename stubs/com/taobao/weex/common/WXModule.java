/*
 * Stand-in for the Weex Android SDK (not served): a native module; one instance per page, created when the page
 * first calls it (then initDoSth()), told of the page's activity lifecycle.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void initDoSth() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }
}
