/*
 * Checks the playback notification end to end by inflating its RemoteViews the way the system
 * would and clicking the buttons, so each button's pending intent reaches the player. A generated
 * PNG cover is served by a local stub, which the JVM's HTTP proxy properties route to. The notify
 * singleton is then rebuilt against the test application. The player service is bound, and three
 * songs are started through HeadsetControlReceiverTest.playThree. The final click exits the app,
 * so release() must clear the exit's static flags and rebind the service for later tests that
 * share the process.
 */
package cn.zenrevik.player.notify;

import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiverTest;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.player.util.NetworkStateUtil;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 播放时的通知栏：歌名、歌手、封面和按钮；按钮按系统的方式点（套用RemoteViews后点击）
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyMgrTest {
    /**
     * Holds the cover image, the stub's files and the three WAV songs, and is deleted after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Captured at construction, before the test swaps PlayerApp's static application, so release()
     * can restore the original.
     */
    private final Application started = PlayerApp.getContext();
    /**
     * Assigned inside the test method and stopped in release().
     */
    private MusicServiceStub stub;

    /**
     * Writes a private field by reflection. Passing a Class targets a static field (set on a null
     * owner), and any other object targets that instance's field. getDeclaredField sees only
     * fields declared on that exact class, not inherited ones, and throws NoSuchFieldException for
     * an unknown name.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }

    @After
    public void release() throws Exception {
        // 退出按钮之后：不杀测试进程，恢复静态状态，连回播放服务（后面的测试沿用）
        PlayerApp.getMainThreadHandler().removeCallbacksAndMessages(null);
        set(MsgMgr.class, "silent", false);
        set(PlayerApp.class, "isExiting", false);
        set(PlayerApp.class, "sApplication", started);
        // The exit button disconnected the service, as asserted at the end of the test, and later
        // tests expect it bound.
        AndroidHost.bindPlayerService();
        ModMgr.releaseAll();
        // Removes sticky events, including the queue-load ones that playThree waits for, so a
        // later test cannot pass that wait on events left over from this one.
        EventBus.getDefault().removeAllStickyEvents();
        stub.stop();
        // Unsets the proxy so later plain HTTP requests in this JVM no longer go to the stopped
        // stub.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Linear search over every posted notification by EXTRA_TITLE. It returns null when none
     * matches, which the final assertion relies on.
     */
    private Notification find(String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    // 系统通知栏显示的大视图
    private View shown() {
        // Applies the big view's RemoteViews onto a fresh parent on every call, so each read
        // reflects the notification currently posted under id 13691.
        return shadowOf(nm).getNotification(13691).bigContentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick on the applied view fires the pending intent bound to that view, as a tap
        // in the shade would. Idling the main looper then runs the work it queued.
        shown().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fires the intent, drains the main looper, then takes the next activity start recorded by the
     * shadow application; each call consumes one recorded start.
     */
    private String startedAction(PendingIntent pi) throws Exception {
        pi.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void playingSongIsShownAndItsButtonsPauseResumeSkipAndExit() throws Exception {
        // A 300x300 RGB image written as cover.png into the folder the stub serves from.
        BufferedImage cover = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(cover, "png", new File(tmp.getRoot(), "cover.png"));
        stub = MusicServiceStub.start(tmp.getRoot(), 0);
        // Routes plain HTTP through the stub, so the cover URL given to playThree is answered from
        // the temp folder instead of the network.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // 新进程：单例随这次应用启动创建（Robolectric 在测试间保留静态量）
        NotifyMgr.getInstance().unRegisterReceiver();
        set(PlayerApp.class, "sApplication", app);
        set(NotifyMgr.class, "instance", null);
        set(NetworkStateUtil.getInstance(), "registered", false);
        // Re-initialised against the test application after its registered flag was cleared just
        // above.
        NetworkStateUtil.getInstance().init(app);
        NotifyMgr.getInstance().registerReceiver();
        // The keep-alive notification is expected once the receiver is registered; its content
        // intent must launch the launch_app action.
        Notification keepLive = find("番茄音乐");
        assertEquals("让好音乐复兴", keepLive.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("cn.zenrevik.cover.launch_app", startedAction(keepLive.contentIntent));

        AndroidHost.bindPlayerService();
        // Binding posts the service notification under id 13691, which must carry
        // FLAG_FOREGROUND_SERVICE.
        Notification service = shadowOf(nm).getNotification(13691);
        assertEquals("翻茄音乐", service.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((service.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        PlayControlImpl pc = HeadsetControlReceiverTest.playThree(tmp.getRoot(), "http://api.example/file/cover.png");
        // The cover arrives asynchronously over HTTP, so the wait requires both the first song's
        // name and a BitmapDrawable in the album art view.
        waitFor(() -> text(R.id.trackname).equals("歌0")
                && ((ImageView) shown().findViewById(R.id.albumart)).getDrawable() instanceof BitmapDrawable);
        assertEquals("歌手0", text(R.id.artistalbum));
        PendingIntent content = shadowOf(nm).getNotification(13691).contentIntent;
        assertTrue(shadowOf(content).isImmutable());
        assertEquals("cn.zenrevik.cover.launch_app", startedAction(content));

        // The first click pauses, and the play/pause view should then show the play icon, read
        // back through the shadow's getCreatedFromResId.
        click(R.id.playpause);
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        waitFor(() -> shadowOf(((ImageView) shown().findViewById(R.id.playpause)).getDrawable())
                .getCreatedFromResId() == R.drawable.nowplayplay_hightcolor_normal);
        click(R.id.playpause);
        waitFor(() -> pc.getStatus() == Status.PLAYING);
        // Next moves to index 1 and prev returns to 0, each confirmed through both the player
        // state and the shown track name.
        click(R.id.next);
        waitFor(() -> pc.getNowPlayMusicIndex() == 1 && pc.getStatus() == Status.PLAYING);
        waitFor(() -> text(R.id.trackname).equals("歌1"));
        click(R.id.prev);
        waitFor(() -> pc.getNowPlayMusicIndex() == 0 && pc.getStatus() == Status.PLAYING);
        click(R.id.playpause); // 暂停后退出，后面的测试不受播放影响
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        // Exit must disconnect the service, mark the app as exiting and remove the keep-alive
        // notification.
        click(R.id.notification_exit_button);
        assertFalse(ServiceMgr.isConnected());
        assertTrue(PlayerApp.isExiting());
        assertNull(find("番茄音乐"));
    }
}
