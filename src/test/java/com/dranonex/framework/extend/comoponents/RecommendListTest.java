/*
 * Robolectric tests of the daily recommend card component on MainActivity's home page. setUp
 * serves three songs (20 s, 6 s and 20 s) and a lyric for 101 through a MusicServiceStub acting as
 * HTTP proxy, waits for the database sticky events and binds the player service. Each test
 * launches the app with a scripted home page, whose first line declares the component and whose
 * later lines schedule waits, swipes, taps and module calls. The tests then check the centred
 * card's views, the main PlayControlImpl status, the page output and files written by the stub.
 * tearDown destroys the last opened activity, resets user info and stops playback and the stub.
 */
package com.dranonex.framework.extend.comoponents;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.R;
import com.dranonex.framework.activity.MainActivity;
import com.dranonex.framework.utils.rx.RxBus;
import com.kuwo.common.MMKVUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.tencent.mmkv.MMKV;
import com.zhpan.bannerview.BannerViewPager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import kuwo.cn.login.info.UserInfoManager;

/**
 * 每日推荐卡片（recommendlistcomponent）：卡片的歌在主播放器里播，滑动换歌，播完翻到下一张，收藏
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendListTest {
    /**
     * Three cards whose ids 101–103 match the songs.tsv rows; the like test targets 103, the third
     * card.
     */
    private static final String LIST = "[{\"id\":101,\"name\":\"晴天\",\"artists\":[{\"name\":\"周杰伦\"}],\"album\":{\"pic\":\"\"},\"type\":1,\"payStatus\":1},"
            + "{\"id\":102,\"name\":\"稻香\",\"artists\":[{\"name\":\"周杰伦\"}],\"album\":{\"pic\":\"\"},\"type\":0,\"payStatus\":1},"
            + "{\"id\":103,\"name\":\"后来\",\"artists\":[{\"name\":\"刘若英\"}],\"album\":{\"pic\":\"\"},\"type\":0,\"payStatus\":1}]";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private MusicServiceStub stub;
    /**
     * Set by open; tearDown destroys whichever activity was opened last.
     */
    private ActivityController<MainActivity> activity;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // The 6-second second song lets a test wait for it to end and watch the banner advance.
        TestSupport.wav(new File(data, "a.wav"), 20000);
        TestSupport.wav(new File(data, "b.wav"), 6000);
        TestSupport.wav(new File(data, "c.wav"), 20000);
        Files.write(new File(data, "songs.tsv").toPath(), ("101\t晴天\t周杰伦\t1\ta.wav\n102\t稻香\t周杰伦\t1\tb.wav\n"
                + "103\t后来\t刘若英\t1\tc.wav\n").getBytes(StandardCharsets.UTF_8));
        // Only 101 has lyrics, with lines at 0.5 s, 2 s and 15 s.
        Files.write(new File(data, "101.lrc").toPath(), "[00:00.50]故事的小黄花\n[00:02.00]从出生那年就飘着\n[00:15.00]童年的荡秋千\n"
                .getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayListLoadDBFinishEvent.class) != null
                && EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        AndroidHost.startProviders();
        AndroidHost.bindPlayerService();
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the activity first means the page is gone before playback is stopped and
        // modules are released.
        activity.pause().stop().destroy();
        // Clears the login that the like test saved.
        UserInfoManager.getInstance().saveUserInfo("{}");
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // 像用户点图标那样打开应用，首页是这些行
    private WXSDKInstance open(String... lines) throws Exception {
        // Joins the lines into a temp file and stores its path under MMKV key home_page. It
        // launches MainActivity with the launcher intent through setup() (create, start, resume)
        // and returns the Weex instance bound to that activity, or fails with AssertionError.
        File page = tmp.newFile();
        Files.write(page.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        MMKV.defaultMMKV().encode("home_page", page.getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName())).setup();
        for (WXSDKInstance instance : WXSDKManager.getInstance().getAllInstanceMap().values()) {
            if (instance.getContext() == activity.get()) {
                return instance;
            }
        }
        throw new AssertionError("no page rendered");
    }

    // 轮播中间那张卡片
    private static View card(WXSDKInstance page) {
        // Walks banner → ViewPager2 (first child) → RecyclerView (its first child) and takes the
        // holder at the pager's current item, which is the centred card.
        ViewPager2 pager = (ViewPager2) ((ViewGroup) page.getComponent("rec").getHostView().findViewById(R.id.banner)).getChildAt(0);
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
    }

    private static String text(View card, int id) {
        View v = card.findViewById(id);
        // Text views give their text; others, such as the seek bar and lyric view, give their
        // content description.
        return String.valueOf(v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription());
    }

    private static String playing() {
        PlayControlImpl pc = ModMgr.getPlayControl();
        // Gives "STATUS name", or "STATUS null" when nothing is loaded, so a wait can check status
        // and song in one comparison.
        return pc.getStatus() + " " + (pc.getNowPlayingMusic() == null ? null : pc.getNowPlayingMusic().getName());
    }

    @Test
    public void cardsPlayInTheMainPlayerSwipeMoveOnAndLike() throws Exception {
        // Logs in as uid 7; the scripted like request expects uid=7 in its URL.
        UserInfoManager.getInstance().saveUserInfo("{\"uid\":7,\"token\":\"t\"}");
        // Script: at 6 s swipe left, 12 s later tap the heart, then answer the page's fetch with
        // callback "liked". The script's times only pass as the test advances the clock.
        WXSDKInstance page = open("component rec recommendlistcomponent {\"list\":" + LIST
                + ",\"boxHeight\":460,\"event\":[\"jump\"],\"style\":{\"height\":460}}", "wait 6000", "swipe rec -200 0",
                "wait 12000", "tap rec#iv_like",
                "module stream fetch [{\"method\":\"POST\",\"url\":\"http://api.example/api/like?uid=7&rid=103&type=0&like=1\"},\"cb:liked\"]");
        // The first card plays in the main player, and its seek text reads 1–4 s of 20.
        waitFor(() -> "PLAYING 晴天".equals(playing()) && text(card(page), R.id.seekBar).matches("00:0[1-4]/00:20"));
        View card = card(page);
        assertEquals("晴天 周杰伦", text(card, R.id.tv_title) + " " + text(card, R.id.tv_author));
        // The card lyric shows all three lines of 101.
        assertEquals("故事的小黄花 / 从出生那年就飘着 / 童年的荡秋千", text(card, R.id.lrc_view));

        // 往左滑：第二首
        advance(3000);
        // The scripted swipe at 6 s moves to the second card, and the main player switches to its
        // song.
        waitFor(() -> "PLAYING 稻香".equals(playing()));
        assertEquals("稻香", text(card(page), R.id.tv_title));
        // 第二首（6秒）播完：翻到第三张，播第三首
        advance(5000);
        // After the 6 s song ends, the banner turns to the third card and 103 starts.
        waitFor(() -> "PLAYING 后来".equals(playing()));
        assertEquals("后来", text(card(page), R.id.tv_title));

        // 点心：页面收到收藏事件（收藏），心变红；页面把收藏发给服务
        advance(4000);
        // Waits for both the global like event and the fetch callback.
        waitFor(() -> page.getOutput().size() >= 2);
        // The first output is the global tempListCollection event carrying mid 103.
        assertTrue(page.getOutput().get(0), page.getOutput().get(0).startsWith("global tempListCollection {\"msg\":\"\",\"data\":{\"type\":1,\"data\":{\"mid\":103,"));
        // The heart's drawable must come from icon_like once liked.
        assertEquals(R.drawable.icon_like, shadowOf(((ImageView) card(page).findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
        assertTrue(page.getOutput().get(1), page.getOutput().get(1).startsWith("callback liked"));
        // The stub records each like as "uid<TAB>rid"; here it is exactly one line for uid 7 and
        // song 103.
        assertEquals("[7\t103]", Files.readAllLines(new File(data, "likes").toPath()).toString());
    }

    @Test
    public void sameListResumesThePlayingSong() throws Exception {
        // Same component without the jump event; reused unchanged by the three opens below.
        String rec = "component rec recommendlistcomponent {\"list\":" + LIST + ",\"boxHeight\":460,\"style\":{\"height\":460}}";
        // Swiping right from the first card is expected to land on 后来, the last card.
        open(rec, "wait 1000", "swipe rec 200 0");
        advance(1500);
        waitFor(() -> "PLAYING 后来".equals(playing()));
        advance(2000);
        activity.pause().stop().destroy();
        int pos = ModMgr.getPlayControl().getCurrentPos();
        // Confirms at least 1.5 s had played before the page closed, so a restart from zero would
        // show.
        assertTrue(String.valueOf(pos), pos >= 1500);

        // 再打开同一列表：接着放后来，不从头
        WXSDKInstance page = open(rec);
        advance(500);
        // Reopening the same list keeps 后来 playing with the full three-song list.
        waitFor(() -> "PLAYING 后来".equals(playing()) && ModMgr.getPlayControl().getNowPlayingList().size() == 3);
        assertEquals("后来", text(card(page), R.id.tv_title));
        // The position must not go back below the one seen at close, so the song is not restarted.
        assertTrue(ModMgr.getPlayControl().getCurrentPos() + " < " + pos, ModMgr.getPlayControl().getCurrentPos() >= pos);
        activity.pause().stop().destroy();

        // 列表换过（别处播了别的列表）：从第一首开始
        MMKVUtils.getInstance().putBoolean("recommendList_change", true);
        page = open(rec);
        advance(500);
        waitFor(() -> "PLAYING 晴天".equals(playing()));
        assertEquals("晴天", text(card(page), R.id.tv_title));

        // 晴天那张冒出气泡，随即滑到下一张：五秒到时收起的是晴天那张的气泡
        advance(100);
        // Held before the banner moves, so it stays the 晴天 card's bubble view.
        View bubble = card(page).findViewById(R.id.rl_bg);
        RxBus.getDefault().post("bubble_show", new Music());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        ((BannerViewPager) page.getComponent("rec").getHostView().findViewById(R.id.banner)).setCurrentItem(1);
        advance(5000);
        // Five seconds after the bubble was shown, the bubble on the card that was left is hidden.
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void paidSongsPlayTheirTrialOrGiveWay() throws Exception {
        // Replaces the catalogue with 104 and 105 (fourth column 2 and 3) plus 102.
        Files.write(new File(data, "songs.tsv").toPath(), ("104\t听卡歌\t甲\t2\ta.wav\n105\t预告歌\t乙\t3\tc.wav\n102\t稻香\t周杰伦\t1\tb.wav\n")
                .getBytes(StandardCharsets.UTF_8));
        // 104 is unpaid, with quickListenStatus 1 and startTime 5; 105 has payStatus 3; 102 has
        // payStatus 1.
        String list = "[{\"id\":104,\"name\":\"听卡歌\",\"artists\":[{\"name\":\"甲\"}],\"album\":{\"pic\":\"\"},\"payStatus\":2,"
                + "\"quickListenStatus\":1,\"startTime\":5},{\"id\":105,\"name\":\"预告歌\",\"artists\":[{\"name\":\"乙\"}],"
                + "\"album\":{\"pic\":\"\"},\"payStatus\":3},{\"id\":102,\"name\":\"稻香\",\"artists\":[{\"name\":\"周杰伦\"}],"
                + "\"album\":{\"pic\":\"\"},\"payStatus\":1}]";
        // Script: at 2.5 s tap the text 立即领取, then 0.5 s later swipe left to 105.
        WXSDKInstance page = open("component rec recommendlistcomponent {\"list\":" + list
                + ",\"boxHeight\":400,\"event\":[\"jump\"],\"style\":{\"height\":400}}", "wait 2500", "tap 立即领取", "wait 500",
                "swipe rec -200 0");
        // 听卡歌没付费：从startTime开始试听，卡片上是领取畅听卡的提示
        waitFor(() -> "PLAYING 听卡歌".equals(playing()) && ModMgr.getPlayControl().getCurrentPos() >= 5000);
        // Position between 5000 and 7000 ms shows the trial began at startTime 5 s rather than at
        // zero.
        assertTrue(String.valueOf(ModMgr.getPlayControl().getCurrentPos()), ModMgr.getPlayControl().getCurrentPos() < 7000);
        View card = card(page);
        // Loading indicator is hidden while the trial plays.
        assertEquals(View.GONE, card.findViewById(R.id.wx_loading).getVisibility());
        assertEquals("正在试听，领取畅听卡听完整版 立即领取", text(card, R.id.tv_trylisten_tip) + " " + text(card, R.id.tv_get_type));
        // Exactly one output line: the jump event from the tap.
        waitFor(() -> page.getOutput().size() == 1, page.getOutput());
        // The tap on the claim text fires the component's jump event toward the signIn page.
        assertTrue(page.getOutput().get(0), page.getOutput().get(0).matches("event rec jump \\{.*\"pageName\":\"signIn\".*"));
        // 滑到预告歌（没有试听）：不播，提示，翻到下一张
        advance(1000);
        // 105 does not play; the player moves on to 102.
        waitFor(() -> "PLAYING 稻香".equals(playing()));
        // 翻到的那张（最前面）走着正在放的歌的时间
        waitFor(() -> text(card(page), R.id.seekBar).endsWith("/00:06"));
        // The no-permission toast is shown for the skipped song.
        assertEquals("您没有该歌曲的播放权限无法播放，请先组队解锁该歌曲", ShadowToast.getTextOfLatestToast());
        assertEquals("稻香", text(card(page), R.id.tv_title));
    }
}
