/*
 * Opens a page that runs a script of specificShare calls against a local MusicServiceStub, which
 * receives the page's HTTP through the JVM proxy properties, then checks what each share target
 * answered. While no share client is registered in the package manager, the earlier targets report
 * failure through callbacks and toasts. After a MAIN/LAUNCHER activity is registered for the
 * component in qq, the waiting "qq" share starts that activity for a result. Feeding RESULT_OK
 * back must reach the page as a success callback. tearDown closes pages, stops the stub and clears
 * the proxy properties, so the next test starts plain.
 */
package com.dranonex.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import cn.zenrevik.player.TestSupport;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.HomeSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * 页面分享一首歌：微信、朋友圈、QQ空间没有安装时回答失败；装了QQ时QQ的回答经界面回到页面
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The stub's data folder is created inside tmp, and the page is opened with tmp's root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServiceStub stub;

    @After
    public void tearDown() {
        HomeSupport.closePages();
        stub.stop();
        // System properties are JVM-wide, so leaving them set would send later tests' HTTP to a
        // stopped stub.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void songShareAnswersThePageForEachTarget() throws Exception {
        File data = tmp.newFolder("data");
        // This 8x8 PNG is served as the "weixin" share's imgUrl, and requests.log later shows the
        // stub served it with status 200.
        try (FileOutputStream out = new FileOutputStream(new File(data, "c.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The port the stub listens on is read back with getPort for the proxy setting.
        stub = MusicServiceStub.start(data, 0);
        // With the proxy pointed at the loopback stub, plain-HTTP requests reach the stub whatever
        // host their URL names.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // The mid 7 and type 1 in this fragment come back in the qq Intent's targetUrl as
        // mid=7&musicType=1.
        String song = "\"title\":\"晴天\",\"content\":\"周杰伦\",\"source\":{\"mid\":7,\"type\":1}";
        // Script lines run in order and each "wait" pauses the script. Each call passes a callback
        // id after "cb:", and the output reports it as "callback <id> <json>".
        List<String> out = HomeSupport.openPage(tmp.getRoot(),
                "module kwtoolmodule specificShare [{\"type\":\"weixin\",\"imgUrl\":\"http://api.example/file/c.png\"," + song + "},\"cb:wx\"]",
                "wait 5000",
                "module kwtoolmodule specificShare [{\"type\":\"weixinFriend\"," + song + "},\"cb:friend\"]",
                "module kwtoolmodule specificShare [{\"type\":\"qzone\",\"url\":\"http://a/p\"},\"cb:qzone\"]",
                "module kwtoolmodule specificShare [{\"type\":\"openWeixin\"},\"cb:open\"]",
                "wait 1000",
                "module kwtoolmodule specificShare [{\"type\":\"qq\"," + song + "},\"cb:qq\"]").getOutput();
        Application app = RuntimeEnvironment.getApplication();
        // The first callback arriving means the "weixin" share has finished, including its image
        // download.
        TestSupport.waitFor(() -> !out.isEmpty());
        assertTrue(Files.readAllLines(new File(data, "requests.log").toPath()).contains("GET api.example http://api.example/file/c.png -> 200"));
        // Advancing 5000 ms runs the script past its first wait; with no client registered,
        // nothing may have been started.
        TestSupport.advance(5000);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // 装上QQ
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
        // Registering the activity with a MAIN/LAUNCHER filter makes the client appear installed
        // to package-manager queries from then on.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, launcher);
        // Advancing 1000 ms covers the script's last wait, so the "qq" share runs only after the
        // client is registered.
        TestSupport.advance(1000);
        // The share is started for result from the front page's activity, so the result must be
        // fed back to that same activity.
        ShadowActivity.IntentForResult share = shadowOf((Activity) HomeSupport.front().get()).getNextStartedActivityForResult();
        assertEquals(qq, share.intent.getComponent());
        assertEquals("http://api.example/share/song?mid=7&musicType=1", share.intent.getStringExtra("targetUrl"));
        assertEquals("番茄音乐", share.intent.getStringExtra("appName"));
        // RESULT_OK with an empty Intent is the client's answer of success.
        shadowOf((Activity) HomeSupport.front().get()).receiveResult(share.intent, Activity.RESULT_OK, new Intent());

        // Only four callbacks are expected, because "cb:open" never appears. The first three
        // report type 0 and the qq callback reports type 1, all with status 0. Both "weixin" and
        // "weixinFriend" answer with source "wx".
        assertEquals("[callback wx {\"msg\":\"\",\"data\":{\"source\":\"wx\",\"type\":0},\"status\":0}, "
                + "callback friend {\"msg\":\"\",\"data\":{\"source\":\"wx\",\"type\":0},\"status\":0}, "
                + "callback qzone {\"msg\":\"\",\"data\":{\"source\":\"qzone\",\"type\":0},\"status\":0}, "
                + "callback qq {\"msg\":\"\",\"data\":{\"source\":\"qq\",\"type\":1},\"status\":0}]", out.toString());
        // showedToast looks at every toast shown, while the next assertion needs the success toast
        // to be the latest one.
        assertTrue(ShadowToast.showedToast("未检测到微信客户端，请先安装最新版本") && ShadowToast.showedToast("分享失败"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
