/*
 * Reads display metrics to turn density-independent units into pixels and report screen size, and
 * probes a system property to tell MIUI builds from others.
 */
package cn.zenrevik.player.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class DeviceUtil {
    public static final int ROM_OTHER = 0;
    public static final int ROM_MIUI = 3;

    private DeviceUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus
        // 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWid(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHei(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 3 为MIUI，其余为0
     */
    public static int getRomType() {
        try {
            // SystemProperties is reached by reflection, and any failure on the way falls through
            // to ROM_OTHER.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            if (!TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"))) {
                return ROM_MIUI;
            }
        } catch (Exception ignored) {
        }
        return ROM_OTHER;
    }
}
