/*
 * Holds one song: either an online track, keyed by mid or sign, or a local file, keyed by
 * filePath, along with artist, album, audio, resource and playback flags. Gson maps JSON onto the
 * private fields, and several fields accept alternate JSON names. The same Gson mapping carries
 * the whole object across a Parcel as one JSON string. equalsEx decides identity from mid first,
 * then sign, then filePath. The resource list goes to and from the database as JSON text through
 * the paired get and parse methods.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zenrevik.player.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲：线上歌曲（mid/sign）或本地文件，页面与服务端的JSON经Gson映射到它，跨进程时以JSON打包
 */
public class Music implements Serializable, Cloneable, Parcelable {
    private static final long serialVersionUID = 3985672550071260138L;

    /**
     * Gson reads this from a JSON key mid, id or rid and always writes it back as mid; a value
     * above 0 marks an online song in isLocalFile, vaild and equalsEx.
     */
    @SerializedName(value = "mid", alternate = {"id", "rid"})
    private long mid;
    /**
     * This is the second online key: a non-empty sign also makes a song non-local, and equalsEx
     * compares it when neither side has a positive mid.
     */
    private String sign;
    private String name;
    private String musicName;
    public long artistId;
    /**
     * Gson reads this from artists or artistBeans and writes it as artists, which also sets the
     * key used in the Parcel JSON.
     */
    @SerializedName(value = "artists", alternate = {"artistBeans"})
    private List<ArtistBean> artistBeans;
    private AlbumBean album;
    private List<AudioBean> audio;
    private OriginalBean original;
    private RadioInfoBean radio;
    private long radioId;
    private int type;
    private int realType;
    private int payStatus;
    private int quickListenStatus;
    private String psrc;
    private String briefIntro;
    private String totalMusicStr;
    private int duration;
    private List<NetResource> resources;

    /**
     * Local file path; equalsPath and vaild use it, but isLocalFile does not.
     */
    public String filePath;
    public String fileFormat;
    private long fileSize;
    public long downSize;
    public int encryptType;
    public int startTime;
    public int endTime;

    private long createDate;
    private long userid;
    private long storageId;
    private boolean interCut;
    private boolean playFail;
    private boolean loop;
    private boolean audition;
    private boolean demo;
    private boolean video;

    public Music() {
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getSign() {
        return sign;
    }

    public String getName() {
        return StringUtils.getNotNullString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMusicName() {
        return StringUtils.getNotNullString(musicName);
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public List<ArtistBean> getArtistBeans() {
        return artistBeans;
    }

    public void setArtistBeans(List<ArtistBean> artistBeans) {
        this.artistBeans = artistBeans;
    }

    /**
     * 歌手名，多个以&连接，不为null
     */
    public String getArtistsName() {
        // Skips null entries and empty names and puts & only between kept names, so [A, null, "",
        // B] gives A&B; a null or empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (artistBeans != null) {
            for (ArtistBean artist : artistBeans) {
                if (artist != null && !TextUtils.isEmpty(artist.getName())) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(artist.getName());
                }
            }
        }
        return sb.toString();
    }

    public String getFirstArtistName() {
        // Looks only at index 0, so if the first artist is null the result is "" even when later
        // artists have names.
        if (artistBeans == null || artistBeans.isEmpty() || artistBeans.get(0) == null) {
            return "";
        }
        return StringUtils.getNotNullString(artistBeans.get(0).getName());
    }

    public AlbumBean getAlbum() {
        return album;
    }

    public void setAlbum(AlbumBean album) {
        this.album = album;
    }

    public String getAlbumName() {
        return album == null ? "" : StringUtils.getNotNullString(album.getName());
    }

    public String getAlbumPic() {
        return album == null ? "" : StringUtils.getNotNullString(album.getPic());
    }

    public List<AudioBean> getAudio() {
        return audio;
    }

    public void setAudio(List<AudioBean> audio) {
        this.audio = audio;
    }

    public OriginalBean getOriginal() {
        return original;
    }

    public void setOriginal(OriginalBean original) {
        this.original = original;
    }

    public RadioInfoBean getRadio() {
        return radio;
    }

    public void setRadio(RadioInfoBean radio) {
        this.radio = radio;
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

    public int getRealType() {
        return realType;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getQuickListenStatus() {
        return quickListenStatus;
    }

    public void setQuickListenStatus(int quickListenStatus) {
        this.quickListenStatus = quickListenStatus;
    }

    public String getPsrc() {
        return psrc;
    }

    public void setPsrc(String psrc) {
        this.psrc = psrc;
    }

    public String getBriefIntro() {
        return briefIntro;
    }

    public void setBriefIntro(String briefIntro) {
        this.briefIntro = briefIntro;
    }

    public String getTotalMusicStr() {
        return totalMusicStr;
    }

    public void setTotalMusicStr(String totalMusicStr) {
        this.totalMusicStr = totalMusicStr;
    }

    /**
     * 时长，毫秒
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        // Takes a boxed Long so a caller holding a nullable value can pass it straight in; null is
        // stored as 0.
        this.storageId = storageId == null ? 0 : storageId;
    }

    public boolean isInterCut() {
        return interCut;
    }

    public void setInterCut(boolean interCut) {
        this.interCut = interCut;
    }

    public boolean isPlayFail() {
        return playFail;
    }

    public void setPlayFail(boolean playFail) {
        this.playFail = playFail;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isAudition() {
        return audition;
    }

    public void setAudition(boolean audition) {
        this.audition = audition;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * 没有线上id的歌曲为本地歌曲
     */
    public boolean isLocalFile() {
        // Only mid and sign are checked, so a song with neither an online key nor a file path
        // still counts as local; vaild is the check that needs one of the three keys.
        return mid <= 0 && TextUtils.isEmpty(sign);
    }

    public boolean vaild() {
        // True when at least one of mid, sign or filePath is set; a Music built with the no-arg
        // constructor and never filled is not valid.
        return mid > 0 || !TextUtils.isEmpty(sign) || !TextUtils.isEmpty(filePath);
    }

    /**
     * 同一首歌：线上歌曲比id，本地歌曲比路径
     */
    public boolean equalsEx(Music other) {
        if (other == null) {
            return false;
        }
        // Once either side has a positive mid, only mids are compared: mid 5 against mid 0 with
        // the same sign is not equal.
        if (mid > 0 || other.mid > 0) {
            return mid == other.mid;
        }
        // Reached only when both mids are 0 or below; if either sign is non-empty, the signs must
        // match exactly, so sign x against null is false.
        if (!TextUtils.isEmpty(sign) || !TextUtils.isEmpty(other.sign)) {
            return TextUtils.equals(sign, other.sign);
        }
        // Neither side has an online key, so the songs are matched by file path.
        return equalsPath(other);
    }

    public boolean equalsPath(Music other) {
        // This song's path must be non-empty, so two songs with empty paths never match.
        return other != null && !TextUtils.isEmpty(filePath) && filePath.equals(other.filePath);
    }

    /**
     * 音质最高的可下载资源
     */
    public NetResource getDownloadResource() {
        NetResource best = null;
        if (resources != null) {
            for (NetResource nr : resources) {
                // The strict greater-than keeps the first of several equal bitrates; the result is
                // null for a null or empty list.
                if (best == null || nr.getBitrate() > best.getBitrate()) {
                    best = nr;
                }
            }
        }
        return best;
    }

    public String getResourceStringForDatabase() {
        // A null list is stored as "" and an empty list as [], and parseResourceStringFromDatabase
        // maps them back to null and an empty list.
        return resources == null ? "" : new Gson().toJson(resources);
    }

    public void parseResourceStringFromDatabase(String text) {
        // null or "" clears the list instead of keeping the previous one.
        if (TextUtils.isEmpty(text)) {
            resources = null;
            return;
        }
        resources = new Gson().fromJson(text, new TypeToken<List<NetResource>>() {
        }.getType());
    }

    @Override
    public Music clone() {
        try {
            // super.clone copies every field shallowly, so album, original, radio and every list
            // element stay shared with the source.
            Music m = (Music) super.clone();
            // The three lists are rebuilt so that adding or removing items on the copy leaves the
            // source's lists unchanged.
            if (artistBeans != null) {
                m.artistBeans = new ArrayList<>(artistBeans);
            }
            if (audio != null) {
                m.audio = new ArrayList<>(audio);
            }
            if (resources != null) {
                m.resources = new ArrayList<>(resources);
            }
            return m;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because Music implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole song goes into the Parcel as one Gson JSON string, so exactly the non-static,
        // non-transient fields cross, under their JSON names; flags are ignored.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel and lets Gson rebuild the
            // object, nested beans included.
            return new Gson().fromJson(in.readString(), Music.class);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public static class AlbumBean implements Serializable {
        private long id;
        private String name;
        private String pic;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }
    }

    public static class ArtistBean implements Serializable {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * AudioBean and OriginalBean have no accessors, so their fields are filled and read only
     * through Gson, as in the Parcel and the database converters.
     */
    public static class AudioBean implements Serializable {
        private String url;
        private int bitrate;
        private String format;
    }

    public static class OriginalBean implements Serializable {
        private long id;
        private String name;
        private String artist;
    }

    public static class RadioInfoBean implements Serializable {
        private long id;
        private String type;
        private String name;

        public long getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
