/*
 * Exercises audition playback through the QuickPlayInstance singleton. setUp writes a 65 s wav, a
 * song row and a four-line lrc, then starts the stub behind the process-wide HTTP proxy. Each test
 * starts an audition either from page script or directly through WxJsFunctionUtil.playMusic, then
 * dumps page components (countdown, marquee, lyric, seek bar) as text to check they follow the
 * singleton's position. The shared JsResult records success, fail and complete into one list.
 * tearDown stops the audition and the stub before clearing the proxy.
 */
package com.dranonex.framework.play;

import static cn.zenrevik.player.TestSupport.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.utils.JsResult;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 试听：从音乐服务取试听地址播放，页面上的倒计时、试听进度条和歌词跟着它
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServiceStub stub;
    private long mid;
    /**
     * Synchronized because answers can be added from background threads while settle reads the
     * list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final JsResult result = new JsResult() {
        public void success() {
            results.add("success");
        }

        public void fail() {
            results.add("fail");
        }

        public void complete() {
            results.add("complete");
        }
    };

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // Ids end in 1 here. The second song in later tests uses mid + 1.
        mid = System.nanoTime() % 100000 * 10 + 1;
        // 65000 ms matches the 01:05 total on the seek bar and the countdown's initVal of 65.
        TestSupport.wav(new File(data, "a.wav"), 65000);
        Files.write(new File(data, "songs.tsv").toPath(),
                (mid + "\t晴天\t周杰伦\t1\ta.wav\n").getBytes(StandardCharsets.UTF_8));
        // Lines start at 1.2, 2.2, 4.7 and 48 s. The lyric dumps show the current line and the
        // next, so about 3 s in they read the 2.2 s and 4.7 s lines.
        Files.write(new File(data, mid + ".lrc").toPath(), ("[00:01.20]故事的小黄花\n[00:02.20]从出生那年就飘着\n"
                + "[00:04.70]童年的荡秋千\n[00:48.00]随记忆一直晃到现在\n").getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        AndroidHost.startProviders();
    }

    @After
    public void tearDown() throws Exception {
        HomeSupport.closePages();
        // Stops the singleton so the next test starts without an audition in progress.
        QuickPlayInstance.getInstance().stopQuickPlay();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // 1秒内的下一次试听会被丢弃
        Thread.sleep(1000);
    }

    private static String auditionJson(long songId) {
        return "{\"type\":\"audition\",\"libpath\":\"试听\",\"musicList\":[{\"mid\":" + songId
                + ",\"name\":\"晴天\",\"type\":3,\"artists\":[{\"name\":\"周杰伦\"}]}]}";
    }

    // 试听的入口：playMusic的audition类型
    private void audition(long songId) {
        WxJsFunctionUtil.playMusic("{\"type\":\"audition\",\"libpath\":\"试听\",\"musicList\":[{\"mid\":" + songId
                + ",\"name\":\"晴天\",\"type\":3,\"artists\":[{\"name\":\"周杰伦\"}]}]}", result);
    }

    // 等后台线程，时钟不走
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 20 ms, about 4 s of real time. Each round idles the main looper
        // so posted work runs without moving the scheduled clock; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // 像用户点图标那样打开应用，首页是给定的页面
    private WXSDKInstance openHomePage(String... lines) throws Exception {
        return HomeSupport.openPage(tmp.getRoot(), lines);
    }

    @Test
    public void auditionPlaysAndPageComponentsFollowIt() throws Exception {
        WXSDKInstance page = openHomePage(
                "component title kwmarqueetext {\"text\":\"晴天\",\"fontSize\":18}",
                "component cd kwaudiocountdown {\"initVal\":65,\"event\":[\"play\",\"pause\",\"stop\"],"
                        + "\"style\":{\"width\":100,\"height\":100}}",
                "component lyric kwlyric {\"option\":{\"type\":\"audition\",\"color\":\"rgba(0,0,0,0.4)\","
                        + "\"curColor\":\"rgba(0,0,0,1)\"}}",
                "component seek kwquickseekbar {}",
                "module kwtoolmodule playMusic [" + auditionJson(mid) + ",\"cb:played\"]",
                "dump cd", "wait 3700", "dump title", "dump cd", "dump lyric", "dump seek",
                "swipe seek 80 0", "wait 1600", "dump cd", "dump lyric", "dump seek", "call cd pause []");
        List<String> out = page.getOutput();
        QuickPlayInstance qp = QuickPlayInstance.getInstance();
        // The script's waits run on the scheduled clock, so the test first waits in real time for
        // playback and lyrics to load before advancing it.
        settle(() -> qp.isPlaying() && page.getComponent("lyric").getHostView().getContentDescription().length() > 0);
        assertEquals("晴天", qp.getMusic().getName());
        advance(5800);
        // 从正中往右拖80px：按宽度算出的进度
        int width = page.getComponent("seek").getHostView().getWidth();
        // Worked example: a width of 400 gives (200 + 80) * 100 / 400 = 70 percent, and landed =
        // 65000 * 70 / 100 = 45500 ms. The integer percent truncates, so the target snaps to whole
        // percent.
        long landed = 65000L * ((width / 2 + 80) * 100 / width) / 100;
        // After the swipe the position keeps running for the rest of the advanced time, so it
        // should sit about 1850 ms past landed, within 100 ms.
        assertTrue(qp.getPlayTimeInt() + " " + landed, Math.abs(qp.getPlayTimeInt() - landed - 1850) < 100);
        // With landed at 45500 the later countdown dump is (65000 - 45500 - 1450) / 1000 = 18 and
        // the seek bar reads 00:47/01:05.
        assertEquals(Arrays.asList(
                "event cd stop null", "event cd pause null", "event cd stop null", "event cd pause null",
                "dump cd", "  HoloCircularProgressBar {65}", "callback played {\"msg\":\"\",\"status\":0}", "event cd play null",
                "dump title", "  MarqueeTextView \"晴天\"",
                "dump cd", "  HoloCircularProgressBar {61}",
                "dump lyric", "  LrcView {从出生那年就飘着 / 童年的荡秋千}",
                "dump seek", "  RoundSeekBar {00:03/01:05}",
                "dump cd", "  HoloCircularProgressBar {" + (65000 - landed - 1450) / 1000 + "}",
                "dump lyric", "  LrcView {童年的荡秋千 / 随记忆一直晃到现在}",
                "dump seek", "  RoundSeekBar {" + String.format("00:%02d/01:05", (landed + 1500) / 1000) + "}",
                "event cd stop null", "event cd pause null"), out);

        // 播完：倒计时回到初始值，状态为播放完成
        out.clear();
        // Advancing by the remaining length plays the audition to its end.
        advance(65000 - landed);
        assertEquals("5", qp.getPlayTime().get("playState"));
        assertEquals("65", page.getComponent("cd").getHostView().getContentDescription());
        assertEquals("[callback played {\"msg\":\"complete\",\"status\":0}, event cd stop null, event cd pause null]",
                out.toString());
        // 友盟：听满5秒的有效播放，播完
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // Each log message starts with the event name, cut at the first space.
            events.add(item.msg.substring(0, item.msg.indexOf(' ')));
        }
        assertEquals("[effective_play, play_music_end]", events.toString());
    }

    @Test
    public void laterCountdownAndSeekFollowTheNextSong() throws Exception {
        TestSupport.wav(new File(tmp.getRoot(), "data/b.wav"), 20000);
        // Overwrites songs.tsv so it holds both songs, the second being the 20 s b.wav under id
        // mid + 1.
        Files.write(new File(tmp.getRoot(), "data/songs.tsv").toPath(), (mid + "\t晴天\t周杰伦\t1\ta.wav\n" + (mid + 1)
                + "\t夜曲\t周杰伦\t1\tb.wav\n").getBytes(StandardCharsets.UTF_8));
        WXSDKInstance page = openHomePage("component old kwaudiocountdown {}",
                "component cd kwaudiocountdown {\"event\":[\"play\"]}", "component seek kwquickseekbar {}");
        // 页面去掉先建的倒计时：后建的照样收到播放状态
        page.getComponent("old").destroy();
        QuickPlayInstance qp = QuickPlayInstance.getInstance();
        audition(mid);
        settle(() -> qp.isPlaying());
        advance(1000);
        assertTrue(page.getOutput().toString(), page.getOutput().contains("event cd play null"));
        // 换一首长度不同的歌：进度条的总长跟着换
        Thread.sleep(1000);
        // The one-second sleep before this call keeps the second audition from being dropped as
        // too soon after the first.
        audition(mid + 1);
        // Waiting for a total of 20000 ms makes sure the seek bar is read after the new song's
        // length is known.
        settle(() -> qp.isPlaying() && qp.getPlayTotalTimeInt() == 20000);
        advance(1000);
        String seek = page.getComponent("seek").getHostView().getContentDescription().toString();
        assertTrue(seek, seek.endsWith("/00:20"));
    }

    @Test
    public void failedDroppedAndSonglessRequests() throws Exception {
        // 音乐服务没有的歌：取不到地址
        audition(mid + 1);
        settle(() -> results.size() == 1);
        assertEquals("[fail]", results.toString());
        // 一秒内两次试听：后一次被丢弃，也回话
        results.clear();
        audition(mid);
        audition(mid);
        // The two answers can arrive in either order, so only their presence is checked.
        settle(() -> results.size() == 2);
        assertTrue(results.toString(), results.contains("fail") && results.contains("success"));
        // 不是试听的歌：不沿用上一首的歌
        Thread.sleep(1000);
        Music song = new Music();
        song.setMid(mid);
        // A bare Music holding only the id is passed, outside the audition playMusic path.
        WxJsFunctionUtil.requestQuickUrl(song, result);
        settle(() -> results.size() == 3);
        assertEquals("success", results.get(2));
        assertNull(QuickPlayInstance.getInstance().getMusic());
    }
}
