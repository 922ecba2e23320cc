/*
 * Result callback that also delivers a data object through onResult, on top of what JsResult
 * declares.
 */
package com.dranonex.framework.utils;

/**
 * 带数据的结果
 */
public interface JsDataResult extends JsResult {
    void onResult(Object data);
}
