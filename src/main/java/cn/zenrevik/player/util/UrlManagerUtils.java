/*
 * Builds request URLs for the music service by joining a fixed host, a path and query parameters,
 * and supplies the common headers sent with requests. Text parameters pass through enc; numeric
 * ones are appended as they are.
 */
package cn.zenrevik.player.util;

import android.net.Uri;

import cn.zenrevik.player.bean.Music;

import java.util.HashMap;

/**
 * 音乐服务的请求地址
 */
public final class UrlManagerUtils {
    private static final String HOST = "http://api.example";

    private UrlManagerUtils() {
    }

    /**
     * 歌曲播放/下载地址（防盗链），type为mp3/flac，bitrate如128kmp3
     */
    public static String getSongUrl(int mid, String type, String bitrate, String sig, int musicType) {
        return HOST + "/api/music/url?mid=" + mid + "&type=" + enc(type) + "&br=" + enc(bitrate)
                + "&sig=" + enc(sig) + "&musicType=" + musicType;
    }

    public static String getLyricUrl(Music music) {
        if (music == null) {
            // A null music yields a null URL, so callers must check before requesting.
            return null;
        }
        return HOST + "/api/lyric?mid=" + music.getMid() + "&name=" + enc(music.getName())
                + "&artist=" + enc(music.getArtistsName());
    }

    public static String getVideoUrl(String id, String type) {
        return HOST + "/api/video/url?vid=" + enc(id) + "&type=" + enc(type);
    }

    /**
     * 分享出去的歌曲页面
     */
    public static String getShareSongUrl(int mid, int musicType) {
        return HOST + "/share/song?mid=" + mid + "&musicType=" + musicType;
    }

    public static String getCheckAwardUrl(long uid, String token) {
        return HOST + "/api/check/award?uid=" + uid + "&token=" + enc(token);
    }

    public static String getCheckCountUrl(long uid, String token) {
        return HOST + "/api/check/count?uid=" + uid + "&token=" + enc(token);
    }

    /**
     * 用户是否收藏了这首歌
     */
    public static String getLikeStateUrl(long uid, long rid, int type) {
        return HOST + "/api/like/state?uid=" + uid + "&rid=" + rid + "&type=" + type;
    }

    public static HashMap<String, String> getCommonHeader() {
        // A new map is built on each call; when ANDROID_ID is unavailable getDeviceId falls back
        // to the same UUID, so devId and uuid then carry one value.
        HashMap<String, String> map = new HashMap<>();
        map.put("devId", DeviceIdUtil.getDeviceId());
        map.put("uuid", DeviceIdUtil.getUUID());
        map.put("plat", "ar");
        return map;
    }

    private static String enc(String s) {
        // Null becomes an empty parameter value instead of the text null; other strings are
        // percent-encoded by Uri.encode.
        return s == null ? "" : Uri.encode(s);
    }
}
