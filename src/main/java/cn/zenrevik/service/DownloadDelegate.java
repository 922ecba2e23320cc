/*
 * Base class for download callbacks received over AIDL: the final binder methods turn the int
 * codes they receive back into ErrorCode and DataSrc and call the abstract enum overloads that
 * subclasses implement.
 */
package cn.zenrevik.service;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;

/**
 * 下载回调：把AIDL传来的序号转成枚举
 */
public abstract class DownloadDelegate extends AIDLDownloadDelegate.Stub {

    public enum ErrorCode {
        SUCCESS,
        NO_NET,
        NET_ERROR,
        NOSPACE,
        IO_ERROR,
        ANTISTEALING_FAILED,
        OTHERS
    }

    public enum DataSrc {
        NET,
        LOCAL_PART,
        LOCAL_FULL
    }

    public abstract void DownloadDelegate_Start(int id, String url, String savePath, int totalLen, int curLen, int bitrate, DataSrc dataSrc);

    public abstract void DownloadDelegate_Finish(int id, ErrorCode error, String savePath);

    @Override
    public final void DownloadDelegate_Start(int id, String url, String savePath, int totalLen, int curLen, int bitrate, int dataSrc) {
        // The int is an ordinal used as an index into values(); a value outside the enum throws
        // ArrayIndexOutOfBoundsException, and the constant order must match the sender's.
        DownloadDelegate_Start(id, url, savePath, totalLen, curLen, bitrate, DataSrc.values()[dataSrc]);
    }

    @Override
    public final void DownloadDelegate_Finish(int id, int error, String savePath) {
        DownloadDelegate_Finish(id, ErrorCode.values()[error], savePath);
    }

    @Override
    public void MusicChanged(Music music) {
    }
}
