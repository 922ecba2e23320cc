/*
 * Maps MusicEntity objects to rows of the SQLite table "music" and back, supplying the hooks
 * greenDAO's AbstractDao calls when it inserts, updates, queries and deletes. The Properties
 * ordinals, the column order in createTable, the 1-based bind indexes in both bindValues overloads
 * and the cursor offsets in both readEntity methods all describe the same 29 columns in the same
 * order. Adding or moving a column therefore means changing every one of them together. Five
 * object-valued fields are stored as TEXT through converter instances held by the DAO, and the row
 * id is generated by SQLite and copied back into the entity after insert.
 */
package cn.zenrevik.player.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.covert.AlbumBeanCovert;
import cn.zenrevik.player.database.covert.ArtistBeanCovert;
import cn.zenrevik.player.database.covert.AudioBeanCovert;
import cn.zenrevik.player.database.covert.OriginalBeanCovert;
import cn.zenrevik.player.database.covert.RadioBeanCovert;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "music".
*/
public class MusicEntityDao extends AbstractDao<MusicEntity, Long> {

    /**
     * Table name used by greenDAO when building SQL for this DAO; createTable and dropTable
     * hard-code the same quoted name "music", so a rename has to change all three.
     */
    public static final String TABLENAME = "music";

    /**
     * Properties of entity MusicEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column "_id"; its type is the boxed Long so an entity that
         * has not been inserted can carry null, which bindValues leaves unbound so SQLite assigns
         * the id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Property ordinal equals the column's position in createTable and its offset in
         * readEntity, and the SQL parameter index is the ordinal plus one; for example Name is
         * ordinal 3, bound at index 4 and read at offset + 3.
         */
        public final static Property Listid = new Property(1, long.class, "listid", false, "LISTID");
        public final static Property Rid = new Property(2, long.class, "rid", false, "RID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Artist = new Property(4, String.class, "artist", false, "ARTIST");
        public final static Property Artistid = new Property(5, long.class, "artistid", false, "ARTISTID");
        public final static Property AlbumName = new Property(6, String.class, "albumName", false, "ALBUM_NAME");
        public final static Property Albumid = new Property(7, long.class, "albumid", false, "ALBUMID");
        public final static Property Source = new Property(8, String.class, "source", false, "SOURCE");
        public final static Property Resource = new Property(9, String.class, "resource", false, "RESOURCE");
        public final static Property Downsize = new Property(10, long.class, "downsize", false, "DOWNSIZE");
        public final static Property Filepath = new Property(11, String.class, "filepath", false, "FILEPATH");
        public final static Property Fileformat = new Property(12, String.class, "fileformat", false, "FILEFORMAT");
        public final static Property Filesize = new Property(13, long.class, "filesize", false, "FILESIZE");
        public final static Property Bkpicurl = new Property(14, String.class, "bkpicurl", false, "BKPICURL");
        public final static Property Createtime = new Property(15, long.class, "createtime", false, "CREATETIME");
        public final static Property Type = new Property(16, int.class, "type", false, "TYPE");
        public final static Property Psrc = new Property(17, String.class, "psrc", false, "PSRC");
        public final static Property MusicName = new Property(18, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property BriefIntro = new Property(19, String.class, "briefIntro", false, "BRIEF_INTRO");
        public final static Property TotalMusic = new Property(20, String.class, "totalMusic", false, "TOTAL_MUSIC");
        public final static Property PayStatus = new Property(21, int.class, "payStatus", false, "PAY_STATUS");
        public final static Property QuickListenStatus = new Property(22, int.class, "quickListenStatus", false, "QUICK_LISTEN_STATUS");
        /**
         * Ordinals 23 to 27 are declared as String because that is the stored column type, while
         * the entity fields hold the objects or lists the converters produce.
         */
        public final static Property AlbumBean = new Property(23, String.class, "albumBean", false, "ALBUM_BEAN");
        public final static Property ArtistBeans = new Property(24, String.class, "artistBeans", false, "ARTIST_BEANS");
        public final static Property OriginalBean = new Property(25, String.class, "originalBean", false, "ORIGINAL_BEAN");
        public final static Property AudioBeans = new Property(26, String.class, "audioBeans", false, "AUDIO_BEANS");
        public final static Property RadioInfoBean = new Property(27, String.class, "radioInfoBean", false, "RADIO_INFO_BEAN");
        /**
         * RADIO_ID is the last column at ordinal 28, so 29 is the highest bind index and offset +
         * 28 the last cursor column read.
         */
        public final static Property RadioId = new Property(28, long.class, "radioId", false, "RADIO_ID");
    }

    /**
     * One converter per object-valued column, created with the DAO and reused by every bind and
     * read; each instance handles both directions, so text written by bindValues must be readable
     * by the same converter in readEntity.
     */
    private final AlbumBeanCovert albumBeanConverter = new AlbumBeanCovert();
    private final ArtistBeanCovert artistBeansConverter = new ArtistBeanCovert();
    private final OriginalBeanCovert originalBeanConverter = new OriginalBeanCovert();
    private final AudioBeanCovert audioBeansConverter = new AudioBeanCovert();
    private final RadioBeanCovert radioInfoBeanConverter = new RadioBeanCovert();

    public MusicEntityDao(DaoConfig config) {
        super(config);
    }
    
    public MusicEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into both the table and the index statement, so with ifNotExists
        // true the method can run on a database where both already exist without failing; with
        // false a second run fails on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Nullability here must match bindValues and readEntity: NOT NULL columns are bound and
        // read without null checks, while TEXT columns without NOT NULL are bound only when
        // non-null and read through isNull. The index on LISTID lets lookups by list id avoid a
        // full table scan.
        db.execSQL("CREATE TABLE " + constraint + "\"music\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LISTID\" INTEGER NOT NULL ," + // 1: listid
                "\"RID\" INTEGER NOT NULL ," + // 2: rid
                "\"NAME\" TEXT NOT NULL ," + // 3: name
                "\"ARTIST\" TEXT NOT NULL ," + // 4: artist
                "\"ARTISTID\" INTEGER NOT NULL ," + // 5: artistid
                "\"ALBUM_NAME\" TEXT NOT NULL ," + // 6: albumName
                "\"ALBUMID\" INTEGER NOT NULL ," + // 7: albumid
                "\"SOURCE\" TEXT," + // 8: source
                "\"RESOURCE\" TEXT," + // 9: resource
                "\"DOWNSIZE\" INTEGER NOT NULL ," + // 10: downsize
                "\"FILEPATH\" TEXT," + // 11: filepath
                "\"FILEFORMAT\" TEXT," + // 12: fileformat
                "\"FILESIZE\" INTEGER NOT NULL ," + // 13: filesize
                "\"BKPICURL\" TEXT," + // 14: bkpicurl
                "\"CREATETIME\" INTEGER NOT NULL ," + // 15: createtime
                "\"TYPE\" INTEGER NOT NULL ," + // 16: type
                "\"PSRC\" TEXT," + // 17: psrc
                "\"MUSIC_NAME\" TEXT," + // 18: musicName
                "\"BRIEF_INTRO\" TEXT," + // 19: briefIntro
                "\"TOTAL_MUSIC\" TEXT," + // 20: totalMusic
                "\"PAY_STATUS\" INTEGER NOT NULL ," + // 21: payStatus
                "\"QUICK_LISTEN_STATUS\" INTEGER NOT NULL ," + // 22: quickListenStatus
                "\"ALBUM_BEAN\" TEXT," + // 23: albumBean
                "\"ARTIST_BEANS\" TEXT," + // 24: artistBeans
                "\"ORIGINAL_BEAN\" TEXT," + // 25: originalBean
                "\"AUDIO_BEANS\" TEXT," + // 26: audioBeans
                "\"RADIO_INFO_BEAN\" TEXT," + // 27: radioInfoBean
                "\"RADIO_ID\" INTEGER NOT NULL );"); // 28: radioId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "LIST_MUSIC_INDEX ON \"music\"" +
                " (\"LISTID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops LIST_MUSIC_INDEX together with the table, so no separate DROP INDEX is
        // needed; with ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"music\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement with one entity's values, where parameter n
     * receives the column with ordinal n - 1; both overloads must bind identically since greenDAO
     * may use either statement type.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicEntity entity) {
        // Statements are reused between entities and SQLite keeps earlier bindings until they are
        // cleared; clearing first makes every parameter skipped below for a null field read as
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT column
        // receives a new row id; a non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // LISTID, RID, ARTISTID and ALBUMID come from primitive getters and are bound on every
        // call; LISTID is the column covered by LIST_MUSIC_INDEX.
        stmt.bindLong(2, entity.getListid());
        stmt.bindLong(3, entity.getRid());
        // NAME, ARTIST and ALBUM_NAME are NOT NULL and are bound without a check, so these getters
        // must return non-null strings.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistid());
        stmt.bindString(7, entity.getAlbumName());
        stmt.bindLong(8, entity.getAlbumid());
 
        // Optional text columns all follow one pattern: read the getter once, bind only when
        // non-null, and otherwise leave the cleared parameter as NULL.
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(10, resource);
        }
        stmt.bindLong(11, entity.getDownsize());
 
        String filepath = entity.getFilepath();
        if (filepath != null) {
            stmt.bindString(12, filepath);
        }
 
        String fileformat = entity.getFileformat();
        if (fileformat != null) {
            stmt.bindString(13, fileformat);
        }
        stmt.bindLong(14, entity.getFilesize());
 
        String bkpicurl = entity.getBkpicurl();
        if (bkpicurl != null) {
            stmt.bindString(15, bkpicurl);
        }
        stmt.bindLong(16, entity.getCreatetime());
        // int fields such as type, payStatus and quickListenStatus are widened to long for binding
        // and read back with getInt, so values stay within int range in both directions.
        stmt.bindLong(17, entity.getType());
 
        String psrc = entity.getPsrc();
        if (psrc != null) {
            stmt.bindString(18, psrc);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(19, musicName);
        }
 
        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(20, briefIntro);
        }
 
        String totalMusic = entity.getTotalMusic();
        if (totalMusic != null) {
            stmt.bindString(21, totalMusic);
        }
        stmt.bindLong(22, entity.getPayStatus());
        stmt.bindLong(23, entity.getQuickListenStatus());
 
        // Object fields are serialized only when non-null, so the converter never receives null on
        // the write side and a null field is stored as SQL NULL.
        Music.AlbumBean albumBean = entity.getAlbumBean();
        if (albumBean != null) {
            stmt.bindString(24, albumBeanConverter.convertToDatabaseValue(albumBean));
        }
 
        List<Music.ArtistBean> artistBeans = entity.getArtistBeans();
        if (artistBeans != null) {
            stmt.bindString(25, artistBeansConverter.convertToDatabaseValue(artistBeans));
        }
 
        Music.OriginalBean originalBean = entity.getOriginalBean();
        if (originalBean != null) {
            stmt.bindString(26, originalBeanConverter.convertToDatabaseValue(originalBean));
        }
 
        List<Music.AudioBean> audioBeans = entity.getAudioBeans();
        if (audioBeans != null) {
            stmt.bindString(27, audioBeansConverter.convertToDatabaseValue(audioBeans));
        }
 
        Music.RadioInfoBean radioInfoBean = entity.getRadioInfoBean();
        if (radioInfoBean != null) {
            stmt.bindString(28, radioInfoBeanConverter.convertToDatabaseValue(radioInfoBean));
        }
        // RADIO_ID is NOT NULL, so radioId is bound unconditionally like the other primitive
        // columns.
        stmt.bindLong(29, entity.getRadioId());
    }

    /**
     * Same binding as the DatabaseStatement overload, written against Android's SQLiteStatement;
     * any column change must be mirrored in both so indexes and values stay aligned.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getListid());
        stmt.bindLong(3, entity.getRid());
        // SQLiteStatement.bindString throws IllegalArgumentException for a null value, so a null
        // name, artist or album name fails here before any SQL runs.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getArtist());
        stmt.bindLong(6, entity.getArtistid());
        stmt.bindString(7, entity.getAlbumName());
        stmt.bindLong(8, entity.getAlbumid());
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(10, resource);
        }
        stmt.bindLong(11, entity.getDownsize());
 
        String filepath = entity.getFilepath();
        if (filepath != null) {
            stmt.bindString(12, filepath);
        }
 
        String fileformat = entity.getFileformat();
        if (fileformat != null) {
            stmt.bindString(13, fileformat);
        }
        stmt.bindLong(14, entity.getFilesize());
 
        String bkpicurl = entity.getBkpicurl();
        if (bkpicurl != null) {
            stmt.bindString(15, bkpicurl);
        }
        stmt.bindLong(16, entity.getCreatetime());
        stmt.bindLong(17, entity.getType());
 
        String psrc = entity.getPsrc();
        if (psrc != null) {
            stmt.bindString(18, psrc);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(19, musicName);
        }
 
        String briefIntro = entity.getBriefIntro();
        if (briefIntro != null) {
            stmt.bindString(20, briefIntro);
        }
 
        String totalMusic = entity.getTotalMusic();
        if (totalMusic != null) {
            stmt.bindString(21, totalMusic);
        }
        stmt.bindLong(22, entity.getPayStatus());
        stmt.bindLong(23, entity.getQuickListenStatus());
 
        Music.AlbumBean albumBean = entity.getAlbumBean();
        if (albumBean != null) {
            stmt.bindString(24, albumBeanConverter.convertToDatabaseValue(albumBean));
        }
 
        List<Music.ArtistBean> artistBeans = entity.getArtistBeans();
        if (artistBeans != null) {
            stmt.bindString(25, artistBeansConverter.convertToDatabaseValue(artistBeans));
        }
 
        Music.OriginalBean originalBean = entity.getOriginalBean();
        if (originalBean != null) {
            stmt.bindString(26, originalBeanConverter.convertToDatabaseValue(originalBean));
        }
 
        List<Music.AudioBean> audioBeans = entity.getAudioBeans();
        if (audioBeans != null) {
            stmt.bindString(27, audioBeansConverter.convertToDatabaseValue(audioBeans));
        }
 
        Music.RadioInfoBean radioInfoBean = entity.getRadioInfoBean();
        if (radioInfoBean != null) {
            stmt.bindString(28, radioInfoBeanConverter.convertToDatabaseValue(radioInfoBean));
        }
        stmt.bindLong(29, entity.getRadioId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, which is non-zero when other
        // columns come first in the cursor; the key is at offset + 0, and a NULL _id gives null
        // rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MusicEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-arguments constructor, whose parameter order must
        // match the column order; nullable columns go through isNull so SQL NULL becomes Java
        // null. For example, with offset 0 the name is getString(3), and the album bean is
        // converted from getString(23) only when that column is not NULL.
        MusicEntity entity = new MusicEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // listid
            cursor.getLong(offset + 2), // rid
            cursor.getString(offset + 3), // name
            cursor.getString(offset + 4), // artist
            cursor.getLong(offset + 5), // artistid
            cursor.getString(offset + 6), // albumName
            cursor.getLong(offset + 7), // albumid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // source
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resource
            cursor.getLong(offset + 10), // downsize
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // filepath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fileformat
            cursor.getLong(offset + 13), // filesize
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bkpicurl
            cursor.getLong(offset + 15), // createtime
            cursor.getInt(offset + 16), // type
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // psrc
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // musicName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // briefIntro
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // totalMusic
            cursor.getInt(offset + 21), // payStatus
            cursor.getInt(offset + 22), // quickListenStatus
            cursor.isNull(offset + 23) ? null : albumBeanConverter.convertToEntityProperty(cursor.getString(offset + 23)), // albumBean
            cursor.isNull(offset + 24) ? null : artistBeansConverter.convertToEntityProperty(cursor.getString(offset + 24)), // artistBeans
            cursor.isNull(offset + 25) ? null : originalBeanConverter.convertToEntityProperty(cursor.getString(offset + 25)), // originalBean
            cursor.isNull(offset + 26) ? null : audioBeansConverter.convertToEntityProperty(cursor.getString(offset + 26)), // audioBeans
            cursor.isNull(offset + 27) ? null : radioInfoBeanConverter.convertToEntityProperty(cursor.getString(offset + 27)), // radioInfoBean
            cursor.getLong(offset + 28) // radioId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MusicEntity entity, int offset) {
        // Fills an existing entity from the current row instead of allocating one, using the same
        // offsets and null rules as the constructor-based readEntity; every field is overwritten,
        // including ones set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setListid(cursor.getLong(offset + 1));
        entity.setRid(cursor.getLong(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setArtist(cursor.getString(offset + 4));
        entity.setArtistid(cursor.getLong(offset + 5));
        entity.setAlbumName(cursor.getString(offset + 6));
        entity.setAlbumid(cursor.getLong(offset + 7));
        entity.setSource(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResource(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDownsize(cursor.getLong(offset + 10));
        entity.setFilepath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileformat(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFilesize(cursor.getLong(offset + 13));
        entity.setBkpicurl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCreatetime(cursor.getLong(offset + 15));
        entity.setType(cursor.getInt(offset + 16));
        entity.setPsrc(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMusicName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBriefIntro(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTotalMusic(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPayStatus(cursor.getInt(offset + 21));
        entity.setQuickListenStatus(cursor.getInt(offset + 22));
        // Converters run only on non-NULL text; a NULL column sets the field to null without
        // calling the converter.
        entity.setAlbumBean(cursor.isNull(offset + 23) ? null : albumBeanConverter.convertToEntityProperty(cursor.getString(offset + 23)));
        entity.setArtistBeans(cursor.isNull(offset + 24) ? null : artistBeansConverter.convertToEntityProperty(cursor.getString(offset + 24)));
        entity.setOriginalBean(cursor.isNull(offset + 25) ? null : originalBeanConverter.convertToEntityProperty(cursor.getString(offset + 25)));
        entity.setAudioBeans(cursor.isNull(offset + 26) ? null : audioBeansConverter.convertToEntityProperty(cursor.getString(offset + 26)));
        entity.setRadioInfoBean(cursor.isNull(offset + 27) ? null : radioInfoBeanConverter.convertToEntityProperty(cursor.getString(offset + 27)));
        entity.setRadioId(cursor.getLong(offset + 28));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MusicEntity entity, long rowId) {
        // Called after an insert with SQLite's new row id; writing it into the entity makes hasKey
        // true and gives later update and delete calls the key they look rows up by.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MusicEntity entity) {
        // A null entity yields a null key, as does an entity that was never inserted and has no
        // id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MusicEntity entity) {
        // Unlike getKey this dereferences the entity, so a null entity throws
        // NullPointerException; a non-null id means the entity already carries a primary key
        // value.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao the entity objects can be modified, so after an insert
        // it calls updateKeyAfterInsert to store the new id in them.
        return true;
    }
    
}
