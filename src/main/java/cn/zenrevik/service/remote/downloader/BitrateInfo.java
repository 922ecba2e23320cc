package cn.zenrevik.service.remote.downloader;

import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;

/**
 * 音质对应的请求码率，如"128kmp3"
 */
public final class BitrateInfo {

    private BitrateInfo() {
    }

    // 各下载类型用同样的码率
    public static String getBitrateString(Quality quality, DownType type) {
        // The type is ignored. Any other quality, Q_AUTO included, gets 128kmp3. A null quality
        // throws NullPointerException from the switch.
        switch (quality) {
            case Q_LOSSLESS:
                return "2000kflac";
            case Q_HIGH:
                return "320kmp3";
            default:
                return "128kmp3";
        }
    }
}
