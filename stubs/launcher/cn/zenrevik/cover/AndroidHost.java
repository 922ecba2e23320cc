/*
 * Stand-in for the Android system's part under Robolectric: Android starts RemoteService (and the app's
 * LocalService) when they are bound; Robolectric does not, so the host creates them and hands their binders to the
 * app's bindService calls, then lets the app connect as it does at its start. RemoteService runs in its own process
 * (":remote"): its binder is handed over as one in another process, so each call passes through a Parcel and the
 * service works on copies of what the app sends, as across processes. It also gives the device's external
 * storage a free space (Robolectric reports none). Robolectric neither shows the activities the app starts nor
 * takes finished ones away: startActivity and runActivities do what the system's activity stack does. Robolectric
 * creates no content provider at the app's start: startProviders does what those of the libraries' manifests do.
 * Robolectric's device is on mobile data; useWifi puts it on Wi-Fi. Robolectric's MediaPlayer knows no media:
 * playSounds tells it the app's sounds (res/raw, WAV), as the device's media framework reads them.
 */
package cn.zenrevik.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.service.local.LocalService;
import cn.zenrevik.service.remote.RemoteService;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

import com.blankj.utilcode.util.Utils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

public final class AndroidHost {
    private static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    private AndroidHost() {
    }

    /**
     * The system shows an activity of the app on top of the one in front (which pauses).
     */
    public static Activity startActivity(Intent intent) throws ClassNotFoundException {
        if (!activities.isEmpty()) {
            activities.peek().pause();
        }
        Class<? extends Activity> clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent).setup();
        activities.push(controller);
        return controller.get();
    }

    /**
     * Shows the activities the app started since the last call (others are printed), takes finished ones away and
     * resumes the one that comes to the front. Returns the activity in front.
     */
    public static Activity runActivities() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.resolveActivity(app.getPackageManager());
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                startActivity(next.setComponent(component));
            } else {
                System.out.println("started outside the app: " + next);
            }
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().resume();
            }
        }
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /**
     * utilcode's manifest (merged into the app's on a device) declares UtilsFileProvider, whose onCreate is
     * Utils.init on the main thread as the app starts (a first Utils.getApp on a thread with no Looper fails).
     */
    public static void startProviders() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /**
     * The app's sounds (RingtoneManager on android.resource://package/id) play for the length in their WAV header.
     */
    public static void playSounds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Field f : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
            byte[] header = new byte[44];
            try (InputStream in = app.getResources().openRawResource(f.getInt(null))) {
                new DataInputStream(in).readFully(header);
            }
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0));
        }
    }

    public static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // 上次绑定播放服务的应用
    private static Application boundApp;

    public static void bindPlayerService() {
        startProviders();
        // 设备的存储空间（Robolectric 默认为0）
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        if (app != boundApp) {
            boundApp = app;
            newProcesses();
        }
        register(app, Robolectric.setupService(LocalService.class), false);
        register(app, Robolectric.setupService(RemoteService.class), true);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceMgr.connect(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 新启动的应用有新的进程：播放服务的线程、播放器和下载任务是新的，应用进程的播放模块和服务连接也是新的。
     * JVM里的静态状态却还是上一个测试（上一个应用）的，它结束时正做的事会落进这个测试（Robolectric在测试之间
     * 清空Looper的消息，等着回答的下载或通知就永远等着）：丢掉这些，像新进程那样重新开始
     */
    private static void newProcesses() {
        try {
            for (String name : new String[]{"playThreadHandler", "downloadThreadHandler"}) {
                Field f = RemoteService.class.getDeclaredField(name);
                f.setAccessible(true);
                ThreadMessageHandler old = (ThreadMessageHandler) f.get(null);
                if (old != null) {
                    old.getHandler().getLooper().quit();
                }
                f.set(null, null);
            }
            Constructor<PlayManager> playManager = PlayManager.class.getDeclaredConstructor();
            playManager.setAccessible(true);
            Object[][] fresh = {{RemoteService.class, "remoteInterface", null}, {PlayManager.class, "instance", playManager.newInstance()},
                    {ServiceMgr.class, "playProxy", null}, {ServiceMgr.class, "connecting", false}};
            for (Object[] v : fresh) {
                Field f = ((Class<?>) v[0]).getDeclaredField((String) v[1]);
                f.setAccessible(true);
                f.set(null, v[2]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ModMgr.releaseAll();
        ModMgr.initAll();
    }

    private static void register(Application app, Service service, boolean otherProcess) {
        final IBinder binder = service.onBind(new Intent(app, service.getClass()));
        // 另一个进程的服务：应用拿到的不是服务的对象（AIDL的asInterface找不到本地接口），调用经过Parcel
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
                !otherProcess ? binder : new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                        return binder.transact(code, data, reply, flags);
                    }
                });
    }
}
