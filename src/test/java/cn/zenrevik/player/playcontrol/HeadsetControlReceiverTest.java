/*
 * Checks that headset and remote-control receivers react to broadcasts sent as the system would
 * send them. These are a headset plug intent followed by becoming-noisy, ordered MEDIA_BUTTON key
 * events addressed to HeadsetControlReceiver, and IMCS music-control intents. Before each test,
 * play() binds the player service and starts the first of three local WAV songs through playThree,
 * which NotifyMgrTest also calls. App-scheduled work is moved forward with TestSupport.advance,
 * while the plug-to-unplug gap is also spent in real time.
 */
package cn.zenrevik.player.playcontrol;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.service.PlayProxy.Status;
import cn.zenrevik.service.ServiceMgr;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 耳机拔出、线控按键、IMCS遥控：按系统的方式发广播给应用启动时注册的接收器
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetControlReceiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayControlImpl pc;

    /**
     * 应用已启动、播放服务已绑定：播放三首本地歌（封面地址 pic）的第一首
     */
    public static PlayControlImpl playThree(File dir, String pic) throws Exception {
        // Waits for the queue loads started at app launch to finish before the temporary list is
        // replaced.
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayListLoadDBFinishEvent.class) != null
                && EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Builds each Music from JSON with mid i+1, a name and artist suffixed by i, payStatus
            // 1 and album picture pic; for example, i = 1 gives mid 2 and a name ending in 1.
            Music m = new Gson().fromJson("{\"mid\":" + (i + 1) + ",\"name\":\"歌" + i + "\",\"payStatus\":1,"
                    + "\"artists\":[{\"name\":\"歌手" + i + "\"}],\"album\":{\"pic\":\"" + pic + "\"}}", Music.class);
            // Each song is a generated WAV of 60000 ms.
            m.filePath = TestSupport.wav(new File(dir, i + ".wav"), 60000).getAbsolutePath();
            songs.add(m);
        }
        TemporaryPlayListManager.getInstance().clearAndInsert(songs);
        PlayControlImpl pc = ModMgr.getPlayControl();
        // Mode 2 is the mode in which these tests expect next to wrap from the last song to the
        // first; it also starts the IMCS mode cycle 2, 3, 0 checked below.
        pc.setPlayMode(2);
        pc.play(TemporaryPlayListManager.getInstance().getTemporaryPlayList(), 0);
        waitFor(() -> pc.getStatus() == Status.PLAYING);
        return pc;
    }

    @Before
    public void play() throws Exception {
        // 应用从不申请运行时权限，设备上READ_PHONE_STATE未授予
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        AndroidHost.bindPlayerService();
        pc = playThree(tmp.getRoot(), "");
    }

    @After
    public void release() throws Exception {
        // Stops playback, then advances 200 ms so the stop's queued work runs before the modules
        // are released.
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void send(Intent intent) {
        // Sends a normal broadcast, then idles the main looper so the receivers have run before
        // send returns.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 系统把线控按键有序地发给登记的接收器
    private void key(int code, int action, long down, long at) {
        // Ordered broadcast with an explicit component. The KeyEvent arguments are downTime,
        // eventTime, action, code and a repeat count of 0, so at minus down is how long the key
        // has been held.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, HeadsetControlReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(down, at, action, code, 0)), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets AudioManager's wired-headset flag, which a receiver can read when deciding how to
     * react.
     */
    private void wired(boolean on) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(on);
    }

    private void playing(int index) throws Exception {
        // Requires both the expected index and PLAYING, so a song that is merely selected does not
        // satisfy the wait.
        waitFor(() -> pc.getNowPlayMusicIndex() == index && pc.getStatus() == Status.PLAYING);
    }

    @Test
    public void unplugPausesMediaNextSkipsAndImcsChangesTheMode() throws Exception {
        wired(true);
        // Plug-in with state 1; the advance and the 600 ms real sleep place the unplug well after
        // it.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        advance(1000);
        Thread.sleep(600); // 耳机事件间隔按真实时钟，500ms内的视为重复
        wired(false);
        // Becoming-noisy with the wired flag off is expected to pause playback.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> pc.getStatus() == Status.PAUSE);

        pc.continuePlay();
        playing(0);
        // Down and up share down time t, and the up's event time is t + 50, a short press of next.
        long t = SystemClock.uptimeMillis();
        key(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, t, t);
        key(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP, t, t + 50);
        playing(1);

        // Each mode-change intent advances the play mode one step: 2 becomes 3, then 3 becomes 0.
        send(new Intent(IMCS1.ICMS_ACTION_MUSIC_CONTROL).putExtra(IMCS1.INTENT_EXTRA_EVENT_NAME, IMCS1.EVENT_MODE_CHANGE));
        assertEquals(3, pc.getPlayMode());
        send(new Intent(IMCS1.ICMS_ACTION_MUSIC_CONTROL).putExtra(IMCS1.INTENT_EXTRA_EVENT_NAME, IMCS1.EVENT_MODE_CHANGE));
        assertEquals(0, pc.getPlayMode());
    }

    // 耳机线控键按clicks次（每次按住pressMs，间隔300ms），等判定
    private void hook(int clicks, int pressMs) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < clicks; i++) {
            // For example, clicks 3 and pressMs 100 give presses at t, t+300 and t+600, each
            // released 100 ms after it starts.
            long down = t + i * 300;
            key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, down, down);
            key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, down, down + pressMs);
        }
        // Advances one second past the last press so the receiver's delayed click-count decision
        // runs.
        advance(1000);
    }

    @Test
    public void headsetHookOneClickTogglesTwoSkipThreeGoBackLongPressToggles() throws Exception {
        wired(true);
        // One short click toggles playback to pause, and the next one resumes index 0.
        hook(1, 100);
        waitFor(() -> pc.getStatus() == Status.PAUSE);
        hook(1, 100);
        playing(0);
        // Two clicks skip to index 1, and three clicks go back to index 0.
        hook(2, 100);
        playing(1);
        hook(3, 100);
        playing(0);
        // A single 600 ms press counts as a long press and toggles playback to pause.
        hook(1, 600);
        waitFor(() -> pc.getStatus() == Status.PAUSE);
    }
}
