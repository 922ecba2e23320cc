/*
 * Holds one row of the temporary_play_list table as a mutable bean, which TempPlayListEntityDao
 * fills from a cursor and reads back when binding insert or update statements. The fields fall
 * into four groups: plain track columns, extra descriptive strings and status flags, four nested
 * Music beans that the DAO stores as text, and two spare string columns. Primitive fields always
 * map to NOT NULL columns. Object fields other than name and artist may be null, and null is
 * stored as SQL NULL.
 */
package cn.zenrevik.player.database.entity;

import cn.zenrevik.player.bean.Music;

import java.util.List;

public class TempPlayListEntity {
    /**
     * Database key, boxed so that null can mean the entity has no row yet; the DAO's hasKey tests
     * exactly this, and updateKeyAfterInsert fills it with the new row id.
     */
    private Long id;
    //音乐基本信息
    private long rid;
    private long userid;
    /**
     * Written to a NOT NULL column with no null check in the DAO, so it must be set before insert
     * or update.
     */
    private String name;
    /**
     * Same rule as name: the DAO binds it without a null check into a NOT NULL column.
     */
    private String artist;
    private long artistid;
    private long albumid;
    private String resource;
    /**
     * Primitive long, so a fresh entity holds 0 here and 0 is written rather than NULL.
     */
    private long downsize;
    private String filepath;
    private String fileformat;
    private long filesize;
    private String bkpicurl;
    /**
     * Stored as a plain INTEGER; nothing here gives it a unit or format.
     */
    private long createtime;
    /**
     * Read back with getInt, so any value that fits an int survives a round trip.
     */
    private int type;

    /**
     * Each of these four strings may be null; the DAO leaves its parameter unbound, so the row
     * stores NULL.
     */
    private String psrc;
    private String musicName;
    private String briefIntro;
    private String totalMusic;
    /**
     * Both status ints are NOT NULL columns and default to 0 on a new entity.
     */
    private int payStatus;
    private int quickListenStatus;

    // stored as TEXT through the covert converters in TempPlayListEntityDao
    private Music.AlbumBean albumBean;
    /**
     * Null is kept as null, but an empty list is passed to the converter and stored as whatever
     * text it returns.
     */
    private List<Music.ArtistBean> artistBeans;
    private Music.OriginalBean originalBean;
    private List<Music.AudioBean> audioBeans;

    //预留扩展字段
    private String extra_field1;
    /**
     * Nullable and written as-is; the DAO applies no converter to either spare field.
     */
    private String extra_field2;

    /**
     * Leaves every field at its default: id null, primitives 0 and objects null.
     */
    public TempPlayListEntity() {

    }

    /**
     * The parameter order matches the column order 0 to 26 that readEntity(Cursor, int) reads, so
     * a new column must be added here at the same position.
     */
    public TempPlayListEntity(Long id, long rid, long userid, String name,
            String artist, long artistid, long albumid, String resource,
            long downsize, String filepath, String fileformat, long filesize,
            String bkpicurl, long createtime, int type, String psrc, String musicName,
            String briefIntro, String totalMusic, int payStatus, int quickListenStatus,
            Music.AlbumBean albumBean, List<Music.ArtistBean> artistBeans,
            Music.OriginalBean originalBean, List<Music.AudioBean> audioBeans,
            String extra_field1, String extra_field2) {
        this.id = id;
        this.rid = rid;
        this.userid = userid;
        this.name = name;
        this.artist = artist;
        this.artistid = artistid;
        this.albumid = albumid;
        this.resource = resource;
        this.downsize = downsize;
        this.filepath = filepath;
        this.fileformat = fileformat;
        this.filesize = filesize;
        this.bkpicurl = bkpicurl;
        this.createtime = createtime;
        this.type = type;
        this.psrc = psrc;
        this.musicName = musicName;
        this.briefIntro = briefIntro;
        this.totalMusic = totalMusic;
        this.payStatus = payStatus;
        this.quickListenStatus = quickListenStatus;
        this.albumBean = albumBean;
        this.artistBeans = artistBeans;
        this.originalBean = originalBean;
        this.audioBeans = audioBeans;
        this.extra_field1 = extra_field1;
        this.extra_field2 = extra_field2;
    }

    /**
     * May return null before the first insert, and after a load from a row whose _id is NULL.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Called by the DAO after insert with the generated row id; setting it by hand makes the DAO
     * treat the entity as already keyed.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public long getRid() {
        return this.rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Accepts null, but a null name cannot be written through the DAO.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistid() {
        return this.artistid;
    }

    public void setArtistid(long artistid) {
        this.artistid = artistid;
    }

    public String getResource() {
        return this.resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public long getDownsize() {
        return this.downsize;
    }

    public void setDownsize(long downsize) {
        this.downsize = downsize;
    }

    public String getFilepath() {
        return this.filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFileformat() {
        return this.fileformat;
    }

    public void setFileformat(String fileformat) {
        this.fileformat = fileformat;
    }

    public long getFilesize() {
        return this.filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getBkpicurl() {
        return this.bkpicurl;
    }

    public void setBkpicurl(String bkpicurl) {
        this.bkpicurl = bkpicurl;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getExtra_field1() {
        return this.extra_field1;
    }

    public void setExtra_field1(String extra_field1) {
        this.extra_field1 = extra_field1;
    }

    public String getExtra_field2() {
        return this.extra_field2;
    }

    public void setExtra_field2(String extra_field2) {
        this.extra_field2 = extra_field2;
    }

    public long getUserid() {
        return this.userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getAlbumid() {
        return this.albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    /**
     * Returns the held object itself, so changes made through it show in the entity and are saved
     * on the next update.
     */
    public Music.AlbumBean getAlbumBean() {
        return this.albumBean;
    }

    public void setAlbumBean(Music.AlbumBean albumBean) {
        this.albumBean = albumBean;
    }

    public Music.OriginalBean getOriginalBean() {
        return this.originalBean;
    }

    public void setOriginalBean(Music.OriginalBean originalBean) {
        this.originalBean = originalBean;
    }

    /**
     * Returns the stored list reference without copying, so a caller that changes it changes this
     * entity.
     */
    public List<Music.AudioBean> getAudioBeans() {
        return this.audioBeans;
    }

    public void setAudioBeans(List<Music.AudioBean> audioBeans) {
        this.audioBeans = audioBeans;
    }

    public List<Music.ArtistBean> getArtistBeans() {
        return this.artistBeans;
    }

    public void setArtistBeans(List<Music.ArtistBean> artistBeans) {
        this.artistBeans = artistBeans;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPsrc() {
        return this.psrc;
    }

    public void setPsrc(String psrc) {
        this.psrc = psrc;
    }

    public String getMusicName() {
        return this.musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getBriefIntro() {
        return this.briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public String getTotalMusic() {
        return this.totalMusic;
    }

    public void setTotalMusic(String totalMusic) {
        this.totalMusic = totalMusic;
    }

    public int getPayStatus() {
        return this.payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getQuickListenStatus() {
        return this.quickListenStatus;
    }

    public void setQuickListenStatus(int quickListenStatus) {
        this.quickListenStatus = quickListenStatus;
    }
}
