/*
 * Mutable carrier for one page-to-native request: the page context, the handler class name, the
 * raw parameter text and the callbacks used to answer the page. DispatchEventManager reads key,
 * context and jscallback from it.
 */
package com.dranonex.framework.model;

import android.content.Context;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;

/**
 * 页面交给原生处理的事件：key是处理它的类名
 */
public class WeexEventBean {
    private Context context;
    /**
     * Passed to Class.forName, so it must be a fully qualified class name.
     */
    private String key;
    private String jsParams;
    /**
     * Single reply channel; when it is non-null, the dispatcher sends its missing-handler error
     * here.
     */
    private JSCallback jscallback;
    private ArrayList<JSCallback> callbacks;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJsParams() {
        return jsParams;
    }

    public void setJsParams(String jsParams) {
        this.jsParams = jsParams;
    }

    public JSCallback getJscallback() {
        return jscallback;
    }

    public void setJscallback(JSCallback jscallback) {
        this.jscallback = jscallback;
    }

    public ArrayList<JSCallback> getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(ArrayList<JSCallback> callbacks) {
        this.callbacks = callbacks;
    }
}
