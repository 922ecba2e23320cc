/*
 * Maps TempPlayListEntity to the temporary_play_list SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. The two bindValues methods turn an entity into
 * statement parameters, and the readEntity and readKey methods turn a cursor row back into an
 * entity. A single column order ties these together. It runs from _id at 0 to EXTRA_FIELD2 at 26,
 * and the same order is used by the CREATE statement, the Properties ordinals, the bind indexes
 * (ordinal plus one) and the cursor offsets. The four converter fields are shared by the bind and
 * read paths, so a bean written through one converter is read back through the same one.
 */
package cn.zenrevik.player.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.covert.AlbumBeanCovert;
import cn.zenrevik.player.database.covert.ArtistBeanCovert;
import cn.zenrevik.player.database.covert.AudioBeanCovert;
import cn.zenrevik.player.database.covert.OriginalBeanCovert;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by the entity's Long id, which maps to the _id column.
 */
public class TempPlayListEntityDao extends AbstractDao<TempPlayListEntity, Long> {

    /**
     * The name used here must match the literal in createTable and dropTable, which do not read
     * this constant.
     */
    public static final String TABLENAME = "temporary_play_list";
    /**
     * One converter instance per DAO, used both when binding (convertToDatabaseValue) and when
     * reading (convertToEntityProperty).
     */
    private final AlbumBeanCovert albumBeanConverter = new AlbumBeanCovert();
    private final ArtistBeanCovert artistBeansConverter = new ArtistBeanCovert();
    private final OriginalBeanCovert originalBeanConverter = new OriginalBeanCovert();
    private final AudioBeanCovert audioBeansConverter = new AudioBeanCovert();

    public TempPlayListEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes the session as well, which is passed on to AbstractDao.
     */
    public TempPlayListEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column positions here are fixed: position n is read at cursor offset plus n and bound at
        // parameter n plus 1, so inserting a column in the middle means renumbering both
        // bindValues methods, both readEntity methods and Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"temporary_play_list\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RID\" INTEGER NOT NULL ," + // 1: rid
                "\"USERID\" INTEGER NOT NULL ," + // 2: userid
                "\"NAME\" TEXT NOT NULL ," + // 3: name
                "\"ARTIST\" TEXT NOT NULL ," + // 4: artist
                "\"ARTISTID\" INTEGER NOT NULL ," + // 5: artistid
                "\"ALBUMID\" INTEGER NOT NULL ," + // 6: albumid
                "\"RESOURCE\" TEXT," + // 7: resource
                "\"DOWNSIZE\" INTEGER NOT NULL ," + // 8: downsize
                "\"FILEPATH\" TEXT," + // 9: filepath
                "\"FILEFORMAT\" TEXT," + // 10: fileformat
                "\"FILESIZE\" INTEGER NOT NULL ," + // 11: filesize
                "\"BKPICURL\" TEXT," + // 12: bkpicurl
                "\"CREATETIME\" INTEGER NOT NULL ," + // 13: createtime
                "\"TYPE\" INTEGER NOT NULL ," + // 14: type
                "\"PSRC\" TEXT," + // 15: psrc
                "\"MUSIC_NAME\" TEXT," + // 16: musicName
                "\"BRIEF_INTRO\" TEXT," + // 17: briefIntro
                "\"TOTAL_MUSIC\" TEXT," + // 18: totalMusic
                "\"PAY_STATUS\" INTEGER NOT NULL ," + // 19: payStatus
                "\"QUICK_LISTEN_STATUS\" INTEGER NOT NULL ," + // 20: quickListenStatus
                "\"ALBUM_BEAN\" TEXT," + // 21: albumBean
                "\"ARTIST_BEANS\" TEXT," + // 22: artistBeans
                "\"ORIGINAL_BEAN\" TEXT," + // 23: originalBean
                "\"AUDIO_BEANS\" TEXT," + // 24: audioBeans
                "\"EXTRA_FIELD1\" TEXT," + // 25: extra_field1
                "\"EXTRA_FIELD2\" TEXT);"); // 26: extra_field2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"temporary_play_list\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TempPlayListEntity entity) {
        // The statement is reused between rows, so bindings are cleared first; otherwise a null
        // field, whose slot is skipped below, would keep the previous row's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT column
        // gets a new id from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getUserid());
        // Name and artist are bound without a null check, and both columns are NOT NULL, so an
        // entity with either one null cannot be stored.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistid());
        stmt.bindLong(7, entity.getAlbumid());
 
        // Pattern for every nullable column: skip the bind and the cleared slot is written as
        // NULL.
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(8, resource);
        }
        stmt.bindLong(9, entity.getDownsize());
 
        String filepath = entity.getFilepath();
        if (filepath != null) {
            stmt.bindString(10, filepath);
        }
 
        String fileformat = entity.getFileformat();
        if (fileformat != null) {
            stmt.bindString(11, fileformat);
        }
        stmt.bindLong(12, entity.getFilesize());
 
        String bkpicurl = entity.getBkpicurl();
        if (bkpicurl != null) {
            stmt.bindString(13, bkpicurl);
        }
        stmt.bindLong(14, entity.getCreatetime());
        // The int fields type, payStatus and quickListenStatus are widened to long, because the
        // statement only binds integers as long.
        stmt.bindLong(15, entity.getType());
 
        String psrc = entity.getPsrc();
        if (psrc != null) {
            stmt.bindString(16, psrc);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(17, musicName);
        }
 
        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(18, briefIntro);
        }
 
        String totalMusic = entity.getTotalMusic();
        if (totalMusic != null) {
            stmt.bindString(19, totalMusic);
        }
        stmt.bindLong(20, entity.getPayStatus());
        stmt.bindLong(21, entity.getQuickListenStatus());
 
        // Nested beans are stored as the converter's string output; a null bean skips the
        // converter and the column stays NULL.
        Music.AlbumBean albumBean = entity.getAlbumBean();
        if (albumBean != null) {
            stmt.bindString(22, albumBeanConverter.convertToDatabaseValue(albumBean));
        }
 
        List<Music.ArtistBean> artistBeans = entity.getArtistBeans();
        if (artistBeans != null) {
            stmt.bindString(23, artistBeansConverter.convertToDatabaseValue(artistBeans));
        }
 
        Music.OriginalBean originalBean = entity.getOriginalBean();
        if (originalBean != null) {
            stmt.bindString(24, originalBeanConverter.convertToDatabaseValue(originalBean));
        }
 
        List<Music.AudioBean> audioBeans = entity.getAudioBeans();
        if (audioBeans != null) {
            stmt.bindString(25, audioBeansConverter.convertToDatabaseValue(audioBeans));
        }
 
        String extra_field1 = entity.getExtra_field1();
        if (extra_field1 != null) {
            stmt.bindString(26, extra_field1);
        }
 
        String extra_field2 = entity.getExtra_field2();
        if (extra_field2 != null) {
            stmt.bindString(27, extra_field2);
        }
    }

    /**
     * Mirrors the DatabaseStatement version above index for index; any change to one must be made
     * to the other, or the two write paths will store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TempPlayListEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRid());
        stmt.bindLong(3, entity.getUserid());
        // On Android, SQLiteStatement.bindString rejects null with IllegalArgumentException, so a
        // null name or artist fails here before any SQL runs.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistid());
        stmt.bindLong(7, entity.getAlbumid());
 
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(8, resource);
        }
        stmt.bindLong(9, entity.getDownsize());
 
        String filepath = entity.getFilepath();
        if (filepath != null) {
            stmt.bindString(10, filepath);
        }
 
        String fileformat = entity.getFileformat();
        if (fileformat != null) {
            stmt.bindString(11, fileformat);
        }
        stmt.bindLong(12, entity.getFilesize());
 
        String bkpicurl = entity.getBkpicurl();
        if (bkpicurl != null) {
            stmt.bindString(13, bkpicurl);
        }
        stmt.bindLong(14, entity.getCreatetime());
        stmt.bindLong(15, entity.getType());
 
        String psrc = entity.getPsrc();
        if (psrc != null) {
            stmt.bindString(16, psrc);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(17, musicName);
        }
 
        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(18, briefIntro);
        }
 
        String totalMusic = entity.getTotalMusic();
        if (totalMusic != null) {
            stmt.bindString(19, totalMusic);
        }
        stmt.bindLong(20, entity.getPayStatus());
        stmt.bindLong(21, entity.getQuickListenStatus());
 
        Music.AlbumBean albumBean = entity.getAlbumBean();
        if (albumBean != null) {
            stmt.bindString(22, albumBeanConverter.convertToDatabaseValue(albumBean));
        }
 
        List<Music.ArtistBean> artistBeans = entity.getArtistBeans();
        if (artistBeans != null) {
            stmt.bindString(23, artistBeansConverter.convertToDatabaseValue(artistBeans));
        }
 
        Music.OriginalBean originalBean = entity.getOriginalBean();
        if (originalBean != null) {
            stmt.bindString(24, originalBeanConverter.convertToDatabaseValue(originalBean));
        }
 
        List<Music.AudioBean> audioBeans = entity.getAudioBeans();
        if (audioBeans != null) {
            stmt.bindString(25, audioBeansConverter.convertToDatabaseValue(audioBeans));
        }
 
        String extra_field1 = entity.getExtra_field1();
        if (extra_field1 != null) {
            stmt.bindString(26, extra_field1);
        }
 
        String extra_field2 = entity.getExtra_field2();
        if (extra_field2 != null) {
            stmt.bindString(27, extra_field2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 0, column 0 is
        // _id, and NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TempPlayListEntity readEntity(Cursor cursor, int offset) {
        // Reads column offset plus ordinal for each property; with offset 0, psrc comes from
        // column 15, which bindValues wrote at parameter 16. Nullable columns are tested with
        // isNull first, so NULL becomes null and not an empty string or 0.
        TempPlayListEntity entity = new TempPlayListEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // rid
            cursor.getLong(offset + 2), // userid
            cursor.getString(offset + 3), // name
            cursor.getString(offset + 4), // artist
            cursor.getLong(offset + 5), // artistid
            cursor.getLong(offset + 6), // albumid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // resource
            cursor.getLong(offset + 8), // downsize
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // filepath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fileformat
            cursor.getLong(offset + 11), // filesize
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // bkpicurl
            cursor.getLong(offset + 13), // createtime
            cursor.getInt(offset + 14), // type
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // psrc
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // musicName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // briefIntro
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // totalMusic
            cursor.getInt(offset + 19), // payStatus
            cursor.getInt(offset + 20), // quickListenStatus
            cursor.isNull(offset + 21) ? null : albumBeanConverter.convertToEntityProperty(cursor.getString(offset + 21)), // albumBean
            cursor.isNull(offset + 22) ? null : artistBeansConverter.convertToEntityProperty(cursor.getString(offset + 22)), // artistBeans
            cursor.isNull(offset + 23) ? null : originalBeanConverter.convertToEntityProperty(cursor.getString(offset + 23)), // originalBean
            cursor.isNull(offset + 24) ? null : audioBeansConverter.convertToEntityProperty(cursor.getString(offset + 24)), // audioBeans
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // extra_field1
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // extra_field2
        );
        // The entity is built fresh on each call; nothing here caches it.
        return entity;
    }
     
    /**
     * Same column mapping as the constructing readEntity, but writes into an existing entity
     * through its setters, replacing every field including the id.
     */
    @Override
    public void readEntity(Cursor cursor, TempPlayListEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.getLong(offset + 1));
        entity.setUserid(cursor.getLong(offset + 2));
        // Name and artist are read without an isNull check, because the table declares them NOT
        // NULL.
        entity.setName(cursor.getString(offset + 3));
        entity.setArtist(cursor.getString(offset + 4));
        entity.setArtistid(cursor.getLong(offset + 5));
        entity.setAlbumid(cursor.getLong(offset + 6));
        entity.setResource(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDownsize(cursor.getLong(offset + 8));
        entity.setFilepath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFileformat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFilesize(cursor.getLong(offset + 11));
        entity.setBkpicurl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreatetime(cursor.getLong(offset + 13));
        // The primitive columns use getLong or getInt directly, matching their NOT NULL
        // declarations, so no null check is needed.
        entity.setType(cursor.getInt(offset + 14));
        entity.setPsrc(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMusicName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBriefIntro(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTotalMusic(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPayStatus(cursor.getInt(offset + 19));
        entity.setQuickListenStatus(cursor.getInt(offset + 20));
        // Converters run only on non-NULL text; a NULL column gives a null bean or list, not an
        // empty one.
        entity.setAlbumBean(cursor.isNull(offset + 21) ? null : albumBeanConverter.convertToEntityProperty(cursor.getString(offset + 21)));
        entity.setArtistBeans(cursor.isNull(offset + 22) ? null : artistBeansConverter.convertToEntityProperty(cursor.getString(offset + 22)));
        entity.setOriginalBean(cursor.isNull(offset + 23) ? null : originalBeanConverter.convertToEntityProperty(cursor.getString(offset + 23)));
        entity.setAudioBeans(cursor.isNull(offset + 24) ? null : audioBeansConverter.convertToEntityProperty(cursor.getString(offset + 24)));
        entity.setExtra_field1(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setExtra_field2(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /**
     * rowId is the value SQLite returned for the insert; storing it in the entity makes later
     * update and delete calls find this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(TempPlayListEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TempPlayListEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TempPlayListEntity entity) {
        // Unlike getKey, this calls getId without a null check, so the entity argument must not be
        // null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that stored entities can be changed through update.
        return true;
    }
    
    /** Properties of entity TempPlayListEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinals must match the column order in createTable and the cursor offsets in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, long.class, "rid", false, "RID");
        public final static Property Userid = new Property(2, long.class, "userid", false, "USERID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property Artistid = new Property(5, long.class, "artistid", false, "ARTISTID");
        public final static Property Albumid = new Property(6, long.class, "albumid", false, "ALBUMID");
        public final static Property Resource = new Property(7, String.class, "resource", false, "RESOURCE");
        public final static Property Downsize = new Property(8, long.class, "downsize", false, "DOWNSIZE");
        public final static Property Filepath = new Property(9, String.class, "filepath", false, "FILEPATH");
        public final static Property Fileformat = new Property(10, String.class, "fileformat", false, "FILEFORMAT");
        public final static Property Filesize = new Property(11, long.class, "filesize", false, "FILESIZE");
        public final static Property Bkpicurl = new Property(12, String.class, "bkpicurl", false, "BKPICURL");
        public final static Property Createtime = new Property(13, long.class, "createtime", false, "CREATETIME");
        public final static Property Type = new Property(14, int.class, "type", false, "TYPE");
        public final static Property Psrc = new Property(15, String.class, "psrc", false, "PSRC");
        public final static Property MusicName = new Property(16, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property BriefIntro = new Property(17, String.class, "briefIntro", false, "BRIEF_INTRO");
        public final static Property TotalMusic = new Property(18, String.class, "totalMusic", false, "TOTAL_MUSIC");
        public final static Property PayStatus = new Property(19, int.class, "payStatus", false, "PAY_STATUS");
        public final static Property QuickListenStatus = new Property(20, int.class, "quickListenStatus", false, "QUICK_LISTEN_STATUS");
        /**
         * Declared as String because the column holds the converter's text, not the bean, so query
         * conditions on these four properties compare against that text.
         */
        public final static Property AlbumBean = new Property(21, String.class, "albumBean", false, "ALBUM_BEAN");
        public final static Property ArtistBeans = new Property(22, String.class, "artistBeans", false, "ARTIST_BEANS");
        public final static Property OriginalBean = new Property(23, String.class, "originalBean", false, "ORIGINAL_BEAN");
        public final static Property AudioBeans = new Property(24, String.class, "audioBeans", false, "AUDIO_BEANS");
        public final static Property Extra_field1 = new Property(25, String.class, "extra_field1", false, "EXTRA_FIELD1");
        /**
         * Last ordinal is 26, giving 27 columns in all, which matches the highest bind index of
         * 27.
         */
        public final static Property Extra_field2 = new Property(26, String.class, "extra_field2", false, "EXTRA_FIELD2");
    }

}
