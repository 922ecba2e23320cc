/*
 * Plays songs through the real player stack against a local MusicServiceStub, which serves audio,
 * song rows and lyrics from files written to a temporary folder. setUp writes a WAV file, a songs
 * table and two lyric files, then starts the stub. It points the JVM's HTTP proxy at the stub,
 * waits until both play-list databases report they are loaded, binds the player service and
 * attaches a lyrics observer. The tests cover streaming and the play cache, lyric delivery and
 * reuse per song, and a local file picking up the .lrc beside it. tearDown stops playback and
 * undoes each global change, including the proxy properties and sticky events.
 */
package cn.zenrevik.player;

import static cn.zenrevik.player.TestSupport.advance;
import static cn.zenrevik.player.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.cover.AndroidHost;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.Lrc;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.PlayQueueTest;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.observers.ext.LyricsObserver;
import cn.zenrevik.player.playcontrol.PlayControlImpl;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.stub.MusicServiceStub;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 网络歌曲：从音乐服务边下边播，歌词随播放到达
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MusicServiceStub stub;
    private File data;
    private PlayControlImpl pc;
    /**
     * Synchronized because the observer writes to it while waitFor predicates read it.
     */
    private final List<String> lyrics = Collections.synchronizedList(new ArrayList<>());
    private final LyricsObserver lyricsObserver = new LyricsObserver() {
        @Override
        public void ILyricObserver_Lyrics(Music song, LyricsDefine.DownloadStatus status, ILyrics l, ILyrics ext,
                                          boolean isManually) {
            // Each notice is flattened to "name STATUS time=text ...", e.g. "稻香 SUCCESS 500=对不起",
            // so tests can match whole strings.
            StringBuilder sb = new StringBuilder((song == null ? "-" : song.getName()) + " " + status);
            if (l != null) {
                for (Lrc lrc : l.getNewTypeList()) {
                    sb.append(" ").append(lrc.getTime()).append("=").append(lrc.getText());
                }
            }
            lyrics.add(sb.toString());
        }
    };

    private void write(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        data = tmp.newFolder("data");
        // A base taken from the clock keeps mids distinct between runs. nanoTime % 100000 * 10
        // ends in 0, so base + 1, + 2 and + 3 end in 1, 2 and 3, and queue() uses that last digit
        // to pick the name.
        long base = System.nanoTime() % 100000 * 10;
        TestSupport.wav(new File(data, "a.wav"), 30000);
        // One tab-separated row per song, and every row points at a.wav. The third song gets no
        // lyric file.
        write("songs.tsv", (base + 1) + "\t晴天\t周杰伦\t1\ta.wav\n" + (base + 2) + "\t稻香\t周杰伦\t1\ta.wav\n"
                + (base + 3) + "\t无词\t某人\t1\ta.wav\n");
        // One line carries two time tags, so it is expected at both 2500 and 4000 ms.
        write((base + 1) + ".lrc", "[ti:晴天]\n[00:01.00]故事的小黄花\n[00:02.50][00:04.00]从出生那年就飘着\n");
        // Word-timed segments that the expected observer string joins into one line, 对不起, at 500
        // ms.
        write((base + 2) + ".lrcx", "[kuwo:0]\n[00:00.500]<0,300>对<300,400>不起\n");
        stub = MusicServiceStub.start(data, 0);
        // HTTP requests that honour the JVM proxy settings now reach the stub, whatever host they
        // name.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        // Waits for both sticky load-finished events before the service is bound and playback
        // begins.
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayListLoadDBFinishEvent.class) != null
                && EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        AndroidHost.bindPlayerService();
        pc = ModMgr.getPlayControl();
        MsgMgr.attachMessage(MsgID.OBSERVER_LYRICS, lyricsObserver);
    }

    @After
    public void tearDown() throws Exception {
        MsgMgr.detachMessage(MsgID.OBSERVER_LYRICS, lyricsObserver);
        // Stops playback and lets it settle before modules are released. Sticky events are then
        // cleared so the next setUp waits for fresh load events.
        ServiceMgr.getPlayProxy().stop();
        advance(200);
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private MusicList queue(long... mids) throws Exception {
        List<String> names = Arrays.asList("晴天", "稻香", "无词");
        List<Music> songs = new ArrayList<>();
        for (long mid : mids) {
            // mid % 10 - 1 picks the name, e.g. base + 2 gives index 1, 稻香.
            Music m = PlayQueueTest.song(mid, names.get((int) (mid % 10) - 1), "周杰伦", "专辑");
            songs.add(m);
        }
        TemporaryPlayListManager.getInstance().clearAndInsert(songs);
        return TemporaryPlayListManager.getInstance().getTemporaryPlayList();
    }

    private List<String> requests() throws Exception {
        return Files.readAllLines(stub.getRequestLog().toPath());
    }

    private long firstMid() throws Exception {
        // Reads the mid of the first row, which is the song with the .lrc file.
        return Long.parseLong(Files.readAllLines(new File(data, "songs.tsv").toPath()).get(0).split("\t")[0]);
    }

    @Test
    public void networkSongPlaysFromTheServiceAndIsCachedForTheNextPlay() throws Exception {
        long mid = firstMid();
        MusicList list = queue(mid);
        pc.play(list, 0);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        advance(1000);
        // After 1000 ms of advanced time, the position must have moved at least that far.
        assertTrue(pc.getCurrentPos() >= 1000);
        File cache = new File(KwDirs.getDir(KwDirs.PLAYCACHE));
        // A finished download leaves <mid>.128.vcc.song in the play cache. The directory listing
        // serves as the failure message.
        waitFor(() -> new File(cache, mid + ".128.vcc.song").isFile(), Arrays.toString(cache.list()));
        assertTrue(ServiceMgr.getPlayProxy().getPlayLogInfo().download);
        pc.stop();
        advance(200);
        // Counts the requests served so far, so the second play's requests can be checked on their
        // own.
        int served = requests().size();

        pc.play(list, 0);
        waitFor(() -> pc.getStatus() == PlayProxy.Status.PLAYING);
        advance(500);
        List<String> after = requests().subList(served, requests().size());
        // The replay must come from the cache, so no /file/ or /music/url request may follow the
        // first play.
        assertTrue(after.toString(), after.stream().noneMatch(l -> l.contains("/file/") || l.contains("/music/url")));
    }

    @Test
    public void lyricsOfThePlayingSongReachObservers() throws Exception {
        long mid = firstMid();
        MusicList list = queue(mid, mid + 1, mid + 2);
        pc.play(list, 0);
        // The repeated line shows up under both of its tags, 2500 and 4000.
        waitFor(() -> lyrics.contains("晴天 SUCCESS 1000=故事的小黄花 2500=从出生那年就飘着 4000=从出生那年就飘着"), lyrics);
        pc.play(list, 1);
        waitFor(() -> lyrics.contains("稻香 SUCCESS 500=对不起"), lyrics);
        pc.play(list, 2);
        // A song with no lyrics may end as FAILED or as NONE; either passes.
        waitFor(() -> lyrics.stream().anyMatch(l -> l.equals("无词 FAILED") || l.equals("无词 NONE")), lyrics);

        int lyricRequests = (int) requests().stream().filter(l -> l.contains("/lyric")).count();
        lyrics.clear();
        pc.play(list, 0);
        waitFor(() -> lyrics.stream().anyMatch(l -> l.startsWith("晴天 SUCCESS 1000=")), lyrics);
        // Replaying the first song must not ask the stub for lyrics again, so the count of /lyric
        // requests stays the same.
        assertEquals(lyricRequests, requests().stream().filter(l -> l.contains("/lyric")).count());
    }

    @Test
    public void localSongGetsTheLrcBesideIt() throws Exception {
        // A local file with a same-named .lrc in its folder, played with mid 0, so its lyric comes
        // from that file.
        File song = TestSupport.wav(new File(tmp.getRoot(), "本地/情歌.wav"), 3000);
        Files.write(new File(song.getParentFile(), "情歌.lrc").toPath(),
                "[00:00.20]本地的歌词\n".getBytes(StandardCharsets.UTF_8));
        // nanoTime makes the song name unique on each run; the lyric is still found by the file
        // name.
        Music m = PlayQueueTest.song(0, "情歌" + System.nanoTime(), "无名", "x");
        m.setMid(0);
        m.filePath = song.getAbsolutePath();
        TemporaryPlayListManager.getInstance().clearAndInsert(Collections.singletonList(m));
        pc.play(TemporaryPlayListManager.getInstance().getTemporaryPlayList(), 0);
        // [00:00.20] is 200 ms.
        waitFor(() -> lyrics.stream().anyMatch(l -> l.endsWith("SUCCESS 200=本地的歌词")), lyrics);
    }
}
