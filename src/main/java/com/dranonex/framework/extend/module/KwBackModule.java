/*
 * A Weex module that holds LOG_HOST as a public static field, shared across the process and
 * changeable by any caller.
 */
package com.dranonex.framework.extend.module;

import com.taobao.weex.common.WXModule;

/**
 * 后台相关的设置；LOG_HOST为空时日志发往默认地址
 */
public class KwBackModule extends WXModule {
    public static String LOG_HOST = "";
}
