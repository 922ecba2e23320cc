/*
 * Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common): the served jars (9.3.8, 9.4.4) carry no stack map
 * frames (they are made for dex), so the JVM refuses to load MobclickAgent. An event is recorded in the log (tag
 * "MobclickAgent") with its id and parameters, where Umeng would keep it for its upload.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        Log.i("MobclickAgent", eventId + " " + params);
    }
}
