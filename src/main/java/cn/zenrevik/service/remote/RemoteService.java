/*
 * Android service that hosts the remote side and returns an AIDLRemoteInterfaceImpl binder to
 * clients. On creation it builds a play thread handler, a download thread handler and the binder,
 * once per process, through static fields. A static initializer tries to load the native p2p
 * library, and gbLoadP2PLib guards every JNIP2P call. A network observer is attached in init and
 * detached in onDestroy, and keeps the p2p network flag in step with connectivity.
 */
package cn.zenrevik.service.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.observers.AppObserver;
import cn.zenrevik.player.observers.IAppObserver;
import cn.zenrevik.player.performance.PerformanceMgr;
import cn.zenrevik.service.connection.LocalConnection;
import cn.zenrevik.service.local.AIDLLocalInterface;
import cn.zenrevik.service.remote.downloader.DownloadMgr;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

import com.blankj.utilcode.util.NetworkUtils;
import cn.zenrevik.player.util.KwDirs;

public final class RemoteService extends Service {
    public static final String TAG = "RemoteService";
    /**
     * True only if both loading the library and constructing JNIP2P succeeded.
     */
    public static boolean gbLoadP2PLib;
    private static ThreadMessageHandler downloadThreadHandler;
    private static AIDLRemoteInterfaceImpl remoteInterface;
    private static ThreadMessageHandler playThreadHandler;
    private static JNIP2P p2p;
    static {
        try {
            System.loadLibrary("p2p");
            gbLoadP2PLib = true;
            p2p = new JNIP2P();
        } catch (Throwable e) {
            gbLoadP2PLib = false;
        }
    }
    private IAppObserver appObserver = new AppObserver() {

        @Override
        public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isWifi) {
            if (gbLoadP2PLib) {
                // Uses a fresh NetworkUtils check instead of the isConnected argument.
                boolean bEnabled = NetworkUtils.isConnected();
                Log.d(TAG, "JNIP2P.enableNetwork: " + bEnabled);
                JNIP2P.enableNetwork(bEnabled);
            }
        }
    };

    /**
     * Null until the first onCreate has run.
     */
    public static ThreadMessageHandler getPlayThreadHandler() {
        return playThreadHandler;
    }

    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * The static handlers and the binder are kept, so a later onCreate reuses them.
     */
    public void onDestroy() {
        super.onDestroy();
        LocalConnection.getInstance().disconnect();
        MsgMgr.detachMessage(MsgID.OBSERVER_APP, appObserver);
    }

    /**
     * Notifies the local side if an interface is already held; otherwise it starts a connection.
     * Either way it returns the binder built in init.
     */
    public IBinder onBind(Intent intent) {
        AIDLLocalInterface ali = LocalConnection.getInstance().getInterface();
        if (ali != null) {
            try {
                ali.onConnect();
            } catch (Exception e) {
            }
        } else {
            LocalConnection.getInstance().connect(null);
        }
        return remoteInterface;
    }

    private void init(RemoteService service) {
        PerformanceMgr.initPerformanceStrategy(service);

        // PlayManager gets the same handler that is later given to the binder, so the binder's
        // queued commands run on PlayManager's thread.
        if (playThreadHandler == null) {
            playThreadHandler = new ThreadMessageHandler();
            PlayManager.getInstance().init(playThreadHandler);
        }
        if (downloadThreadHandler == null) {
            downloadThreadHandler = new ThreadMessageHandler();
            DownloadMgr.init(downloadThreadHandler);
        }
        if (remoteInterface == null) {
            remoteInterface = new AIDLRemoteInterfaceImpl(playThreadHandler);
        }

        if (gbLoadP2PLib) {
            JNIP2P.init();
            JNIP2P.enableNetwork(NetworkUtils.isConnected());
            // The name is appended directly to the home directory path, with no separator added.
            JNIP2P.SetCachePath(KwDirs.getDir(KwDirs.HOME) + "p2pcache");
            JNIP2P.SetUID(PlayerApp.getInstance().getCurrentUserId());
            JNIP2P.SetInstallSource(PlayerApp.getInstallSource());
            JNIP2P.SetVersion("boom");
        }
        MsgMgr.attachMessage(MsgID.OBSERVER_APP, appObserver);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts the service after killing it.
        return START_STICKY;
    }
}
