/*
 * Stand-in for KeepLive (com.fanjun.keeplive, not served): the keep-alive work that the app starts and stops.
 * Here it keeps the app's foreground notification settings and tells the app's service when work starts and stops.
 */
package com.fanjun.keeplive;

import android.app.Application;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {

    public enum RunMode {
        ENERGY
    }

    public static ForegroundNotification foregroundNotification;
    private static KeepLiveService keepLiveService;

    private KeepLive() {
    }

    public static void startWork(Application application, RunMode runMode, ForegroundNotification notification,
                                 KeepLiveService service) {
        foregroundNotification = notification;
        keepLiveService = service;
        service.onWorking();
    }

    public static void stopService() {
        if (keepLiveService != null) {
            keepLiveService.onStop();
            keepLiveService = null;
        }
    }
}
