/*
 * Drives the kwtoolmodule bridge from a real page. Each test writes stub data into a temporary
 * folder, opens a home page whose script lines call module methods, and checks the callback
 * strings the page collected along with the app state those calls change. setUp starts a
 * MusicServiceStub on the data folder and points the process-wide HTTP proxy at it, so plain http
 * requests to hosts such as api.example are answered by the stub. tearDown closes pages, resets
 * the saved user, stops the stub and clears the proxy, so no test inherits a page, a login or a
 * proxy. Callbacks appear in the output as "callback <name> <json>", where the name is the cb:
 * suffix given in the call.
 */
package com.dranonex.framework.extend.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ILikeMgrObserver;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.stub.MusicServiceStub;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.R;
import com.dranonex.framework.activity.AbstractWeexActivity;
import com.dranonex.framework.login.InitRequest;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kuwo.cn.login.info.LoginInfo;
import kuwo.cn.login.info.UserInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 页面调用kwtoolmodule：设置、缓存、升级、日志、登录、界面
 */
@RunWith(RobolectricTestRunner.class)
public class KwToolModuleTest {
    /**
     * Each test gets a fresh root. Its data subfolder is the stub's file store, and the root
     * itself is where HomeSupport opens pages.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folder the stub serves from. write and read resolve names against it, so files written here
     * become stub content (songs.tsv, users.tsv, apk files), and logs the stub writes
     * (requests.log, uploaded.log, umeng.log) are read back from it.
     */
    private File data;
    private MusicServiceStub stub;
    /**
     * Last page opened by open. Tests that inspect the activity or the content resolver reach them
     * through this page's context.
     */
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // The port passed in is 0, and the real listening port is read back through getPort for
        // the proxy setting below.
        stub = MusicServiceStub.start(data, 0);
        // These properties are JVM-wide, so every plain http request made during the test goes to
        // the loopback stub until tearDown clears them.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @After
    public void tearDown() {
        HomeSupport.closePages();
        // UserInfoManager is a singleton shared by every test in the process, so the user left by
        // login tests is overwritten with an empty object.
        UserInfoManager.getInstance().saveUserInfo("{}");
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * 像用户点图标那样打开应用，首页是给定的页面；返回页面收到的内容
     */
    private List<String> open(String... lines) throws Exception {
        // Lines are script commands such as module calls and waits. The returned output list keeps
        // growing after open returns, which is why tests can wait on its size.
        page = HomeSupport.openPage(tmp.getRoot(), lines);
        return page.getOutput();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A file that is not there yet reads as an empty string, so waitFor conditions on
            // read(...) keep polling until the stub has written it instead of throwing.
            return "";
        }
    }

    /**
     * Plays a one-song list from the page, then pauses twice. The second pause must leave the
     * player paused rather than toggle it back, and only playMusic carries a callback, so exactly
     * one output line is expected.
     */
    @Test
    public void pagePlaysAListAndPausesTheMainPlayer() throws Exception {
        // The id changes per run and always ends in 3 (QuickPlayTest ends its ids in 1). For
        // example, a remainder of 12345 gives 123453.
        long mid = System.nanoTime() % 100000 * 10 + 3;
        // A 30000 ms tone is the song's audio, long enough to still be playing when both pauses
        // arrive after the 2500 ms wait.
        TestSupport.wav(new File(data, "a.wav"), 30000);
        // Row as the stub reads it: id, name, artist, a numeric field, then the audio file name
        // inside the data folder.
        write("songs.tsv", mid + "\t晴天\t周杰伦\t1\ta.wav\n");
        // Playback runs through the bound player service, so it is bound before the page asks to
        // play.
        AndroidHost.bindPlayerService();
        // 暂停后再要暂停：仍是暂停
        List<String> out = open("module kwtoolmodule playMusic [{\"type\":\"list\",\"libpath\":\"歌单\",\"musicList\":"
                        + "[{\"mid\":" + mid + ",\"name\":\"晴天\",\"payStatus\":1}]},\"cb:played\"]", "wait 2500",
                "module kwtoolmodule musicPlayOrPause [{\"pause\":\"true\"}]", "wait 300",
                "module kwtoolmodule musicPlayOrPause [{\"pause\":\"true\"}]");
        // Pausing lands asynchronously, so the status is part of the wait rather than asserted
        // right away.
        TestSupport.waitFor(() -> out.size() == 1 && ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PAUSE);
        assertEquals("晴天", ModMgr.getPlayControl().getNowPlayingMusic().getName());
        // Checking the status again 500 ms later catches a late toggle caused by the second pause.
        TestSupport.advance(500);
        assertEquals(PlayProxy.Status.PAUSE, ModMgr.getPlayControl().getStatus());
        assertEquals("[callback played {\"msg\":\"\",\"status\":0}]", out.toString());
    }

    /**
     * Each change call is followed by its read-back. changeFlowPlayStatus is given a non-JSON
     * string, answers status -1 with "fail", and leaves the read-back at type 0.
     */
    @Test
    public void switchesAreReadBackAfterAChange() throws Exception {
        List<String> out = open("module kwtoolmodule changePlayOnlineToneQuality [{\"type\":3},\"cb:q\"]",
                "module kwtoolmodule playOnlineToneQuality [\"cb:q2\"]",
                "module kwtoolmodule changeMessageNotificationStatus [{\"type\":0},\"cb:p\"]",
                "module kwtoolmodule messageNotificationStatus [\"cb:p2\"]",
                "module kwtoolmodule changeMemoryFlowPlayStatus [{\"type\":1},\"cb:m\"]",
                "module kwtoolmodule memoryFlowPlayStatus [\"cb:m2\"]",
                "module kwtoolmodule changeFlowPlayStatus [\"没有JSON\",\"cb:f\"]",
                "module kwtoolmodule flowPlayStatus [\"cb:f2\"]");
        assertEquals("[callback q {\"msg\":\"\",\"status\":0}, callback q2 {\"msg\":\"\",\"data\":{\"type\":3},\"status\":0}, "
                + "callback p {\"msg\":\"\",\"status\":0}, callback p2 {\"msg\":\"\",\"data\":{\"type\":0},\"status\":0}, "
                + "callback m {\"msg\":\"\",\"status\":0}, callback m2 {\"msg\":\"\",\"data\":{\"type\":1},\"status\":0}, "
                + "callback f {\"msg\":\"fail\",\"status\":-1}, callback f2 {\"msg\":\"\",\"data\":{\"type\":0},\"status\":0}]", out.toString());
        // 播放服务按这个取音质
        assertEquals(3, MMKV.defaultMMKV().getInt("play_quality", 1));
        // FLOW_PLAY is static on KwToolModule, so it is reset here to keep the value out of later
        // tests in the same process.
        KwToolModule.FLOW_PLAY = false;
    }

    /**
     * Sizes come back in MiB per type. 3<<19 = 1572864 bytes is 1.5 for type 1 (play cache), and
     * 1<<19 = 524288 bytes is 0.5 for type 2 (pictures, counted through a subfolder). A
     * 1<<20-character lyric entry gives type 3 a value starting with 1; only that prefix is
     * checked, since the stored entry can be larger than its text.
     */
    @Test
    public void cacheSizesAreTheFilesThereAndZeroAfterClearing() throws Exception {
        // The play cache is emptied first because the directory outlives a single test and may
        // hold files from earlier ones.
        KwFileUtils.deleteFolderFile(KwDirs.getDir(KwDirs.PLAYCACHE), false);
        Files.write(new File(KwDirs.getDir(KwDirs.PLAYCACHE), "7.128.vcc.song").toPath(), new byte[3 << 19]);
        new File(KwDirs.getDir(KwDirs.PICTURE), "a").mkdirs();
        Files.write(new File(KwDirs.getDir(KwDirs.PICTURE), "a/b.jpg").toPath(), new byte[1 << 19]);
        CacheDiskUtils.getInstance().put("lrc_7", new String(new char[1 << 20]).replace('\0', 'x'));
        List<String> out = open("module kwtoolmodule cacheSize [\"cb:size\"]",
                "module kwtoolmodule clearCache [{\"type\":[1,2,3]},\"cb:clear\"]", "module kwtoolmodule cacheSize [\"cb:after\"]");
        assertTrue(out.get(0), out.get(0).startsWith("callback size {\"msg\":\"\",\"data\":[{\"type\":1,\"size\":1.5},{\"type\":2,\"size\":0.5},{\"type\":3,\"size\":1"));
        assertEquals("callback after {\"msg\":\"\",\"data\":[{\"type\":1,\"size\":0},{\"type\":2,\"size\":0},{\"type\":3,\"size\":0}],\"status\":0}", out.get(2));
        // Clearing removes the picture files but keeps the directory itself.
        assertTrue(new File(KwDirs.getDir(KwDirs.PICTURE)).isDirectory());
    }

    @Test
    public void apkIsDownloadedOnWifiAndInstalledThroughTheFileProvider() throws Exception {
        KwFileUtils.deleteFolderFile(KwDirs.getDir(KwDirs.UPDATE), false);
        // KwDirs记住了同一进程里第一个测试的存储目录
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(KwDirs.getDir(KwDirs.SD_ROOT)));
        // The stub serves this file under /file/cover-2.1.apk.
        write("cover-2.1.apk", "PK apk");
        AndroidHost.useWifi();
        String args = "[{\"downloadUrl\":\"http://api.example/file/cover-2.1.apk\",\"version\":\"2.1\"},\"cb:";
        // The first call starts the download and answers type 0. After the 5 s wait, the second
        // call for the same version finds the finished file and answers type 1, as does
        // updateVersion for 2.1.
        List<String> out = open("module kwtoolmodule downloadAPP " + args + "d\"]", "wait 5000",
                "module kwtoolmodule downloadAPP " + args + "again\"]", "module kwtoolmodule updateVersion [{\"version\":\"2.1\"},\"cb:u\"]");
        // The finished file is named after the version. The .down name checked below must be gone
        // once it is complete.
        File apk = new File(KwDirs.getDir(KwDirs.UPDATE), "2.1.apk");
        TestSupport.waitFor(apk::isFile);
        assertEquals("PK apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(KwDirs.getDir(KwDirs.UPDATE), "2.1.down").exists());
        TestSupport.advance(5000);
        assertEquals("[callback d {\"msg\":\"\",\"data\":{\"type\":0},\"status\":0}, callback again {\"msg\":\"\",\"data\":{\"type\":1},\"status\":0}, "
                + "callback u {\"msg\":\"\",\"data\":{\"type\":1},\"status\":0}]", out.toString());
        // The install screen is started as the next activity, using the package-archive MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk is handed over as a content URI from the app's FileProvider rather than as a
        // file path.
        assertEquals("content://cn.zenrevik.cover.fileprovider/download/2.1.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Two downloads that must leave nothing behind: one started on mobile data, one whose URL the
     * stub answers with 404.
     */
    @Test
    public void noApkOnMobileDataOrWhenTheServiceHasNone() throws Exception {
        KwFileUtils.deleteFolderFile(KwDirs.getDir(KwDirs.UPDATE), false);
        write("cover-3.0.apk", "PK");
        List<String> out = open("module kwtoolmodule downloadAPP [{\"downloadUrl\":\"http://api.example/file/cover-3.0.apk\",\"version\":\"3.0\"},\"cb:mobile\"]",
                "wait 1000", "module kwtoolmodule downloadAPP [{\"downloadUrl\":\"http://api.example/file/none.apk\",\"version\":\"4.0\"},\"cb:missing\"]",
                "wait 5000", "module kwtoolmodule updateVersion [{\"version\":\"4.0\"},\"cb:u\"]", "module kwtoolmodule updateVersion [\"{\",\"cb:bad\"]");
        // 页面第一次下载时用的是移动数据，之后连上WiFi
        AndroidHost.useWifi();
        TestSupport.advance(1000);
        // The 404 line proves the second download reached the stub before the remaining checks
        // run.
        TestSupport.waitFor(() -> read("requests.log").contains("/file/none.apk -> 404"));
        TestSupport.advance(5000);
        // Only three callbacks are expected, because the updateVersion call whose argument is a
        // bare "{" produces none.
        assertEquals("[callback mobile {\"msg\":\"\",\"data\":{\"type\":0},\"status\":0}, callback missing {\"msg\":\"\",\"data\":{\"type\":0},\"status\":0}, "
                + "callback u {\"msg\":\"\",\"data\":{\"type\":0},\"status\":0}]", out.toString());
        // The request made on mobile data is not retried after WiFi comes up.
        assertFalse(read("requests.log").contains("cover-3.0.apk"));
        // The update folder must hold nothing: no finished apk and no partial file from the 404.
        assertEquals("[]", String.valueOf(Arrays.asList(new File(KwDirs.getDir(KwDirs.UPDATE)).list())));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pageLogsReachTheServicesWithTheUserAndTheStartRequests() throws Exception {
        // appUid and user_ip are fetched and stored in MMKV before the page logs, because the
        // uploaded line is expected to carry both.
        InitRequest.fetchAppUid();
        InitRequest.fetchIp();
        TestSupport.waitFor(() -> MMKV.defaultMMKV().decodeString("user_ip") != null && MMKV.defaultMMKV().decodeString("appUid") != null);
        open("module kwtoolmodule setNativeUserInfo [{\"uid\":42,\"token\":\"t\"}]",
                "module kwtoolmodule log [{\"ACT\":\"SHARE\",\"params\":{\"SRC\":\"page\"}},\"cb:log\"]",
                "module kwtoolmodule umengLog [{\"ID\":\"share_click\",\"params\":{\"from\":\"play\"}},\"cb:um\"]");
        TestSupport.waitFor(() -> read("uploaded.log").length() > 0 && read("umeng.log").length() > 0);
        String log = read("uploaded.log");
        // %09 is a URL-encoded tab. The bracketed record must start with the page's ACT, carry the
        // uid set by setNativeUserInfo, and end with IP, U and the page's SRC param in that order.
        assertTrue(log, log.startsWith("2%09<ACT:SHARE|") && log.contains("|LOGINUID:42|")
                && log.contains("|IP:127.0.0.1|U:100001|SRC:page>"));
        String umeng = read("umeng.log");
        // The umeng record is JSON holding the page's id and params, plus the uid of the user the
        // page set.
        assertTrue(umeng, umeng.startsWith("{\"id\":\"share_click\",\"params\":{") && umeng.contains("\"from\":\"play\"")
                && umeng.contains("\"uid\":42"));
    }

    @Test
    public void userFromThePageIsKeptAndLoginSuccessDoesNotClearIt() throws Exception {
        Card card = new Card();
        // The subscriber is removed in finally, so a failing open never leaves it on the default
        // EventBus for later tests.
        EventBus.getDefault().register(card);
        try {
            open("module kwtoolmodule setNativeUserInfo [{\"uid\":42,\"token\":\"t42\",\"headPic\":\"http://a/1.jpg\"}]",
                    "module kwtoolmodule fireWebEvent [\"loginSuccess\",\"{}\"]",
                    "module kwtoolmodule setNativeUserInfo [\"{uid\"]");
        } finally {
            EventBus.getDefault().unregister(card);
        }
        // 原生部分收到时用户已经保存好
        assertEquals("[http://a/1.jpg 42, null 42]", card.seen.toString());
        // The malformed third setNativeUserInfo ("{uid") leaves the stored user alone: uid 42 and
        // token t42 survive.
        assertEquals(42, PlayerApp.getInstance().getCurrentUserId());
        assertTrue(MMKV.defaultMMKV().decodeString("user_info").contains("\"token\":\"t42\""));
    }

    /**
     * 像首页的卡片那样收登录的通知
     */
    public static class Card {
        /**
         * Each login event adds the event's headPic and the uid UserInfoManager already holds. The
         * loginSuccess fired by the page carries no headPic, which gives the "null 42" entry.
         */
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onLogin(LoginInfo.LoginInfoVO vo) {
            seen.add(vo.getHeadPic() + " " + UserInfoManager.getInstance().getLoginInfo().getUid());
        }
    }

    @Test
    public void autoLoginRenewsTheSavedUserOrLogsOutWhenTheTokenIsRefused() throws Exception {
        // Stub user row for uid 42 with token t42. Its head picture URL is what a successful
        // renewal must bring back.
        write("users.tsv", "42\tt42\t小番茄\t1\thttp://a/42.jpg\t138\t0\t0\n");
        UserInfoManager.getInstance().saveUserInfo("{\"uid\":42,\"token\":\"t42\",\"type\":\"wx\"}");
        // Auto-login runs in the background, so the test waits for the renewed headPic rather than
        // asserting straight away.
        InitRequest.doAutoLogin();
        TestSupport.waitFor(() -> "http://a/42.jpg".equals(UserInfoManager.getInstance().getLoginInfo().getHeadPic()));
        // The login type saved locally is still present after the renewal.
        assertEquals("wx", UserInfoManager.getInstance().getLoginInfo().getType());
        // A token the stub does not know makes auto-login log out, which drops the uid to 0 in
        // both UserInfoManager and PlayerApp.
        UserInfoManager.getInstance().saveUserInfo("{\"uid\":42,\"token\":\"old\"}");
        InitRequest.doAutoLogin();
        TestSupport.waitFor(() -> UserInfoManager.getInstance().getLoginInfo().getUid() == 0);
        assertEquals(0, PlayerApp.getInstance().getCurrentUserId());
    }

    @Test
    public void windowControlAndImages() throws Exception {
        List<String> likes = new ArrayList<>();
        // Like notifications are recorded as strings. The observer is attached before open and
        // detached right after, so only this page's collectionResult is seen.
        ILikeMgrObserver observer = likes::add;
        MsgMgr.attachMessage(MsgID.OBSERVER_LIKE, observer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6x4 PNG is sent as a data URI. The decoded width of 6 below proves the temp file holds
        // this image.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String img = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Only the two saveImage calls produce callbacks among the first entries, so out.get(0) is
        // the temp save and out.get(1) the album save.
        List<String> out = open("module kwtoolmodule setScreenBright [true]",
                "module kwtoolmodule setLoading [true]", "module kwtoolmodule collectionResult [{\"rid\":7,\"isLike\":true}]",
                "module kwtoolmodule saveImage [{\"data\":\"" + img + "\",\"type\":\"temp\"},\"cb:temp\"]",
                "module kwtoolmodule saveImage [{\"data\":\"" + img + "\",\"type\":\"album\"},\"cb:album\"]",
                "module kwtoolmodule openCustomAlert [{\"page\":\"play\"},\"cb:alert\"]");
        MsgMgr.detachMessage(MsgID.OBSERVER_LIKE, observer);
        assertTrue(((AbstractWeexActivity) page.getContext()).getRootView().getKeepScreenOn());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[{\"rid\":7,\"isLike\":true}]", likes.toString());
        // Extracts the path field from the temp callback's JSON.
        String path = out.get(0).replaceAll(".*\"path\":\"([^\"]*)\".*", "$1");
        assertTrue(out.get(0), path.startsWith(KwDirs.getDir(KwDirs.TEMP)));
        assertEquals(6, BitmapFactory.decodeFile(path).getWidth());
        assertEquals("callback album {\"msg\":\"\",\"status\":0}", out.get(1));
        assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
        // Album saves go through MediaStore. The first recorded insert must target external images
        // under the app's Pictures folder.
        ShadowContentResolver.InsertStatement insert = shadowOf(page.getContext().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("Pictures/cover", insert.getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("play", alert.getStringExtra(AbstractWeexActivity.PAGE_URL));
    }

    @Test
    public void containerHeightReachesThePageAndFollowsItsChanges() throws Exception {
        // One getContainerHei call keeps answering: 0 before layout, then the laid-out height,
        // then the new height after the play bar is hidden.
        List<String> out = open("module kwtoolmodule getContainerHei [\"cb:hei\"]");
        AbstractWeexActivity home = (AbstractWeexActivity) page.getContext();
        // The first child of weex_container is the page view whose height is reported.
        View container = ((ViewGroup) home.findViewById(R.id.weex_container)).getChildAt(0);
        int hei = container.getHeight();
        assertTrue(hei > 0);
        // 窗口变了（播放条收起）：容器变高，页面收到新的高度
        home.findViewById(R.id.play_bar).setVisibility(View.GONE);
        // 100 ms of main-looper time lets layout run and the changed height be sent to the page.
        TestSupport.advance(100);
        assertTrue(container.getHeight() > hei);
        String answer = "callback hei {\"msg\":\"\",\"data\":\"%d\",\"status\":0}";
        assertEquals(Arrays.asList(String.format(answer, 0), String.format(answer, hei),
                String.format(answer, container.getHeight())), out);
    }
}
