/*
 * Checks the temporary play queue and the radio queue managers on their own. restart nulls both
 * manager singletons and the database session, calls init on both and waits for their
 * load-finished sticky events, so assertions made after it read what was stored. Tests compare
 * queues through describe or mids strings, wait for DAO row counts before each restart, and switch
 * PlayerApp's user id to show that each user keeps separate queues.
 */
package cn.zenrevik.player.modulemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.zenrevik.player.TestSupport.waitFor;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.covert.ArtistBeanCovert;
import cn.zenrevik.player.database.covert.RadioBeanCovert;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.modulemgr.temporary.TemporaryRadioPlayListManager;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {

    /**
     * Builds a Music through Gson so every field is set: the artist id is mid + 100, the album id
     * is 7, the picture URL comes from the mid, and the radio id is 99. The lock screen test uses
     * it too.
     */
    public static Music song(long mid, String name, String artist, String album) {
        return new Gson().fromJson("{\"mid\":" + mid + ",\"name\":\"" + name + "\",\"payStatus\":1,"
                + "\"artists\":[{\"id\":" + (mid + 100) + ",\"name\":\"" + artist + "\"}],"
                + "\"album\":{\"id\":7,\"name\":\"" + album + "\",\"pic\":\"http://img.example/" + mid + ".jpg\"},"
                + "\"radio\":{\"id\":99,\"type\":\"append\"},\"radioId\":99}", Music.class);
    }

    /**
     * 只测队列管理器：播放控制不参与
     */
    @Before
    public void releasePlayControl() {
        // Released before each test as well, so every test starts without modules left from an
        // earlier one.
        ModMgr.releaseAll();
    }

    @After
    public void releaseModules() {
        ModMgr.releaseAll();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * 重启：丢掉内存中的管理器和数据库会话，重新载入
     */
    public static void restart() throws Exception {
        restart(() -> { });
    }

    /**
     * 重启，whileLoading 在队列载入完成前执行
     */
    static void restart(Runnable whileLoading) throws Exception {
        // The static fields are set to null so the next getInstance calls and DAO lookups build
        // fresh objects.
        for (Object[] f : new Object[][]{{TemporaryPlayListManager.class, "mTemporaryPlayListManager"},
                {TemporaryRadioPlayListManager.class, "mTemporaryRadioPlayListManager"},
                {GreenDaoManager.class, "daoSession"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Old finish events must be removed, or the wait below would pass before the new load
        // ends.
        EventBus.getDefault().removeAllStickyEvents();
        TemporaryPlayListManager.getInstance().init();
        TemporaryRadioPlayListManager.getInstance().init();
        // This runs right after init, while the load from the database may still be going.
        whileLoading.run();
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayListLoadDBFinishEvent.class) != null
                && EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
    }

    static String describe(TemporaryPlayList list) {
        StringBuilder sb = new StringBuilder();
        for (Music m : list) {
            // Each song is written as mid/name/artists/album/picture/radio JSON/radioId and ends
            // with ';', and a null radio prints as null.
            sb.append(m.getMid()).append('/').append(m.getName()).append('/').append(m.getArtistsName()).append('/')
                    .append(m.getAlbumName()).append('/').append(m.getAlbumPic()).append('/')
                    .append(new RadioBeanCovert().convertToDatabaseValue(m.getRadio())).append('/').append(m.getRadioId())
                    .append(';');
        }
        return sb.toString();
    }

    @Test
    public void queuesComeBackAfterRestartAndANormalListEmptiesTheRadioQueue() throws Exception {
        // Filling starts only after the radio queue's first load has finished.
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        TemporaryRadioPlayListManager.getInstance().clearAndInsert(Arrays.asList(song(11, "电台一", "歌手甲", "专辑甲"),
                song(12, "电台二", "歌手乙", "专辑乙")));
        String radio = describe(TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList());
        // Only the first song is compared in full here; the whole string is compared after the
        // restart.
        assertTrue(radio.startsWith("11/电台一/歌手甲/专辑甲/http://img.example/11.jpg/{\"id\":99,\"type\":\"append\"}/99;12/"));
        // The rows are written in the background, so the test waits for both before dropping the
        // session.
        waitFor(() -> GreenDaoManager.getTempPlayRadioListEntityDao().count() == 2);
        restart();
        assertEquals(radio, describe(TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList()));
        // The restored queue also keeps the radio id of its songs.
        assertEquals(99, TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList().getRadioId());

        // 电台之后放普通列表：电台队列清空（播放列表的删除按钮回来）
        List<Music> songs = Arrays.asList(song(3, "三", "丙", "专辑丙"), song(1, "一", "甲", "专辑甲"), song(2, "二", "乙", "专辑乙"));
        // Cleared so these count as a normal list rather than radio songs.
        for (Music m : songs) {
            m.setRadio(null);
            m.setRadioId(0);
        }
        TemporaryPlayListManager.getInstance().clearAndInsert(songs);
        String queue = describe(TemporaryPlayListManager.getInstance().getTemporaryPlayList());
        // The order stays as inserted: 3, 1, 2.
        assertTrue(queue.startsWith("3/三/丙/专辑丙/http://img.example/3.jpg/null/0;1/"));
        // Filling the normal queue empties the radio queue at once, and its rows are deleted too.
        assertEquals(0, TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList().size());
        waitFor(() -> GreenDaoManager.getTempPlayListEntityDao().count() == 3
                && GreenDaoManager.getTempPlayRadioListEntityDao().count() == 0);
        restart();
        assertEquals(queue, describe(TemporaryPlayListManager.getInstance().getTemporaryPlayList()));
        assertEquals(0, TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList().size());
    }

    @Test
    public void radioQueueReplacesNormalQueueAndLastDeleteIsKept() throws Exception {
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        TemporaryPlayListManager.getInstance().clearAndInsert(Arrays.asList(song(1, "一", "甲", "专辑甲")));
        List<Music> radioSongs = new ArrayList<>(Arrays.asList(song(11, "电台一", "歌手甲", "专辑甲")));
        TemporaryRadioPlayListManager.getInstance().clearAndInsert(radioSongs);
        // The reverse also holds: a radio queue empties the normal one.
        assertEquals(0, TemporaryPlayListManager.getInstance().getTemporaryPlayList().size());
        waitFor(() -> GreenDaoManager.getTempPlayRadioListEntityDao().count() == 1);

        // Deleting index 0 removes the only radio song, and that empty state must survive the
        // restart.
        TemporaryRadioPlayListManager.getInstance().delSingleMusic(0,
                TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList().toList());
        // Wait for the delete to reach the table before restarting.
        waitFor(() -> GreenDaoManager.getTempPlayRadioListEntityDao().count() == 0);
        restart();
        assertEquals(0, TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList().size());
        assertEquals(0, TemporaryPlayListManager.getInstance().getTemporaryPlayList().size());
    }

    @Test
    public void otherUsersQueuesSurviveAListPlayedWhileLoadingAndARadioInterCutIsTheUsers() throws Exception {
        waitFor(() -> EventBus.getDefault().getStickyEvent(PlayRadioListDBFinishEvent.class) != null);
        // 用户7的电台队列（插播进来的），用户8的普通队列
        PlayerApp.getInstance().setUserId(7);
        // interCut into the empty radio queue must return 0.
        assertEquals(0, TemporaryRadioPlayListManager.getInstance().interCut(song(21, "电台", "甲", "乙"), ""));
        // Wait until the inter-cut song is stored before restarting.
        waitFor(() -> GreenDaoManager.getTempPlayRadioListEntityDao().count() == 1);
        restart();
        assertEquals("21", mids(TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList()));
        // User 8 then gets a normal list of one song.
        PlayerApp.getInstance().setUserId(8);
        restart();
        TemporaryPlayListManager.getInstance().clearAndInsert(Arrays.asList(song(1, "一", "甲", "专辑甲")));
        waitFor(() -> GreenDaoManager.getTempPlayListEntityDao().count() == 1);

        // 用户5：队列还在载入时放一个列表
        PlayerApp.getInstance().setUserId(5);
        // The list for user 5 is inserted while its queue is loading, and the load must not
        // replace it.
        restart(() -> TemporaryPlayListManager.getInstance().clearAndInsert(Arrays.asList(song(2, "二", "乙", "专辑乙"))));
        assertEquals("2", mids(TemporaryPlayListManager.getInstance().getTemporaryPlayList()));
        // The table holds the rows of both user 8 and user 5, hence 2.
        waitFor(() -> GreenDaoManager.getTempPlayListEntityDao().count() == 2);
        PlayerApp.getInstance().setUserId(8);
        restart();
        // Switching back restores each user's own queue.
        assertEquals("1", mids(TemporaryPlayListManager.getInstance().getTemporaryPlayList()));
        PlayerApp.getInstance().setUserId(7);
        restart();
        assertEquals("21", mids(TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList()));
    }

    /**
     * Mids joined by commas, in queue order.
     */
    private static String mids(TemporaryPlayList list) {
        StringBuilder sb = new StringBuilder();
        for (Music m : list) {
            sb.append(sb.length() > 0 ? "," : "").append(m.getMid());
        }
        return sb.toString();
    }

    @Test
    public void searchFindsTitleThenArtist() {
        TemporaryPlayList list = new TemporaryPlayList(ListType.LIST_DEFAULT);
        list.allInsert(Arrays.asList(song(1, "Hello", "Adele", "a"), song(2, "Skyfall", "ADELE", "b"),
                song(3, "Adele Song", "x", "c"), song(4, "Other", "y", "d")));
        List<Long> ids = new ArrayList<>();
        // The query has spaces around it and is lowercase; songs 1 and 2 match by artist, 3 by
        // title and 4 not at all, and the result lists them as 1, 2, 3.
        for (Music m : list.search(" adele ")) {
            ids.add(m.getMid());
        }
        assertEquals(Arrays.asList(1L, 2L, 3L), ids);
        // A LIST_DEFAULT list is named 默认列表.
        assertEquals("默认列表", list.getName());
    }

    @Test
    public void convertersRoundTripTheBeans() {
        Music m = song(5, "五", "戊", "专辑戊");
        ArtistBeanCovert artists = new ArtistBeanCovert();
        List<Music.ArtistBean> back = artists.convertToEntityProperty(artists.convertToDatabaseValue(m.getArtistBeans()));
        // The lists are compared as JSON so the artist beans are compared by content.
        assertEquals(new Gson().toJson(m.getArtistBeans()), new Gson().toJson(back));
        RadioBeanCovert radio = new RadioBeanCovert();
        assertEquals(99, radio.convertToEntityProperty(radio.convertToDatabaseValue(m.getRadio())).getId());
        // A null radio converts to a database value and back to null.
        assertEquals(null, radio.convertToEntityProperty(radio.convertToDatabaseValue(null)));
    }
}
