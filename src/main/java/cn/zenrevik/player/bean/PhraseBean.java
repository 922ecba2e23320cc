/*
 * Holds one posted audio or video item from a feed: author, counts, flags, media URLs, topic and
 * lyric settings. The audio and watermarkAudio fields are stored encoded and decoded through
 * Base64Coder with URL_BASE64_KEY each time their getters run. Many int fields are read as
 * booleans by comparing against fixed codes, such as isLike for 1 or isFocus for 1 or 3. The
 * object moves by Parcel, by Java serialization and by Gson, and the Parcel writer and reader must
 * keep the same field order.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zenrevik.player.util.Base64Coder;

import com.google.gson.Gson;

import java.io.Serializable;

public class PhraseBean implements BaseBean, Serializable, Parcelable {

    /**
     * Passed as the key to Base64Coder.decodeString by both getAudio and getWatermarkAudio.
     */
    public static final String URL_BASE64_KEY = "<URL_BASE64_KEY>";

    private String thumbImg;
    /**
     * Starts as an empty string so getMid on a new object is non-null, unless a setter, the parcel
     * or JSON later stores null.
     */
    private String mid = "";
    /**
     * Read by isLike(), which counts only the value 1 as liked.
     */
    private int isLike;
    private String tagId;
    private String pic;
    private String platform;
    private int duration;
    private String uid;
    private String img;
    private String digest;
    private String shareText;
    private String watermarkAudio;
    private int share;
    private String staticImg;
    private String id;
    private String audio;
    private int relationship;
    private String info;
    private int bestAudio;
    private String uname;
    private int like;
    private String topicId;
    private long createTime;
    private String topicName;
    private int comment;
    private String albumPic;
    private int intimate;//0-公开 1-隐私可见
    /**
     * Public and mutable, also reachable through getPosition and setPosition; it is written first
     * to the parcel and appears in Gson output.
     */
    public long mPosition = 0;

    /**
     * Left at 0, isVideo() reports true, because only the value 2 counts as not video.
     */
    private int type = 0;
    /**
     * status is read by isDelete(), where any positive value counts as deleted.
     */
    private int width, height, status;

    private int lyricStart; // 歌词开始位置
    private String showLyric; // 是否显示歌词,1表示显示
    private String pendant;
    private boolean isGif;// 是否是gif

    public long getPosition() {
        return mPosition;
    }

    public void setPosition(long position) {
        mPosition = position;
    }

    private String musicName; //歌曲名称
    private String artist;//歌手名

    public int getIsLike() {
        return isLike;
    }

    /**
     * Only 1 is liked; 0, 2 or a negative value all give false.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }


    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getWatermarkAudio() {
        // Decodes the stored value on every call; unlike getAudio there is no catch here, so a
        // decoder exception reaches the caller.
        return Base64Coder.decodeString(watermarkAudio, "utf-8", URL_BASE64_KEY);
    }

    public void setWatermarkAudio(String watermarkAudio) {
        this.watermarkAudio = watermarkAudio;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public String getStaticImg() {
        return staticImg;
    }

    public void setStaticImg(String staticImg) {
        this.staticImg = staticImg;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }


    @Override
    public String getAudio() {
        try {
            return Base64Coder.decodeString(audio, "utf-8", URL_BASE64_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public boolean isFocus() {
        // Codes 1 and 3 count as followed; 0, 2 and any other value give false.
        return relationship == 1 || relationship == 3;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isBestAudio() {
        return bestAudio == 1;
    }

    public int getBestAudio() {
        return bestAudio;
    }

    public void setBestAudio(int bestAudio) {
        this.bestAudio = bestAudio;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getIntimate() {
        return intimate;
    }

    public boolean isPrivate() {
        // Same test as isIntimate(): intimate equal to 1 means private, any other value means
        // public.
        return intimate == 1;
    }

    public void setIntimate(int intimate) {
        this.intimate = intimate;
    }

    // 是否私密
    public boolean isIntimate() {
        return getIntimate() == 1;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVideo() {
        // Every type except 2 counts as video, so 0, 1 or 3 all return true.
        return type != 2;
    }

    public int getLyricStart() {
        return lyricStart;
    }

    public void setLyricStart(int lyricStart) {
        this.lyricStart = lyricStart;
    }

    public String getShowLyric() {
        return showLyric;
    }

    public void setShowLyric(String showLyric) {
        this.showLyric = showLyric;
    }

    public boolean isShowLyric() {
        // Exact match with "1"; null, "0" or "true" give false.
        return TextUtils.equals(showLyric, "1");
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    @Override
    public String getCoverImage() {
        return staticImg;
    }

    @Override
    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDelete() {
        // Any positive status counts as deleted; 0 and negative values do not.
        return status > 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPendant() {
        return pendant;
    }

    public void setPendant(String pendant) {
        this.pendant = pendant;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAudioFormat() {
        String url = getAudio();
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf(".");

            // A dot at index 0 or no dot (-1) falls through to ""; a URL ending in a dot yields ""
            // from substring.
            if (index > 0 && index < url.length())
                return url.substring(index + 1);
        }
        return "";
    }

    @Override
    public String toString() {
        // Gson reads fields directly, so the output holds the encoded audio values, not the
        // decoded getter results.
        return new Gson().toJson(this);
    }

    public static PhraseBean fromJson(String s) {
        // Gson builds through the no-arg constructor, so mid and type start with their
        // initializers before JSON values are applied.
        return new Gson().fromJson(s, PhraseBean.class);
    }

    public PhraseBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, starting with mPosition and ending with artist, must match the Parcel
        // constructor step for step; adding a field means adding it at the same place in both.
        dest.writeLong(this.mPosition);
        dest.writeString(this.mid);
        dest.writeString(this.thumbImg);
        dest.writeInt(this.isLike);
        dest.writeString(this.tagId);
        dest.writeString(this.pic);
        dest.writeString(this.platform);
        dest.writeInt(this.duration);
        dest.writeString(this.uid);
        dest.writeString(this.digest);
        dest.writeString(this.shareText);
        dest.writeString(this.watermarkAudio);
        dest.writeInt(this.share);
        dest.writeString(this.id);
        dest.writeString(this.img);
        dest.writeString(this.staticImg);
        dest.writeString(this.albumPic);
        dest.writeString(this.audio);
        dest.writeInt(this.relationship);
        dest.writeString(this.info);
        dest.writeInt(this.bestAudio);
        dest.writeString(this.uname);
        dest.writeInt(this.like);
        dest.writeInt(this.intimate);
        dest.writeString(this.topicId);
        dest.writeLong(this.createTime);
        dest.writeString(this.topicName);
        dest.writeInt(this.comment);
        dest.writeInt(this.type);
        dest.writeInt(this.lyricStart);
        dest.writeString(this.showLyric);
        // The boolean travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isGif ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.status);
        dest.writeString(this.pendant);
        dest.writeString(this.musicName);
        dest.writeString(this.artist);
    }

    protected PhraseBean(Parcel in) {
        // Reads back in writeToParcel's order; a mismatch would shift every later value into the
        // wrong field.
        this.mPosition = in.readLong();
        this.mid = in.readString();
        this.thumbImg = in.readString();
        this.isLike = in.readInt();
        this.tagId = in.readString();
        this.pic = in.readString();
        this.platform = in.readString();
        this.duration = in.readInt();
        this.uid = in.readString();
        this.digest = in.readString();
        this.shareText = in.readString();
        this.watermarkAudio = in.readString();
        this.share = in.readInt();
        this.id = in.readString();
        this.img = in.readString();
        this.staticImg = in.readString();
        this.albumPic = in.readString();
        this.audio = in.readString();
        this.relationship = in.readInt();
        this.info = in.readString();
        this.bestAudio = in.readInt();
        this.uname = in.readString();
        this.like = in.readInt();
        this.intimate = in.readInt();
        this.topicId = in.readString();
        this.createTime = in.readLong();
        this.topicName = in.readString();
        this.comment = in.readInt();
        this.type = in.readInt();
        this.lyricStart = in.readInt();
        this.showLyric = in.readString();
        this.isGif = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
        this.status = in.readInt();
        this.pendant = in.readString();
        this.musicName = in.readString();
        this.artist = in.readString();
    }

    public static final Creator<PhraseBean> CREATOR = new Creator<PhraseBean>() {
        @Override
        public PhraseBean createFromParcel(Parcel source) {
            return new PhraseBean(source);
        }

        @Override
        public PhraseBean[] newArray(int size) {
            return new PhraseBean[size];
        }
    };

    /**
     * Fixed so stored serialized objects stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 7995187374914665794L;
}
