package com.dranonex.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one lazily created, process-wide instance that reuses a single Toast.
 * It uses double-checked locking on the volatile field so only one instance is created across
 * threads.
 */
public class ToastUtil {

    private Toast mToast;
    private volatile static ToastUtil mToastUtil;


    private ToastUtil() {
    }

    public static ToastUtil getSingleton() {
        if (mToastUtil == null) {
            synchronized (ToastUtil.class) {
                if (mToastUtil == null) {
                    mToastUtil = new ToastUtil();
                }
            }
        }
        return mToastUtil;
    }

    public void ShowToast(final String content) {
        if(AppUtils.getContext() == null){
            return;
        }
        // Does nothing when no application context is available.
        ShowToast(AppUtils.getContext(),content);
    }

    public void ShowToast(Context context,final String content) {
        if (mToast == null) {
            // The context is used only when the Toast is first created; later calls just replace
            // its text, so their context argument is ignored.
            mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
        }
        mToast.show();
    }
}
