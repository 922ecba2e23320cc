/*
 * Holds one review card that the page shows, built from the work's details plus the video address
 * once it has been fetched. CardSwipeListener serializes the whole bean with Gson into the
 * moveChange event data, so the field names here become the JSON keys the page receives. Renaming
 * a field changes what the page sees.
 */
package com.dranonex.framework.bean;

/**
 * DEMO评审的一张卡片（页面的data数组的一项）：作品信息，取到视频地址后还有videoBean
 */
public class CardInfoBean {
    /**
     * Has no setter and is never assigned in this class, so from outside it can only be filled by
     * reflection, such as Gson deserialization.
     */
    private AnswerInfoBean answerInfo;
    /**
     * Stays null until setVideoBean is called after the video address is fetched, so a serialized
     * card without it carries no videoBean key.
     */
    private VideoBean videoBean;

    public AnswerInfoBean getAnswerInfo() {
        return answerInfo;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
    }

    public static class AnswerInfoBean {
        private long id;
        private String songId;
        // 秒
        private int duration;
        private int type;
        private int musicType;
        private int followStatus;
        private long replyUid;
        private String cover;
        private boolean coverBlur;
        private String coverPicColor;
        private String headPic;
        private String userName;
        private String demoName;
        private String intro;

        public long getId() {
            return id;
        }

        /**
         * songId is the only field of AnswerInfoBean with a setter; the rest are read-only here.
         */
        public void setSongId(String songId) {
            this.songId = songId;
        }

        public int getDuration() {
            return duration;
        }

        public int getType() {
            return type;
        }

        /**
         * 3为视频
         */
        public int getMusicType() {
            return musicType;
        }

        public int getFollowStatus() {
            return followStatus;
        }

        public long getReplyUid() {
            return replyUid;
        }

        public String getCover() {
            return cover;
        }

        public boolean isCoverBlur() {
            return coverBlur;
        }

        public String getCoverPicColor() {
            return coverPicColor;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getUserName() {
            return userName;
        }

        public String getDemoName() {
            return demoName;
        }

        public String getIntro() {
            return intro;
        }
    }
}
