/*
 * Stand-in for KeepLive (com.fanjun.keeplive, not served): the keep-alive work that the app starts and stops.
 * Here it tells the app's service when the work starts and stops.
 */
package com.fanjun.keeplive;

import android.app.Application;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {

    public enum RunMode {
        ENERGY
    }

    private static KeepLiveService keepLiveService;

    private KeepLive() {
    }

    public static void startWork(Application application, RunMode runMode, ForegroundNotification notification,
                                 KeepLiveService service) {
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
