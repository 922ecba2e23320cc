/*
 * Decides whether the Xiaomi lock-screen display applies, and starts or stops MiLockService. The
 * decision combines the device brand with the MIUI UI version, which it reads from the system
 * partition's build.prop file.
 */
package cn.zenrevik.player.lockscreen.milock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 锁屏播放信息展示工具类
 */
public class MiLockUtils {
    public static boolean isUseXiaoMiLockScreen(){
        // Public entry point that passes the check's result back unchanged.
        return isSupportXiaoMiLockScreen();
    }
    /**
     * 是否需要启用小米的锁屏效果
     */
    private static boolean isSupportXiaoMiLockScreen() {
        boolean result = false;
        // The brand is compared case-insensitively, and because && short-circuits, build.prop is
        // read only when the brand matches.
        if ("Xiaomi".equalsIgnoreCase(android.os.Build.BRAND) && isNewThanV5()) {
            result = true;
        }
        return result;
    }

    private static boolean isNewThanV5() {
        boolean result = false;
        Properties pre = new Properties();
        try {
            File file = new File(Environment.getRootDirectory(), "build.prop");
            // Any read failure is logged and leaves the Properties empty, so the lookup below
            // yields null and the result is false.
            try (InputStream in = new FileInputStream(file)) {
                pre.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String versionName = pre.getProperty("ro.miui.ui.version.name");

        if (versionName != null) {
            // Every "V" is removed, not only the leading one. "V12" becomes "12", which parses to
            // 12 and passes; "V5" gives 5 and fails.
            if (versionName.startsWith("V")) {
                versionName = versionName.replace("V", "").trim();
            }
            if (TextUtils.isDigitsOnly(versionName)) {
                int versionCode = 0;
                // If parsing fails, versionCode stays 0 and the result stays false.
                try {
                    versionCode = Integer.parseInt(versionName);
                } catch (NumberFormatException localNumberFormatException) {
                }

                if (versionCode >= 6) {
                    result = true;
                }
            } else {
                // Any version that is not digits only, such as "12.5" after stripping, counts as
                // supported.
                result = true;
            }
        }
        return result;
    }

    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Parses the string form of the SDK level; an unparsable value returns 0.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException localNumberFormatException) {
        }
        return version;
    }

    public static void startMiLockService(Context context) {
        // A null context is ignored without error, here and in stopMiLockService.
        if (null != context) {
            Intent updateService = new Intent(context, MiLockService.class);
            context.startService(updateService);
        }
    }
    public static void stopMiLockService(Context context) {
        if (null != context) {
            Intent updateService = new Intent(context, MiLockService.class);
            context.stopService(updateService);
        }
    }
}
