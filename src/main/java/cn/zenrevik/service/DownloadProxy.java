/*
 * Only ordinals of these enums cross AIDL, so reordering constants changes what an ordinal from
 * the other side means.
 */
package cn.zenrevik.service;

/**
 * 下载分组与类型，两个进程共用，跨AIDL时以序号传递
 */
public final class DownloadProxy {

    public enum DownGroup {
        MUSIC,
        BURN
    }

    public enum DownType {
        MIN,
        PREFETCH,
        SONG,
        WIFIDOWN,
        FILE,
        CD,
        PLAY,
        RADIO,
        KSING,
        OFFLINE
    }
}
