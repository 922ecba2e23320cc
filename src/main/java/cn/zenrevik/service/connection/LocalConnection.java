/*
 * Singleton used on the play-service side to bind back to the app's LocalService and hold its AIDL
 * interface. connect binds once and keeps a one-shot callback that runs on connection; disconnect
 * unbinds and forgets the interface. The bound flag tracks the bind request, while localInterface
 * tracks whether the service is actually connected.
 */
package cn.zenrevik.service.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.service.local.AIDLLocalInterface;
import cn.zenrevik.service.local.LocalService;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;

/**
 * 播放服务进程到应用进程 LocalService 的连接
 */
public final class LocalConnection {
    private static final LocalConnection instance = new LocalConnection();

    private AIDLLocalInterface localInterface;
    private AIDLPlayDelegate playDelegate;
    private Runnable onConnected;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localInterface = AIDLLocalInterface.Stub.asInterface(service);
            if (onConnected != null) {
                onConnected.run();
                onConnected = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            localInterface = null;
        }
    };

    private LocalConnection() {
    }

    public static LocalConnection getInstance() {
        return instance;
    }

    /**
     * 绑定应用进程的 LocalService；callback 为连上后执行的任务（可为null）
     */
    public void connect(Runnable callback) {
        // While bound, further calls are ignored along with their callback, so only the first
        // caller's callback runs.
        if (!bound) {
            onConnected = callback;
            Context context = PlayerApp.getContext();
            // bound mirrors the result of bindService, so a failed bind lets the next call try
            // again.
            bound = context.bindService(new Intent(context, LocalService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void disconnect() {
        if (bound) {
            PlayerApp.getContext().unbindService(connection);
            bound = false;
        }
        localInterface = null;
    }

    public AIDLLocalInterface getInterface() {
        return localInterface;
    }

    /**
     * 应用侧连上了播放服务，确认回连
     */
    public void onConnectCallback() {
        if (localInterface == null) {
            // While bound is true, whether the bind is pending or the service dropped, connect
            // returns at once, so this only starts a bind when none was requested or the last one
            // failed.
            connect(null);
        }
    }

    public void setPlayDelegate(AIDLPlayDelegate delegate) {
        playDelegate = delegate;
    }
}
