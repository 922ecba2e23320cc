/*
 * Runs the music download manager end to end against a local music-service stub that is reached as
 * the HTTP proxy. The tests check which part file and final file a task writes, which requests
 * reach the stub, and which error code the delegate is given. setUp writes a 1 MiB song and a
 * five-row song list for the stub, points the proxy properties at it, registers plenty of storage,
 * empties the cache and download dirs, and initialises the manager. Each test enqueues tasks
 * through run(), which polls waitFor until the Recorder sees a finish. log() reads the stub's
 * request log so request counts can be compared.
 */
package cn.zenrevik.service.remote.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.stub.MusicServiceStub;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest {
    /**
     * A fresh folder for each test, so the stub's song files and request log never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Bytes that the stub serves for every song row; the saved files are compared against them
     * byte for byte.
     */
    private byte[] song;
    private MusicServiceStub stub;

    // 主线程上收到的回调
    private static class Recorder extends DownloadDelegate {
        /**
         * Temp path reported at start, a .dat part file that is later renamed or resumed.
         */
        String startPath;
        DataSrc src;
        /**
         * Bytes already on disk when the task started: 0 for a fresh download, the saved continue
         * position when resuming.
         */
        int startLen;
        int progress;
        /**
         * Stays null until Finish arrives, which is the condition run() waits on.
         */
        ErrorCode error;
        String savePath;
        /**
         * Optional hook run on the first progress callback only; the resume test uses it to cut a
         * download short.
         */
        Runnable onProgress;

        @Override
        public void DownloadDelegate_Start(int id, String url, String tempPath, int totalLen, int curLen, int bitrate, DataSrc dataSrc) {
            startPath = tempPath;
            startLen = curLen;
            src = dataSrc;
        }

        @Override
        public void DownloadDelegate_Progress(int id, int totalLen, int curLen, float speed) {
            // The post-increment compares the old count, so the hook fires only when progress goes
            // from 0 to 1.
            if (progress++ == 0 && onProgress != null) {
                onProgress.run();
            }
        }

        @Override
        public void DownloadDelegate_Finish(int id, ErrorCode err, String path) {
            error = err;
            savePath = path;
        }
    }

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // 1 << 20 is 1,048,576 bytes, large enough that a stopped download leaves a part file
        // shorter than the song; the fixed seed 2 gives the same content on every run.
        song = new byte[1 << 20];
        new Random(2).nextBytes(song);
        song[0] = (byte) 0xff; // MPEG帧头：名字里没有格式时靠它认出mp3
        song[1] = (byte) 0xfb;
        Files.write(new File(data, "s.mp3").toPath(), song);
        StringBuilder list = new StringBuilder();
        // Five ids, 1001 to 1005, all pointing at the same s.mp3, so each test can use its own id
        // and still expect the same bytes back.
        for (int id = 1001; id <= 1005; id++) {
            list.append(id).append("\t稻香").append(id).append("\t周杰伦\t1\ts.mp3\n");
        }
        Files.write(new File(data, "songs.tsv").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        // Java's standard proxy properties send every plain HTTP request, whatever its host, to
        // the stub, which also records it in its log.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // Ample free space; failuresReachTheDelegate shrinks these stats to force NOSPACE and then
        // restores them.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Files left in these dirs would make a task find a local copy and skip its requests,
        // which would break the request-count assertions.
        KwFileUtils.deleteFile(KwDirs.getDir(KwDirs.PLAYCACHE));
        KwFileUtils.deleteFile(KwDirs.getDir(KwDirs.DOWNLOAD));
        KwFileUtils.deleteFile(KwDirs.getDir(KwDirs.CACHE));
        DownloadMgr.init(new ThreadMessageHandler());
    }

    @After
    public void tearDown() {
        stub.stop();
        // Cleared so that later tests in the same JVM are not routed to a stub that has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void playTaskCachesUnderTheStrategysNameAndTheNextPlayFindsItWithoutARequest() throws Exception {
        Recorder r = run(DownType.PLAY, Quality.Q_AUTO, music(1001));
        assertEquals(DownloadDelegate.ErrorCode.SUCCESS, r.error);
        String cache = KwDirs.getDir(KwDirs.PLAYCACHE);
        // The part file is named id.bitrate.hex.vcc.dat; with Q_AUTO the bitrate segment is 128.
        assertTrue(r.startPath, r.startPath.matches(cache + "1001\\.128\\.[0-9a-f]+\\.vcc\\.dat"));
        assertEquals(cache + "1001.128.vcc.song", r.savePath);
        assertArrayEquals(song, Files.readAllBytes(new File(r.savePath).toPath()));
        // Only the finished file is left; the .dat part is gone after the rename.
        assertEquals(Arrays.asList("1001.128.vcc.song"), Arrays.asList(new File(cache).list()));
        List<String> log = log();
        // Exactly two requests: the URL lookup, then the file fetch.
        assertEquals(2, log.size());
        // The sig parameter is empty here because no part file existed before this task (compare
        // with the resume test).
        assertTrue(log.get(0), log.get(0).contains("/api/music/url?mid=1001&type=mp3&br=128kmp3&sig=&"));
        assertEquals("GET api.example http://api.example/file/s.mp3 -> 200", log.get(1));

        // A second play of the same song is served from the cache: LOCAL_FULL and an unchanged
        // request log.
        Recorder again = run(DownType.PLAY, Quality.Q_AUTO, music(1001));
        assertEquals(DownloadDelegate.ErrorCode.SUCCESS, again.error);
        assertEquals(DownloadDelegate.DataSrc.LOCAL_FULL, again.src);
        assertEquals(r.savePath, again.savePath);
        assertEquals(log, log());
    }

    @Test
    public void downloadBrokenMidwayResumesFromItsPartFile() throws Exception {
        Recorder first = new Recorder();
        // Stopping on the first progress callback leaves a part file that holds only some of the
        // song.
        first.onProgress = DownloadMgr::stopNow;
        DownloadMgr mgr = DownloadMgr.getInstance(DownGroup.MUSIC);
        mgr.addTask(music(1002), false, DownType.PLAY, Quality.Q_AUTO, first, null);
        // The manager reports current task -1 once the stopped task has been let go.
        waitFor(() -> first.progress > 0 && mgr.getCurrentTaskID() == -1);
        // Being stopped gives no Finish callback, so error stays null.
        assertNull(first.error);
        File part = new File(first.startPath);
        // The continue position comes from the info file that sits next to the part file.
        int saved = DownCacheMgr.getContinuePos(DownCacheMgr.findInfoFile(part.getPath()));
        // The saved position lies strictly inside the song, and the part file holds at least that
        // many bytes.
        assertTrue(saved > 0 && saved < song.length && part.length() >= saved);

        Recorder second = run(DownType.PLAY, Quality.Q_AUTO, music(1002));
        assertEquals(DownloadDelegate.ErrorCode.SUCCESS, second.error);
        assertEquals(DownloadDelegate.DataSrc.LOCAL_PART, second.src);
        assertEquals(first.startPath, second.startPath);
        // The second task starts at the saved offset instead of 0.
        assertEquals(saved, second.startLen);
        assertArrayEquals(song, Files.readAllBytes(new File(second.savePath).toPath()));
        List<String> log = log();
        // Index 2 is the second task's URL lookup, after the first task's two entries. Its sig is
        // the third dot-separated segment of the part name, for example "1002.128.<hex>.vcc.dat"
        // split on "." gives the hex at index 2.
        assertTrue(log.get(2), log.get(2).contains("/api/music/url?mid=1002&type=mp3&br=128kmp3&sig=" + part.getName().split("\\.")[2] + "&"));
        // 206 is HTTP Partial Content, meaning only the remaining range was fetched.
        assertEquals("GET api.example http://api.example/file/s.mp3 -> 206", log.get(3));
    }

    @Test
    public void songTaskLandsInTheDownloadDirTaggedAndOfflinePlayFindsItThere() throws Exception {
        Recorder r = run(DownType.SONG, Quality.Q_HIGH, music(1003));
        assertEquals(DownloadDelegate.ErrorCode.SUCCESS, r.error);
        String dir = KwDirs.getDir(KwDirs.DOWNLOAD);
        // A SONG task downloads into the download dir; with Q_HIGH the bitrate segment is 320 and
        // the format segment is mp3.
        assertTrue(r.startPath, r.startPath.matches(dir + "1003\\.320\\.[0-9a-f]+\\.mp3\\.dat"));
        // The final name is song name, artist and mid joined by dashes.
        assertEquals(dir + "稻香1003-周杰伦-1003.mp3", r.savePath);
        // Q_HIGH asks for type=flac at br=320kmp3.
        assertTrue(log().get(0), log().get(0).contains("/api/music/url?mid=1003&type=flac&br=320kmp3&"));
        File file = new File(r.savePath);
        // The file grows past the song length once the tag has been put in front of the audio.
        waitFor(() -> file.length() > song.length); // 标签在后台线程写入
        byte[] tagged = Files.readAllBytes(file.toPath());
        assertEquals("ID3", new String(tagged, 0, 3, StandardCharsets.ISO_8859_1));
        // Reading the whole file as ISO-8859-1 maps each byte to one char, so finding the UTF-16
        // title bytes becomes a plain substring search.
        assertTrue(new String(tagged, StandardCharsets.ISO_8859_1).contains(new String("稻香1003".getBytes(StandardCharsets.UTF_16), StandardCharsets.ISO_8859_1)));
        // The audio bytes sit unchanged at the end, after the tag.
        assertArrayEquals(song, Arrays.copyOfRange(tagged, tagged.length - song.length, tagged.length));

        int requests = log().size();
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, a PLAY task finds the downloaded file, leaves it untouched and sends no
        // request.
        Recorder offline = run(DownType.PLAY, Quality.Q_AUTO, music(1003));
        assertEquals(DownloadDelegate.ErrorCode.SUCCESS, offline.error);
        assertEquals(r.savePath, offline.savePath);
        assertArrayEquals(tagged, Files.readAllBytes(file.toPath()));
        assertEquals(requests, log().size());
    }

    @Test
    public void failuresReachTheDelegate() throws Exception {
        // 4040 is not in songs.tsv, so the URL lookup fails with ANTISTEALING_FAILED and no file
        // is saved.
        Recorder unknown = run(DownType.PLAY, Quality.Q_AUTO, music(4040));
        assertEquals(DownloadDelegate.ErrorCode.ANTISTEALING_FAILED, unknown.error);
        assertNull(unknown.savePath);
        assertEquals(1, log().size());

        // Storage this small makes song 1004 fail with NOSPACE; the log grows by only one request.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        Recorder full = run(DownType.PLAY, Quality.Q_AUTO, music(1004));
        assertEquals(DownloadDelegate.ErrorCode.NOSPACE, full.error);
        assertEquals(2, log().size());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, song 1005 fails with NO_NET before any request is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder offline = run(DownType.PLAY, Quality.Q_AUTO, music(1005));
        assertEquals(DownloadDelegate.ErrorCode.NO_NET, offline.error);
        assertEquals(2, log().size());
    }

    /**
     * Enqueues one task on the MUSIC group and blocks until the delegate gets Finish, failing
     * after waitFor's deadline.
     */
    private Recorder run(DownType type, Quality quality, Music music) throws Exception {
        Recorder r = new Recorder();
        DownloadMgr.getInstance(DownGroup.MUSIC).addTask(music, false, type, quality, r, null);
        waitFor(() -> r.error != null);
        return r;
    }

    /**
     * The name and artist match the stub rows, so download file names are predictable.
     */
    private static Music music(long mid) {
        return new Gson().fromJson("{\"mid\":" + mid + ",\"name\":\"稻香" + mid + "\",\"artists\":[{\"name\":\"周杰伦\"}]}", Music.class);
    }

    /**
     * Returns an empty list while the stub has not yet written a log file.
     */
    private List<String> log() throws Exception {
        File f = stub.getRequestLog();
        // 应用启动时的请求（地区检查、应用uid、IP）不算
        return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.contains("/ip_check_") && !l.contains("/api/tools/")).collect(Collectors.toList()) : Arrays.asList();
    }

    /**
     * Deadline of 20 s; each round drains the main looper so that callbacks posted there run, then
     * sleeps 5 ms so the download thread can move on.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
