/*
 * Builds the paths for user downloads and finishes them. Temp files go in the download directory,
 * named by id, bitrate, the anti-result sig and format. Final files are named
 * song-artist-id.format, or are placed under an encryptType subfolder with a kwm suffix when the
 * music's encryptType is nonzero. onSuccess turns the temp file into the final one and calls
 * setFileMusicInfo and the media store update on a worker thread. It then drops the saved bitrate
 * record and any earlier file for the mid, and records path, extension, size and bitrate on the
 * music object.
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
 * 歌曲名-歌手名-ID.后缀
 */
public class DownloadMusicStrategy extends MusicStrategyBase {

    @Override
    public String createTempPath(DownloadTask task) {
        return createTempPath_s(task);
    }

    @Override
    public String createSavePath(DownloadTask task) {
        return createSavePath_s(task);
    }

    @Override
    public boolean onSuccess(DownloadTask task) {
        // When the temp and save paths are the same, nothing is converted, and only the music
        // fields below are refreshed.
        if (!task.tempPath.equals(task.savePath)) {
            //重命名前需要处理PLAY那里已经下载好的文件
            DownloadSongInfo fi = DownCacheMgr.getDownloadSong(task.music.getMid(), 0);
            // A file that isKwmPocoFile accepts is decrypted into savePath, and any other file is
            // renamed. Either failure returns false before any metadata or bitrate state changes.
            if (FileServerJNI.isKwmPocoFile(task.tempPath)) {
                if (!FileServerJNI.Decrypt(task.tempPath, task.savePath)) {
                    return false;
                }
            } else {
                if (!DownCacheMgr.renameTempFile2SaveFile(task.tempPath,
                        task.savePath, task.music))
                    return false;
            }
            // Tagging and the media store update run off the calling thread. The runnable reads
            // task when it runs, so it uses the savePath that was just written.
            KwThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    DownCacheMgr.setFileMusicInfo(task.savePath, task.music);
                    notifySystemDatabase(task);
                }
            });

            DownCacheMgr.removeDownloadSongBitrateInfo(task.music.getMid());

            // An older file for the same mid is deleted, unless it is the very file just written,
            // as with a re-download to the same name.
            if (fi != null && !fi.path.equals(task.savePath)) {
                KwFileUtils.deleteFile(fi.path);
            }
        }
        task.music.filePath = task.savePath;
        // The format is the extension of savePath, for example mp3 for ...-123.mp3, rather than a
        // value from DownCacheMgr.getSongFormat.
        task.music.fileFormat = KwFileUtils.getFileExtension(task.savePath);
        task.music.setFileSize(KwFileUtils.getFileSize(task.savePath));

        if (task.bitrate > 0) {
            long rid = task.music.getMid();
            // A mid of zero or less falls back to the sign, which must then parse as a long.
            if (rid <= 0) {
                rid = Long.parseLong(task.music.getSign());
            }
            DownCacheMgr.saveDownloadSongBitrate(rid, task.bitrate, task.savePath);
        }
        return true;
    }

    public static String createSavePath_s(DownloadTask task) {
        //加密文件存储到不同的文件夹
        if (task.music.encryptType == 0) {
            return createNormalSavePath_s(task);
        } else {
            return createEncryptTypeSavePath_s(task);
        }
    }

    public static String createNormalSavePath_s(DownloadTask task) {
        StringBuilder sb = new StringBuilder(KwDirs.getDir(KwDirs.DOWNLOAD));
        // Song and artist names are cut to their first 48 characters before invalid characters are
        // stripped, so a 60-character title keeps only characters 0 to 47.
        if (task.music.getName().length() > 48) {
            sb.append(KwFileUtils.delInvalidFileShowNameStr(task.music.getName()
                    .substring(0, 48)));
        } else {
            sb.append(KwFileUtils.delInvalidFileShowNameStr(task.music.getName()));
        }
        sb.append('-');
        if (task.music.getArtistsName().length() > 48) {
            sb.append(KwFileUtils.delInvalidFileShowNameStr(task.music.getArtistsName()
                    .substring(0, 48)));
        } else {
            sb.append(KwFileUtils.delInvalidFileShowNameStr(task.music.getArtistsName()));
        }
        sb.append('-');
        // The id is the mid, or the sign when the mid is zero or less. For example, title A,
        // artist B, mid 7 and format mp3 give <download dir>A-B-7.mp3.
        sb.append(task.music.getMid()<=0 ? task.music.getSign() : task.music.getMid());
        sb.append('.');
        sb.append(task.format);
        return sb.toString();
    }

    public static String createEncryptTypeSavePath_s(DownloadTask task) {
        StringBuilder sb = new StringBuilder(KwDirs.getDir(KwDirs.DOWNLOAD));
        sb.append("encryptType/");
        if (task.music.getName().length() > 48) {
            sb.append(KwFileUtils.delInvalidFileShowNameStr(task.music.getName()
                    .substring(0, 48)));
        } else {
            sb.append(KwFileUtils.delInvalidFileShowNameStr(task.music.getName()));
        }
        sb.append('-');
        // Here the artist name is not cut to 48 characters, and the suffix is kwm whatever
        // task.format holds.
        sb.append(KwFileUtils.delInvalidFileShowNameStr(task.music.getArtistsName()));
        sb.append('-');
        sb.append(task.music.getMid()<=0 ? task.music.getSign() : task.music.getMid());
        sb.append('.');
        sb.append("kwm");
        return sb.toString();
    }

    public static String createTempPath_s(DownloadTask task) {
        // 格式： 路径+mid+bitrate+sig+format
        String path = KwDirs.getDir(KwDirs.DOWNLOAD);
        // mid无效时使用sign
        Object rid = task.music.getMid()<=0 ? task.music.getSign() : task.music.getMid();

        // For example, mid 7, bitrate 128, sig s and format mp3 give <download
        // dir>7.128.s.mp3.dat.
        return String.format(Locale.CHINA, "%s%s.%d.%s.%s.%s", path, rid,
                task.bitrate, task.antiResult.sig, task.format, "dat");
    }

}
