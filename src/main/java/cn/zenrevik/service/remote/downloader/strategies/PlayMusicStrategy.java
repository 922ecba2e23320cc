/*
 * Finishes files that were downloaded during playback, using paths from the base strategy.
 * onSuccess trims the play cache and then does one of three things. It keeps a finished cache file
 * in place, decrypts or moves an unfinished one, or decrypts or copies a file found elsewhere.
 * After success it deletes the earlier download recorded for the mid. When downloadWhenPlay is set
 * and vipNewOn is not, it also records path, format, size and bitrate on the music object. In that
 * case it queues a media store update too, unless the temp file was already a finished cache song.
 */
package cn.zenrevik.service.remote.downloader.strategies;

import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.KwThreadPool;
import cn.zenrevik.service.remote.downloader.DownCacheMgr;
import cn.zenrevik.service.remote.downloader.DownloadSongInfo;
import cn.zenrevik.service.remote.downloader.DownloadTask;

import cn.zenrevik.player.util.KwDirs;

import java.util.Locale;

/**
 * 音乐播放流程使用的策略
 */
public class PlayMusicStrategy extends MusicStrategyBase {


    private int vipAllowDownload;
    /**
     * Together with vipNewOn, this decides whether onSuccess updates the music object and the
     * media store.
     */
    private boolean downloadWhenPlay = true;
    /**
     * When false, decryption is skipped and the temp file is moved or copied as it is.
     */
    private boolean mIsFreeMusic = true;
    private boolean vipNewOn;

    @Override
    public String createTempPath(DownloadTask task) {
        return super.createTempPath(task);
    }

    public static String createNormalSavePath_s(DownloadTask task) {
        // Builds <offline cache dir><name up to 48 chars>-<id>.vcc. A null name skips the
        // truncation and is passed on to delInvalidFileNameStr as it is.
        StringBuilder sb = new StringBuilder(KwDirs.getDir(KwDirs.OFFLINE_CACHE));
        if (task.music.getName() != null && task.music.getName().length() > 48) {
            sb.append(KwFileUtils.delInvalidFileNameStr(task.music.getName()
                    .substring(0, 48)));
        } else {
            sb.append(KwFileUtils.delInvalidFileNameStr(task.music.getName()));
        }
        sb.append('-');
        sb.append(task.music.getMid()<=0 ? task.music.getSign() : task.music.getMid());
        sb.append('.');
        sb.append("vcc");
        return sb.toString();
    }

    private String createAuditons30SavePath(DownloadTask task) {
        String path = getSongCachePath();
        // mid无效时使用sign
        Object rid = task.music.getMid()<=0 ? task.music.getSign() : task.music.getMid();

        // The bitrate slot is fixed at 30 with aac, so mid 7 gives <cache dir>7.30.aac.song.
        return String.format(Locale.CHINA, "%s%s.%d.%s.%s", path, rid, 30, "aac",
                "song");
    }

    @Override
    public boolean onSuccess(DownloadTask task) {
        boolean success = false;
        boolean notify = false;

        // Temp files in the cache are moved, while files from elsewhere are copied, so a source
        // outside the cache stays where it is.
        if (DownCacheMgr.isCacheSong(task.tempPath)) {
            // 歌曲缓存的清除机制，上限200
            KwFileUtils.deleteInCacheSize(getSongCachePath(), 200);

            // A finished cache song is already complete. Its info file is deleted, it becomes the
            // save path without moving, and setting notify here skips the media store update
            // below.
            if (DownCacheMgr.isFinishedCacheSong(task.tempPath)) {
                DownCacheMgr.deleteInfoFile(task.tempPath);

                task.savePath = task.tempPath;
                success = true;
                notify = true;

            } else {
                // The same temp and save path means the file is already in place.
                if (task.tempPath.equals(task.savePath)) {
                    success = true;
                } else {
                    if (mIsFreeMusic) {
                        if (FileServerJNI.isKwmPocoFile(task.tempPath)) {
                            success = FileServerJNI.Decrypt(task.tempPath, task.savePath);
                        } else {
                            success = DownCacheMgr.moveTempFile2SavePath(task.tempPath,
                                    task.savePath, task.music);
                        }
                    } else {
                        success = DownCacheMgr.moveTempFile2SavePath(task.tempPath,
                                task.savePath, task.music);
                    }
                }
            }
        } else if (task.tempPath.equals(task.savePath)) { // 找到的已完成文件就是保存路径，不用复制
            success = true;
        } else {
            if (mIsFreeMusic) {
                if (FileServerJNI.isKwmPocoFile(task.tempPath)) {
                    success = FileServerJNI.Decrypt(task.tempPath, task.savePath);
                } else {
                    success = DownCacheMgr.copyTempFile2SavePath(task.tempPath, task.savePath, task.music);
                }
            } else {
                success = DownCacheMgr.copyTempFile2SavePath(task.tempPath, task.savePath,
                        task.music);
            }
        }

        if (!success) {
            return false;
        }
        // 处理旧有的下载文件（下载文件比较可能是其他音质的，如果播放文件成功就替换掉他）
        deleteLowerQualityFile(task);
        if (downloadWhenPlay && !vipNewOn) {
            task.music.filePath = task.savePath;
            task.music.fileFormat = DownCacheMgr.getSongFormat(task.savePath);
            task.music.setFileSize(KwFileUtils.getFileSize(task.savePath));

            if (task.bitrate > 0) {
                long rid = task.music.getMid();
                if (rid <= 0) {
                    // A mid of zero or less falls back to the sign, which must then parse as a
                    // long.
                    rid = Long.parseLong(task.music.getSign());
                }
                DownCacheMgr.saveDownloadSongBitrate(rid, task.bitrate, task.savePath);
            }
            if (!notify) {
                KwThreadPool.runThread(new Runnable() {
                    @Override
                    public void run() {
                        notifySystemDatabase(task);
                    }
                });
            }
        }

        return true;
    }

    private void deleteLowerQualityFile(DownloadTask task) {
        // fi is fetched before the mid's bitrate record is removed. Its file is deleted only if
        // the path differs from the new savePath.
        DownloadSongInfo fi = DownCacheMgr.getDownloadSong(task.music.getMid(), 0);
        DownCacheMgr.removeDownloadSongBitrateInfo(task.music.getMid());

        if (fi != null && !fi.path.equals(task.savePath)) {
            KwFileUtils.deleteFile(fi.path);

        }
    }
}
