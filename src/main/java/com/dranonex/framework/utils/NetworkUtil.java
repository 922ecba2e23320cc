/*
 * Returns NOT_REACHABLE when there is no connectivity service, no active network, or the network
 * is not connected. Otherwise returns the active network's type name, such as WIFI or MOBILE.
 */
package com.dranonex.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：没有网络时为NOT_REACHABLE，否则为网络类型（WIFI、MOBILE）
 */
public class NetworkUtil {
    public static String status(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NOT_REACHABLE" : info.getTypeName();
    }
}
