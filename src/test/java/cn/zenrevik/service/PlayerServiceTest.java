/*
 * Drives the player service directly through PlayProxy once AndroidHost has bound it, without
 * PlayControlImpl. Recorder is set as the proxy's delegate and logs callbacks as strings,
 * asserting that each logged one arrives on the main looper. Tests therefore wait on strings such
 * as "RealStart 0" or "Stop a false". The tests cover play, progress, pause, resume, seek, stop,
 * volume and mute on a local WAV, a natural end versus a missing file, and a pause queued behind a
 * blocked play thread before the song is ready.
 */
package cn.zenrevik.service;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.TestSupport;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.service.remote.RemoteService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 记下播放服务的回调，并检查都在主线程
     */
    static class Recorder implements PlayDelegate {
        /**
         * Synchronized because callbacks are added from the main looper while waitFor polls it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        int lastPos;

        /**
         * Uses the event string as the assertion message, so a callback delivered off the main
         * looper is named in the failure.
         */
        private void add(String e) {
            assertTrue(e, Looper.myLooper() == Looper.getMainLooper());
            events.add(e);
        }

        boolean has(String e) {
            return events.contains(e);
        }

        public void PlayDelegate_PreStart(boolean bufferStart) {
            add("PreStart");
        }

        public void PlayDelegate_RealStart(long seekPos) {
            add("RealStart " + seekPos);
        }

        public void PlayDelegate_Pause() {
            add("Pause");
        }

        public void PlayDelegate_Continue() {
            add("Continue");
        }

        public void PlayDelegate_Failed(ErrorCode errCode) {
            add("Failed " + errCode);
        }

        /**
         * Logs the song name and the end flag: "Stop b true" after a natural end, "Stop a false"
         * after stop().
         */
        public void PlayDelegate_Stop(Music music, int playTime, int duration, boolean end, String errcode, int errCodei) {
            add("Stop " + music.getName() + " " + end);
        }

        /**
         * Logs only the duration, so a 5000 ms file gives "Progress 5000"; the position is kept in
         * lastPos.
         */
        public void PlayDelegate_PlayProgress(int duration, int playPos, int bufferPos) {
            lastPos = playPos;
            add("Progress " + duration);
        }

        /**
         * The empty callbacks from here on log nothing, so no test can wait on them.
         */
        public void PlayDelegate_WaitForBuffering() {
        }

        public void PlayDelegate_WaitForBufferingFinish() {
        }

        public void PlayDelegate_DownloadFinished(String path) {
        }

        public void PlayDelegate_SetVolume(int vol) {
            add("Volume " + vol);
        }

        public void PlayDelegate_SetMute(boolean mute) {
            add("Mute " + mute);
        }

        public void PlayDelegate_OnRestart() {
        }

        public void PlayDelegate_onFFTDataReceive(float[] leftFFT, float[] rightFFT) {
        }

        public void MusicChanged(Music music) {
        }
    }

    /**
     * A Music with only a name and a file path set.
     */
    static Music local(File file, String name) {
        Music m = new Music();
        m.setName(name);
        m.filePath = file.getAbsolutePath();
        return m;
    }

    @After
    public void stopPlayer() throws Exception {
        // Stops only when a proxy exists, then advances 200 ms so the stop runs before the modules
        // are released.
        if (ServiceMgr.getPlayProxy() != null) {
            ServiceMgr.getPlayProxy().stop();
            TestSupport.advance(200);
        }
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void localSongPlaysPausesSeeksAndStopsThroughTheService() throws Exception {
        AndroidHost.bindPlayerService();
        PlayProxy proxy = ServiceMgr.getPlayProxy();
        Recorder r = new Recorder();
        proxy.setDelegate(r);
        // The third argument is the start position: 0 here yields "RealStart 0", and 1000 in the
        // buffering test yields "RealStart 1000".
        proxy.play(local(TestSupport.wav(tmp.newFile("a.wav"), 5000), "a"), false, 0, false);
        waitFor(() -> r.has("RealStart 0"));
        assertEquals(PlayProxy.Status.PLAYING, proxy.getStatus());
        // After 1500 ms a progress callback must report the 5000 ms duration and the position must
        // be at least 1000.
        advance(1500);
        assertTrue(r.has("Progress 5000"));
        assertTrue(proxy.getCurrentPos() >= 1000);

        proxy.pause();
        waitFor(() -> r.has("Pause"));
        int paused = proxy.getCurrentPos();
        // While paused, the position must not move across a 1000 ms advance.
        advance(1000);
        assertEquals(paused, proxy.getCurrentPos());
        proxy.resume();
        waitFor(() -> r.has("Continue"));
        proxy.seek(4000);
        waitFor(() -> proxy.getCurrentPos() >= 4000);
        // A local file is not reported as downloaded in the play log.
        assertFalse(proxy.getPlayLogInfo().download);
        proxy.stop();
        waitFor(() -> r.has("Stop a false"));
        assertEquals(PlayProxy.Status.STOP, proxy.getStatus());

        // Volume and mute are still reported through the delegate after the stop.
        proxy.setVolume(3);
        waitFor(() -> r.has("Volume 3"));
        proxy.setMute(true);
        waitFor(() -> r.has("Mute true"));
        assertTrue(proxy.isMute());
        proxy.setMute(false);
        waitFor(() -> r.has("Mute false"));
        assertFalse(proxy.isMute());
    }

    @Test
    public void songPlaysToItsEndAndMissingFileFails() throws Exception {
        AndroidHost.bindPlayerService();
        PlayProxy proxy = ServiceMgr.getPlayProxy();
        Recorder r = new Recorder();
        proxy.setDelegate(r);
        proxy.play(local(TestSupport.wav(tmp.newFile("b.wav"), 1000), "b"), false, 0, false);
        waitFor(() -> r.has("RealStart 0"));
        // The 1000 ms song ends within the 1500 ms advance, so it stops with end true.
        advance(1500);
        waitFor(() -> r.has("Stop b true"));

        // A path that was never created fails with FILENOTEXIST.
        proxy.play(local(new File(tmp.getRoot(), "gone.wav"), "gone"), false, 0, false);
        waitFor(() -> r.has("Failed " + PlayDelegate.ErrorCode.FILENOTEXIST));
    }

    @Test
    public void pauseWhileBufferingHoldsTheSongUntilResume() throws Exception {
        AndroidHost.bindPlayerService();
        PlayProxy proxy = ServiceMgr.getPlayProxy();
        Recorder r = new Recorder();
        proxy.setDelegate(r);
        // 播放线程先停住，让暂停排在歌曲准备好之前
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the play thread until countDown, so the play and pause below queue behind it in
        // that order.
        RemoteService.getPlayThreadHandler().getHandler().post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        proxy.play(local(TestSupport.wav(tmp.newFile("c.wav"), 5000), "c"), false, 1000, false);
        proxy.pause();
        hold.countDown();
        waitFor(() -> r.has("Pause"));
        // After the release, the song must stay paused with its position frozen and never report
        // RealStart.
        advance(500);
        int paused = proxy.getCurrentPos();
        advance(1000);
        assertEquals(PlayProxy.Status.PAUSE, proxy.getStatus());
        assertEquals(paused, proxy.getCurrentPos());
        assertFalse(r.has("RealStart 1000"));

        proxy.resume();
        waitFor(() -> r.has("RealStart 1000"));
        assertEquals(PlayProxy.Status.PLAYING, proxy.getStatus());
        advance(1000);
        // Resumed from 1000 and advanced 1000 ms, the position must reach at least 1900.
        assertTrue(proxy.getCurrentPos() >= 1900);
    }
}
