package cn.zenrevik.player.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.util.UrlManagerUtils;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.http.okhttp.callback.FileCallBack;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.AxiosManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    /**
     * The song is 300000 random bytes from seed 1, served as s7.mp3 and compared byte for byte
     * after downloads.
     */
    private byte[] song;
    private MusicServiceStub stub;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        song = new byte[300000];
        new Random(1).nextBytes(song);
        write("s7.mp3", song);
        // The catalogue has one tab-separated row after a comment header, mapping id 7 to s7.mp3.
        write("songs.tsv", "# id\tname\tartist\tpayStatus\tfile\n7\t晴天\t周杰伦\t1\ts7.mp3\n".getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        // These are the standard JVM proxy properties, so plain HTTP requests for any host go to
        // the stub on loopback.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // 应用启动时的版权检查也可能读到deny，停掉服务后恢复
        Field f = PlayerApp.class.getDeclaredField("HAS_COPYRIGHT");
        f.setAccessible(true);
        // The flag is static, so a deny left by one test would otherwise carry into the next.
        f.set(null, true);
    }

    @Test
    public void songAddressLeadsToAFileThatResumesWithNotifiesOnTheHandler() throws Exception {
        // The song-address reply is decoded as GBK, and its data object holds the bit rate, the
        // format and the file URL.
        HttpResult addr = new HttpSession().get(UrlManagerUtils.getSongUrl(7, "mp3", "128kmp3", "", 0));
        JsonObject d = JsonParser.parseString(new String(addr.data, Charset.forName("GBK"))).getAsJsonObject()
                .getAsJsonObject("data");
        assertEquals(128, d.get("br").getAsInt());
        assertEquals("mp3", d.get("fmt").getAsString());

        // The first 100000 bytes are already on disk, so the download starts from there and must
        // append only the rest.
        File save = new File(tmp.getRoot(), "s7.tmp");
        Files.write(save.toPath(), Arrays.copyOf(song, 100000));
        Recorder r = download(d.get("url").getAsString(), 100000, save);

        // Recorder folds consecutive progress notifies, so the last progress shows the full 300000
        // bytes, and start also reports the full total.
        assertEquals(Arrays.asList("start " + song.length, "progress " + song.length, "finish"), r.events);
        assertTrue(r.onMainOnly);
        assertArrayEquals(song, Files.readAllBytes(save.toPath()));
        String log = new String(Files.readAllBytes(stub.getRequestLog().toPath()), StandardCharsets.UTF_8);
        // The 206 status shows the stub served a partial range for the resumed request.
        assertTrue(log, log.contains("GET api.example http://api.example/file/s7.mp3 -> 206"));
    }

    @Test
    public void lyricComesFromTheDataFolderAndAnUnknownSongIsNotFound() throws Exception {
        // The lrcx file for mid 7 gives type 1 and the plain lrc for mid 9 gives type 2, while mid
        // 8 has no file and gives code 404 inside a successful HTTP reply.
        write("7.lrcx", "[0,2000]<0,1000,0>晴<1000,1000,0>天".getBytes(StandardCharsets.UTF_8));
        write("9.lrc", "[00:01.00]第一句".getBytes(StandardCharsets.UTF_8));
        Music music = new Music();
        music.setMid(7);
        JsonObject o = lyric(music);
        assertEquals("200", o.get("code").getAsString());
        assertEquals("[0,2000]<0,1000,0>晴<1000,1000,0>天", o.getAsJsonObject("data").get("lyric").getAsString());
        assertEquals(1, o.getAsJsonObject("data").get("type").getAsInt());

        music.setMid(9);
        assertEquals(2, lyric(music).getAsJsonObject("data").get("type").getAsInt());
        music.setMid(8);
        assertEquals("404", lyric(music).get("code").getAsString());
    }

    @Test
    public void copyrightCheckSetToDenyTakesTheCopyrightAway() throws Exception {
        write("copyright", "deny".getBytes(StandardCharsets.UTF_8));
        // The flag is polled for up to 5 seconds because the answer may arrive after
        // checkCopyright returns.
        PlayerApp.checkCopyright();
        long end = System.currentTimeMillis() + 5000;
        while (PlayerApp.hasCopyright() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(PlayerApp.hasCopyright());
    }

    @Test
    public void copyrightCheckWithAnEmptyAnswerIsLeftAlone() throws Exception {
        // A second server answers every request with 200 and no body (length -1), and the proxy
        // port is switched to it.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected instead of ending the run, and the old handler is
        // put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            PlayerApp.checkCopyright();
            // One real second gives the check time to complete; afterwards there must be no crash
            // and the flag must be unchanged.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
            empty.stop(0);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertTrue(PlayerApp.hasCopyright());
    }

    @Test
    public void logPostIsKeptByTheService() throws Exception {
        Recorder r = new Recorder();
        HttpSession session = new HttpSession();
        session.setNotitfyHandler(new Handler(Looper.getMainLooper()));
        // The service gets the Base64 body and appends the decoded text plus a newline to
        // uploaded.log.
        byte[] body = Base64.getEncoder().encode("2%09<ACT:PLAY|RESULT:1>".getBytes(StandardCharsets.UTF_8));
        session.asyncPost("http://log.example/music.yl", r, body);
        idleUntil(() -> r.ended);
        // A post reports only finish, with no start or progress notifies.
        assertEquals(Arrays.asList("finish"), r.events);
        assertEquals("2%09<ACT:PLAY|RESULT:1>\n",
                new String(Files.readAllBytes(new File(data, "uploaded.log").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void axiosDownloadsThroughTheProxyAndReportsA404() throws Exception {
        AxiosManager axios = ManagerFactory.getManagerService(AxiosManager.class);
        final List<String> got = new ArrayList<>();
        File dir = tmp.newFolder("update");
        // The downloads run one after another, and each waits until its own callback has added an
        // entry: 1 after s7.mp3, then 2.
        for (String name : new String[]{"s7.mp3", "none.mp3"}) {
            axios.download("http://api.example/file/" + name, new FileCallBack(dir.getPath(), name + ".down") {
                @Override
                public void onResponse(File response, int id) {
                    // This records whether the success callback ran on the main looper.
                    got.add(response.getName() + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    got.add("error " + e.getMessage());
                }
            });
            idleUntil(() -> got.size() == (name.equals("s7.mp3") ? 1 : 2));
        }
        // The 404 arrives through onError, with the status code in the message.
        assertEquals(Arrays.asList("s7.mp3.down main", "error request failed, response code is 404"), got);
        assertArrayEquals(song, Files.readAllBytes(new File(dir, "s7.mp3.down").toPath()));
    }

    @Test
    public void downloadFailsOn404AndWhenTheServerIsDown() throws Exception {
        File save = new File(tmp.getRoot(), "x.tmp");
        // A 404 ends with failed and the HTTP code, and no start notify comes first.
        Recorder r = download("http://api.example/file/none.mp3", 0, save);
        assertEquals(Arrays.asList("failed 404"), r.events);

        // With the stub stopped the proxy is unreachable, which reports code -1, still on the main
        // looper.
        stub.stop();
        r = download("http://api.example/file/s7.mp3", 0, save);
        assertEquals(Arrays.asList("failed -1"), r.events);
        assertTrue(r.onMainOnly);
    }

    @Test
    public void cancelMidDownloadStopsTheNotifies() throws Exception {
        final Recorder r = new Recorder();
        final HttpSession session = new HttpSession();
        // Recorder cancels the session from inside its first progress notify.
        r.cancelOnProgress = session;
        session.setNotitfyHandler(new Handler(Looper.getMainLooper()));
        session.asyncDownload("http://api.example/file/s7.mp3", 0, new File(tmp.getRoot(), "c.tmp").getPath(), r);
        idleUntil(() -> r.progressCalls > 0);
        // 300 ms of real time plus an idle gives a late chunk or a terminal notify the chance to
        // show up, and none must.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, r.progressCalls);
        assertFalse(r.ended);
    }

    private void write(String name, byte[] bytes) throws Exception {
        Files.write(new File(data, name).toPath(), bytes);
    }

    private static JsonObject lyric(Music music) {
        HttpResult re = new HttpSession().get(UrlManagerUtils.getLyricUrl(music));
        assertTrue(re.isOk());
        return JsonParser.parseString(re.dataToString()).getAsJsonObject();
    }

    private static Recorder download(String url, int startPos, File save) throws Exception {
        Recorder r = new Recorder();
        HttpSession session = new HttpSession();
        session.setNotitfyHandler(new Handler(Looper.getMainLooper()));
        // asyncDownload must return true; the notifies go through the handler set above, which
        // runs on the main looper.
        assertTrue(session.asyncDownload(url, startPos, save.getPath(), r));
        idleUntil(() -> r.ended);
        return r;
    }

    // 推进主线程消息，直到done或超过10秒
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // This does not assert: after 10 seconds it just returns, and the caller's asserts report
        // the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // 记录通知：连续的progress只记最后一次的下载量
    private static class Recorder implements IHttpNotify {
        final List<String> events = new ArrayList<>();
        /**
         * This stays true only while every notify so far ran on the main looper.
         */
        boolean onMainOnly = true;
        /**
         * Set by finish or failed, the two terminal notifies.
         */
        boolean ended;
        int progressCalls;
        /**
         * When set, each progress notify cancels this session.
         */
        HttpSession cancelOnProgress;

        private void add(String event) {
            onMainOnly &= Looper.myLooper() == Looper.getMainLooper();
            // For example, progress 100000 followed by progress 300000 leaves only progress
            // 300000, while a start or finish between them breaks the run.
            if (!events.isEmpty() && event.startsWith("progress") && events.get(events.size() - 1).startsWith("progress")) {
                events.remove(events.size() - 1);
            }
            events.add(event);
        }

        @Override
        public void IHttpNotifyStart(HttpSession session, int totalSize, HttpResult result) {
            add("start " + totalSize);
        }

        @Override
        public void IHttpNotifyProgress(HttpSession session, int totalSize, int downloadedSize, byte[] data, int dataLen) {
            progressCalls++;
            add("progress " + downloadedSize);
            if (cancelOnProgress != null) {
                cancelOnProgress.cancel();
            }
        }

        @Override
        public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
            ended = true;
            add("finish");
        }

        @Override
        public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
            ended = true;
            add("failed " + result.code);
        }
    }
}
