/*
 * Outcome callbacks a native operation reports back to the calling page.
 */
package com.dranonex.framework.utils;

/**
 * 原生操作的结果，回给页面的调用方
 */
public interface JsResult {
    void success();

    void fail();

    void complete();
}
