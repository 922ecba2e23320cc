/*
 * Plays two songs from MusicServiceStub through the real player service and checks the lock
 * screen. A screen-off broadcast while playing starts LockScreenActivity, or on a MIUI build
 * starts MiLockService, which publishes the song to a RemoteControlClient. The activity's title,
 * artist, lyric, blurred cover, buttons and swipe are checked against PlayControlImpl's state.
 * Cleanups for activities, services and patched statics are collected in undo and run first in
 * tearDown.
 */
package cn.zenrevik.player.lockscreen;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.R;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.lockscreen.milock.MiLockService;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.PlayQueueTest;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * 锁屏：播放中熄屏弹出锁屏页（小米用系统锁屏的播放控制）
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServiceStub stub;
    private PlayControlImpl pc;
    private Application app;
    private final List<Music> songs = new ArrayList<>();
    /**
     * These are cleanups registered by tests, run before playback is stopped and the modules are
     * released.
     */
    private final List<Runnable> undo = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // Mids are fresh on each run: base is a multiple of 10 below one million, so a nanoTime
        // ending in 12345 gives 123450 and songs 123451 and 123452.
        long base = System.nanoTime() % 100000 * 10;
        // Both catalogue rows share one 30-second silent file, which is long enough to stay
        // playing through a test.
        TestSupport.wav(new File(data, "a.wav"), 30000);
        Files.write(new File(data, "songs.tsv").toPath(), ((base + 1) + "\t晴天\t周杰伦\t1\ta.wav\n" + (base + 2)
                + "\t稻香\t周杰伦\t1\ta.wav\n").getBytes(StandardCharsets.UTF_8));
        // Only the first song has lyrics: two lines at 0 s, one at 1 s, and one text tagged at
        // both 3 s and 4 s.
        Files.write(new File(data, (base + 1) + ".lrc").toPath(), ("[00:00.00]Sunny Day\n[00:00.00]晴天\n"
                + "[00:01.00]故事的小黄花\n[00:03.00][00:04.00]从出生那年就飘着\n").getBytes(StandardCharsets.UTF_8));
        stub = MusicServiceStub.start(data, 0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // The player service is bound only after both queues have finished loading from the
        // database.
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayListLoadDBFinishEvent.class) != null
                && EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        AndroidHost.bindPlayerService();
        pc = ModMgr.getPlayControl();
        app = RuntimeEnvironment.getApplication();
        songs.add(PlayQueueTest.song(base + 1, "晴天", "周杰伦", "叶惠美"));
        songs.add(PlayQueueTest.song(base + 2, "稻香", "周杰伦", "魔杰座"));
    }

    @After
    public void tearDown() throws Exception {
        undo.forEach(Runnable::run);
        // advance gives the stop 200 ms of virtual time to settle before the modules are released.
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void play(int index) throws Exception {
        TemporaryPlayListManager.getInstance().clearAndInsert(songs);
        pc.play(TemporaryPlayListManager.getInstance().getTemporaryPlayList(), index);
        // Playing alone is not enough, since the lock screen shows lyrics, so the wait also covers
        // the lyrics being loaded.
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING && ModMgr.getLyricsMgr().getLyrics() != null);
    }

    private static String text(LockScreenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 系统在熄屏时发出的广播 */
    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The receiver runs on the main looper, so idle before looking for started activities or
        // services.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private LockScreenActivity lockScreen(Intent intent) {
        ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
        // The controller is torn down in tearDown so the activity does not outlive its test.
        undo.add(() -> c.pause().stop().destroy());
        return c.get();
    }

    private void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event sits at y 200 with the given x, and 16 ms of clock after each event lets the
        // pager react between moves.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 200, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
    }

    @Test
    public void screenOffWhilePlayingShowsTheSongWhoseButtonsControlThePlayerAndSwipeLeftFinishes() throws Exception {
        // A screen-off while nothing is playing starts nothing.
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());

        File cover = new File(tmp.getRoot(), "cover.png");
        // An 8x8 PNG is set as the album picture through a file URI, so the blurred background has
        // something to load.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", cover);
        ReflectionHelpers.setField(songs.get(0).getAlbum(), "pic", Uri.fromFile(cover).toString());
        play(0);
        // Past 1200 ms the current lyric is the 1-second line.
        waitFor(() -> pc.getCurrentPos() >= 1200);
        screenOff();
        // The activity is built from the intent the broadcast started, the same one a launch would
        // use.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        LockScreenActivity a = lockScreen(started);
        // 400 ms of clock lets the views show the playing song.
        advance(400);
        assertEquals("晴天", text(a, R.id.lock_screen_song_title_text));
        assertEquals("周杰伦", text(a, R.id.lock_screen_artist_text));
        assertEquals("故事的小黄花", text(a, R.id.tv_lyric));
        waitFor(() -> ((ImageView) a.findViewById(R.id.album_pic_blur)).getDrawable() != null);

        // The toggle pauses and then resumes, and next and previous move through the two-song
        // queue.
        a.findViewById(R.id.toggleLayout).performClick();
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PAUSE);
        a.findViewById(R.id.toggleLayout).performClick();
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        a.findViewById(R.id.lock_screen_next_button).performClick();
        waitFor(() -> "稻香".equals(text(a, R.id.lock_screen_song_title_text)) && pc.isPlaying());
        a.findViewById(R.id.lock_screen_pre_button).performClick();
        waitFor(() -> "晴天".equals(text(a, R.id.lock_screen_song_title_text)) && pc.isPlaying());

        // 向右拖到左页：拖动中底部控制栏隐藏，松手后锁屏页结束
        View pager = a.findViewById(R.id.lock_screen_view_pager);
        View panel = a.findViewById(R.id.bottom_control_panel);
        touch(pager, MotionEvent.ACTION_DOWN, 10);
        // The drag moves in 20 px steps from x 30 up to the pager width.
        for (int x = 30; x < pager.getWidth(); x += 20) {
            touch(pager, MotionEvent.ACTION_MOVE, x);
        }
        assertEquals(View.INVISIBLE, panel.getVisibility());
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth());
        // Half a second after the release, the activity must be finishing.
        advance(500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void miuiPublishesTheSongToTheSystemLockScreenControls() throws Exception {
        File root = tmp.newFolder("system");
        // A build.prop with a MIUI version name in a temporary system root, plus the Xiaomi brand,
        // makes the app take the MIUI branch.
        Files.write(new File(root, "build.prop").toPath(), "ro.miui.ui.version.name=V12\n".getBytes());
        File systemRoot = Environment.getRootDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", root);
        // The real root is restored in tearDown so later tests see a normal device.
        undo.add(() -> ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", systemRoot));
        ShadowBuild.setBrand("Xiaomi");
        play(0);
        // 应用启动时绑定的播放服务不算
        shadowOf(app).clearStartedServices();
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
        // On MIUI the screen-off starts MiLockService instead of the lock screen activity.
        assertEquals(MiLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The started intent only records the start, so the service is created here to make its
        // RemoteControlClient readable.
        ServiceController<MiLockService> sc = Robolectric.buildService(MiLockService.class).create();
        undo.add(sc::destroy);
        MiLockService service = sc.get();
        // Values are checked in the RemoteControlClient's private fields through reflection.
        RemoteControlClient rcc = ReflectionHelpers.getField(service, "mRemoteControlClient");
        // 封面取不到（音乐服务没有图片）时用默认封面
        waitFor(() -> ReflectionHelpers.getField(rcc, "mOriginalArtwork") != null);
        Bundle meta = ReflectionHelpers.getField(rcc, "mMetadata");
        // Metadata keys are stored in the Bundle as the decimal string of the
        // MediaMetadataRetriever key.
        assertEquals("晴天", meta.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        assertEquals("周杰伦", meta.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(rcc, "mPlaybackState"));
        pc.pause();
        // A pause in the player reaches the system controls as PLAYSTATE_PAUSED.
        waitFor(() -> (int) ReflectionHelpers.getField(rcc, "mPlaybackState") == RemoteControlClient.PLAYSTATE_PAUSED);
    }

    @Test
    public void dateAndWeekdayTexts() throws Exception {
        // getDayweek maps a date to its Chinese weekday text, checked here for a Sunday and a
        // Saturday.
        assertEquals("周日", LockScreenActivity.getDayweek(new SimpleDateFormat("yyyy-MM-dd").parse("2024-06-02")));
        assertEquals("周六", LockScreenActivity.getDayweek(new SimpleDateFormat("yyyy-MM-dd").parse("2024-06-08")));
        LockScreenActivity a = lockScreen(new Intent(app, LockScreenActivity.class));
        Date now = new Date();
        // The header shows today's month and day and the matching weekday.
        assertEquals(new SimpleDateFormat("MM月dd日").format(now), text(a, R.id.lock_screen_date_text));
        assertEquals(LockScreenActivity.getDayweek(now), text(a, R.id.lock_screen_week_day_text));
    }

    @Test
    public void lyricLineForThePlayTimeWithItsTranslation() throws Exception {
        LockScreenActivity a = lockScreen(new Intent(app, LockScreenActivity.class));
        // Before anything plays, the lyric view shows the app's default line.
        assertEquals("翻茄音乐 让好音乐复兴", text(a, R.id.tv_lyric));
        play(0);
        // Paused so the position stays where each seek puts it.
        pc.pause();
        // 同一时间的两行（第0、1行）：后一行显示为歌词，前一行为其翻译
        String[][] cases = {{"300", "晴天", "Sunny Day"}, {"1500", "故事的小黄花", null},
                {"3500", "从出生那年就飘着", null}, {"4500", "从出生那年就飘着", null}};
        // Each case is a position, the expected lyric, and the expected translation or null when
        // the translation view must be hidden; 4500 shows the 3-second text again through its
        // second tag.
        for (String[] c : cases) {
            pc.seek(Integer.parseInt(c[0]));
            // 400 ms gives the view time to catch up with the seek.
            advance(400);
            assertEquals(c[0], c[1], text(a, R.id.tv_lyric));
            assertEquals(c[0], c[2] != null, a.findViewById(R.id.tv_translate).getVisibility() == View.VISIBLE);
            if (c[2] != null) {
                assertEquals(c[2], text(a, R.id.tv_translate));
            }
        }
    }
}
