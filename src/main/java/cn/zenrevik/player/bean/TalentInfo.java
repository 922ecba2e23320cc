/*
 * Holds a user's talent categories as int values, each read as a flag that is set when the value
 * is above zero, plus a broadcaster id and a song-list description. The string constants are key
 * names for these categories. isTalent and getTalentList combine the flags, each over a different
 * subset.
 */
package cn.zenrevik.player.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TalentInfo implements Serializable {

    /**
     * 酷我音乐人
     **/
    public static final String TALENT_MUSICIAN = "kuwoMusician";

    /**
     * 歌单达人
     **/
    public static final String TALENT_SONGLIST = "menuTalentType";

    /**
     * 评论达人
     **/
    public static final String TALENT_COMMENT = "commentTalentType";

    /**
     * Key string for the kSing category, which isKSing reports but isTalent and getTalentList
     * leave out.
     */
    public static final String TALENT_KSING = "singTalentType";

    /**
     * 电台达人
     **/
    public static final String TALENT_BROADCASTER = "broadcaster";
    /** 电台达人id **/
    public static final String TALENT_BROADCASTER_ID = "broadcasterId";

    /**
     * 视频达人
     **/
    public static final String TALENT_VIDEO = "videoTalentType";

    /**
     * 歌单达人描述
     **/
    public static final String TALENT_MENUTANLENT_DESC = "menuTalentDesc";


    /**
     * Each int below is read only by comparing it with zero: 1 or 5 means set, while 0 or a
     * negative value means not set.
     */
    private int musician;
    private int songList;
    private int comment;
    private int kSing;
    private int broadCaster;
    /**
     * Stored and returned as given; no flag test reads it.
     */
    private long broadCasterId;
    private int videoTalent;
    private String menuTalentDesc;

    public int getMusician() {
        return musician;
    }

    public int getSongList() {
        return songList;
    }

    public int getComment() {
        return comment;
    }

    public int getKSing() {
        return kSing;
    }

    public int getBroadCaster() {
        return broadCaster;
    }

    public long getBroadCasterId() {
        return broadCasterId;
    }

    public int getVideoTalent() {
        return videoTalent;
    }

    public boolean isMusician() {
        return musician > 0;
    }

    public boolean isVideoTalent() {
        return videoTalent > 0;
    }

    public boolean isSongList() {
        return songList > 0;
    }

    public boolean isComment() {
        return comment > 0;
    }

    public boolean isKSing() {
        return kSing > 0;
    }

    public boolean isBroadCaster() {
        return broadCaster > 0;
    }

    public boolean isTalent() {
        // Counts musician, song list, comment and video talent; kSing and broadcaster alone do not
        // make the result true.
        return isMusician() || isSongList() || isComment() || isVideoTalent();
    }

    public List<String> getTalentList() {
        // Adds labels only for musician, song list and comment, in that fixed order; e.g.
        // musician=1 and comment=2 yield two labels, and a video-only talent yields an empty list
        // even though isTalent is true.
        List<String> list = new ArrayList<>();
        if (isMusician()) {
            list.add("酷我音乐人");
        }
        if (isSongList()) {
            list.add("歌单达人");

        }
        if (isComment()) {
            list.add("评论达人");

        }
        return list;
    }

    public void setVideoTalent(int videoTalent) {
        this.videoTalent = videoTalent;
    }

    public void setMusician(int musician) {
        this.musician = musician;
    }

    public void setSongList(int songList) {
        this.songList = songList;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setKSing(int kSing) {
        this.kSing = kSing;
    }

    public void setBroadCaster(int broadCaster) {
        this.broadCaster = broadCaster;
    }

    public void setMenuTalentDesc(String menuTalentDesc) {
        this.menuTalentDesc = menuTalentDesc;
    }

    public String getMenuTalentDesc() {
        return menuTalentDesc;
    }


    public void setBroadCasterId(long broadCasterId) {
        this.broadCasterId = broadCasterId;
    }

    @Override
    public String toString() {
        // Leaves out broadCasterId and menuTalentDesc.
        return "TalentInfo{" + "musician=" + musician + ", songList=" + songList + ", comment=" + comment + ", kSing=" + kSing + ", broadCaster=" + broadCaster + ", videoTalent=" + videoTalent + '}';
    }
}
