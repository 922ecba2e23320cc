/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, not served): a share opens QQ (com.tencent.mobileqq) with the
 * share's data and its answer comes back through onActivityResultData; without QQ on the device the listener gets
 * an error at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final String QQ = "com.tencent.mobileqq";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, 10103);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, 10104);
    }

    private static void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        Intent qq = activity.getPackageManager().getLaunchIntentForPackage(QQ);
        if (qq == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        activity.startActivityForResult(qq.putExtras(params), requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
