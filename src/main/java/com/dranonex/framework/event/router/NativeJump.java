/*
 * Opens pages in MainActivity by passing the page name or path under
 * AbstractWeexActivity.PAGE_URL. jumpTranslatePage can store a callback in a static slot, which
 * EventBack fires and clears when the opened page goes back.
 */
package com.dranonex.framework.event.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranonex.framework.R;
import com.dranonex.framework.activity.AbstractWeexActivity;
import com.dranonex.framework.activity.MainActivity;
import com.google.gson.JsonObject;
import com.taobao.weex.bridge.JSCallback;

/**
 * 打开原生承载的页面：page是assets/pages下的页面名或页面文件的路径
 */
public class NativeJump {
    /**
     * A single slot shared with EventBack, so a second jump replaces a callback that is still
     * pending.
     */
    static JSCallback sBackCallback;

    public static void jumpTranslatePage(Context context, String page, JsonObject options, JsonObject params,
                                         JSCallback callback, boolean isRunBackCallback) {
        // Passing isRunBackCallback false also clears any callback left by an earlier jump.
        sBackCallback = isRunBackCallback ? callback : null;
        open(context, page);
    }

    public static void jumpPlayPage(Context context) {
        // The play page's name comes from the string resource play_page.
        open(context, context.getString(R.string.play_page));
    }

    private static void open(Context context, String page) {
        Intent intent = new Intent(context, MainActivity.class).putExtra(AbstractWeexActivity.PAGE_URL, page);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
