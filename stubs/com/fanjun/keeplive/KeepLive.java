/*
 * Stand-in for KeepLive (com.fanjun.keeplive, not served): the keep-alive work that the app starts and stops.
 * Here it posts the keep-alive notification from the app's settings (title, description, icon; a tap calls the
 * app's click listener), tells the app's service when the work starts and stops, and takes the notification away.
 */
package com.fanjun.keeplive;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {

    /**
     * Only ENERGY exists in this stub, whereas KeepLive also offers ROGUE.
     */
    public enum RunMode {
        ENERGY
    }

    private static final String CHANNEL = "keeplive";
    private static final String CLICK = "com.fanjun.keeplive.CLICK_NOTIFICATION";
    private static final int NOTIFICATION_ID = 13690;
    private static KeepLiveService keepLiveService;
    private static Application app;
    private static BroadcastReceiver clickReceiver;

    private KeepLive() {
    }

    /**
     * The runMode argument is ignored here, while KeepLive uses it to choose how it keeps the
     * process alive; this stub only posts the notification and calls onWorking at once.
     */
    public static void startWork(Application application, RunMode runMode, final ForegroundNotification notification,
                                 KeepLiveService service) {
        app = application;
        keepLiveService = service;
        clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notification.getForegroundNotificationClickListener().foregroundNotificationClick(context, intent);
            }
        };
        ContextCompat.registerReceiver(app, clickReceiver, new IntentFilter(CLICK), ContextCompat.RECEIVER_NOT_EXPORTED);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, notification.getTitle(),
                NotificationManager.IMPORTANCE_MIN));
        PendingIntent tap = PendingIntent.getBroadcast(app, 0, new Intent(CLICK).setPackage(app.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        nm.notify(NOTIFICATION_ID, new Notification.Builder(app, CHANNEL).setSmallIcon(notification.getIconRes())
                .setContentTitle(notification.getTitle()).setContentText(notification.getDescription())
                .setOngoing(true).setContentIntent(tap).build());
        service.onWorking();
    }

    public static void stopService() {
        if (keepLiveService != null) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            app.unregisterReceiver(clickReceiver);
            keepLiveService.onStop();
            keepLiveService = null;
        }
    }
}
