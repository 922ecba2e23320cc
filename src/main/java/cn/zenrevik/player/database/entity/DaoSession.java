/*
 * Creates one DAO per table from the master's config map and registers each one under its entity
 * class. This lets the typed getters and the generic AbstractDaoSession methods reach the same DAO
 * instance. Each DAO works on its own copy of the config, and initIdentityScope gives that copy an
 * entity cache of the requested scope type, leaving the master's map untouched.
 */
package cn.zenrevik.player.database.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 各表DAO的会话
 */
public class DaoSession extends AbstractDaoSession {
    private final MusicEntityDao musicEntityDao;
    private final TempPlayListEntityDao tempPlayListEntityDao;
    private final TempPlayRadioListEntityDao tempPlayRadioListEntityDao;
    private final PlayMusicSigninEntityDao playMusicSigninEntityDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The DAOs are built before registerDao because registration needs the finished instances.
        musicEntityDao = new MusicEntityDao(config(daoConfigMap, MusicEntityDao.class, type), this);
        tempPlayListEntityDao = new TempPlayListEntityDao(config(daoConfigMap, TempPlayListEntityDao.class, type), this);
        tempPlayRadioListEntityDao = new TempPlayRadioListEntityDao(
                config(daoConfigMap, TempPlayRadioListEntityDao.class, type), this);
        playMusicSigninEntityDao = new PlayMusicSigninEntityDao(
                config(daoConfigMap, PlayMusicSigninEntityDao.class, type), this);
        // registerDao links each entity class to its DAO, so the generic insert, load and delete
        // calls inherited from AbstractDaoSession find the right table.
        registerDao(MusicEntity.class, musicEntityDao);
        registerDao(TempPlayListEntity.class, tempPlayListEntityDao);
        registerDao(TempPlayRadioListEntity.class, tempPlayRadioListEntityDao);
        registerDao(PlayMusicSigninEntity.class, playMusicSigninEntityDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // map.get only finds classes that DaoMaster's constructor registered; cloning keeps the
        // identity scope set here out of the shared template config.
        DaoConfig config = map.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public MusicEntityDao getMusicEntityDao() {
        return musicEntityDao;
    }

    public TempPlayListEntityDao getTempPlayListEntityDao() {
        return tempPlayListEntityDao;
    }

    public TempPlayRadioListEntityDao getTempPlayRadioListEntityDao() {
        return tempPlayRadioListEntityDao;
    }

    public PlayMusicSigninEntityDao getPlayMusicSigninEntityDao() {
        return playMusicSigninEntityDao;
    }
}
