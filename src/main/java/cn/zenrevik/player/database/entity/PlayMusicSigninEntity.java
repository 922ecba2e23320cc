/*
 * Plain data holder for one play record: a date string, a user id, a music id and a total play
 * time, with getters, setters and a readable toString.
 */
package cn.zenrevik.player.database.entity;

/**
 *
 * 描述：音乐播放签到实体类
 */
public class PlayMusicSigninEntity {

    /**
     * The date is kept as a String and may be null; PlayMusicSigninEntityDao stores it in a
     * nullable TEXT column.
     */
    private String date;

    /**
     * uId is the primary key column in PlayMusicSigninEntityDao, so that table holds at most one
     * row per uId.
     */
    private long uId;// 用户id;

    private long rid;// 音乐id;

    private long playTotalTime;// 播放总时长

    public PlayMusicSigninEntity(String date, long uId, long rid,
            long playTotalTime) {
        this.date = date;
        this.uId = uId;
        this.rid = rid;
        this.playTotalTime = playTotalTime;
    }

    public PlayMusicSigninEntity() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getPlayTotalTime() {
        return playTotalTime;
    }

    public void setPlayTotalTime(long playTotalTime) {
        this.playTotalTime = playTotalTime;
    }

    public long getUId() {
        return this.uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    @Override
    public String toString() {
        return "PlayMusicSigninEntity{" +
                "date='" + date + '\'' +
                ", uId=" + uId +
                ", rid=" + rid +
                ", playTotalTime=" + playTotalTime +
                '}';
    }
}
