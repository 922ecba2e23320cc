/*
 * Holds one recommended song as parsed from page JSON: id, name, artists, album cover, type, pay
 * and trial status, start time and like state. Of the nested artist and album objects only name
 * and pic are read. The like state can be replaced after parsing.
 */
package com.dranonex.framework.model;

import com.dranonex.framework.activity.LikeBean;

import java.util.List;

/**
 * 每日推荐的一首歌（页面传来的JSON，字段与Music一致）
 */
public class MusicVoBean {
    private int id;
    private String name;
    private List<ArtistBean> artists;
    private AlbumBean album;
    private int type;
    private int payStatus;
    // 试听（交给播放的Music）
    private int quickListenStatus;
    private int startTime;
    private LikeBean like;
    /**
     * transient, so serializers such as Gson skip it in both directions; only code sets it.
     */
    private transient boolean showPayView;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ArtistBean> getArtist() {
        return artists;
    }

    public AlbumBean getAlbum() {
        return album;
    }

    public int getType() {
        return type;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public LikeBean getLike() {
        return like;
    }

    public void setLike(LikeBean like) {
        this.like = like;
    }

    public void setShowPayView(boolean showPayView) {
        this.showPayView = showPayView;
    }

    public static class ArtistBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class AlbumBean {
        private String pic;

        public String getPic() {
            return pic;
        }
    }
}
