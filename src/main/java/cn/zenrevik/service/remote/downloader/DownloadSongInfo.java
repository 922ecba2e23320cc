/*
 * Pairs the path of a downloaded song file with its bitrate, both public fields set once by the
 * constructor.
 */
package cn.zenrevik.service.remote.downloader;

/**
 * 找到的已下载歌曲文件及其码率
 */
public final class DownloadSongInfo {
    public String path;
    public int bitrate;

    public DownloadSongInfo(String path, int bitrate) {
        this.path = path;
        this.bitrate = bitrate;
    }
}
