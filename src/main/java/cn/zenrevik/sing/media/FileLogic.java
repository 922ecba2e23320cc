/*
 * Builds fixed file paths for songs, accompaniments, lyrics, recordings, compositions, pictures,
 * cache and chorus data. A static initializer resolves one root directory through KwDirs and
 * creates each subdirectory when the class is first loaded. After that, the getters only join a
 * directory with a name, and the only disk access is the existence checks in getLyricFile. Most
 * names follow the pattern key_number plus an extension, and the temporary version adds .tmp.
 */
package cn.zenrevik.sing.media;

import cn.zenrevik.player.util.KwDirs;

import java.io.File;

public class FileLogic {
	/**
	 * getLyricFile checks these in this order, so an existing .kdtx wins over .lrcx and .lrc.
	 */
	public static final String[] LYRIC_TYPES = { ".kdtx", ".lrcx", ".lrc" };
	// 伴奏文件路径
	private static File mAccomDir;
	// 音乐文件路径
	private static File mMusicDir;
	private static File mLyricsDir;
	// 录音路径
	private static File mRecordDir;
	// 伴奏合成temp路径
	private static File mComposeMusicDir;
	// 缓存图片的路径
	private static File mRecordPicsRootDir;
	private static File mCacheDir;
	private static File mChorusCho;
	private static File mChorusHalf;

	static {
		// Creates the directories on class load, before any getter can be reached.
		String dir = KwDirs.getDir(KwDirs.KSING);
		mAccomDir = new File(dir, "accompaniment");
		mdir(mAccomDir);
		mMusicDir = new File(dir, "music");
		mdir(mMusicDir);
		mLyricsDir = new File(dir, "lyrics");
		mdir(mLyricsDir);
		mRecordDir = new File(dir, "record");
		mdir(mRecordDir);
		mComposeMusicDir = new File(dir, "compose_music");
		mdir(mComposeMusicDir);
		mRecordPicsRootDir = new File(dir, "record_pic");
		mdir(mRecordPicsRootDir);
		mCacheDir = new File(dir, "cache");
		mdir(mCacheDir);
		mChorusCho = new File(dir, "chorus_cho");
		mdir(mChorusCho);
		mChorusHalf = new File(dir, "chorus_half");
		mdir(mChorusHalf);
	}

	/**
	 * Does nothing if the directory exists; mkdirs also creates any missing parent directories.
	 */
	public static void mdir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private FileLogic() {

	}

	/**
	 * For example, key abc and body 3 give music/abc_3.dat.
	 */
	public static File getMusicFile(String fileKey, int body) {
		return new File(mMusicDir, fileKey + "_" + body + ".dat");
	}

	public static String getMusicFilePath(String fileKey, int body) {
		// A null key returns null rather than a path containing the text null, which string
		// concatenation would produce.
		if (fileKey == null)
			return null;
		return getMusicFile(fileKey, body).getAbsolutePath();
	}

	/**
	 * Differs from getMusicFile only by the trailing .tmp.
	 */
	public static File getMusicTempFile(String fileKey, int body) {
		return new File(mMusicDir, fileKey + "_" + body + ".dat.tmp");
	}

	public static File getStroyMusicTempFile(String fileKey, int body) {
		// The story_ prefix keeps these names apart from those of getMusicTempFile.
		return new File(mMusicDir, "story_" + fileKey + "_" + body + ".dat.tmp");
	}

	public static String getMusicTempFilePath(String fileKey, int body) {
		if (fileKey == null)
			return null;
		return getMusicTempFile(fileKey, body).getAbsolutePath();
	}

	public static File getAccompanimentFile(String fileKey, int body) {
		return new File(mAccomDir, fileKey + "_" + body + ".dat");
	}

	public static String getAccompanimentFilePath(String fileKey, int body) {
		if (fileKey == null)
			return null;
		return getAccompanimentFile(fileKey, body).getAbsolutePath();
	}

	public static File getAccompanimentTempFile(String fileKey, int body) {
		return new File(mAccomDir, fileKey + "_" + body + ".dat.tmp");
	}

	public static String getAccompanimentTempFilePath(String fileKey, int body) {
		if (fileKey == null)
			return null;
		return getAccompanimentTempFile(fileKey, body).getAbsolutePath();
	}

	public static File getRecordFile() {
		// Fixed names, so every call points at the same recording file.
		return new File(mRecordDir, "record.raw");
	}

	public static File getRecordTempFile() {
		return new File(mRecordDir, "record_temp.raw");
	}

	public static File getComposeMusicDir() {
		return mComposeMusicDir;
	}

	public static File getComposeMusicFile(String fileKey, long workId) {
		// A null key becomes empty, which gives a name like _42.dat for work 42.
		if (fileKey == null)
			fileKey = "";
		return new File(mComposeMusicDir, fileKey + "_" + workId + ".dat");
	}

	public static File getComposeMusicFile() {
		return new File(mComposeMusicDir, "compose" + ".mp4");
	}

	public static String getComposeMusicFilePath(String fileKey, long workId) {
		return getComposeMusicFile(fileKey, workId).getAbsolutePath();
	}

	public static File getRecordPicsDir() {
		return mRecordPicsRootDir;
	}

	public static File getRecordPicsZipFile(long workId) {
		// For example, work 42 gives record_pic/42.zip.
		return new File(mRecordPicsRootDir, workId + ".zip");
	}

	public static File getLyricFile(String fileKey, int body) {
		File file = null;
		// Returns the first candidate that exists; if none exists, the .lrc path is returned
		// anyway, so callers must check exists().
		for (int i = 0; i < LYRIC_TYPES.length; i++) {
			file = getLyricFile(fileKey, LYRIC_TYPES[i], body);
			if (file.exists()) {
				break;
			}
		}
		return file;
	}

	public static File getLyricFile(String fileKey, String type, int body) {
		return new File(mLyricsDir, fileKey + "_" + body + type);
	}

	public static File getCacheDir() {
		return mCacheDir;
	}

	public static File getArtistImageFile(String artistName, String imageUrl) {
		// The name joins both strings with an underscore, unchanged.
		String fileName = artistName + "_" + imageUrl;
		return new File(mCacheDir, fileName);
	}

	public static File getChorusChoFile(String fileKey, int fileSize) {
		// The number in the name is fileSize, not the body used by the song files.
		return new File(mChorusCho, fileKey + "_" + fileSize + ".cho");
	}

	public static File getChorusChoTmpFile(String fileKey, int fileSize) {
		return new File(mChorusCho, fileKey + "_" + fileSize + ".cho.tmp");
	}

	public static File getChorusHalfFile(long number, int index) {
		// Named by number and index, so 7 and 1 give chorus_half/7_1.dat.
		return new File(mChorusHalf, number + "_" + index + ".dat");
	}

	public static File getChorusHalfTmpFile(long number, int index) {
		return new File(mChorusHalf, number + "_" + index + ".dat.tmp");
	}

	public static File getMusicStoryFile() {
		// Uses a fixed name in compose_music, alongside the composition files.
		return new File(mComposeMusicDir, "musicstory" + ".dat");
	}
}
