/*
 * Tests PlayControlImpl against the bound player service, using queues of generated WAV files
 * inserted into the temporary play list. An observer attached through MsgMgr records play,
 * prestart and failed callbacks as strings. playing(i) waits for "play i" and then clears the
 * list, so each wait sees only events after the previous one. The tests cover play modes, retries
 * and skipping of unreadable files, inserting right after the current song, restoring the queue,
 * index, mode and progress after a module restart, and the stop on an incoming call.
 */
package cn.zenrevik.player.playcontrol;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.PlayQueueTest;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.observers.IAppObserver;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counting copies the list with new ArrayList, whose toArray runs under the synchronized
     * list's lock, instead of iterating the list directly.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final PlayControlObserver observer = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_RealPlay() {
            // Records the index at the moment real playback starts, for example "play 2".
            events.add("play " + ModMgr.getPlayControl().getNowPlayMusicIndex());
        }

        @Override
        public void IPlayControlObserver_PreSart(boolean buffering) {
            events.add("prestart");
        }

        @Override
        public void IPlayControlObserver_PlayFailed(PlayDelegate.ErrorCode errorCode) {
            events.add("failed " + errorCode);
        }
    };
    private PlayControlImpl pc;

    @Before
    public void bind() throws Exception {
        // 等应用启动时的队列载入完成
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayListLoadDBFinishEvent.class) != null
                && EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        AndroidHost.bindPlayerService();
        pc = ModMgr.getPlayControl();
        // Attached after the service is bound, and detached first in release() so the observer
        // does not stay registered into the next test.
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, observer);
    }

    @After
    public void release() throws Exception {
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, observer);
        // Stops playback and advances 200 ms so the stop's work runs before the modules are
        // released.
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * 本地歌曲组成的队列；broken 的位置放一个坏文件
     */
    private MusicList queue(int count, int millis, int... broken) throws Exception {
        List<Music> songs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every song gets mid 0; interCutGoesRightAfterThePlayingSong assigns distinct mids
            // afterwards.
            Music m = PlayQueueTest.song(0, "s" + i, "a", "b");
            m.setMid(0);
            File f = new File(tmp.getRoot(), i + ".wav");
            // For a broken index the valid WAV is replaced by an empty file of the same name; for
            // example, queue(3, 60000, 1) leaves 0.wav and 2.wav playable and 1.wav empty.
            TestSupport.wav(f, millis);
            for (int b : broken) {
                if (b == i) {
                    f.delete();
                    f.createNewFile();
                }
            }
            m.filePath = f.getAbsolutePath();
            songs.add(m);
        }
        // Replaces the temporary list and returns it, so the indices given to play match the
        // loop's i.
        TemporaryPlayListManager.getInstance().clearAndInsert(songs);
        return TemporaryPlayListManager.getInstance().getTemporaryPlayList();
    }

    private void playing(int index) throws Exception {
        waitFor(() -> events.contains("play " + index));
        events.clear();
    }

    @Test
    public void orderModePlaysTheListThroughAndStopsAtTheEnd() throws Exception {
        // Mode 1 with 1000 ms songs: each 1200 ms advance passes the end of one song, so indices
        // 0, 1 and 2 play in turn. After the third, nothing is playing and no event follows the
        // cleared list.
        MusicList list = queue(3, 1000);
        pc.setPlayMode(1);
        assertTrue(pc.play(list, 0));
        playing(0);
        assertEquals(PlayProxy.Status.PLAYING, pc.getStatus());
        advance(1200);
        playing(1);
        advance(1200);
        playing(2);
        advance(1200);
        waitFor(() -> pc.getNowPlayingMusic() == null);
        assertTrue(events.isEmpty());
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() throws Exception {
        MusicList list = queue(3, 60000);
        // In mode 2, next from index 2 wraps to 0 and previous from 0 wraps back to 2.
        pc.setPlayMode(2);
        pc.play(list, 2);
        playing(2);
        pc.playNext();
        playing(0);
        pc.playPre();
        playing(2);

        pc.setPlayMode(0);
        pc.pause();
        waitFor(() -> pc.isPause());
        pc.continuePlay();
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        // In mode 0, seeking to 59500 of 60000 and advancing 1000 ms ends the song, and index 2
        // starts again.
        pc.seek(59500);
        advance(1000);
        playing(2);

        // In mode 3, three next calls must land on three different indices out of three.
        pc.setPlayMode(3);
        HashSet<Integer> seen = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            pc.playNext();
            waitFor(() -> !events.isEmpty());
            seen.add(pc.getNowPlayMusicIndex());
            events.clear();
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void brokenSongIsRetriedThenSkipped() throws Exception {
        MusicList list = queue(3, 60000, 1);
        pc.setPlayMode(2);
        pc.play(list, 1);
        // By the time song 2 plays, the events hold four prestarts for song 1 (first try and three
        // retries) plus one for song 2, giving 5; IO_ERROR is reported only once.
        waitFor(() -> events.contains("play 2"));
        // 第一次播放加3次重试，然后下一首
        assertEquals(5, Collections.frequency(new ArrayList<>(events), "prestart"));
        assertEquals(1, Collections.frequency(new ArrayList<>(events), "failed " + PlayDelegate.ErrorCode.IO_ERROR));
    }

    @Test
    public void skippingStopsWhenEverySongFails() throws Exception {
        MusicList list = queue(3, 60000, 0, 1, 2);
        pc.setPlayMode(2);
        pc.play(list, 0);
        // With every file empty, each song is marked failed, nothing stays playing, and the index
        // ends at -1.
        waitFor(() -> list.get(0).isPlayFail() && list.get(1).isPlayFail() && list.get(2).isPlayFail());
        waitFor(() -> pc.getNowPlayingMusic() == null);
        advance(500);
        assertEquals(-1, pc.getNowPlayMusicIndex());

        // 连着5首播不了就停，不再往下跳
        MusicList seven = queue(7, 60000, 0, 1, 2, 3, 4, 5);
        // Songs 0 to 5 are empty and 6 is valid. After five failures (0 to 4) playback stops, so 5
        // is never tried and 6 never plays.
        pc.play(seven, 0);
        waitFor(() -> seven.get(4).isPlayFail());
        waitFor(() -> pc.getNowPlayingMusic() == null);
        advance(2000);
        assertTrue(!seven.get(5).isPlayFail() && !events.contains("play 6"));
    }

    @Test
    public void networkChangeBeforeTheServiceConnectsIsLeftAlone() throws Exception {
        // Disconnects first, then delivers the network-change notification synchronously. The test
        // passes if that call returns and the service can reconnect.
        ServiceMgr.disconnect();
        try {
            // NetworkStateUtil 收到网络变化时发的通知
            MsgMgr.syncNotify(MsgID.OBSERVER_APP, new MsgMgr.Caller<IAppObserver>() {
                @Override
                public void call() {
                    ob.IAppObserver_NetworkStateChanged(true, false);
                }
            });
        } finally {
            // Reconnects in finally so the service is connected again even if the notification
            // throws.
            ServiceMgr.connect(null);
            advance(200);
        }
        assertTrue(ServiceMgr.isConnected());
    }

    @Test
    public void interCutGoesRightAfterThePlayingSong() throws Exception {
        MusicList list = queue(3, 60000);
        for (int i = 0; i < 3; i++) {
            // Mids become 1, 2 and 3, so positions can be checked by mid.
            list.get(i).setMid(i + 1);
        }
        pc.play(list, 1);
        playing(1);
        TemporaryPlayListManager mgr = TemporaryPlayListManager.getInstance();
        // While index 1 (mid 2) plays, a new song with mid 9 is inserted at 2, right after it.
        // Moving mid 1 from index 0 yields mids 2, 1, 9, 3 and returns 1. Inter-cutting the
        // playing song itself returns -1.
        assertEquals(2, mgr.interCut(PlayQueueTest.song(9, "新", "x", "y"), ""));
        assertEquals(9, mgr.getTemporaryPlayList().get(2).getMid());
        assertEquals(1, mgr.interCut(list.get(0), ""));
        assertEquals(1, mgr.getTemporaryPlayList().get(1).getMid());
        assertEquals(2, mgr.getTemporaryPlayList().get(0).getMid());
        assertEquals(-1, mgr.interCut(mgr.getTemporaryPlayList().get(0), ""));
    }

    @Test
    public void queueIndexAndModeComeBackAfterRestart() throws Exception {
        MusicList list = queue(3, 60000);
        pc.setPlayMode(2);
        pc.play(list, 1);
        playing(1);
        advance(2000);
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        // Stopping after 2000 ms of play stores the progress in the PlayControl config entry.
        assertTrue(ConfigManager.getLongValue("PlayControl", "CurProgress", 0) >= 2000);

        // Releases the modules, restarts the queue state and re-initialises, after which the queue
        // of 3, song s1, index 1 and mode 2 must be restored.
        ModMgr.releaseAll();
        PlayQueueTest.restart();
        ModMgr.initAll();
        advance(100);
        PlayControlImpl restarted = ModMgr.getPlayControl();
        assertEquals(3, restarted.getNowPlayingList().size());
        assertEquals("s1", restarted.getNowPlayingMusic().getName());
        assertEquals(1, restarted.getNowPlayMusicIndex());
        assertEquals(2, restarted.getPlayMode());
        events.clear();
        restarted.continuePlay();
        playing(1);
    }

    @Test
    public void incomingCallStopsAndIdleResumesWhereItWas() throws Exception {
        MusicList list = queue(2, 60000);
        // Plays index 1 for 3000 ms. Ringing must stop or pause playback, and idle must resume
        // index 1 at no less than 3000 ms.
        pc.play(list, 1);
        playing(1);
        advance(3000);
        TelephonyManager tm = (TelephonyManager) PlayerApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.STOP || pc.getStatus() == PlayProxy.Status.PAUSE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playing(1);
        assertTrue(pc.getCurrentPos() >= 3000);
    }
}
