/*
 * A posterShare call carrying two posters must start ShareBitmapGalleryActivity, which the test
 * then shows and walks through. The first poster is an inline base64 PNG and the second's image
 * does not load. The test subscribes to EventBus and records each ShareResultBean as "type
 * success". It also reads the stub's uploaded.log to check the statistics lines the gallery sends.
 * The grid buttons save and share the loaded poster. After paging to the unloaded poster, a grid
 * click must add no result and no upload line, and the close button must finish the activity.
 */
package com.dranonex.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.zenrevik.player.TestSupport;
import cn.zenrevik.stub.MusicServiceStub;

import com.dranonex.framework.HomeSupport;
import com.dranonex.framework.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kuwo.cn.login.info.ShareResultBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 页面的海报分享打开海报界面：选海报，保存到相册或分享，关闭
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBitmapGalleryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * onShare fills this list, one "type success" string per ShareResultBean posted on the default
     * bus.
     */
    private final List<String> results = new ArrayList<>();
    private MusicServiceStub stub;

    /**
     * The instance is registered in the test and unregistered in tearDown, so the default bus
     * keeps no reference to a finished test.
     */
    @Subscribe
    public void onShare(ShareResultBean bean) {
        results.add(bean.getType() + " " + bean.isSuccess());
    }

    @After
    public void tearDown() {
        HomeSupport.closePages();
        EventBus.getDefault().unregister(this);
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Returns "" until the stub has written uploaded.log, so waitFor can keep polling instead of
     * failing on a missing file.
     */
    private String uploaded() {
        try {
            return new String(Files.readAllBytes(new File(tmp.getRoot(), "data/uploaded.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void posterIsShownSavedSharedAndClosed() throws Exception {
        // The folder is tmp/data, which is the same path uploaded() reads.
        stub = MusicServiceStub.start(tmp.newFolder("data"), 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // The test registers before the page opens, so no share result can be posted unseen.
        EventBus.getDefault().register(this);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is 6x4, and its width of 6 is checked later to prove the pager shows this
        // decoded image.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HomeSupport.openPage(tmp.getRoot(), "module kwtoolmodule posterShare [{\"posters\":[{\"templateName\":\"晴天\","
                + "\"imgUrl\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
                + "\"},{\"templateName\":\"稻香\",\"imgUrl\":\"/none.png\"}]},\"cb:poster\"]");
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper runs the posted work, so the gallery's start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareBitmapGalleryActivity.class.getName(), started.getComponent().getClassName());
        // The gallery is brought up from the Intent that was recorded as started.
        Activity gallery = HomeSupport.show(ShareBitmapGalleryActivity.class, started);
        TextView template = gallery.findViewById(R.id.tv_template);
        assertEquals("晴天", template.getText().toString());
        ViewPager pager = gallery.findViewById(R.id.vp_poster);
        // Pager pages are looked up by a tag equal to their position. Page 0 turns into a
        // BitmapDrawable only after the base64 image has been decoded.
        TestSupport.waitFor(() -> ((ImageView) pager.findViewWithTag(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(6, ((BitmapDrawable) ((ImageView) pager.findViewWithTag(0)).getDrawable()).getBitmap().getWidth());

        RecyclerView grid = gallery.findViewById(R.id.rv_share);
        // The grid holds five entries. Index 4 is the save-to-album entry, index 2 produces the
        // "qq" result and index 0 is tried on the unloaded poster.
        assertEquals(5, grid.getChildCount());
        assertEquals("保存相册", ((TextView) grid.getChildAt(4).findViewById(R.id.title)).getText().toString());
        grid.getChildAt(4).performClick();
        assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
        // The share fails here and comes back over EventBus as "qq false".
        grid.getChildAt(2).performClick();
        assertEquals("[qq false]", results.toString());

        // Paging to item 1 must switch the template label to the second poster's name.
        pager.setCurrentItem(1);
        assertEquals("稻香", template.getText().toString());
        grid.getChildAt(0).performClick();
        gallery.findViewById(R.id.tv_close).performClick();
        assertTrue(gallery.isFinishing());
        // The close line carries the name of the poster shown at closing time, so it names the
        // second poster.
        TestSupport.waitFor(() -> uploaded().contains("PSRC:分享-海报分享区域-稻香-关闭按钮"));
        // 没加载出来的海报不分享
        assertEquals("[qq false]", results.toString());
        // The album and qq lines name the first poster. No share line names the second poster, so
        // the click on index 0 sent nothing.
        assertTrue(uploaded(), uploaded().contains("PSRC:分享-海报分享区域-晴天-分享-album")
                && uploaded().contains("PSRC:分享-海报分享区域-晴天-分享-qq") && !uploaded().contains("稻香-分享"));
    }
}
