/*
 * Tests lotterycard and cardbag on one page against a stub. The stub's users.tsv, awards.tsv and
 * checkins.tsv hold the account, the prize rows and each user's remaining chances. The chance
 * label comes from the stub's count endpoint. A tap calls the award endpoint, which lowers that
 * user's row in checkins.tsv, and the received card flies into the bag. The tests also cover a
 * logged-out tap, two fast taps, zero chances, refetching after sign-in uploads, a failing award
 * and card views used on their own.
 */
package com.dranonex.framework.extend.comoponents;

import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zenrevik.player.TestSupport;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.R;
import com.dranonex.framework.extend.comoponents.view.BigCardView;
import com.dranonex.framework.extend.comoponents.view.CardAnimView;
import com.dranonex.framework.extend.comoponents.view.TouchCardView;
import com.dranonex.framework.utils.SignManager;
import com.taobao.weex.WXSDKInstance;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import kuwo.cn.login.info.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 翻卡抽奖（lotterycard）和卡包（cardbag）：次数来自音乐服务，点卡抽奖，卡飞进卡包
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryCardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private MusicServiceStub stub;
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // User 42 with token t42 matches the uid and token the tests log in with.
        write("users.tsv", "42\tt42\t小明\t1\t\t138\t0\t0\n");
        // Three prize rows. With 3 chances a draw leaves 2, and the prize shown is 180天, the row
        // at index 2.
        write("awards.tsv", "7\t天\n30\t天\n180\t天\n");
        // The same stub is stored in HomeSupport.stub as well as in this test.
        stub = HomeSupport.stub = MusicServiceStub.start(data, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @After
    public void tearDown() {
        HomeSupport.closePages();
        // UserInfoManager is a singleton, so the login is cleared here to keep it from leaking
        // into the next test.
        UserInfoManager.getInstance().saveUserInfo("{}");
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    // 像用户点图标那样打开应用，首页是卡包、翻卡和给定的几行；返回页面收到的内容
    private List<String> open(String... lines) throws Exception {
        // The two components come first, and the caller's lines follow, joined by newlines into
        // one script argument.
        page = HomeSupport.openPage(tmp.getRoot(), "component bag cardbag {\"style\":{\"width\":120,\"height\":120}}",
                "component lottery lotterycard {\"event\":[\"toLogin\"]}", String.join("\n", lines));
        return page.getOutput();
    }

    /**
     * The label reads like "剩余  2  次机会", with the count between double spaces.
     */
    private String times() {
        return ((TextView) page.getComponent("lottery").getHostView().findViewById(R.id.times_title)).getText().toString();
    }

    /**
     * Counts request-log lines containing path. The path can include the status suffix, such as "
     * -> 500".
     */
    private static long requests(String path) {
        return HomeSupport.requests().stream().filter(l -> l.contains(path)).count();
    }

    @Test
    public void loggedInTapDrawsACardThatFliesIntoTheBag() throws Exception {
        // User 7 has 1 chance and user 42 has 3. After one draw only user 42's row drops, to 2.
        write("checkins.tsv", "7\t1\n42\t3\n");
        // The first tap is logged out. The second comes after the login, and then the view showing
        // "领取" is tapped to claim the card.
        List<String> out = open("wait 300", "tap lottery#back", "wait 800",
                "module kwtoolmodule setNativeUserInfo [{\"uid\":42,\"token\":\"t42\"}]", "wait 1000",
                "tap lottery#back", "wait 2500", "tap 领取");
        waitFor(() -> out.contains("event lottery toLogin null"), out);
        assertEquals("您还没有登录哦！", ShadowToast.getTextOfLatestToast());
        LotteryCard lottery = (LotteryCard) page.getComponent("lottery");
        // The test waits until the popup exists and the receive button has fully faded in.
        waitFor(() -> lottery.popupWindow != null && lottery.bigCardView.findViewById(R.id.receive).getAlpha() == 1f);
        // 剩3次，抽一次后剩2次：奖品取第2行
        assertEquals("180天", ((TextView) lottery.bigCardView.findViewById(R.id.cardShowWords)).getText().toString());
        assertEquals("剩余  2  次机会", times());
        assertEquals("7\t1\n42\t2\n", read("checkins.tsv"));
        assertEquals(View.GONE, lottery.getHostView().findViewById(R.id.center_loading).getVisibility());
        // 领取：卡飞进卡包（边飞边淡出），卡包播放动画和声音
        Cardbag bag = (Cardbag) page.getComponent("bag");
        // The bag has not animated before the claim.
        assertEquals(0f, bag.getHostView().getProgress(), 0f);
        waitFor(() -> lottery.popupWindow == null);
        assertEquals(0f, lottery.bigCardView.getAlpha(), 0f);
        assertTrue(bag.getHostView().getProgress() > 0);
        assertTrue(shadowOf(bag.mSoundPool).wasResourcePlayed(R.raw.card_bag));
        // The single output line is the toLogin event; the draw and the claim send nothing to the
        // page.
        assertEquals(out.toString(), 1, out.size());
    }

    @Test
    public void cardViewsTapDrawAndTurnAsTold() throws Exception {
        List<String> out = open();
        ViewGroup cards = page.getComponent("lottery").getHostView().findViewById(R.id.recycle);
        // 关掉点按的卡片：点了没有反应
        TouchCardView card = cards.getChildAt(0).findViewById(R.id.back);
        // With tapping turned off, a click followed by 500 ms must send nothing to the page.
        card.setEnableTap(false);
        card.performClick();
        TestSupport.advance(500);
        assertEquals("[]", out.toString());
        // 同一张大卡翻两次：翻完的回调各一次
        BigCardView big = new BigCardView(page.getContext());
        ((ViewGroup) page.getComponent("lottery").getHostView()).addView(big);
        // A one-element array lets the anonymous listener count the calls.
        int[] turned = {0};
        big.setIAnimListener(new BigCardView.IAnimListener() {
            public void onRotationEnd() {
                turned[0]++;
            }

            public void onFlyEnd() {
            }

            public void onClose() {
            }
        });
        for (int i = 0; i < 2; i++) {
            // The same BigCardView is turned twice, 2000 ms each, and onRotationEnd must fire once
            // per turn.
            big.startPickUpAnim(0, 0, 100, 140);
            TestSupport.advance(2000);
        }
        assertEquals(2, turned[0]);
        // 没有背景的卡片影子：照样画出来
        FrameLayout frame = new FrameLayout(page.getContext());
        CardAnimView shadow = new CardAnimView(page.getContext());
        frame.addView(shadow);
        shadow.layout(0, 0, 400, 600);
        boolean[] drawn = {false};
        // This Canvas subclass only records that drawRoundRect was called. The shadow view is
        // drawn with no background set.
        frame.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn[0] = true;
            }
        });
        assertTrue(drawn[0]);
    }

    @Test
    public void secondTapWithinHalfASecondIsRefused() throws Exception {
        write("checkins.tsv", "42\t3\n");
        // The user is logged in before the page opens, so the first count fetched is user 42's 3.
        UserInfoManager.getInstance().saveUserInfo("{\"uid\":42,\"token\":\"t42\"}");
        open();
        waitFor(() -> times().equals("剩余  3  次机会"));
        // 节流按真实时间算：两张卡一口气点完
        ViewGroup cards = page.getComponent("lottery").getHostView().findViewById(R.id.recycle);
        // Both clicks come at once in real time, so the second falls inside the half-second limit
        // and is refused with a toast.
        cards.getChildAt(0).findViewById(R.id.back).performClick();
        cards.getChildAt(1).findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("操作太频繁了呀！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> times().equals("剩余  2  次机会"));
        Thread.sleep(300);
        // Only one award request reaches the stub, and user 42's row drops by one.
        assertEquals(1, requests("/api/check/award"));
        assertEquals("42\t2\n", read("checkins.tsv"));
    }

    @Test
    public void noChanceOrNoServiceDrawsNothing() throws Exception {
        UserInfoManager.getInstance().saveUserInfo("{\"uid\":42,\"token\":\"t42\"}");
        // checkins.tsv has no row for user 42 here, so the count is 0. "dump lottery" appearing in
        // the output marks the end of the script.
        List<String> out = open("wait 1000", "tap lottery#back", "wait 300", "dump lottery");
        waitFor(() -> out.contains("dump lottery"), out);
        assertEquals("剩余  0  次机会", times());
        assertEquals("暂无翻卡机会，听歌打卡获取机会...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/api/check/award"));
        // 听歌打卡得到一次机会；每次打卡重新取一次次数
        SignManager.getSingleton().startUploadSignInfo();
        waitFor(() -> times().equals("剩余  1  次机会"));
        SignManager.getSingleton().startUploadSignInfo();
        // 3 count requests: one when the page opens and one for each of the two sign-in uploads.
        waitFor(() -> requests("/api/check/count") >= 3);
        // The pause gives any extra count request time to arrive before the total is checked.
        Thread.sleep(500);
        assertEquals(3, requests("/api/check/count"));
        // 服务出错：抽奖失败，不留“开奖中”
        write("awards.tsv", "七\t天\n");
        page.getComponent("lottery").getHostView().findViewById(R.id.back).performClick();
        waitFor(() -> requests("/api/check/award?uid=42&token=t42 -> 500") == 1);
        TestSupport.advance(300);
        assertEquals(View.GONE, page.getComponent("lottery").getHostView().findViewById(R.id.center_loading).getVisibility());
        // A failed draw hides the loading view and leaves the count at 1.
        assertEquals("剩余  1  次机会", times());
    }
}
