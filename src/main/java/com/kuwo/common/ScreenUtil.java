/*
 * Forwards dp-to-pixel conversion unchanged to DeviceUtil.dp2px.
 */
package com.kuwo.common;

import android.content.Context;

import cn.zenrevik.player.util.DeviceUtil;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int dp2px(Context context, int dp) {
        return DeviceUtil.dp2px(context, dp);
    }
}
