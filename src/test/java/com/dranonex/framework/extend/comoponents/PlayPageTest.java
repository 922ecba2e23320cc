/*
 * Robolectric tests that check the play page follows the main player. Each test serves a 30-second
 * WAV and an LRC file from a local MusicServiceStub, which the app reaches as its HTTP proxy. It
 * waits for the playlist and radio-list database sticky events, binds the player service and puts
 * one song into the temporary play list. The tests open the page through NativeJump and read
 * component text from each host view's content description. They move virtual time with advance
 * and compare seek text and lyric lines against PlayControlImpl. tearDown stops playback before
 * releasing modules, then clears sticky events, the stub and the proxy properties.
 */
package com.dranonex.framework.extend.comoponents;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.PlayQueueTest;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.event.router.NativeJump;
import com.dranonex.framework.play.QuickPlayInstance;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.dranonex.framework.view.FullLrcView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 播放页（play.page）：没有试听时，进度条和歌词跟着主播放器，全屏歌词拖动选行即跳到那里
 */
@RunWith(RobolectricTestRunner.class)
public class PlayPageTest {
    /**
     * Fresh folder per test for the stub's songs, audio and lyric files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServiceStub stub;
    /**
     * Song id shared by the songs.tsv row, the lyric file name and the queued Music, so all three
     * refer to one song.
     */
    private long mid;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // The value ends in 1 and lies between 1 and 999991; for example, nanoTime ending in 12345
        // gives 123451.
        mid = System.nanoTime() % 100000 * 10 + 1;
        // 30000 ms of audio, which the seek text later shows as 00:30.
        TestSupport.wav(new File(data, "a.wav"), 30000);
        Files.write(new File(data, "songs.tsv").toPath(),
                (mid + "\t晴天\t周杰伦\t1\ta.wav\n").getBytes(StandardCharsets.UTF_8));
        // Lines start at 1.2 s, 2.2 s, 4.7 s and 20 s; the test below relies on the 4700 and 20000
        // boundaries.
        Files.write(new File(data, mid + ".lrc").toPath(), ("[00:01.20]故事的小黄花\n[00:02.20]从出生那年就飘着\n"
                + "[00:04.70]童年的荡秋千\n[00:20.00]随记忆一直晃到现在\n").getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        // Sends the app's HTTP requests to the stub on loopback; cleared in tearDown so later
        // tests are not redirected.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // Blocks until both database loads have posted their sticky events, before providers start
        // and the player service is bound.
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayListLoadDBFinishEvent.class) != null
                && EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        AndroidHost.startProviders();
        AndroidHost.bindPlayerService();
        Music song = PlayQueueTest.song(mid, "晴天", "周杰伦", "专辑");
        song.setType(1);
        TemporaryPlayListManager.getInstance().clearAndInsert(Collections.singletonList(song));
    }

    @After
    public void tearDown() throws Exception {
        // The short advance after stop lets the stop run before ModMgr releases the modules.
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * String.valueOf turns a missing description into "null" instead of throwing; lyric components
     * join their visible lines with " / ".
     */
    private static String text(WXSDKInstance page, String ref) {
        return String.valueOf(page.getComponent(ref).getHostView().getContentDescription());
    }

    // 用户在控件上从中间竖着拖dy
    private static void drag(View v, float dy) {
        // All three events share one timestamp. DOWN is at the view's centre, while MOVE and UP
        // are offset by dy, so a negative dy drags upward.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Each event is recycled right after dispatch because obtain takes it from the shared
            // pool.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, action == MotionEvent.ACTION_DOWN ? y : y + dy, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    // 打开播放页
    private static WXSDKInstance playPage() throws Exception {
        // Opens the page through the router, runs pending activities, then picks the Weex instance
        // bound to the resulting activity; it returns null if none matches.
        NativeJump.jumpPlayPage(RuntimeEnvironment.getApplication());
        Activity activity = AndroidHost.runActivities();
        WXSDKInstance page = null;
        // If several instances match, the last one iterated wins.
        for (WXSDKInstance instance : WXSDKManager.getInstance().getAllInstanceMap().values()) {
            page = instance.getContext() == activity ? instance : page;
        }
        return page;
    }

    @Test
    public void lyricFollowsTheMainPlayerAfterAnAudition() throws Exception {
        WXSDKInstance page = playPage();
        // 试听一首（歌词跟着试听），再用主播放器放：歌词跟着主播放器
        WxJsFunctionUtil.playMusic("{\"type\":\"audition\",\"libpath\":\"试听\",\"musicList\":[{\"mid\":" + mid + ",\"type\":3}]}", null);
        // The lyric is non-empty only once the page shows lyrics for the audition.
        waitFor(() -> QuickPlayInstance.getInstance().isPlaying() && text(page, "lyric").length() > 0);
        QuickPlayInstance.getInstance().stopQuickPlay();
        PlayControlImpl pc = ModMgr.getPlayControl();
        pc.play(TemporaryPlayListManager.getInstance().getTemporaryPlayList(), 0);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        // About 3 s in, the position lies between the 2.2 s and 4.7 s lines, so the lyric shows
        // the current and next lines.
        advance(3000);
        assertEquals("从出生那年就飘着 / 童年的荡秋千", text(page, "lyric"));
        ((Activity) page.getContext()).finish();
        AndroidHost.runActivities();
        // 1秒内的下一次试听会被丢弃
        Thread.sleep(1000);
    }

    @Test
    public void playPageFollowsTheMainPlayer() throws Exception {
        PlayControlImpl pc = ModMgr.getPlayControl();
        pc.play(TemporaryPlayListManager.getInstance().getTemporaryPlayList(), 0);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING && ModMgr.getLyricsMgr().getLyrics() != null);
        WXSDKInstance page = playPage();
        Activity activity = (Activity) page.getContext();
        // The page has sent nothing out just by opening.
        assertEquals("[]", page.getOutput().toString());

        advance(3000);
        String seek = text(page, "seek");
        // The page opens while the song is already playing, so after 3 s the position can read
        // 00:03 or 00:04.
        assertTrue(seek, seek.matches("00:0[34]/00:30"));
        assertEquals("从出生那年就飘着 / 童年的荡秋千", text(page, "lyric"));
        advance(2000);
        // Compares the seconds field (characters 3–4) before and after 2 s; for example, 00:03
        // must become 00:05.
        assertEquals(Integer.parseInt(seek.substring(3, 5)) + 2, Integer.parseInt(text(page, "seek").substring(3, 5)));
        // The full lyric view lists every line, not only the two nearby ones.
        assertEquals("故事的小黄花 / 从出生那年就飘着 / 童年的荡秋千 / 随记忆一直晃到现在", text(page, "fulllyric"));

        // 全屏歌词往上拖到最后一行：跳到那一行
        View full = page.getComponent("fulllyric").getHostView();
        int current = pc.getCurrentPos() < 4700 ? 1 : 2;
        drag(full, -(3 - current) * (((FullLrcView) full).getTextHeight(0) + 16));
        // Selecting the 20 s line seeks there, so the position must land in [20000, 21000).
        waitFor(() -> pc.getCurrentPos() >= 20000);
        assertTrue(String.valueOf(pc.getCurrentPos()), pc.getCurrentPos() < 21000);

        // 离开播放页后歌词不再刷新
        activity.finish();
        AndroidHost.runActivities();
        // Captured after the activity is gone; the seek to 1.5 s below would otherwise change the
        // lyric.
        String shown = text(page, "lyric");
        pc.seek(1500);
        advance(2000);
        assertEquals(shown, text(page, "lyric"));
    }
}
