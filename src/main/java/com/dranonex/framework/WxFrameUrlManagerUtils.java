/*
 * Builds account and sign-in request URLs from one fixed host through static helpers; the class
 * cannot be instantiated.
 */
package com.dranonex.framework;

import android.net.Uri;

/**
 * 账号、签到相关的请求地址
 */
public final class WxFrameUrlManagerUtils {
    private static final String HOST = "http://api.example";

    private WxFrameUrlManagerUtils() {
    }

    public static String getAutoLoginUrl() {
        return HOST + "/api/user/autoLogin";
    }

    public static String signUrl(long uid, String token) {
        // A null token becomes empty and the token is percent-encoded: uid 5 with token "a b" ends
        // in ?uid=5&token=a%20b.
        return HOST + "/api/sign?uid=" + uid + "&token=" + Uri.encode(token == null ? "" : token);
    }

    public static String uploadPlayMusicTimeUrl(long sec) {
        return HOST + "/api/sign/playTime?sec=" + sec;
    }
}
