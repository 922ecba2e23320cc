/*
 * Stand-in for the Weex Android SDK (not served): a page's callback handed to a native method.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
