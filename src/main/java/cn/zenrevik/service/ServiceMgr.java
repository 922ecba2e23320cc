/*
 * Manages the app's binding to the play service. connect starts one bind at a time; when the
 * binder arrives, the connection creates the PlayProxy, tells the service it is connected, runs
 * the caller's one-shot runner and notifies IAppObserver_InitFinished, in that order. All state is
 * static, and isConnected is just whether a proxy exists.
 */
package cn.zenrevik.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.IAppObserver;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.service.remote.AIDLRemoteInterface;

/**
 * 与播放服务（RemoteService，独立进程）的连接
 */
public final class ServiceMgr {
    private static final String REMOTE_SERVICE = "cn.zenrevik.service.remote.RemoteService";
    private static PlayProxy playProxy;
    private static boolean connecting;
    private static Runnable onConnected;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connecting = false;
            AIDLRemoteInterface remote = AIDLRemoteInterface.Stub.asInterface(service);
            // If asInterface yields null, connecting is already cleared but no proxy is set, so
            // isConnected stays false and the runner stays stored.
            if (remote == null) {
                return;
            }
            // The proxy is published before the runner and the observers run, so both can already
            // use getPlayProxy().
            playProxy = new PlayProxy(remote);
            try {
                remote.onConnect();
            } catch (RemoteException e) {
                KwDebug.classicAssert(false, e);
            }
            if (onConnected != null) {
                onConnected.run();
                onConnected = null;
            }
            MsgMgr.syncNotify(MsgID.OBSERVER_APP, new MsgMgr.Caller<IAppObserver>() {
                @Override
                public void call() {
                    ob.IAppObserver_InitFinished();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is dropped; the binding is left in place and connecting stays false.
            playProxy = null;
        }
    };

    private ServiceMgr() {
    }

    /**
     * 绑定播放服务，连上后执行 onConnectedRunner（可为null）并通知 IAppObserver_InitFinished
     */
    public static void connect(Runnable onConnectedRunner) {
        if (isConnected() || connecting) {
            return;
        }
        onConnected = onConnectedRunner;
        Context context = PlayerApp.getContext();
        Intent intent = new Intent().setClassName(context, REMOTE_SERVICE);
        // A false result from bindService leaves connecting false and the runner stored; a later
        // connect overwrites it.
        connecting = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void disconnect() {
        if (isConnected() || connecting) {
            // Unbinding happens only while a bind is pending or established, so a connection that
            // was never bound is not unbound.
            PlayerApp.getContext().unbindService(connection);
        }
        connecting = false;
        playProxy = null;
    }

    public static boolean isConnected() {
        return playProxy != null;
    }

    public static PlayProxy getPlayProxy() {
        return playProxy;
    }
}
