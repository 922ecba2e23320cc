/*
 * Registers the four table DAOs against one database and builds DaoSession objects from their
 * configs. Its OpenHelper creates every table when the database file is first made, and
 * SCHEMA_VERSION is passed to both the master and the helper.
 */
package cn.zenrevik.player.database.entity;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * 建表并创建 DaoSession（实体未用注解，按greenDAO生成代码的样子手写）
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, each table is created only if it is absent.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MusicEntityDao.createTable(db, ifNotExists);
        TempPlayListEntityDao.createTable(db, ifNotExists);
        TempPlayRadioListEntityDao.createTable(db, ifNotExists);
        PlayMusicSigninEntityDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, and DaoSession looks these up by
        // class, so a DAO left out here has no config there.
        registerDaoClass(MusicEntityDao.class);
        registerDaoClass(TempPlayListEntityDao.class);
        registerDaoClass(TempPlayRadioListEntityDao.class);
        registerDaoClass(PlayMusicSigninEntityDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses a session-wide identity scope, so the same row loaded twice
        // yields the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false because a newly created file has no tables yet.
            createAllTables(db, false);
        }
    }
}
