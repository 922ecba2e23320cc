/*
 * Builds song download URLs from a task's music id, type, bitrate and signature, and parses the
 * server's JSON reply into an AntiStealingResult. makeUrl takes the bitrate string from one of
 * three places, depending on whether a sig is given: the music's download resource, BitrateInfo,
 * or the task's own bitrate and format. The byte overload decodes the reply as GBK and hands it to
 * the string parser, turning any exception into null.
 */
package cn.zenrevik.service.remote.downloader.antistealing;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.NetResource;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.UrlManagerUtils;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.BitrateInfo;
import cn.zenrevik.service.remote.downloader.DownloadTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MusicAntiStealingModel implements IAntiStealingModel {

    private static final String TAG = "MusicAntiStealing";
    /**
     * zeroLogCount and priMusicName are static, so every instance shares them and they keep their
     * values across calls.
     */
    private static final int ZERO_LOG_MAX = 10;
    private static int zeroLogCount = 0;
    private static String priMusicName = "";

    public MusicAntiStealingModel() {
    }

    @Override
    public String makeUrl(DownloadTask task, String sig) {
        if (task == null) {
            Log.d(TAG, "makeUrl task is null");
            return "";
        }
        String bitrate = null;
        String musicName = null;

        if (task.music != null) {
            musicName = task.music.getName();
        }

        if (task.music != null) {
            // Counts tasks whose mid is below 1 when the song name differs from the previous such
            // name, and stops counting after ZERO_LOG_MAX.
            if (task.music.getMid() < 1 && zeroLogCount < ZERO_LOG_MAX) {
                if (priMusicName != null && !(priMusicName.equals(task.music.getName()))) {
                    zeroLogCount++;
                    priMusicName = task.music.getName();
                }
            }
        }

        // With no sig, the bitrate is resolved here; with a sig, it falls through to the task's
        // own bitrate below.
        if (TextUtils.isEmpty(sig)) {
            if (task.type == DownloadProxy.DownType.PLAY || task.type == DownloadProxy.DownType.PREFETCH ||
                    task.type == DownloadProxy.DownType.SONG ||
                    task.type == DownloadProxy.DownType.WIFIDOWN ||
                    task.type == DownloadProxy.DownType.OFFLINE) {
                if (task.quality != Quality.Q_AUTO) {
                    NetResource nr = task.music.getDownloadResource();
                    if (nr != null && nr.getBitrate() > 0) {
                        // For example, a resource of 320 with format MP3 gives "320kmp3"; the URL
                        // type is flac only for lossless quality.
                        bitrate = (nr.getBitrate() + "k" + nr.getFormat()).toLowerCase();
                    }
                    if (bitrate != null ) {
                        Log.d(TAG, "MusicName:" + musicName+ "  task type:" + task.type.toString()
                                + "  getBestResource:" + bitrate);
                        return UrlManagerUtils.getSongUrl((int) task.music.getMid(),
                                task.quality == Quality.Q_LOSSLESS ? "flac" : "mp3", bitrate, sig, task.music.getType());
                    }
                }
            }

            // Reached for Q_AUTO, for other download types, or for a resource with no positive
            // bitrate.
            if (bitrate == null) {
                bitrate = BitrateInfo.getBitrateString(task.quality, task.type);
                Log.d(TAG, "MusicName:" + musicName + "  task type:" + task.type.toString()
                        + "  getBitrateString:" + bitrate);
            }

            if (TextUtils.isEmpty(bitrate)) {
                KwDebug.classicAssert(false,
                        "bitrate is null at cn.zenrevik.service.remote.downloader.strategies.MusicStrategyBase.makeUrl");
            }
        } else {
            Log.d(TAG, "MusicName:" + musicName + "  task type:" + task.type.toString()
                    + "  antiStealingsig is not empty!");
        }

        // Here the type depends only on the download type, not on the quality.
        String type = "mp3";
        if (task.type == DownloadProxy.DownType.SONG ||
                task.type == DownloadProxy.DownType.WIFIDOWN ||
                task.type == DownloadProxy.DownType.OFFLINE) {
            type = "flac";
        }
        // For example, task bitrate 128 and format aac give "128kaac".
        if (bitrate == null) {
            bitrate = task.bitrate + "k" + task.format;
        }

        return UrlManagerUtils.getSongUrl((int) task.music.getMid(),
                type, bitrate, sig, task.music.getType());
    }

    @Override
    public AntiStealing.AntiStealingResult parseResult(byte[] json) {
        try {
            // Exceptions from the string parser, such as a missing data object, are also caught
            // here and become null.
            return parseResult(new String(json, "gbk"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public AntiStealing.AntiStealingResult parseResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A root that is not an object, or a missing data, br or url field, throws from here.
        JsonObject root = (JsonObject) new JsonParser().parse(json);
        AntiStealing.AntiStealingResult r = new AntiStealing.AntiStealingResult();
        JsonObject data = root.get("data").getAsJsonObject();
        if (data.has("fmt")) {
            r.format = data.get("fmt").getAsString();
        } else {
            r.format = "mp3";
        }
        r.bitrate = data.get("br").getAsInt();
        r.url = data.get("url").getAsString();
        if (data.has("sig")) {
            r.sig = data.get("sig").getAsString();
        } else {
            // Without a sig in the reply a fixed default is used, so a missing sig never fails the
            // check below.
            r.sig = "1234566676";
        }
        if (TextUtils.isEmpty(r.url) || TextUtils.isEmpty(r.format)
                || TextUtils.isEmpty(r.sig)) {
            return null;
        }
        return r;
    }

}
