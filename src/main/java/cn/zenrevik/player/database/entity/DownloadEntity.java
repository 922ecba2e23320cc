/*
 * Plain mutable record for one downloaded song: its online id, owner, display text, album,
 * downloaded and total sizes, file path and format, creation time, and resource text. It only
 * holds values through getters and setters and does not check or derive any field.
 */
package cn.zenrevik.player.database.entity;

import cn.zenrevik.player.bean.Music;

/**
 * 下载歌曲记录
 */
public class DownloadEntity {
    /**
     * The id is boxed so it can stay null until the record is given an id; the primitive numeric
     * fields default to 0.
     */
    private Long id;
    private long rid;
    private long userid;
    private String name;
    private String artist;
    private long artistid;
    /**
     * The album is kept as the Music.AlbumBean object instead of separate columns.
     */
    private Music.AlbumBean albumBean;
    private long downsize;
    private String filepath;
    private String fileformat;
    private long filesize;
    private String bkpicurl;
    private long createtime;
    /**
     * This is a String, the same JSON text form that Music.getResourceStringForDatabase produces
     * and parseResourceStringFromDatabase reads.
     */
    private String resource;
    private String totalMusic;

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

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * artist and bkpicurl are write-only here: they have setters but no getters.
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistid() {
        return artistid;
    }

    public void setArtistid(long artistid) {
        this.artistid = artistid;
    }

    public Music.AlbumBean getAlbumBean() {
        return albumBean;
    }

    public void setAlbumBean(Music.AlbumBean albumBean) {
        this.albumBean = albumBean;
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
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setBkpicurl(String bkpicurl) {
        this.bkpicurl = bkpicurl;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getTotalMusic() {
        return totalMusic;
    }

    public void setTotalMusic(String totalMusic) {
        this.totalMusic = totalMusic;
    }
}
