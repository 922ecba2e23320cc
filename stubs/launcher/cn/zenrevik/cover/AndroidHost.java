/*
 * Stand-in for the Android system's part under Robolectric: Android starts RemoteService (and the app's
 * LocalService) when they are bound; Robolectric does not, so the host creates them and hands their binders to the
 * app's bindService calls, then lets the app connect as it does at its start. It also gives the device's external
 * storage a free space (Robolectric reports none).
 */
package cn.zenrevik.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.service.local.LocalService;
import cn.zenrevik.service.remote.RemoteService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public final class AndroidHost {
    private AndroidHost() {
    }

    public static void bindPlayerService() {
        // 设备的存储空间（Robolectric 默认为0）
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        register(app, Robolectric.setupService(LocalService.class));
        register(app, Robolectric.setupService(RemoteService.class));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceMgr.connect(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void register(Application app, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
                service.onBind(new Intent(app, service.getClass())));
    }
}
