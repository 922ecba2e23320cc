/*
 * Holds one song's data for database storage as a mutable bean. It pairs flat columns, such as
 * ids, names, file details and status flags, with nested Music bean objects for the album,
 * artists, original, audio and radio info. Callers either pass every field to the full constructor
 * or start from the empty one and fill fields through setters. Each setter touches only its own
 * field, and only setId changes its input before storing it. Nothing links related fields, so
 * radioId and radioInfoBean, or albumid and albumBean, can disagree unless the caller keeps them
 * in step.
 */
package cn.zenrevik.player.database.entity;

import cn.zenrevik.player.bean.Music;

import java.util.List;

/**
 * Music类对象的数据库表实体类
 */
public class MusicEntity {
    /**
     * Boxed so it can be null, which this class uses to mean no id; setId turns null and
     * non-positive values into null.
     */
    private Long id;
    private long listid;// 歌单ID
    private long rid;// 歌曲ID
    private String name;// 歌曲名称
    private String artist;// 歌手名字
    private long artistid;//歌手ID
    private String albumName;// 专辑名称
    private long albumid;// 专辑ID
    private String source;// 歌曲来源
    private String resource;// 歌曲资源
    private long downsize;// 下载文件的大小
    private String filepath;//文件存储的本地存储路径
    private String fileformat;// 文件格式
    private long filesize;// 文件大小
    private String bkpicurl;//背景图的链接地址
    private long createtime;//创建时间

    private int type;
    private String psrc;//歌曲来源名
    private String musicName;
    private String briefIntro;//介绍文字
    private String totalMusic;//歌曲基础字符串信息

    private int payStatus;//付费状态标记
    private int quickListenStatus;//是否可快速试听

    /**
     * The nested beans and lists are held by reference, not copied, so later changes to a bean or
     * list that was passed in also change what this entity returns.
     */
    private Music.AlbumBean albumBean;

    private List<Music.ArtistBean> artistBeans;

    private Music.OriginalBean originalBean;

    private List<Music.AudioBean> audioBeans;

    private Music.RadioInfoBean radioInfoBean;

    private long radioId;

    /**
     * Assigns every argument straight to its field. Unlike setId, it does not normalize id, so
     * passing 0L here keeps 0 while setId(0L) would store null. Many neighbouring parameters share
     * a type, such as listid and rid as two longs, so swapping them compiles and goes unnoticed.
     */
    public MusicEntity(Long id, long listid, long rid, String name, String artist,
                       long artistid, String albumName, long albumid, String source,
                       String resource, long downsize, String filepath, String fileformat,
                       long filesize, String bkpicurl, long createtime, int type, String psrc,
                       String musicName, String briefIntro, String totalMusic, int payStatus,
                       int quickListenStatus,  Music.AlbumBean albumBean, List<Music.ArtistBean> artistBeans,
                       Music.OriginalBean originalBean, List<Music.AudioBean> audioBeans,
                       Music.RadioInfoBean radioInfoBean, long radioId) {
        this.id = id;
        this.listid = listid;
        this.rid = rid;
        this.name = name;
        this.artist = artist;
        this.artistid = artistid;
        this.albumName = albumName;
        this.albumid = albumid;
        this.source = source;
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
        this.radioInfoBean = radioInfoBean;
        this.radioId = radioId;
    }

    /**
     * Object fields start as null and numeric fields as 0. A fresh entity therefore has no id,
     * null rather than empty lists, and all sizes, times and statuses at 0 until the setters fill
     * them.
     */
    public MusicEntity() {
    }

    /**
     * May return null, both before any id is set and after setId is given a non-positive value, so
     * unbox with care.
     */
    public Long getId() {
        return this.id;
    }

    public long getListid() {
        return this.listid;
    }

    public void setListid(long listid) {
        this.listid = listid;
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

    public String getAlbumName() {
        return this.albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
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

    /**
     * Treats null and any value of zero or below as no id and stores null. For example, setId(-3L)
     * and setId(0L) both leave getId() returning null, while setId(7L) stores 7.
     */
    public void setId(Long id) {
        this.id = id == null || id <= 0 ? null : id;
    }

    public long getAlbumid() {
        return this.albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * entity's data. It is null if the list was never set.
     */
    public List<Music.AudioBean> getAudioBeans() {
        return audioBeans;
    }

    public void setAudioBeans(List<Music.AudioBean> audioBeans) {
        this.audioBeans = audioBeans;
    }

    public Music.AlbumBean getAlbumBean() {
        return albumBean;
    }

    public void setAlbumBean(Music.AlbumBean albumBean) {
        this.albumBean = albumBean;
    }

    public Music.OriginalBean getOriginalBean() {
        return originalBean;
    }

    public void setOriginalBean(Music.OriginalBean originalBean) {
        this.originalBean = originalBean;
    }

    public List<Music.ArtistBean> getArtistBeans() {
        return artistBeans;
    }

    /**
     * Keeps the caller's list instance, so later edits to that list show through getArtistBeans.
     */
    public void setArtistBeans(List<Music.ArtistBean> artistBeans) {
        this.artistBeans = artistBeans;
    }

    public Music.RadioInfoBean getRadioInfoBean() {
        return radioInfoBean;
    }

    public void setRadioInfoBean(Music.RadioInfoBean radioInfoBean) {
        this.radioInfoBean = radioInfoBean;
    }

    public long getRadioId() {
        return radioId;
    }

    /**
     * Stored apart from radioInfoBean; setting one does not update the other.
     */
    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPsrc() {
        return psrc;
    }

    public void setPsrc(String psrc) {
        this.psrc = psrc;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public String getTotalMusic() {
        return totalMusic;
    }

    public void setTotalMusic(String totalMusic) {
        this.totalMusic = totalMusic;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Returns whatever int was last set, or 0 from the empty constructor; no range check is
     * applied here or in the setter.
     */
    public int getQuickListenStatus() {
        return quickListenStatus;
    }

    public void setQuickListenStatus(int quickListenStatus) {
        this.quickListenStatus = quickListenStatus;
    }
}
