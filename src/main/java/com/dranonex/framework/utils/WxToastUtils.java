/*
 * Shows a short toast for page components through the shared ToastUtil.
 */
package com.dranonex.framework.utils;

/**
 * 页面组件的短提示
 */
public class WxToastUtils {

    public static void showCustomToastShort(String msg) {
        ToastUtil.getSingleton().ShowToast(msg);
    }
}
