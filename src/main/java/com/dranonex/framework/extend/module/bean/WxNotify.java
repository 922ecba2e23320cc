/*
 * An immutable carrier of a notification key and the page's params string, both fixed in the
 * constructor.
 */
package com.dranonex.framework.extend.module.bean;

/**
 * 页面发给原生的通知（EventBus）：key和页面的参数
 */
public class WxNotify {
    private final String key;
    private final String params;

    public WxNotify(String key, String params) {
        this.key = key;
        this.params = params;
    }
}
