/*
 * Tests the core player utilities under Robolectric: ConfigManager persistence and change notices,
 * the history kept by addList, MsgMgr delivery across threads along with detach and silence,
 * blocking runs on a handler thread, KwTimer tick counts and KwDirs directory resolution. A reload
 * is simulated by calling ConfigManagerImpl.getInstance().init() and reading the values back. Work
 * queued on the main looper runs only when the shadow looper is idled, which is why the tests call
 * idle() or idleFor before they assert.
 */
package cn.zenrevik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.config.ConfigManagerImpl;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.AppObserver;
import cn.zenrevik.player.observers.ConfigMgrObserver;
import cn.zenrevik.player.observers.IAppObserver;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwTimer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Runs the tasks that are queued and due on the main looper right now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSurviveReloadAndNotify() {
        final List<String> changed = new ArrayList<>();
        ConfigMgrObserver ob = new ConfigMgrObserver() {
            @Override
            public void IConfigMgrObserver_ItemChanged(String section, String key) {
                changed.add(section + "/" + key);
            }
        };
        MsgMgr.attachMessage(MsgID.OBSERVER_CONF, ob);
        // Notify is true for PlayMode and false for save_path, so only "PlayControl/PlayMode" may
        // appear in changed.
        ConfigManager.setIntValue("PlayControl", "PlayMode", 3, true);
        ConfigManager.setStringValue("download", "save_path", "/x/music", false);
        // Idles before detaching so any notice queued on the main looper still reaches the
        // observer.
        idle();
        MsgMgr.detachMessage(MsgID.OBSERVER_CONF, ob);

        // Reinitializes the manager, so the reads below show what survived a reload.
        ConfigManagerImpl.getInstance().init();
        assertEquals(3, ConfigManager.getIntValue("PlayControl", "PlayMode", 0));
        assertEquals("/x/music", ConfigManager.getStringValue("download", "save_path", null));
        assertEquals(Arrays.asList("PlayControl/PlayMode"), changed);
    }

    @Test
    public void addListKeepsNewestFirstWithoutDuplicatesUpToMax() {
        // Limit 3, newest first. After a, b and c the list is c b a. Adding a again moves it to
        // the front (a c b). d pushes out b (d a c). The empty string is not added, so d a c
        // remains.
        ConfigManager.addList("key_search_history", "a", 3, false);
        ConfigManager.addList("key_search_history", "b", 3, false);
        ConfigManager.addList("key_search_history", "c", 3, false);
        ConfigManager.addList("key_search_history", "a", 3, false);
        ConfigManager.addList("key_search_history", "d", 3, false);
        ConfigManager.addList("key_search_history", "", 3, false);
        ConfigManagerImpl.getInstance().init();
        assertEquals(Arrays.asList("d", "a", "c"), ConfigManager.getListValue("key_search_history"));
    }

    @Test
    public void msgMgrDeliversOnMainThreadUntilDetachOrSilence() throws Exception {
        final List<Thread> calls = new ArrayList<>();
        AppObserver ob = new AppObserver() {
            @Override
            public void IAppObserver_InitFinished() {
                calls.add(Thread.currentThread());
            }
        };
        MsgMgr.Caller<IAppObserver> caller = new MsgMgr.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_InitFinished();
            }
        };
        MsgMgr.attachMessage(MsgID.OBSERVER_APP, ob);
        // asyncNotify is called from a worker thread, yet the observer must run on the main
        // looper's thread, and only once idle() runs.
        Thread worker = new Thread(() -> MsgMgr.asyncNotify(MsgID.OBSERVER_APP, caller));
        worker.start();
        worker.join();
        idle();
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), calls);

        // syncNotify runs the caller before returning, so the count is 2 right away.
        MsgMgr.syncNotify(MsgID.OBSERVER_APP, caller);
        assertEquals(2, calls.size());

        // After detach, the notify reaches no observer and the count stays at 2.
        MsgMgr.detachMessage(MsgID.OBSERVER_APP, ob);
        MsgMgr.syncNotify(MsgID.OBSERVER_APP, caller);
        assertEquals(2, calls.size());

        MsgMgr.attachMessage(MsgID.OBSERVER_APP, ob);
        // The test has no call that undoes silence(), so the static silent flag is reset by
        // reflection in finally to keep notices working in later tests.
        Field silent = MsgMgr.class.getDeclaredField("silent");
        silent.setAccessible(true);
        try {
            MsgMgr.silence();
            MsgMgr.syncNotify(MsgID.OBSERVER_APP, caller);
            assertEquals(2, calls.size());
        } finally {
            silent.set(null, false);
            MsgMgr.detachMessage(MsgID.OBSERVER_APP, ob);
        }
    }

    @Test
    public void syncRunTargetHandlerBlocksUntilDone() {
        cn.zenrevik.player.messagemgr.ThreadMessageHandler h = new cn.zenrevik.player.messagemgr.ThreadMessageHandler();
        final Thread[] ran = new Thread[1];
        MsgMgr.syncRunTargetHandler(h.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                ran[0] = Thread.currentThread();
            }
        });
        // ran[0] is read right after the call, so this checks both that the runner ran on the
        // handler's looper thread and that the call waited for it.
        assertEquals(h.getHandler().getLooper().getThread(), ran[0]);
    }

    @Test
    public void kwTimerTicksAskedTimesThenStops() {
        final int[] ticks = {0};
        KwTimer timer = new KwTimer(t -> ticks[0]++);
        // Three ticks at 100 ms intervals, after which the timer stops by itself with no runs
        // remaining.
        timer.start(100, 3);
        assertTrue(timer.isRunnig());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ticks[0]);
        assertFalse(timer.isRunnig());
        assertEquals(0, timer.getRemainderTimes());

        // With no count the timer repeats until stopped. 250 ms gives ticks at 100 and 200, taking
        // the total from 3 to 5, and nothing more after stop().
        timer.start(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, ticks[0]);
    }

    @Test
    public void kwDirsResolvesIdsAndUncachedIds() {
        ConfigManager.setStringValue("download", "save_path", "/tmp/kwdirs-save", false);
        // The 100 + DOWNLOAD id is resolved from the save_path just set, with a trailing slash
        // added.
        assertEquals("/tmp/kwdirs-save/", KwDirs.getDir(100 + KwDirs.DOWNLOAD));
        // With save_path cleared, DOWNLOAD falls back to home + "music/" below.
        ConfigManager.setStringValue("download", "save_path", "", false);

        String home = KwDirs.getDir(KwDirs.HOME);
        assertTrue(home.endsWith("/cover/"));
        assertEquals(home + "lyrics/", KwDirs.getDir(KwDirs.LYRICS));
        assertEquals(home + "music/", KwDirs.getDir(KwDirs.DOWNLOAD));
        assertEquals(home + ".playcache/autodown/", KwDirs.getDir(KwDirs.AUTODOWN_CACHE));
        // Resolving PICTURE must also leave that directory existing on disk.
        assertTrue(new java.io.File(KwDirs.getDir(KwDirs.PICTURE)).isDirectory());
    }
}
