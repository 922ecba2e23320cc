/*
 * Maps PlayMusicSigninEntity objects to rows of PLAY_MUSIC_SIGNIN_ENTITY for greenDAO's
 * AbstractDao. The primary key is the entity's uId stored in the "_id" column, so the table holds
 * at most one row per user id. The columns date, uId, rid and playTotalTime sit at ordinals 0 to 3
 * in that order across Properties, createTable, bindValues and readEntity. Because the key is a
 * primitive long, it is bound from the entity on every write rather than left for SQLite to
 * generate.
 */
package cn.zenrevik.player.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAY_MUSIC_SIGNIN_ENTITY".
*/
public class PlayMusicSigninEntityDao extends AbstractDao<PlayMusicSigninEntity, Long> {

    public static final String TABLENAME = "PLAY_MUSIC_SIGNIN_ENTITY";

    /**
     * Properties of entity PlayMusicSigninEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Date = new Property(0, String.class, "date", false, "DATE");
        /**
         * The key sits at ordinal 1, not 0, so its bind index is 2 and its cursor offset is offset
         * + 1.
         */
        public final static Property UId = new Property(1, long.class, "uId", true, "_id");
        public final static Property Rid = new Property(2, long.class, "rid", false, "RID");
        public final static Property PlayTotalTime = new Property(3, long.class, "playTotalTime", false, "PLAY_TOTAL_TIME");
    }


    public PlayMusicSigninEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PlayMusicSigninEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT and is bound from uId, so inserting a
        // second row with an existing uId violates the primary key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_MUSIC_SIGNIN_ENTITY\" (" + //
                "\"DATE\" TEXT," + // 0: date
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: uId
                "\"RID\" INTEGER NOT NULL ," + // 2: rid
                "\"PLAY_TOTAL_TIME\" INTEGER NOT NULL );"); // 3: playTotalTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_MUSIC_SIGNIN_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayMusicSigninEntity entity) {
        // Clearing first keeps a previous entity's date from staying bound when this entity's date
        // is null; the three long columns are bound on every call.
        stmt.clearBindings();
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }
        stmt.bindLong(2, entity.getUId());
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getPlayTotalTime());
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same four parameters in the same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayMusicSigninEntity entity) {
        stmt.clearBindings();
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(1, date);
        }
        stmt.bindLong(2, entity.getUId());
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getPlayTotalTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the second column of this table's range; no isNull check is made
        // because _id is NOT NULL.
        return cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public PlayMusicSigninEntity readEntity(Cursor cursor, int offset) {
        // Only date can be NULL; the other three columns are read as longs directly, in
        // constructor parameter order.
        PlayMusicSigninEntity entity = new PlayMusicSigninEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // date
            cursor.getLong(offset + 1), // uId
            cursor.getLong(offset + 2), // rid
            cursor.getLong(offset + 3) // playTotalTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayMusicSigninEntity entity, int offset) {
        // Overwrites all four fields of an existing entity using the same offsets and null rule as
        // the constructor-based readEntity.
        entity.setDate(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUId(cursor.getLong(offset + 1));
        entity.setRid(cursor.getLong(offset + 2));
        entity.setPlayTotalTime(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PlayMusicSigninEntity entity, long rowId) {
        // With INTEGER PRIMARY KEY the row id equals _id, so this writes back the same value that
        // was bound from uId.
        entity.setUId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PlayMusicSigninEntity entity) {
        // Returns the primitive uId boxed; only a null entity gives null.
        if(entity != null) {
            return entity.getUId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PlayMusicSigninEntity entity) {
        // A primitive long cannot show whether a key was set, so this throws
        // UnsupportedOperationException on every call and must not be used for this entity type.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao call updateKeyAfterInsert to write the row id back into the entity
        // after an insert.
        return true;
    }
    
}
