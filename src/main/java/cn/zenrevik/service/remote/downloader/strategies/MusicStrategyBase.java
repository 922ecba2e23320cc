/*
 * Default strategy for songs. It supplies a MusicAntiStealingModel and names temp files in the
 * play cache by id, bitrate and sig. It gives a separate final name in that same directory only
 * when the temp file is an unfinished cache song, and otherwise reuses the temp path. onSuccess
 * trims the play cache and then moves the temp file into place. notifySystemDatabase, which
 * subclasses call after saving, registers a finished file with the Android media store unless a
 * row for its path already exists.
 */
package cn.zenrevik.service.remote.downloader.strategies;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.remote.downloader.DownCacheMgr;
import cn.zenrevik.service.remote.downloader.DownloadTask;
import cn.zenrevik.service.remote.downloader.antistealing.IAntiStealingModel;
import cn.zenrevik.service.remote.downloader.antistealing.MusicAntiStealingModel;

import cn.zenrevik.player.util.KwDirs;

import java.util.Locale;

/**
 * 对于歌曲类的操作的基类<br/>
 * 缓存文件名中不含歌手、歌曲名等信息
 */
public class MusicStrategyBase implements IStrategy {
    private static final String TAG = "MusicStrategyBase";
    /**
     * Temp and final cache names are both built on this directory, and the cache trimming in
     * onSuccess works on it.
     */
    public static String getSongCachePath() {
        return KwDirs.getDir(KwDirs.PLAYCACHE);
    }

    @Override
    public IAntiStealingModel createUrlAndParser(DownloadTask task) {
        return new MusicAntiStealingModel();
    }

    @Override
    public String createTempPath(DownloadTask task) {
        // Requires a positive bitrate, which becomes part of the file name.
        KwDebug.classicAssert(task.bitrate > 0);
        // The id must be numeric here, because the sign is parsed as a long when the mid is zero
        // or less.
        long rid = task.music.getMid()<=0 ? Long.parseLong(task.music.getSign()) : task.music.getMid();

        return createTempPath_s(rid, task.bitrate, task.antiResult.sig,
                task.format);
    }

    @Override
    public String createSavePath(DownloadTask task) {
        // Expects savePath not to be set on the task yet.
        KwDebug.classicAssert(TextUtils.isEmpty(task.savePath));
        // 如果是正在下载的文件，使用正式路径
        if (DownCacheMgr.isUnFinishedCacheSong(task.tempPath)) {
            String path = getSongCachePath();
            // mid无效时使用sign
            Object rid = task.music.getMid()<=0 ? task.music.getSign() : task.music.getMid();

            return String.format(Locale.CHINA, "%s%s.%d.%s.%s", path, rid,
                    task.bitrate, "vcc", "song");
        }
        // Any other temp file is used as the final file, so savePath equals tempPath.
        return task.tempPath;
    }

    @Override
    public boolean onSuccess(DownloadTask task) {
        // 歌曲缓存的清除机制，上限200
        if (DownCacheMgr.isCacheSong(task.tempPath)) {
            // This runs before the move, and 200 is the limit passed to deleteInCacheSize for the
            // play cache directory.
            KwFileUtils.deleteInCacheSize(getSongCachePath(), 200);
        }
        return DownCacheMgr.moveTempFile2SavePath(task.tempPath, task.savePath,
                task.music);
    }

    public boolean encryptMusicFile(DownloadTask task, boolean isto) {
        // br joins the bitrate and the format in lower case, so 320 and MP3 give 320mp3.
        String br = (task.bitrate + task.format).toLowerCase();
        Sign sign = new Sign();
        // Falls back to a new Sign when there is no antiResult or it yields null, so DownCacheMgr
        // always receives a non-null sign.
        sign = task.antiResult != null ? task.antiResult.getSign() : sign;
        if (sign == null)
            sign = new Sign();
        return DownCacheMgr.encryptMusicFile(task.tempPath, task.savePath,
                sign, br, task.music, isto);
    }

    public static String createTempPath_s(long mid, int bitrate, String signInfo,
                                          String format) {
        String path = getSongCachePath();
        // For example, mid 7, bitrate 320 and sig s give <cache dir>7.320.s.vcc.dat.
        return String.format(Locale.CHINA, "%s%d.%d.%s.%s.%s", path, mid, bitrate,
                signInfo, "vcc", "dat");
    }

    protected final void notifySystemDatabase(DownloadTask task) {
        // 先查找是否存在对应的数据项
        try {
            // Looks for an external audio row whose DATA equals savePath. If one exists, the file
            // is already known and nothing is inserted.
            Cursor c = PlayerApp.getContext().getApplicationContext().getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.MediaColumns.DATA }, MediaStore.MediaColumns.DATA + "= ?",
                    new String[] { task.savePath }, null);
            if (c != null) {
                if (c.moveToNext()) {
                    c.close();
                    return;
                }
                c.close();
            }
        } catch (Exception e) {

        }

        // The new row holds the title, album, artist, an audio/<format> mime type and the path,
        // with IS_MUSIC set.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.TITLE, task.music.getName());
        cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, "1");
        cv.put(MediaStore.Audio.AudioColumns.ALBUM, task.music.getAlbumName());
        cv.put(MediaStore.Audio.AudioColumns.ARTIST, task.music.getArtistsName());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + task.format);
        cv.put(MediaStore.MediaColumns.DATA, task.savePath);

        int duration = task.music.getDuration();
        // A duration of zero or less is left out of the row.
        if (duration > 0) {
            cv.put(MediaStore.Audio.Media.DURATION, duration);
        }

        try {
            Uri uri = PlayerApp.getContext().getContentResolver()
                    .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
            // After the insert, a scan request for the returned uri is broadcast.
            PlayerApp.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        } catch (Exception e) {
            // If the insert or the broadcast throws, a media-mounted broadcast for the download
            // directory is sent instead, and a failure of that broadcast is ignored.
            Uri uri = Uri.parse(KwDirs.getDir(KwDirs.DOWNLOAD));
            try {
                PlayerApp.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
            } catch (Exception e1) {

            }

        }
    }

}
