/*
 * The app's start under Robolectric (the Android host here): does what the device does when the user starts the
 * app, lets the given seconds pass on the main looper, and prints what started.
 * Before the app starts it starts the music-service stand-in on the data folder -Ddata (else an empty temp folder)
 * and points the JVM's HTTP proxy at it.
 * Run by the README start command; left out of the plain test run.
 */
package cn.zenrevik.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;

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
        AndroidHost.bindPlayerService();
        // 主线程的时间与真实时间一起走，后台线程（网络）才有时间完成
        for (int i = 0; i < Integer.getInteger("seconds", 2) * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("application: " + app.getClass().getName());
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
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("music service requests (" + musicService.getRequestLog() + "):");
        if (musicService.getRequestLog().isFile()) {
            Files.readAllLines(musicService.getRequestLog().toPath()).forEach(l -> System.out.println("  " + l));
        }
    }
}
