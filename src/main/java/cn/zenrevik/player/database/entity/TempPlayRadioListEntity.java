/*
 * Holds one entry of a temporary play list as a flat record of plain values plus nested Music
 * beans, with no logic beyond storing and returning them. A caller can pass every value at once
 * through the long constructor, or start from the empty constructor and fill fields through the
 * setters; both paths reach the same kind of state. No method validates, copies or derives
 * anything. Whatever a caller stores, including null, zero or negative numbers, is exactly what
 * later callers read back.
 */
package cn.zenrevik.player.database.entity;

import cn.zenrevik.player.bean.Music;

import java.util.List;

/**
 * Each of the thirty fields has one getter and one setter. No field is given a starting value, so
 * after the empty constructor the numeric fields are zero and the object fields are null.
 */
public class TempPlayRadioListEntity {
    /**
     * This is the only boxed numeric field. Unlike rid, userid and the other long fields, it can
     * be null, and it stays null until a constructor argument or setId supplies a value.
     */
    private Long id;
    private long rid;
    private long userid;
    private String name;
    private String artist;
    private long artistid;
    private String albumName;
    private long albumid;
    private String resource;
    private long downsize;
    private String filepath;
    private String fileformat;
    private long filesize;
    private String bkpicurl;
    private long createtime;

    //电台
    private int type;
    private String psrc;
    private String musicName;
    private String briefIntro;
    private int payStatus;//是否付过费
    private int quickListenStatus;//是否快听
    /**
     * The nested Music bean fields keep references. The constructor and setters store the very
     * object passed in, so changes made to that object elsewhere also show up through this entity.
     */
    private Music.AlbumBean albumBean;
    private List<Music.ArtistBean> artistBeans;
    private Music.OriginalBean originalBean;
    /**
     * Both lists are stored and returned as the same List objects, not copies. They are null until
     * set, so code that iterates them must check for null first.
     */
    private List<Music.AudioBean> audioBeans;
    private Music.RadioInfoBean radioInfoBean;
    private long radioId;

    private String extra_field1;
    private String extra_field2;

    /**
     * This is held as text, not a number, and nothing in this class parses or checks it.
     */
    private String totalMusic;

    /**
     * Assigns each argument to the field of the same name, in declaration order. Many neighbouring
     * parameters share a type, for example the runs of long and String values, so swapping two
     * arguments still compiles but silently puts values in the wrong fields. Callers must match
     * positions exactly.
     */
    public TempPlayRadioListEntity(Long id, long rid, long userid, String name, String artist, long artistid,
                                   String albumName, long albumid, String resource, long downsize, String filepath, String fileformat,
                                   long filesize, String bkpicurl, long createtime, int type, String psrc, String musicName, String briefIntro,
                                   int payStatus, int quickListenStatus, Music.AlbumBean albumBean, List<Music.ArtistBean> artistBeans,
                                   Music.OriginalBean originalBean, List<Music.AudioBean> audioBeans, Music.RadioInfoBean radioInfoBean,
                                   long radioId, String extra_field1, String extra_field2, String totalMusic) {
        this.id = id;
        this.rid = rid;
        this.userid = userid;
        this.name = name;
        this.artist = artist;
        this.artistid = artistid;
        this.albumName = albumName;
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
        this.payStatus = payStatus;
        this.quickListenStatus = quickListenStatus;
        this.albumBean = albumBean;
        this.artistBeans = artistBeans;
        this.originalBean = originalBean;
        this.audioBeans = audioBeans;
        this.radioInfoBean = radioInfoBean;
        this.radioId = radioId;
        this.extra_field1 = extra_field1;
        this.extra_field2 = extra_field2;
        this.totalMusic = totalMusic;
    }

    /**
     * Leaves every field at its Java default, so an entity can be built step by step through the
     * setters.
     */
    public TempPlayRadioListEntity() {
    }

    /**
     * Returns null when no id has been set. Assigning the result straight to a primitive long
     * would then throw NullPointerException during unboxing.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistid() {
        return artistid;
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

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public long getDownsize() {
        return downsize;
    }

    public void setDownsize(long downsize) {
        this.downsize = downsize;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFileformat() {
        return fileformat;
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
        return bkpicurl;
    }

    public void setBkpicurl(String bkpicurl) {
        this.bkpicurl = bkpicurl;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    /**
     * Stores any long unchanged; this class enforces no unit and no range.
     */
    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getExtra_field1() {
        return extra_field1;
    }

    public void setExtra_field1(String extra_field1) {
        this.extra_field1 = extra_field1;
    }

    public String getExtra_field2() {
        return extra_field2;
    }

    public void setExtra_field2(String extra_field2) {
        this.extra_field2 = extra_field2;
    }

    public long getUserid() {
        return userid;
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

    /**
     * Returns the stored list itself, so a caller that adds or removes elements changes this
     * entity's own contents.
     */
    public List<Music.AudioBean> getAudioBeans() {
        return audioBeans;
    }

    public void setAudioBeans(List<Music.AudioBean> audioBeans) {
        this.audioBeans = audioBeans;
    }

    public List<Music.ArtistBean> getArtistBeans() {
        return artistBeans;
    }

    /**
     * Replaces the reference only. The previous list is not cleared, and the new one is not
     * copied.
     */
    public void setArtistBeans(List<Music.ArtistBean> artistBeans) {
        this.artistBeans = artistBeans;
    }

    public Music.RadioInfoBean getRadioInfoBean() {
        return this.radioInfoBean;
    }

    public void setRadioInfoBean(Music.RadioInfoBean radioInfoBean) {
        this.radioInfoBean = radioInfoBean;
    }

    public long getRadioId() {
        return radioId;
    }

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

    /**
     * Returns the text exactly as stored, or null if it was never set.
     */
    public String getTotalMusic() {
        return totalMusic;
    }

    public void setTotalMusic(String totalMusic) {
        this.totalMusic = totalMusic;
    }

    public int getPayStatus() {
        return payStatus;
    }

    /**
     * Accepts any int. Nothing here limits payStatus to particular values, so readers must handle
     * unexpected numbers themselves.
     */
    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getQuickListenStatus() {
        return quickListenStatus;
    }

    /**
     * Like setPayStatus, this stores any int unchanged, with no check against a fixed set of
     * states.
     */
    public void setQuickListenStatus(int quickListenStatus) {
        this.quickListenStatus = quickListenStatus;
    }
}
