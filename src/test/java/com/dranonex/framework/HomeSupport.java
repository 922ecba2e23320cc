/*
 * Static helpers shared by the UI tests that start the music-service stub, reset app state and
 * open activities the way the launcher would. They keep the stub, its data dir and every activity
 * controller they open, so openHome (or at least a stub start) must come before queue, requests or
 * close. queue writes wav files and the stub's songs.tsv and replaces the temporary play list.
 * close tears everything down in reverse: pages, playback, modules, sticky events, stub and proxy
 * settings.
 */
package com.dranonex.framework;

import static cn.zenrevik.player.TestSupport.advance;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.PlayQueueTest;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.activity.MainActivity;
import com.dranonex.framework.utils.SignManager;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 测试共用：音乐服务替身上的歌组成的播放队列，像用户点图标那样打开的首页（下方是播放条）
 */
public final class HomeSupport {
    /**
     * Set by openHome; requests() and close() both read it.
     */
    public static MusicServiceStub stub;
    private static File data;
    /**
     * Controllers in the order they were shown: front() takes the last one and closePages() walks
     * them from the end.
     */
    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    private HomeSupport() {
    }

    /**
     * 启动替身、等队列载入、绑定播放服务，打开首页
     */
    public static MainActivity openHome(File dataDir) throws Exception {
        data = dataDir;
        stub = MusicServiceStub.start(data, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // 每个测试是应用的一次新启动：进程里的静态状态从头开始（播放服务和播放模块由AndroidHost换新）
        Field signManager = SignManager.class.getDeclaredField("mSignManager");
        signManager.setAccessible(true);
        signManager.set(null, null);
        // The home_page key points the app at this one-line page file.
        File page = new File(data, "home.page");
        Files.write(page.toPath(), "# 首页".getBytes(StandardCharsets.UTF_8));
        MMKV.defaultMMKV().encode("home_page", page.getAbsolutePath());
        // 前面的测试在库里留下的电台队列不要；队列从库重新载入
        GreenDaoManager.getTempPlayRadioListEntityDao().deleteAll();
        PlayQueueTest.restart();
        AndroidHost.bindPlayerService();
        Application app = RuntimeEnvironment.getApplication();
        return show(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * 像用户点图标那样打开应用，首页是这几行页面；返回这个页面（closePages() 时关掉）
     */
    public static WXSDKInstance openPage(File dir, String... lines) throws Exception {
        // createTempFile gives every call a distinct name, so several pages in one dir do not
        // overwrite each other.
        File page = File.createTempFile("home", ".page", dir);
        Files.write(page.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        MMKV.defaultMMKV().encode("home_page", page.getAbsolutePath());
        // 播放条的首次引导已看过：它的动画会让Robolectric的帧推着时钟走
        MMKV.defaultMMKV().putBoolean("bar_guide_show", true);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shown.add(home);
        // After the page gets 1 ms to render, the Weex instance whose context is this activity is
        // taken as the page; if none matches, the method throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        for (WXSDKInstance instance : WXSDKManager.getInstance().getAllInstanceMap().values()) {
            if (instance.getContext() == home.get()) {
                return instance;
            }
        }
        throw new AssertionError("no page rendered");
    }

    /**
     * 最后显示的界面
     */
    public static ActivityController<? extends Activity> front() {
        // Throws IndexOutOfBoundsException when nothing has been shown.
        return shown.get(shown.size() - 1);
    }

    /**
     * 关掉打开的界面（界面上的播放条、组件不再收播放的通知）
     */
    public static void closePages() {
        // Newest first, each through pause, stop and destroy, the order Android tears an activity
        // down.
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).pause().stop().destroy();
        }
        shown.clear();
    }

    /**
     * 系统显示应用启动的界面；close() 时关掉（界面上的播放条不再收播放的通知）
     */
    public static <T extends Activity> T show(Class<T> clazz, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before it is recorded in
        // shown.
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        shown.add(controller);
        advance(100);
        return controller.get();
    }

    /**
     * 替身上的歌 s0, s1, ...（各长 millis 毫秒）设为播放队列
     */
    public static MusicList queue(int... millis) throws Exception {
        // The ids are spaced in steps of 10: for example a nanoTime ending in 123456789 gives
        // 56789 * 10 = 567890, and songs 567890, 567891 and so on.
        long base = System.nanoTime() % 100000 * 10;
        StringBuilder tsv = new StringBuilder();
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < millis.length; i++) {
            TestSupport.wav(new File(data, i + ".wav"), millis[i]);
            // One stub row per song: id, name s<i>, artist a, 1, and the wav file name.
            tsv.append(base + i).append("\ts").append(i).append("\ta\t1\t").append(i).append(".wav\n");
            songs.add(PlayQueueTest.song(base + i, "s" + i, "a", "b"));
        }
        // Rewrites songs.tsv, so the stub lists only this call's songs.
        Files.write(new File(data, "songs.tsv").toPath(), tsv.toString().getBytes(StandardCharsets.UTF_8));
        // clearAndInsert replaces the whole temporary play list, and the returned list is that
        // list.
        TemporaryPlayListManager.getInstance().clearAndInsert(songs);
        return TemporaryPlayListManager.getInstance().getTemporaryPlayList();
    }

    public static List<String> requests() {
        try {
            // Empty until the stub has written its log. The IOException is wrapped so that callers
            // need no throws clause.
            return stub.getRequestLog().isFile() ? Files.readAllLines(stub.getRequestLog().toPath()) : new ArrayList<>();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static void close() throws Exception {
        // Pages close before playback stops so their play bars are no longer listening; playback
        // is stopped and time advanced before the modules are released.
        closePages();
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
