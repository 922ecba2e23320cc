/*
 * Checks sign-in by listening time. SignManager works behind the real play control with
 * HomeSupport's home open: songs from HomeSupport.queue play, uploaded play times and sign
 * requests are counted in HomeSupport.requests. Success shows up as a toast, an RxBus signSuccess
 * post, today's date saved under the user id, and a global event on every open page. close in
 * @After shuts the home down after each test.
 */
package com.dranonex.framework.utils;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.extend.module.KwToolModule;
import com.dranonex.framework.utils.rx.RxBus;
import com.kuwo.common.MMKVUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kuwo.cn.login.info.UserInfoManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 按听歌时长签到：播放条计听歌时长，换歌时上传，服务说听够了就签到
 */
@RunWith(RobolectricTestRunner.class)
public class SignManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() throws Exception {
        HomeSupport.close();
    }

    /**
     * Counts request-log lines containing the text, so including the " -> 200" suffix counts only
     * answered requests.
     */
    private long count(String path) throws Exception {
        return HomeSupport.requests().stream().filter(l -> l.contains(path)).count();
    }

    @Test
    public void listeningLongEnoughSignsInOnceAtTheService() throws Exception {
        File data = tmp.newFolder();
        // The signin file is placed in the data folder before the home opens on it.
        Files.write(new File(data, "signin").toPath(), "3 2".getBytes(StandardCharsets.UTF_8));
        UserInfoManager.getInstance().saveUserInfo("{\"uid\":42,\"token\":\"t42\"}");
        List<Object> posted = Collections.synchronizedList(new ArrayList<>());
        // signSuccess posts are collected into a synchronized list because they can arrive off the
        // test thread.
        RxBus.getDefault().register("signSuccess", Boolean.class).subscribe(posted::add);
        HomeSupport.openHome(data);
        PlayControlImpl pc = ModMgr.getPlayControl();
        // Three songs of 1500, 1500 and 60000 ms. The first two end quickly and trigger the
        // play-time uploads.
        MusicList list = HomeSupport.queue(1500, 1500, 60000);
        pc.setPlayMode(1);
        pc.play(list, 0);
        // 第一首时还不知道要听多久：放完上传0秒，服务回答还差3秒
        waitFor(() -> pc.getNowPlayMusicIndex() == 1 && pc.getStatus() == PlayProxy.Status.PLAYING);
        assertEquals(1, count("/api/sign/playTime?sec=0 -> 200"));
        // 第二首的1.5秒算上，还差1.5秒；第三首听够签到
        waitFor(() -> pc.getNowPlayMusicIndex() == 2 && pc.getStatus() == PlayProxy.Status.PLAYING);
        // No sign request has been made yet while the second song plays.
        assertEquals(0, count("/api/sign?"));
        // Two seconds into the third song is enough listening for the sign-in to go through.
        advance(2000);
        waitFor(() -> "打卡成功，恭喜获得2 次翻卡机会".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("/api/sign/playTime?sec=1 -> 200"));
        assertEquals(1, count("/api/sign?uid=42&token=t42 -> 200"));
        assertEquals("[true]", posted.toString());
        // The sign date is stored under the uid as key, which marks that user as signed for today.
        assertEquals(CommonUtil.getTodayFormatDate(), MMKVUtils.getInstance().getString("42"));
        for (WXSDKInstance page : WXSDKManager.getInstance().getAllInstanceMap().values()) {
            assertTrue(page.getOutput().contains("global signSuccess {\"msg\":\"\",\"status\":0}"));
        }
        // 当天签过了：再听也不再签
        advance(3000);
        // The count stays at one: a user signs at most once per day here.
        assertEquals(1, count("/api/sign?"));
        // 同一天另一个用户从页面登录：听歌时长和当天的签到重新算，他也签到
        new KwToolModule().setNativeUserInfo("{\"uid\":43,\"token\":\"t43\"}");
        waitFor(() -> HomeSupport.requests().toString().contains("/api/sign?uid=43&token=t43 -> 200"));
        assertEquals(CommonUtil.getTodayFormatDate(), MMKVUtils.getInstance().getString("43"));
    }

    // 真实时间和主线程的时钟一起走：SignManager 按 System.currentTimeMillis 计时
    private static void listen(long ms) throws InterruptedException {
        // Worked example: listen(2000) runs 40 steps, each sleeping 50 ms and idling the main
        // looper for the same 50 ms.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void listeningTimeLeavesOutThePause() throws Exception {
        HomeSupport.openHome(tmp.newFolder());
        PlayControlImpl pc = ModMgr.getPlayControl();
        pc.play(HomeSupport.queue(60000), 0);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        listen(2000);
        pc.pause();
        waitFor(pc::isPause);
        listen(4000);
        pc.continuePlay();
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        listen(2000);
        // The two 2000 ms listens give about 4000 ms. The 4000 ms pause is left out, which would
        // otherwise push the total near 8000, and the range allows slack from polling and startup.
        int played = SignManager.getSingleton().getTotalPlayTime();
        assertTrue(String.valueOf(played), played >= 3800 && played <= 5500);
    }
}
