/*
 * Holds the metadata of one network audio file (id, duration, path, size, bit precision, sample
 * rate, bitrate, format and a prefix string) and carries it through three routes: Android Parcel,
 * Java serialization and Gson JSON. The string getters pass fields through
 * StringUtils.getNotNullString, and equals and hashCode read through those same getters. The two
 * string-taking numeric setters parse with Integer.parseInt, so their input must be a plain
 * decimal integer. writeToParcel and the Parcel constructor share one fixed field order that must
 * stay identical in both.
 */
package cn.zenrevik.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zenrevik.player.util.PublicFunction;
import cn.zenrevik.player.util.StringUtils;

import com.google.gson.Gson;

import java.io.Serializable;

public class NetResource implements Cloneable, Serializable, Parcelable {

    /**
     * Equals the nine instance fields declared below, which are also the nine values written to
     * and read from the parcel.
     */
    public static final int FIELD_COUNT = 9;

    private String mid;
    private String duration;
    private String filepath;
    private int filesize;
    private String bitprecision;
    private String samplerate;
    private int bitrate;
    private String format;
    private String cdnpre;

    /**
     * Sets only bitrate, format and size; the other string fields stay null until a setter, the
     * parcel constructor or Gson fills them.
     */
    public NetResource(int bitrate, String format, int filesize) {
        this.bitrate = bitrate;
        this.format = format;
        this.filesize = filesize;
    }

    public NetResource() {
        super();
    }

    @Override
    public NetResource clone() {
        try {
            return (NetResource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getFileSizeFormat() {
        // The raw int size is handed to PublicFunction.formatSize for display text.
        return PublicFunction.formatSize(filesize);
    }

    public boolean isMP3() {
        // The match is exact and case-sensitive, so "MP3" or " mp3" gives false, and a null format
        // gives false as well; isFLAC and isAAC follow the same rule.
        return TextUtils.equals(format, "mp3");
    }

    public boolean isFLAC() {
        return TextUtils.equals(format, "flac");
    }

    public boolean isAAC() {
        return TextUtils.equals(format, "aac");
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
        // as "320k"; the int overload further down avoids parsing.
        this.bitrate = Integer.parseInt(bitrate);
    }

    public String getFormat() {
        return StringUtils.getNotNullString(format);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMid() {
        return StringUtils.getNotNullString(mid);
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getDuration() {
        return StringUtils.getNotNullString(duration);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilepath() {
        return StringUtils.getNotNullString(filepath);
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        // Parsed like setBitrate(String): "1048576" works, while null or "1.5MB" throws
        // NumberFormatException.
        this.filesize = Integer.parseInt(filesize);
    }

    public String getBitprecision() {
        return StringUtils.getNotNullString(bitprecision);
    }

    public void setBitprecision(String bitprecision) {
        this.bitprecision = bitprecision;
    }

    public String getSamplerate() {
        return StringUtils.getNotNullString(samplerate);
    }

    public void setSamplerate(String samplerate) {
        this.samplerate = samplerate;
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the protected Parcel
     * constructor, which reads the values back.
     */
    public static final Creator<NetResource> CREATOR = new Creator<NetResource>() {
        @Override
        public NetResource createFromParcel(Parcel in) {
            return new NetResource(in);
        }

        @Override
        public NetResource[] newArray(int size) {
            return new NetResource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (mid, duration, filepath, filesize, bitprecision, samplerate,
        // bitrate, format, cdnpre) is the read order of the Parcel constructor; changing one
        // without the other shifts every later value.
        dest.writeString(mid);
        dest.writeString(duration);
        dest.writeString(filepath);
        dest.writeInt(filesize);
        dest.writeString(bitprecision);
        dest.writeString(samplerate);
        dest.writeInt(bitrate);
        dest.writeString(format);
        dest.writeString(cdnpre);
    }

    protected NetResource(Parcel in) {
        // Reads in exactly the order writeToParcel wrote, pairing readInt with writeInt for
        // filesize and bitrate.
        mid = in.readString();
        duration = in.readString();
        filepath = in.readString();
        filesize = in.readInt();
        bitprecision = in.readString();
        samplerate = in.readString();
        bitrate = in.readInt();
        format = in.readString();
        cdnpre = in.readString();
    }


    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getCdnpre() {
        return StringUtils.getNotNullString(cdnpre);
    }

    public void setCdnpre(String cdnpre) {
        this.cdnpre = cdnpre;
    }

    public String toResourceString() {
        // Gson writes every non-static, non-transient field, so serialVersionUID is left out and
        // null strings are omitted under default Gson settings.
        return new Gson().toJson(this);
    }

    public static NetResource parseResourceString(String text) {
        // Gson.fromJson returns null for null input and throws JsonSyntaxException for malformed
        // JSON; fields missing from the text keep their Java defaults.
        return new Gson().fromJson(text, NetResource.class);
    }

    /**
     * Fixed so Java serialization keeps accepting previously stored streams after compatible class
     * edits.
     */
    private static final long serialVersionUID = 9190202815814634480L;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        NetResource that = (NetResource) obj;

        // The ints are compared first, then every string field through its getter, so two objects
        // match only when all nine values match as the getters report them.
        if (getFilesize() != that.getFilesize()) return false;
        if (getBitrate() != that.getBitrate()) return false;
        if (getMid() != null ? !getMid().equals(that.getMid()) : that.getMid() != null)
            return false;
        if (getDuration() != null ? !getDuration().equals(that.getDuration()) : that.getDuration() != null)
            return false;
        if (getFilepath() != null ? !getFilepath().equals(that.getFilepath()) : that.getFilepath() != null)
            return false;
        if (getBitprecision() != null ? !getBitprecision().equals(that.getBitprecision()) : that.getBitprecision() != null)
            return false;
        if (getSamplerate() != null ? !getSamplerate().equals(that.getSamplerate()) : that.getSamplerate() != null)
            return false;
        if (getFormat() != null ? !getFormat().equals(that.getFormat()) : that.getFormat() != null)
            return false;
        return getCdnpre() != null ? getCdnpre().equals(that.getCdnpre()) : that.getCdnpre() == null;

    }

    @Override
    public int hashCode() {
        // Combines the same nine getter values as equals with the usual multiply-by-31 scheme, so
        // objects that are equal always hash equally.
        int result = getMid() != null ? getMid().hashCode() : 0;
        result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
        result = 31 * result + (getFilepath() != null ? getFilepath().hashCode() : 0);
        result = 31 * result + getFilesize();
        result = 31 * result + (getBitprecision() != null ? getBitprecision().hashCode() : 0);
        result = 31 * result + (getSamplerate() != null ? getSamplerate().hashCode() : 0);
        result = 31 * result + getBitrate();
        result = 31 * result + (getFormat() != null ? getFormat().hashCode() : 0);
        result = 31 * result + (getCdnpre() != null ? getCdnpre().hashCode() : 0);
        return result;
    }
}
