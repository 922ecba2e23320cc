/*
 * Singleton that watches connectivity broadcasts and forwards each change to IAppObserver
 * listeners through MsgMgr. init registers the receiver once and release unregisters it, with the
 * registered flag guarding against double registration or unregistration. The state checks read
 * the active network from the application's ConnectivityManager.
 */
package cn.zenrevik.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.IAppObserver;

/**
 * 监听网络变化，通知 IAppObserver_NetworkStateChanged
 */
public final class NetworkStateUtil {
    private static final NetworkStateUtil instance = new NetworkStateUtil();
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both flags are read when the broadcast arrives and captured as finals, so observers
            // get the state of that moment even though delivery is handed to MsgMgr.asyncNotify.
            final boolean connected = isConnected();
            final boolean wifi = isWifiConnected();
            MsgMgr.asyncNotify(MsgID.OBSERVER_APP, new MsgMgr.Caller<IAppObserver>() {
                @Override
                public void call() {
                    ob.IAppObserver_NetworkStateChanged(connected, wifi);
                }
            });
        }
    };

    private NetworkStateUtil() {
    }

    public static NetworkStateUtil getInstance() {
        return instance;
    }

    /**
     * Repeated calls do nothing while registered; release unregisters through its own Context
     * argument, which Android expects to be the one that registered the receiver.
     */
    public synchronized void init(Context context) {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public synchronized void release(Context context) {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) PlayerApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service or an active network is missing, which both callers treat as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
