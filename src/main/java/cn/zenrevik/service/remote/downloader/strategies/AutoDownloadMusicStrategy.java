/*
 * Saves songs that are downloaded automatically over Wi-Fi. Temp paths come from the base
 * strategy, and the final file goes in the auto-download cache directory, named by mid and
 * bitrate. onSuccess turns the finished temp file into that file, then records its path, format,
 * size and bitrate on the music object.
 */
package cn.zenrevik.service.remote.downloader.strategies;

import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.remote.downloader.DownCacheMgr;
import cn.zenrevik.service.remote.downloader.DownloadTask;

import cn.zenrevik.player.util.KwDirs;

import java.util.Locale;

/**
 * WIFI自动下载使用的策略，文件保存在自动下载目录
 */
public class AutoDownloadMusicStrategy extends MusicStrategyBase {

    @Override
    public String createTempPath(DownloadTask task) {
        return super.createTempPath(task);
    }

    @Override
    public String createSavePath(DownloadTask task) {
        // The directory string is joined to the name with no separator added, so mid 123 at
        // bitrate 320 gives <dir>123.320.autodown.vcc.song.
        String path = KwDirs.getDir(KwDirs.AUTODOWN_CACHE);
        // 用mid，码率
        return String.format(Locale.CHINA, "%s%d.%d.autodown.%s.%s", path,
                task.music.getMid(), task.bitrate, "vcc", "song");
    }

    @Override
    public boolean onSuccess(DownloadTask task) {

        boolean success = false;;

        // A cache-song temp file is decrypted or moved into savePath. Any other temp file stays
        // where it is, and savePath is pointed at it, but only if the file exists.
        if (DownCacheMgr.isCacheSong(task.tempPath)) {
            if (FileServerJNI.isKwmPocoFile(task.tempPath)) {
                success = FileServerJNI.Decrypt(task.tempPath, task.savePath);
            } else {
                success = DownCacheMgr.moveTempFile2SavePath(task.tempPath,
                        task.savePath, task.music);
            }
        } else {
            success = KwFileUtils.isExist(task.tempPath);
            if (success) {
                task.savePath = task.tempPath;
            }
        }
        if (!success) {
            return false;
        }
        // This is reached only on success, so these fields always describe the file now at
        // savePath.
        task.music.filePath = task.savePath;
        task.music.fileFormat = DownCacheMgr.getSongFormat(task.savePath);
        task.music.setFileSize(KwFileUtils.getFileSize(task.savePath));
        if (task.bitrate > 0) {
            DownCacheMgr.saveDownloadSongBitrate(task.music.getMid(),
                    task.bitrate, task.savePath);
        }
        return true;

    }
}
