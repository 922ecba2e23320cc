/*
 * Carries the bitrate and download flag of the current playback between processes as a Parcelable.
 */
package cn.zenrevik.service.remote.kwplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 当前播放的日志信息：码率，是否边下边播
 */
public class PlayLogInfo implements Parcelable {
    public int bitrate;
    public boolean download;

    public PlayLogInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the boolean travels as an int,
     * and any non-zero value reads back as true.
     */
    protected PlayLogInfo(Parcel in) {
        bitrate = in.readInt();
        download = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bitrate);
        dest.writeInt(download ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayLogInfo> CREATOR = new Creator<PlayLogInfo>() {
        @Override
        public PlayLogInfo createFromParcel(Parcel in) {
            return new PlayLogInfo(in);
        }

        @Override
        public PlayLogInfo[] newArray(int size) {
            return new PlayLogInfo[size];
        }
    };
}
