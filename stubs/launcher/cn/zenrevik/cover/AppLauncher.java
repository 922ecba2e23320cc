/*
 * The app's start under Robolectric (the Android host here): does what the device does when the user starts the
 * app (binds the player service, shows the launcher activity and the activities the app starts), lets the given
 * seconds pass on the main looper, and prints what is on screen. -Dpage=FILE sets FILE as the home page bundle.
 * Before the app starts it starts the music-service stand-in on the data folder -Ddata (else an empty temp folder)
 * and points the JVM's HTTP proxy at it.
 * Two calls of the pages that are not in the build yet: -Duser=JSON logs that user in as the login does
 * (UserInfoManager.saveUserInfo) before the app shows; -Dqueue=ID,ID,... plays the songs of the data folder's songs.tsv
 * with these ids as the play queue, from the first, once the launcher activity shows (as a page's play call does).
 * Run by the README start command; left out of the plain test run.
 */
package cn.zenrevik.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kuwo.cn.login.info.UserInfoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static MusicServiceStub musicService;
    private static File dataDir;

    @BeforeClass
    public static void startMusicService() throws Exception {
        String data = System.getProperty("data");
        File dir = data != null ? new File(data) : Files.createTempDirectory("music-data").toFile();
        dataDir = dir;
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
        if (System.getProperty("user") != null) {
            UserInfoManager.getInstance().saveUserInfo(System.getProperty("user"));
        }
        AndroidHost.bindPlayerService();
        Activity front = AndroidHost.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (System.getProperty("queue") != null) {
            List<String> ids = Arrays.asList(System.getProperty("queue").split(","));
            List<Music> songs = new ArrayList<>();
            for (String line : Files.readAllLines(new File(dataDir, "songs.tsv").toPath())) {
                String[] f = line.split("\t");
                if (f.length >= 5 && ids.contains(f[0])) {
                    songs.add(new Gson().fromJson("{\"mid\":" + f[0] + ",\"name\":\"" + f[1] + "\",\"payStatus\":" + f[3]
                            + ",\"artists\":[{\"name\":\"" + f[2] + "\"}]}", Music.class));
                }
            }
            TemporaryPlayListManager.getInstance().clearAndInsert(songs);
            ModMgr.getPlayControl().play(TemporaryPlayListManager.getInstance().getTemporaryPlayList(), 0);
        }
        // 主线程的时间与真实时间一起走，后台线程（网络）才有时间完成
        Toast toast = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        Set<String> windows = new HashSet<>();
        for (int i = 0; i < Integer.getInteger("seconds", 2) * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            front = AndroidHost.runActivities();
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
        System.out.println("player context: " + PlayerApp.getContent().getPackageName()
                + (PlayerApp.isMainProgress() ? " (main process)" : ""));
        PlayControlImpl playControl = ModMgr.getPlayControl();
        System.out.println("player service: " + (ServiceMgr.isConnected() ? "connected" : "not connected")
                + ", status " + playControl.getStatus() + ", queue " + playControl.getNowPlayingList().size()
                + " songs, now playing " + (playControl.getNowPlayingMusic() == null ? "-" : playControl.getNowPlayingMusic().getName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.tickerText);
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
