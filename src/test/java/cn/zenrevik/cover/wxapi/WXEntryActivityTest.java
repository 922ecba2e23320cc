/*
 * Checks how WXEntryActivity routes WeChat responses. A mini-program launch response sends nothing
 * to the page. An auth response reaches EventBus as a SendAuth.Resp. A successful share reaches
 * EventBus as a ShareResultBean, answers the page's pending share callback and shows a toast. Each
 * response is delivered through the WeChat SDK channel, so the manifest routing to the activity is
 * tested too. The test class subscribes to EventBus itself and records the login and share events
 * in the order they arrive.
 */
package cn.zenrevik.cover.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dranonex.framework.HomeSupport;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import kuwo.cn.login.info.ShareResultBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 微信的回答到WXEntryActivity：分享结果回到页面，登录结果交给登录，小程序的回答不算分享
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Strings recorded by the two subscribers, in arrival order.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onShare(ShareResultBean bean) {
        // Recorded as type plus success flag, e.g. "wx true".
        events.add(bean.getType() + " " + bean.isSuccess());
    }

    @Subscribe
    public void onLogin(SendAuth.Resp resp) {
        events.add("auth " + resp.code);
    }

    /**
     * 微信用SDK的通道把回答交给应用的 <包名>.wxapi.WXEntryActivity
     */
    private WXEntryActivity answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response serializes itself into the bundle, the same way the SDK sends it.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The channel starts an activity. Checking that the started intent resolves to
        // WXEntryActivity tests the manifest entry, and the activity is then built from that same
        // intent.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void answersOfWeChatReachTheirReceivers() throws Exception {
        // Opens a page that calls specificShare with callback id "share", so a successful share
        // has a pending callback to answer. out collects what the page receives.
        List<String> out = HomeSupport.openPage(tmp.getRoot(),
                "module kwtoolmodule specificShare [{\"type\":\"openWeixin\"},\"cb:share\"]").getOutput();
        EventBus.getDefault().register(this);
        try {
            WXLaunchMiniProgram.Resp applet = new WXLaunchMiniProgram.Resp();
            applet.extMsg = "from applet";
            answer(applet);
            // A mini-program answer must not be taken as a share result.
            assertTrue(out.isEmpty());
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = "c1";
            answer(auth);
            SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
            shared.errCode = BaseResp.ErrCode.ERR_OK;
            WXEntryActivity entry = answer(shared);
            // Runs the queued main-thread work so the share result reaches the page and the
            // activity finishes.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(entry.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
            HomeSupport.closePages();
        }
        // Login and share events appear in delivery order; the mini-program response adds none.
        assertEquals("[auth c1, wx true]", events.toString());
        assertEquals("[callback share {\"msg\":\"\",\"data\":{\"source\":\"wx\",\"type\":1},\"status\":0}]", out.toString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
