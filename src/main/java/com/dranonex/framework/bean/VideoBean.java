/*
 * Holds a card's video address and identity. Only videourl has a getter, while type and id can
 * only be set; the lowercase videourl name is also its JSON key.
 */
package com.dranonex.framework.bean;

/**
 * 卡片的视频地址
 */
public class VideoBean {
    private String videourl;
    private int type;
    private long id;

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }
}
