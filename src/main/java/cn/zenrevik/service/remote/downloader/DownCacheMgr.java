/*
 * Locates, inspects, moves and deletes the files of song downloads and the play cache. Lookups
 * scan a directory for names starting with the song id and pick the highest bitrate the requested
 * quality allows, while finished downloads are found through a Properties file mapping id to
 * bitrate and path. Partial downloads keep a sidecar .info file; getContinuePos caps its saved
 * position at the temp file's real length, and moving or deleting a temp file also removes that
 * sidecar. mp3 files can get an ID3 tag written in front of their audio.
 */
package cn.zenrevik.service.remote.downloader;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.util.KwDirs;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.antistealing.AntiStealing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 下载缓存文件（名字由各策略给出）：
 * 播放缓存 KwDirs.PLAYCACHE：未完成 <rid>.<码率>.<sig>.vcc.dat，完成 <rid>.<码率>.vcc.song；
 * 下载目录 KwDirs.DOWNLOAD：未完成 <rid>.<码率>.<sig>.<格式>.dat；
 * 续传信息 <未完成文件>.info："总大小 已下载大小"；
 * 已下载歌曲的码率 KwDirs.CACHE/songbitrate：mid=码率\t路径。
 * 名字里没有格式（vcc）时从文件头判断格式。
 */
public final class DownCacheMgr {
    private static final String TAG = "DownCacheMgr";
    private static final String INFO_EXT = ".info";

    private DownCacheMgr() {
    }

    // 下载类看码率记录，其余看播放缓存
    public static DownloadSongInfo getFinishedSong(DownType type, Quality quality, long mid) {
        if (type == DownType.SONG || type == DownType.WIFIDOWN) {
            return getDownloadSong(mid, minBitrate(quality, type));
        }
        // The prefix includes the dot, so id 12 does not match 123.320.vcc.song; with a minimum of
        // 128, files 123.128.vcc.song and 123.320.vcc.song yield the 320 one.
        String path = findBest(KwDirs.getDir(KwDirs.PLAYCACHE), mid + ".", ".song", minBitrate(quality, type));
        return path == null ? null : new DownloadSongInfo(path, getBitrateFromCacheFileName(path));
    }

    public static DownloadSongInfo getDownloadSong(Music music) {
        return getDownloadSong(music.getMid(), 0);
    }

    public static synchronized DownloadSongInfo getDownloadSong(long mid, int minBitrate) {
        // Synchronized with the save and remove methods, so a read never overlaps their
        // load-modify-store of the record file.
        String v = loadBitrates().getProperty(String.valueOf(mid));
        if (v == null) {
            return null;
        }
        // The limit of 2 keeps any tab inside the path in f[1]; a stored value of 320, a tab and
        // /x/a.mp3 gives bitrate 320. A recorded file that no longer exists counts as not found.
        String[] f = v.split("\t", 2);
        int bitrate = Integer.parseInt(f[0]);
        return bitrate >= minBitrate && KwFileUtils.isExist(f[1]) ? new DownloadSongInfo(f[1], bitrate) : null;
    }

    public static String getUnFinishedSong(DownType type, Quality quality, long mid) {
        return findBest(tempDir(type), mid + ".", ".dat", minBitrate(quality, type));
    }

    public static String getUnFinishedSong(long mid, AntiStealing.AntiStealingResult result, DownType type) {
        // Bitrate and sig are part of the prefix, so only a temp file from the same antistealing
        // result matches.
        return findBest(tempDir(type), mid + "." + result.bitrate + "." + result.sig + ".", ".dat", 0);
    }

    public static File findInfoFile(String tempPath) {
        File f = new File(tempPath + INFO_EXT);
        return f.exists() ? f : null;
    }

    // 不超过临时文件的实际大小
    public static int getContinuePos(File infoFile) {
        if (infoFile == null) {
            return 0;
        }
        String tempPath = infoFile.getPath().substring(0, infoFile.getPath().length() - INFO_EXT.length());
        // Example: info 5000000 3000000 with a 2800000-byte temp file resumes at 2800000.
        return (int) Math.min(readInfo(infoFile)[1], KwFileUtils.getFileSize(tempPath));
    }

    public static int getSavedTotalSize(String tempPath) {
        return readInfo(new File(tempPath + INFO_EXT))[0];
    }

    public static File createInfoFile(String tempPath, DownType type, int totalSize) {
        File f = new File(tempPath + INFO_EXT);
        writeInfo(f, totalSize, 0);
        return f;
    }

    public static void saveContinuePos(File infoFile, DownType type, int pos) {
        writeInfo(infoFile, readInfo(infoFile)[0], pos);
    }

    public static String getSongFormat(String path) {
        // 123.320.abc.mp3.dat drops .dat and gives mp3; 123.320.vcc.song gives vcc, so the format
        // is sniffed from the file header, which can yield an empty string.
        String name = path.endsWith(".dat") || path.endsWith(".song") ? path.substring(0, path.lastIndexOf('.')) : path;
        String ext = KwFileUtils.getFileExtension(name);
        return ext.isEmpty() || "vcc".equals(ext) ? readFormat(path) : ext;
    }

    // <rid>.<码率>.…
    public static int getBitrateFromCacheFileName(String path) {
        String[] f = new File(path).getName().split("\\.");
        try {
            // At least three dot-separated parts are needed: 123.320.vcc.song gives 320, while
            // 123.song or a non-numeric second part gives 0.
            return f.length > 2 ? Integer.parseInt(f[1]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // <rid>.<码率>.<sig>.<格式>.dat
    public static String getAntiStealingSig(String tempPath) {
        String[] f = new File(tempPath).getName().split("\\.");
        // 123.320.abc.mp3.dat gives abc; a play-cache name such as 123.320.abc.vcc.dat also has
        // five parts and yields its sig the same way.
        return f.length == 5 && "dat".equals(f[4]) ? f[2] : null;
    }

    public static void deleteTempFile(String path) {
        KwFileUtils.deleteFile(path);
        deleteInfoFile(path);
    }

    public static void deleteInfoFile(String path) {
        KwFileUtils.deleteFile(path + INFO_EXT);
    }

    public static void deleteCacheFile(String path) {
        deleteTempFile(path);
    }

    public static boolean isCacheSong(String path) {
        String dir = KwDirs.getDir(KwDirs.PLAYCACHE);
        // The separator search after the directory prefix rejects files in subdirectories of the
        // play cache.
        return path != null && path.startsWith(dir) && path.indexOf(File.separatorChar, dir.length()) < 0
                && (path.endsWith(".dat") || path.endsWith(".song"));
    }

    public static boolean isUnFinishedCacheSong(String path) {
        return isCacheSong(path) && path.endsWith(".dat");
    }

    public static boolean isFinishedCacheSong(String path) {
        return isCacheSong(path) && path.endsWith(".song");
    }

    public static boolean moveTempFile2SavePath(String tempPath, String savePath, Music music) {
        // The info file is deleted only after a successful rename; on failure it is kept alongside
        // the temp file.
        if (!new File(tempPath).renameTo(new File(savePath))) {
            Log.w(TAG, "move failed: " + tempPath + " -> " + savePath);
            return false;
        }
        deleteInfoFile(tempPath);
        return true;
    }

    public static boolean renameTempFile2SaveFile(String tempPath, String savePath, Music music) {
        return moveTempFile2SavePath(tempPath, savePath, music);
    }

    public static boolean copyTempFile2SavePath(String tempPath, String savePath, Music music) {
        try {
            // Copying a file onto itself would truncate it through the output stream before
            // anything is read, so equal canonical paths count as done.
            if (new File(tempPath).getCanonicalPath().equals(new File(savePath).getCanonicalPath())) {
                return true;
            }
            try (InputStream in = new FileInputStream(tempPath); OutputStream out = new FileOutputStream(savePath)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copy failed: " + tempPath + " -> " + savePath, e);
            return false;
        }
    }

    // mp3还没有标签时，在文件头加ID3v2.3标签：歌名、歌手、专辑
    public static void setFileMusicInfo(String path, Music music) {
        if (!"mp3".equals(getSongFormat(path)) || readHead(path).startsWith("ID3")) {
            return;
        }
        // The tagged copy is written beside the original and renamed over it, so a failed write
        // leaves the original intact, and the catch deletes the partial copy.
        File tagged = new File(path + ".tag");
        try {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            addTextFrame(frames, "TIT2", music.getName());
            addTextFrame(frames, "TPE1", music.getArtistsName());
            addTextFrame(frames, "TALB", music.getAlbumName());
            int size = frames.size();
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(tagged)) {
                // ID3v2.3 header: version 3.0, no flags, then the frame total as four 7-bit bytes;
                // 300 bytes of frames become 0, 0, 2, 44.
                out.write(new byte[] {'I', 'D', '3', 3, 0, 0,
                        (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
                frames.writeTo(out);
                copy(in, out);
            }
            tagged.renameTo(new File(path));
        } catch (IOException e) {
            Log.w(TAG, "tag failed: " + path, e);
            tagged.delete();
        }
    }

    public static synchronized void saveDownloadSongBitrate(long rid, int bitrate, String path) {
        Properties p = loadBitrates();
        // An existing entry for the id is replaced.
        p.setProperty(String.valueOf(rid), bitrate + "\t" + path);
        storeBitrates(p);
    }

    public static synchronized void removeDownloadSongBitrateInfo(long mid) {
        Properties p = loadBitrates();
        // The file is rewritten only when an entry was actually removed.
        if (p.remove(String.valueOf(mid)) != null) {
            storeBitrates(p);
        }
    }

    // kwm加密要libp2p，这里没有；也没有调用者
    public static boolean encryptMusicFile(String tempPath, String savePath, Sign sign, String brFmt, Music music, boolean isto) {
        return false;
    }

    private static String tempDir(DownType type) {
        // SONG temp files go to the download directory and all other types, WIFIDOWN included, to
        // the play cache.
        return KwDirs.getDir(type == DownType.SONG ? KwDirs.DOWNLOAD : KwDirs.PLAYCACHE);
    }

    // 音质要求的最低码率，如"320kmp3"为320
    private static int minBitrate(Quality quality, DownType type) {
        String s = BitrateInfo.getBitrateString(quality, type);
        // The bitrate string must begin with digits followed by k; without a k, indexOf returns -1
        // and substring throws.
        return Integer.parseInt(s.substring(0, s.indexOf('k')));
    }

    // dir下名字以prefix开头、suffix结尾，码率不低于minBitrate的文件中码率最高的
    private static String findBest(String dir, String prefix, String suffix, int minBitrate) {
        String best = null;
        File[] files = new File(dir).listFiles();
        // A missing or unreadable directory makes listFiles return null, which is treated as
        // empty, so the result is null.
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            int bitrate = getBitrateFromCacheFileName(name);
            // On equal bitrates the first file listed is kept, because the comparison is strict.
            if (name.startsWith(prefix) && name.endsWith(suffix) && bitrate >= minBitrate
                    && (best == null || bitrate > getBitrateFromCacheFileName(best))) {
                best = f.getPath();
            }
        }
        return best;
    }

    private static int[] readInfo(File infoFile) {
        String s = KwFileUtils.fileRead(infoFile.getPath());
        if (TextUtils.isEmpty(s)) {
            return new int[] {0, 0};
        }
        // Expects total and position separated by one space, as writeInfo writes them; other
        // content makes the parse throw.
        String[] f = s.trim().split(" ");
        return new int[] {Integer.parseInt(f[0]), Integer.parseInt(f[1])};
    }

    private static void writeInfo(File infoFile, int totalSize, int pos) {
        // The whole file is rewritten each time; a write failure is only logged, so the stored
        // position can lag behind.
        try (OutputStream out = new FileOutputStream(infoFile)) {
            out.write((totalSize + " " + pos).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "info write failed: " + infoFile, e);
        }
    }

    private static Properties loadBitrates() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(KwDirs.getDir(KwDirs.CACHE) + "songbitrate")) {
            p.load(in);
        } catch (IOException e) {
            // 还没有记录
        }
        return p;
    }

    private static void storeBitrates(Properties p) {
        try (OutputStream out = new FileOutputStream(KwDirs.getDir(KwDirs.CACHE) + "songbitrate")) {
            p.store(out, null);
        } catch (IOException e) {
            Log.w(TAG, "bitrate write failed", e);
        }
    }

    private static String readHead(String path) {
        byte[] h = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            // A single read of up to 12 bytes; bytes not filled stay 0, which matches none of the
            // signatures below.
            in.read(h);
        } catch (IOException e) {
            // 读不到时为全0
        }
        // ISO_8859_1 maps each byte to the char of the same value from 0 to 255, so the charAt
        // comparisons with 0xff below work on raw bytes.
        return new String(h, StandardCharsets.ISO_8859_1);
    }

    private static String readFormat(String path) {
        String h = readHead(path);
        if (h.startsWith("ID3")) {
            return "mp3";
        } else if (h.startsWith("fLaC")) {
            return "flac";
        } else if (h.startsWith("RIFF") && h.startsWith("WAVE", 8)) {
            return "wav";
        } else if (h.startsWith("OggS")) {
            return "ogg";
        } else if (h.startsWith("MAC ")) {
            return "ape";
        } else if (h.startsWith("ftyp", 4)) {
            return "m4a";
        } else if (h.charAt(0) == 0xff && (h.charAt(1) & 0xf6) == 0xf0) {
            return "aac"; // ADTS
        } else if (h.charAt(0) == 0xff && (h.charAt(1) & 0xe0) == 0xe0) {
            return "mp3"; // MPEG帧同步
        }
        return "";
    }

    private static void addTextFrame(ByteArrayOutputStream out, String id, String text) throws IOException {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_16); // 带BOM
        // The frame size counts the encoding byte plus the UTF-16 text with its byte order mark.
        int size = b.length + 1;
        out.write(id.getBytes(StandardCharsets.ISO_8859_1));
        // Frame header: size as a plain big-endian 32-bit number, two zero flag bytes, then
        // encoding byte 1 for UTF-16 with BOM.
        out.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 1});
        out.write(b);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
