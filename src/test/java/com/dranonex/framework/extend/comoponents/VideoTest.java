/*
 * Robolectric tests of the bmivideo component and the kwvideoseekbar on home pages opened through
 * HomeSupport. setUp serves a 64000-byte clip.mp4, with a songs.tsv row for id 7, through a
 * MusicServiceStub acting as HTTP proxy. Scripts call play, pause and getVideoState, and
 * received() reduces the page output to ordered event and callback names. Other checks cover seek
 * text and a drawn buffer bar, buffering text while a local HttpServer holds back data, and a
 * pause issued right after start. tearDown closes the pages, stops the stub and clears the proxy.
 */
package com.dranonex.framework.extend.comoponents;

import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.extend.comoponents.view.BBVideoView;
import com.taobao.weex.WXSDKInstance;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 页面里的视频（bmivideo）：取地址播放、暂停、播完，报给页面；视频进度条（kwvideoseekbar）跟着它、拖动即跳
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Host api.example is reached through the stub proxy.
     */
    private static final String SRC = "http://api.example/file/clip.mp4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServiceStub stub;
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // 替身把任何文件按128kbit/s当作媒体：4秒的视频
        Files.write(new File(data, "clip.mp4").toPath(), new byte[64000]);
        Files.write(new File(data, "songs.tsv").toPath(), "7\t海边\t\t1\tclip.mp4\n".getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        AndroidHost.startProviders();
    }

    @After
    public void tearDown() {
        HomeSupport.closePages();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // 像用户点图标那样打开应用，首页是给定的页面；返回页面收到的内容
    private List<String> openHomePage(String... lines) throws Exception {
        page = HomeSupport.openPage(tmp.getRoot(), lines);
        return page.getOutput();
    }

    // 页面收到的事件名和回调，按先后（不计组件自己绑的appear）
    private static String received(List<String> out) {
        // Iterates a copy so lines appended during the loop do not disturb it.
        List<String> names = new ArrayList<>();
        for (String line : new ArrayList<>(out)) {
            String[] w = line.split(" ", 4);
            if (!line.startsWith("event v appear")) {
                // Events keep their name (third word); callbacks keep their name and first
                // argument joined, so "callback s {'status':3}" becomes "s{'status':3}". Other
                // lines are kept whole.
                names.add(w[0].equals("event") ? w[2] : w[0].equals("callback") ? w[1] + w[2] : line);
            }
        }
        return names.toString();
    }

    @Test
    public void videoFromAddressPlaysPausesAndFinishes() throws Exception {
        List<String> out = openHomePage(
                "component v bmivideo {\"autoPlay\":true,\"data\":{\"id\":7,\"cover_pic\":\"\",\"music_type\":3},"
                        + "\"event\":[\"start\",\"play\",\"buffer\",\"pause\",\"finish\",\"fail\"]}",
                "wait 1000", "call v getVideoState [\"cb:s\"]", "call v pause []",
                "wait 300", "call v getVideoState [\"cb:s\"]", "call v play []");
        // Status 4 appears only after the scripted pause.
        waitFor(() -> out.toString().contains("'status':4"), out);
        waitFor(() -> out.toString().contains("finish"), out);
        // Buffering comes first, then start and play. The state reads 3 before the pause and 4
        // after it, and playing again runs to finish.
        assertEquals("[buffer, buffer, start, play, s{'status':3}, pause, s{'status':4}, start, play, finish]",
                received(out));
        // The first event reports buffering with a numeric timestamp.
        assertTrue(out.get(0), out.get(0).matches("event v buffer \\{\"timeStamp\":\\d+,\"playStatus\":\"buffering\"}"));
        // With only an id in data, the video URL is fetched from the service for vid 7.
        assertTrue(stub.getRequestLog().toString(), Files.readAllLines(stub.getRequestLog().toPath())
                .contains("GET api.example http://api.example/api/video/url?vid=7&type=1 -> 200"));
        // 没有的视频：告诉页面失败
        out.clear();
        // Id 8 has no row in songs.tsv, so loading is expected to fail.
        page.getComponent("v").updateProperties(Collections.singletonMap("data",
                "{\"id\":8,\"cover_pic\":\"\",\"music_type\":3}"));
        waitFor(() -> out.toString().contains("fail"), out);
        assertEquals("[buffer, fail]", received(out));
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void seekBarFollowsAndSeeksTheVideo() throws Exception {
        List<String> out = openHomePage(
                "component v bmivideo {\"src\":\"" + SRC + "\",\"autoPlay\":true,\"style\":{\"height\":100}}",
                "component seek kwvideoseekbar {\"type\":1}",
                "component buf kwvideoseekbar {\"type\":0,\"option\":{\"slidewayColor\":\"rgba(0,0,0,0)\","
                        + "\"progressColor\":\"rgba(0,0,0,0)\",\"bufferColor\":\"rgba(0,0,0,1)\"},"
                        + "\"style\":{\"width\":40,\"height\":12}}",
                "wait 1600", "dump seek", "draw buf", "swipe seek 100 0", "dump seek");
        // Waits for all 18 output lines, including both dumps and the 12 drawn rows.
        waitFor(() -> out.size() == 18, out);
        BBVideoView video = ((BBVideoView.Wrapper) page.getComponent("v").getHostView()).getVideoView();
        int width = page.getComponent("seek").getHostView().getWidth();
        // Swipe goes from the middle plus 100 px, so the target is the integer percent of width
        // times 4000/100; for example, width 400 gives 75 % → 3000 ms.
        long landed = 4000L * ((width / 2 + 100) * 100 / width) / 100;
        // The video must sit between the target and 200 ms past it.
        assertTrue(video.getCurrentPosition() + " " + landed, Math.abs(video.getCurrentPosition() - landed - 100) < 100);
        // 进度文字跟着视频；缓冲条是缓冲的百分比：全部到了，整条
        String none = "  " + ".".repeat(40), full = "  " + "#".repeat(40);
        // Only the buffer colour is opaque, so drawn characters show the buffered share. With
        // everything loaded, the middle two of the 12 rows are filled across all 40 px.
        assertEquals(String.join(", ", "[dump seek", "  RoundSeekBar {00:01/00:04}", "draw buf",
                none, none, none, none, none, full, full, none, none, none, none, none,
                "dump seek", "  RoundSeekBar {00:03/00:04}]"), received(out));
    }

    @Test
    public void seekBarShowsBufferingWhileDataIsLate() throws Exception {
        // 视频服务先给1秒的数据，放行后给完
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 picks a free loopback port.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", ex -> {
            // Declares the full 64000 bytes but sends 16000, one second at 128 kbit/s, then blocks
            // until the latch opens.
            ex.sendResponseHeaders(200, 64000);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(new byte[16000]);
                o.flush();
                rest.await();
                o.write(new byte[48000]);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        slow.start();
        try {
            List<String> out = openHomePage("component v bmivideo {\"src\":\"http://localhost:"
                    + slow.getAddress().getPort() + "/v.mp4\",\"autoPlay\":true,\"event\":[\"buffer\"],"
                    + "\"style\":{\"height\":100}}", "component seek kwvideoseekbar {}", "wait 1800", "dump seek");
            waitFor(() -> out.toString().contains("dump"), out);
            // Releases the data only after the dump has captured the buffering state.
            rest.countDown();
            waitFor(() -> !String.valueOf(page.getComponent("seek").getHostView().getContentDescription()).contains("缓冲"));
            // The dump taken while data was late shows the buffering text in place of the time.
            assertEquals("[buffer, buffer, dump seek,   RoundSeekBar { 缓冲中... }]", received(out));
        } finally {
            // Opens the latch again so the handler thread is not left blocked if an assertion
            // failed; a second countDown does nothing.
            rest.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void pauseRightAfterStartIsDropped() throws Exception {
        List<String> out = openHomePage(
                "component v bmivideo {\"src\":\"" + SRC + "\",\"event\":[\"start\",\"pause\"]}",
                "call v play []", "wait 500", "call v play []", "call v pause []", "call v getVideoState [\"cb:s\"]");
        waitFor(() -> out.toString().contains("callback"), out);
        // 应用退到后台：视频暂停
        HomeSupport.front().pause();
        // The pause issued right after start is dropped, so the state still reads 3; the only
        // pause event comes from the app going to the background.
        assertEquals("[start, start, s{'status':3}, pause]", received(out));
    }
}
