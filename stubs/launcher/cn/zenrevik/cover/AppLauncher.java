/*
 * The app's start under Robolectric (the Android host here): does what the device does when the user starts the
 * app (binds the player service, shows the launcher activity and the activities the app starts), lets the given
 * seconds pass on the main looper, and prints what is on screen. -Dpage=FILE sets FILE as the home page bundle.
 * -Dsdcard=FOLDER puts FOLDER's files on the device's external storage first (as adb push would), e.g. a K-song take.
 * -Dnetwork=wifi puts the device on Wi-Fi (else mobile data).
 * Before the app starts it starts the music-service stand-in on the data folder -Ddata (else an empty temp folder)
 * and points the JVM's HTTP proxy at it.
 * Run by the README start command; left out of the plain test run.
 */
package cn.zenrevik.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static MusicServiceStub musicService;

    @BeforeClass
    public static void startMusicService() throws Exception {
        String data = System.getProperty("data");
        File dir = data != null ? new File(data) : Files.createTempDirectory("music-data").toFile();
        musicService = MusicServiceStub.start(dir, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(musicService.getPort()));
        System.out.println("music service stand-in: port " + musicService.getPort() + ", data " + dir.getAbsolutePath());
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("page") != null) {
            MMKV.defaultMMKV().encode("home_page", new File(System.getProperty("page")).getAbsolutePath());
        }
        if (System.getProperty("sdcard") != null) {
            Path from = Paths.get(System.getProperty("sdcard")), to = Environment.getExternalStorageDirectory().toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path target = to.resolve(from.relativize(f).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if ("wifi".equals(System.getProperty("network"))) {
            AndroidHost.useWifi();
        }
        AndroidHost.playSounds();
        AndroidHost.bindPlayerService();
        Activity front = AndroidHost.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // 主线程的时间与真实时间一起走，后台线程（网络）才有时间完成
        Toast toast = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        Set<String> windows = new HashSet<>();
        for (int i = 0; i < Integer.getInteger("seconds", 2) * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            front = AndroidHost.runActivities();
            // 设备每一帧画前台的窗口（拖着的卡片在画时移动），Robolectric不画
            if (front != null) {
                View decor = front.getWindow().getDecorView();
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            if (ShadowToast.getLatestToast() != toast) {
                toast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (String name : wm.getViewRootNames()) {
                if (windows.add(name) && wm.getRootView(name).isShown()) {
                    printWindow(wm, name);
                }
            }
        }
        System.out.println("application: " + app.getClass().getName());
        System.out.println("foreground activity: " + (front == null ? "-" : front.getClass().getName()));
        System.out.println("screen:");
        for (String name : wm.getViewRootNames()) {
            if (wm.getRootView(name).isShown()) {
                printWindow(wm, name);
            }
        }
        System.out.println("player context: " + PlayerApp.getContext().getPackageName()
                + (PlayerApp.isMainProcess() ? " (main process)" : ""));
        PlayControlImpl playControl = ModMgr.getPlayControl();
        System.out.println("player service: " + (ServiceMgr.isConnected() ? "connected" : "not connected")
                + ", status " + playControl.getStatus() + ", queue " + playControl.getNowPlayingList().size()
                + " songs, now playing " + (playControl.getNowPlayingMusic() == null ? "-" : playControl.getNowPlayingMusic().getName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // 通知栏显示的：自定义布局的文字，否则标题和内容
            System.out.println("notification:");
            if (n.contentView != null) {
                printScreen(n.contentView.apply(app, null), "  ");
            } else {
                System.out.println("  \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
        System.out.println("music service requests (" + musicService.getRequestLog() + "):");
        if (musicService.getRequestLog().isFile()) {
            Files.readAllLines(musicService.getRequestLog().toPath()).forEach(l -> System.out.println("  " + l));
        }
    }

    private static void printWindow(WindowManagerGlobal wm, String name) {
        System.out.println("window " + name.substring(0, name.indexOf('/')) + ":");
        printScreen(wm.getRootView(name), "  ");
    }

    /**
     * 可见的文字，和应用自己的控件（类名）
     */
    private static void printScreen(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = v.getClass().getName();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) v).getText() + "\"");
        } else if (!name.startsWith("android") && !name.startsWith("com.android")) {
            System.out.println(indent + v.getClass().getSimpleName());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printScreen(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
