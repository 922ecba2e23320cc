/*
 * Records play history as rows in the music table under the PLAY_HISTORY list id. Saving converts
 * and timestamps the now-playing song on the calling thread. A pool thread then deletes earlier
 * rows with the same rid and inserts the new row. Reads filter by radio id, newest first. Both
 * paths lock on the class, so a read never runs between that delete and insert.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.entity.EntityConvert;
import cn.zenrevik.player.database.entity.MusicEntity;
import cn.zenrevik.player.database.entity.MusicEntityDao;
import cn.zenrevik.player.database.entity.MusicListType;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.KwThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放：表 music 中 listid 为 PLAY_HISTORY 的记录
 */
public final class RecentListDatabaseManager {
    private static final long LIST_ID = MusicListType.PLAY_HISTORY.getListid();

    private RecentListDatabaseManager() {
    }

    /**
     * 把正在播放的歌存为最近播放（同一首只留最新一条）
     */
    public static void saveRecentToDatabase() {
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        // Nothing is saved when no song is playing.
        if (music == null) {
            return;
        }
        final MusicEntity entity = EntityConvert.convertToMusicEntity(music);
        entity.setListid(LIST_ID);
        entity.setCreatetime(System.currentTimeMillis());
        KwThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                synchronized (RecentListDatabaseManager.class) {
                    MusicEntityDao dao = GreenDaoManager.getMusicEntityDao();
                    // Keeps one history row per rid: the old rows are removed before the new one
                    // is inserted.
                    dao.deleteInTx(dao.queryBuilder().where(MusicEntityDao.Properties.Listid.eq(LIST_ID),
                            MusicEntityDao.Properties.Rid.eq(entity.getRid())).list());
                    dao.insert(entity);
                }
            }
        });
    }

    /**
     * 某电台最近播放的歌，新的在前
     */
    public static List<Music> getRecentRadioList(long radioId, int limit) {
        List<Music> list = new ArrayList<>();
        // The query runs on the caller's thread and can wait here while a save holds the lock.
        synchronized (RecentListDatabaseManager.class) {
            for (MusicEntity entity : GreenDaoManager.getMusicEntityDao().queryBuilder()
                    .where(MusicEntityDao.Properties.Listid.eq(LIST_ID), MusicEntityDao.Properties.RadioId.eq(radioId))
                    .orderDesc(MusicEntityDao.Properties.Createtime).limit(limit).list()) {
                list.add(EntityConvert.convertToMusic(entity));
            }
        }
        return list;
    }
}
