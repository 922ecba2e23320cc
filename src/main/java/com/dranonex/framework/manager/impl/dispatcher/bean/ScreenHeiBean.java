/*
 * Immutable event holding a page instance id and the new height of its container; both are set
 * only in the constructor.
 */
package com.dranonex.framework.manager.impl.dispatcher.bean;

/**
 * 页面容器的新高度（EventBus）：wxId是页面实例的id
 */
public class ScreenHeiBean {
    private String wxId;
    private int hei;

    public ScreenHeiBean(String wxId, int hei) {
        this.wxId = wxId;
        this.hei = hei;
    }

    public String getWxId() {
        return wxId;
    }

    public int getHei() {
        return hei;
    }
}
