/*
 * Opens the local greenDAO database the first time any DAO is requested and hands out the four
 * table DAOs from one shared DaoSession. Every getter goes through the synchronized getSession, so
 * concurrent first calls still create a single session.
 */
package cn.zenrevik.player.database;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.database.entity.DaoMaster;
import cn.zenrevik.player.database.entity.DaoSession;
import cn.zenrevik.player.database.entity.MusicEntityDao;
import cn.zenrevik.player.database.entity.PlayMusicSigninEntityDao;
import cn.zenrevik.player.database.entity.TempPlayListEntityDao;
import cn.zenrevik.player.database.entity.TempPlayRadioListEntityDao;

/**
 * 本地数据库：第一次用到时打开
 */
public final class GreenDaoManager {
    private static final String DB_NAME = "cover.db";
    private static DaoSession daoSession;

    private GreenDaoManager() {
    }

    /**
     * Synchronized so the null check and the creation happen as one step; a second thread waits
     * and then gets the same session.
     */
    private static synchronized DaoSession getSession() {
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(PlayerApp.getContext(), DB_NAME);
            // getWritableDb runs OpenHelper.onCreate when the database file is new, which creates
            // all the tables before the session is built.
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public static MusicEntityDao getMusicEntityDao() {
        return getSession().getMusicEntityDao();
    }

    public static TempPlayListEntityDao getTempPlayListEntityDao() {
        return getSession().getTempPlayListEntityDao();
    }

    public static TempPlayRadioListEntityDao getTempPlayRadioListEntityDao() {
        return getSession().getTempPlayRadioListEntityDao();
    }

    public static PlayMusicSigninEntityDao getPlayMusicSigninEntityDao() {
        return getSession().getPlayMusicSigninEntityDao();
    }
}
