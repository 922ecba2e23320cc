/*
 * Tests the covercard component, a stack of cards whose top card plays its demo from a stub
 * serving songs.tsv, wav files and lyrics. Each test opens a page from a script and then steps the
 * main looper with until or waitFor. It compares what the page received through received, which
 * reduces the output to callbacks and chosen events tagged with swipe type and answer id. The
 * tests cover playback and swipes until clear, card buttons and login, the level bar's upgrade and
 * rank popup, cancelled level animations, and the rules for taps, drags and a video card. setUp
 * also starts providers and sounds and saves an empty user, so every test begins logged out.
 */
package com.dranonex.framework.extend.comoponents;

import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.R;
import com.dranonex.framework.play.DemoQuickPlayInstance;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.player.player.VideoView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import kuwo.cn.login.info.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DEMO评审卡片堆（covercard）：顶上卡片的内容和demo试听，pick/diss滑走换下一张、滑完clear；卡片上的按钮；
 * 等级条的升级；滑动方向的规则，点两下关注
 */
@RunWith(RobolectricTestRunner.class)
public class CoverCardTest {
    /**
     * Logs in uid 7 through the tool module, the same way the page would.
     */
    private static final String LOGIN = "module kwtoolmodule setNativeUserInfo [{\"uid\":7,\"token\":\"t\"}]";
    /**
     * The three cards with ids 101, 102 and 103 match rows of songs.tsv, in that stack order.
     */
    private static final String CARDS = "component c covercard {\"psrc\":\"demo\",\"style\":{\"height\":400},\"data\":["
            + card(101, "小明", "夏天", 30) + "," + card(102, "小红", "晚风", 20) + "," + card(103, "小刚", "海边", 25) + "]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServiceStub stub;
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // a.wav is the audio for cards 101, 103 and 201. Card 101's progress label is later
        // expected to read 00:29 or 00:30.
        TestSupport.wav(new File(data, "a.wav"), 30000);
        TestSupport.wav(new File(data, "b.wav"), 20000);
        // Each row gives an answer id, its demo name, its user name and an audio file, matching
        // the values passed to card(). Row 201 is used only by the video-card test.
        Files.write(new File(data, "songs.tsv").toPath(), "101\t夏天\t小明\t1\ta.wav\n102\t晚风\t小红\t1\tb.wav\n103\t海边\t小刚\t1\ta.wav\n201\t舞台\t小王\t1\ta.wav\n"
                .getBytes(StandardCharsets.UTF_8));
        // Only card 101 has lyrics. Its first two lines, joined by " / ", are expected in the
        // lyric view's content description.
        Files.write(new File(data, "101.lrc").toPath(), "[00:00.50]夏天的风\n[00:02.00]吹过海边\n[00:04.00]我们唱歌\n"
                .getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        AndroidHost.startProviders();
        AndroidHost.playSounds();
        // Saving "{}" leaves no user, so the tests that need a login send LOGIN from their script.
        UserInfoManager.getInstance().saveUserInfo("{}");
    }

    @After
    public void tearDown() throws Exception {
        HomeSupport.closePages();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // 0.5秒内的下一次demo试听会被丢弃
        Thread.sleep(600);
    }

    /**
     * Builds one data item with type 4 and replyUid 9. The intro is the demo name followed by the
     * suffix that tv_user_tro is expected to show.
     */
    private static String card(int id, String user, String name, int seconds) {
        return "{\"answerInfo\":{\"id\":" + id + ",\"type\":4,\"duration\":" + seconds + ",\"userName\":\"" + user
                + "\",\"demoName\":\"" + name + "\",\"intro\":\"" + name + "的demo\",\"replyUid\":9}}";
    }

    // 像用户点图标那样打开应用，首页是给定的页面；返回页面收到的内容
    private List<String> openHomePage(String... lines) throws Exception {
        page = HomeSupport.openPage(tmp.getRoot(), lines);
        return page.getOutput();
    }

    // 主线程的时钟和真实时间一起走（卡片的双击、demo的连播间隔按真实时间算），像设备一样每一帧画卡片（拖动中的卡片
    // 在画的时候移动），直到done（最多10秒）
    private void until(BooleanSupplier done, List<String> out) throws InterruptedException {
        View cards = page.getComponent("c").getHostView().findViewById(R.id.recyclerView);
        // Drawing into a 1x1 bitmap is enough, because only the draw calls matter (they move a
        // card being dragged), not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 500 rounds of 20 ms give the 10-second limit.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            cards.draw(canvas);
        }
        // out is the failure message, so a timeout shows everything the page received.
        assertTrue(out.toString(), done.getAsBoolean());
    }

    // 顶上那张卡片里的view
    private <T extends View> T top(int id) {
        // CoverCard.getTopView gives the card on top of the stack, so this follows the stack as
        // cards are swiped away.
        return ((CoverCard) page.getComponent("c")).getTopView().findViewById(id);
    }

    // 页面收到的回调和这几种事件，带卡片的事件加上方向和作品id
    private static List<String> received(List<String> out, String... events) {
        List<String> got = new ArrayList<>();
        // The loop runs over a copy, so lines the page appends meanwhile do not disturb it.
        for (String line : new ArrayList<>(out)) {
            String[] w = line.split(" ", 4);
            if (w[0].equals("callback")) {
                got.add(w[1] + " " + w[2]);
            } else if (w[0].equals("event") && Arrays.asList(events).contains(w[2])) {
                // A payload of "null" becomes an empty object, so an event such as clear comes out
                // as its name alone.
                JsonObject p = w[3].equals("null") ? new JsonObject() : JsonParser.parseString(w[3]).getAsJsonObject();
                // For example, a moveChange payload with type "pick" and answerInfo id 101 becomes
                // "moveChange pick 101".
                got.add(w[2] + (p.has("type") ? " " + p.get("type").getAsString() : "")
                        + (p.has("data") ? " " + p.getAsJsonObject("data").getAsJsonObject("answerInfo").get("id") : ""));
            }
        }
        return got;
    }

    @Test
    public void topDemoPlaysAndSwipedCardsGiveWayUntilClear() throws Exception {
        // tap on lottie_pick, a swipe of -250 and a swipe of 250 are expected to give pick, diss
        // and pick for cards 101, 102 and 103.
        List<String> out = openHomePage(LOGIN, CARDS, "call c play []", "wait 3000", "call c getPlayStatus [\"cb:st\"]",
                "tap c#lottie_pick", "wait 3000", "call c getPlayStatus [\"cb:st2\"]",
                "swipe c#recyclerView -250 0", "wait 1000", "swipe c#recyclerView 250 0");
        DemoQuickPlayInstance demo = DemoQuickPlayInstance.getInstance();
        // The test waits until the demo is playing, the lyrics are loaded and the progress label
        // has text, so the next checks do not race the load.
        until(() -> demo.isPlaying() && top(R.id.lrc_view).getContentDescription().length() > 0
                && ((TextView) top(R.id.hc_circleProgressBar)).getText().length() > 0, out);
        assertEquals("@小明 夏天 夏天的demo", ((TextView) top(R.id.tv_user_name)).getText() + " "
                + ((TextView) top(R.id.tv_song_name)).getText() + " " + ((TextView) top(R.id.tv_user_tro)).getText());
        assertEquals("夏天的风 / 吹过海边", top(R.id.lrc_view).getContentDescription());
        // Either 29 or 30 is accepted, depending on how far playback has moved by the time the
        // label is read.
        assertTrue(((TextView) top(R.id.hc_circleProgressBar)).getText().toString().matches("00:(29|30)"));
        // pick后下一张接着放它的demo
        until(() -> out.toString().contains("st2"), out);
        assertEquals(102, demo.getCurrentMusicId());
        assertEquals("@小红", ((TextView) top(R.id.tv_user_name)).getText());
        // clear comes after the last card leaves. The list then gives way to ll_no_more, and
        // playback has stopped.
        until(() -> out.toString().contains("clear"), out);
        assertEquals("[st {\"status\":\"play\"}, moveChange pick 101, st2 {\"status\":\"play\"}, moveChange diss 102, "
                + "moveChange pick 103, clear]", received(out, "moveChange", "clear").toString());
        View host = page.getComponent("c").getHostView();
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_no_more).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.recyclerView).getVisibility());
        assertFalse(demo.isPlaying());
    }

    @Test
    public void cardButtonsAndLoginReachThePage() throws Exception {
        // The script opens logged out and logs in after 500 ms with a headPic URL.
        List<String> out = openHomePage(CARDS, "wait 500",
                "module kwtoolmodule setNativeUserInfo [{\"uid\":7,\"token\":\"t\",\"headPic\":\"http://api.example/file/head.png\"}]");
        // 登录后等级条换上用户的头像
        waitFor(() -> {
            try {
                // The stub's request log is read afresh on each poll. A read error counts as not
                // yet, because the log may not exist at first.
                return Files.readAllLines(stub.getRequestLog().toPath()).toString().contains("/file/head.png");
            } catch (Exception e) {
                return false;
            }
        });
        waitFor(() -> DemoQuickPlayInstance.getInstance().isPlaying(), out);
        top(R.id.iv_menu).performClick();
        top(R.id.hc_circleProgressBar).performClick();
        // skip carries its payload data, so it is tagged with card 101's id, while menu has none.
        assertEquals("[menu, skip 101]", received(out, "menu", "skip").toString());
    }

    @Test
    public void levelUpAndRankCardShowTheNewLevel() throws Exception {
        // The quotes are escaped twice, because this object is placed as a string inside the JSON
        // argument list. first is grade 1 at 40/100, and up is grade 2 at 120/200 with a demoDay
        // card.
        String first = "{\\\"grade\\\":{\\\"auth\\\":2,\\\"grade\\\":1,\\\"score\\\":40,\\\"totalScore\\\":100}}";
        String up = "{\\\"grade\\\":{\\\"auth\\\":2,\\\"grade\\\":2,\\\"score\\\":120,\\\"totalScore\\\":200},\\\"askSingTimes\\\":true,"
                + "\\\"card\\\":{\\\"demoDay\\\":{\\\"flag\\\":2,\\\"msg\\\":\\\"今日第3名\\\",\\\"rankChange\\\":\\\"+2\\\"}}}";
        List<String> out = openHomePage(LOGIN, CARDS, "call c setAniQueue [\"" + first + "\"]", "wait 500",
                "call c setAniQueue [\"" + up + "\"]");
        ImageView level = page.getComponent("c").getHostView().findViewById(R.id.level_icon);
        ProgressBar bar = page.getComponent("c").getHostView().findViewById(R.id.level_progressbar);
        // bar.getMax() reaching 100 shows the first data has been applied, while the icon still
        // shows level 1.
        waitFor(() -> bar.getMax() == 100);
        assertEquals(R.drawable.level1, shadowOf(level.getDrawable()).getCreatedFromResId());
        // 进度满、升级弹窗（音效）、徽章飞到等级图标，然后日榜卡片
        waitFor(() -> out.toString().contains("startAskSingTimesAni"), out);
        TestSupport.advance(2000);
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals(R.drawable.level2, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals("120/200", bar.getProgress() + "/" + bar.getMax());
        PopupWindow rank = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("DEMO日榜 今日第3名", ((TextView) rank.getContentView().findViewById(R.id.title_text)).getText() + " "
                + ((TextView) rank.getContentView().findViewById(R.id.msg_text)).getText());
        // 3500 ms later the rank popup has closed, and exactly two startAskSingTimesAni events
        // must have reached the page.
        TestSupport.advance(3500);
        assertFalse(rank.isShowing());
        assertEquals(2, received(out, "startAskSingTimesAni").size());
    }

    /**
     * Builds unescaped JSON. Callers wrap it in JsonPrimitive for the script, which quotes and
     * escapes it as a string argument.
     */
    private static String level(int grade, int score, int total) {
        return "{\"grade\":{\"auth\":2,\"grade\":" + grade + ",\"score\":" + score + ",\"totalScore\":" + total
                + "},\"askSingTimes\":true}";
    }

    /**
     * There may be no popup yet, so null counts as not shown.
     */
    private static boolean popupShown() {
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return shown != null && shown.isShowing();
    }

    @Test
    public void stoppedOrHiddenLevelUpAndEarlyDataPlayNoMore() throws Exception {
        // coverCardDisappear comes right after the grade 2 data, while its animation is just
        // starting.
        List<String> out = openHomePage(LOGIN, CARDS, "call c setAniQueue [" + new JsonPrimitive(level(1, 40, 100)) + "]", "wait 500",
                "call c setAniQueue [" + new JsonPrimitive(level(2, 120, 200)) + "]", "call c coverCardDisappear [true]");
        // 升级动画一开始卡片就消失：不再弹升级窗
        TestSupport.advance(2500);
        assertFalse(popupShown());
        // 升级动画一开始等级条就被隐藏：动画结束时不弹窗
        CoverCard card = (CoverCard) page.getComponent("c");
        // These calls go straight to the component instead of through the page script.
        card.setAniQueue(level(3, 240, 400));
        card.getHostView().findViewById(R.id.level_bar).setVisibility(View.GONE);
        TestSupport.advance(2500);
        assertFalse(popupShown());
        // 视图建好前给的等级数据：建好后只设一次
        CoverCard early = new CoverCard(page, new WXDomObject("early", "covercard", new HashMap<>(), new ArrayList<>()), null);
        early.setAniQueue(level(1, 40, 100));
        early.createView();
        ((ViewGroup) card.getHostView().getParent()).addView(early.getHostView());
        TestSupport.advance(3000);
        early.destroy();
        // No startAskSingTimesAni may reach the page in any of the three cases, even though every
        // level string sets askSingTimes.
        assertEquals("[]", received(out, "startAskSingTimesAni").toString());
    }

    @Test
    public void swipeDirectionRules() throws Exception {
        // The lottie_pick tap before LOGIN is expected to give toLogin and move no card.
        List<String> out = openHomePage(CARDS, "wait 300", "tap c#lottie_pick", LOGIN, "wait 1000",
                // 点两下（隔100ms）是关注，不暂停
                "tap c#like_view", "tap c#like_view", "wait 600",
                // 拖一点点是点一下（暂停）；竖着拖也回原处
                "swipe c#recyclerView 20 0", "wait 800", "call c getPlayStatus [\"cb:short\"]", "call c continuePlay []",
                "swipe c#recyclerView 0 250", "wait 800", "call c continuePlay []",
                "swipe c#recyclerView -250 0", "wait 1500", "call c getPlayStatus [\"cb:left\"]",
                // 滑走后点一下下一张：暂停
                "tap c#like_view", "wait 600", "call c getPlayStatus [\"cb:tap\"]", "call c continuePlay []", "tap c#lottie_pick", "wait 600",
                // 刚松开的卡片还没走完：按钮不滑
                "tap c#lottie_dis", "wait 1500", "call c getPlayStatus [\"cb:end\"]");
        until(() -> out.toString().contains("attention"), out);
        // The follow icon on card 101 is hidden once the attention event has been sent.
        assertEquals(View.GONE, top(R.id.iv_follow).getVisibility());
        until(() -> out.toString().contains("end"), out);
        assertEquals("[toLogin, attention 101, short {\"status\":\"pause\"}, moveChange diss 101, left {\"status\":\"play\"}, "
                + "tap {\"status\":\"pause\"}, moveChange pick 102, end {\"status\":\"play\"}]", received(out, "moveChange", "toLogin", "attention").toString());
        assertEquals("@小刚", ((TextView) top(R.id.tv_user_name)).getText());
    }

    @Test
    public void tapPausesTheVideoAndTheDemoAfterIt() throws Exception {
        // Adding musicType 3 to card 201 gives it a card_lay whose first child is the VideoView
        // checked below.
        String video = card(201, "小王", "舞台", 30).replace("\"type\":4", "\"type\":4,\"musicType\":3");
        List<String> out = openHomePage(LOGIN, "component c covercard {\"psrc\":\"demo\",\"style\":{\"height\":400},\"data\":["
                + video + "," + card(102, "小红", "晚风", 20) + "]}", "wait 2500",
                "tap c#like_view", "wait 800", "call c getPlayStatus [\"cb:video\"]", "wait 1000",
                "swipe c#recyclerView -250 0", "wait 2500", "tap c#like_view", "wait 800", "call c getPlayStatus [\"cb:tap\"]");
        // The tap must pause the video and show iv_pause.
        until(() -> out.toString().contains("callback video"), out);
        assertEquals(View.VISIBLE, top(R.id.iv_pause).getVisibility());
        assertFalse(((VideoView) ((ViewGroup) top(R.id.card_lay)).getChildAt(0)).isPlaying());
        // 滑走视频卡片后，点一下demo卡片：暂停
        until(() -> out.toString().contains("callback tap"), out);
        assertEquals("@小红", ((TextView) top(R.id.tv_user_name)).getText());
        assertEquals("[video {\"status\":\"pause\"}, moveChange diss 201, tap {\"status\":\"pause\"}]", received(out, "moveChange").toString());
        assertEquals(View.VISIBLE, top(R.id.iv_pause).getVisibility());
    }
}
