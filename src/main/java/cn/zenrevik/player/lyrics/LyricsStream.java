/*
 * Locates and caches lyrics for a Music item. Each cache call derives one key from
 * toFileName(music) prefixed with "lrcx_" or "lrc_", so readFromLocalCache, both saveToLocalCache
 * overloads and deleteLocalCache address the same disk-cache entries for a song. readFromNet
 * downloads over HTTP with a synchronous TCP-proxy fallback, parses with LyricsProtocolImpl and on
 * success caches the text via getLyricsInfo. readFromMusicDir reads a .lrc file beside the music
 * file instead.
 */
package cn.zenrevik.player.lyrics;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.http.HttpResult;
import cn.zenrevik.player.http.HttpSession;
import cn.zenrevik.player.http.KWTCPProxy;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.UrlManagerUtils;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.FileUtils;

/**
 * Lyrics流处理类
 */
public final class LyricsStream {

	// 歌词缓存时间，31天
	private static final int CACHE_MAX_TIME = 2678400;

	/**
	 * 获取缓存的歌词文件名
	 */
	public static String toFileName(Music music, LyricsDefine.LyricsType type) {
		// Appends ".lrcx" for LRCX and ".lrc" for any other type, null included; a null base stays
		// null.
		String fileName = toFileName(music);
		if(fileName == null) {
			return fileName;
		}

		if(type == LyricsDefine.LyricsType.LRCX) {
			fileName += ".lrcx";
		}
		else {
			fileName += ".lrc";
		}

		return fileName;
	}

	public static String toFileName(Music music) {
		if(music == null) {
			return null;
		}

		String fileName = null;
		// Local files are keyed by title plus artist, e.g. "Song" and "Band" give "SongBand"; with
		// no title the file name from the path is returned at once, bypassing the empty check at
		// the end.
		if(music.isLocalFile()) {
			if(TextUtils.isEmpty(music.getName()))
				return FileUtils.getFileName(music.getFilePath());
			else {
				if(TextUtils.isEmpty(music.getArtistsName())) {
					fileName = music.getName();
				}
				else {
					fileName = music.getName() + music.getArtistsName();
				}
			}
		}
		else {
			// Online tracks use sign when it is non-empty, otherwise the decimal text of mid.
			if (!TextUtils.isEmpty(music.getSign())){
				fileName = music.getSign();
			}else{
				fileName = String.valueOf(music.getMid());
			}

		}

		// An empty key becomes null, which each cache method treats as nothing to do.
		return fileName.length() == 0 ? null : fileName;
	}

	/**
	 * 读取本地缓存的歌词，优先LRCX，其次LRC
	 */
	public static LyricsDefine.LyricsInfo readFromLocalCache(Music music) {
		String fileName = toFileName(music);
		if(fileName == null) {
			return null;
		}

		LyricsDefine.LyricsInfo info = new LyricsDefine.LyricsInfo();
		info.isOutTime = false;

		// If reading the LRCX entry throws, the lookup ends with null and LRC is not tried.
		try {
			info.lyricsData = CacheDiskUtils.getInstance().getString("lrcx_" + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (!TextUtils.isEmpty(info.lyricsData)){
			info.lyricsType = LyricsDefine.LyricsType.LRCX;
		}
		// LRC is consulted only when the LRCX value is null; an empty LRCX string skips it. The
		// type becomes LRC even if this read fails, but empty data is rejected below.
		if(info.lyricsData == null) {
			try {
				info.lyricsData = CacheDiskUtils.getInstance().getString("lrc_" + fileName);
			} catch (Throwable e) {
				e.printStackTrace();
				info.lyricsData = null;
			}
			info.lyricsType = LyricsDefine.LyricsType.LRC;
		}

		if(!TextUtils.isEmpty(info.lyricsData) == false) {
			return null;
		}

		return info;
	}

	/**
	 * 保存文本歌词内容到本地缓存
	 *
	 */
	public static void saveToLocalCache(Music music, String lyricsData, LyricsDefine.LyricsType type) {
		// Any type other than LRC goes under "lrcx_", matching readFromLocalCache; entries expire
		// after CACHE_MAX_TIME seconds and errors are only printed.
		String fileName = toFileName(music);
		if(fileName == null) {
			return;
		}

		try {
			if(type == LyricsDefine.LyricsType.LRC) {
				CacheDiskUtils.getInstance().put("lrc_" + fileName, lyricsData, CACHE_MAX_TIME);
			}
			else {
				CacheDiskUtils.getInstance().put("lrcx_" + fileName, lyricsData, CACHE_MAX_TIME);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存歌词内容，非文本格式，本地缓存
	 *
	 */
	public static void saveToLocalCache(Music music, byte[] lyricsData, LyricsDefine.LyricsType type) {
		String fileName = toFileName(music);
		if(fileName == null) {
			return;
		}

		try {
			if(type == LyricsDefine.LyricsType.LRC) {
				CacheDiskUtils.getInstance().put("lrc_" + fileName, lyricsData, CACHE_MAX_TIME);
			}
			else {
				CacheDiskUtils.getInstance().put("lrcx_" + fileName, lyricsData, CACHE_MAX_TIME);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除歌词
	 */
	public static void deleteLocalCache(Music music, LyricsDefine.LyricsType type) {
		String fileName = toFileName(music);
		if(fileName != null) {
			try {
				if(type == LyricsDefine.LyricsType.LRC) {
					CacheDiskUtils.getInstance().remove("lrc_" + fileName);
				}
				else {
					CacheDiskUtils.getInstance().remove("lrcx_" + fileName);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static LyricsDefine.LyricsInfo readFromNet(Music music, int []resultCode, boolean isLocal) {
		return readFromNet(music, false, null, resultCode);
	}

	/**
	 * 读取网络歌词
	 *
	 */
	public static LyricsDefine.LyricsInfo readFromNet(Music music, boolean isManually, Music manuallySong, int []resultCode) {
		// resultCode[0] starts at 0 and becomes 1 only when both the direct request and the proxy
		// fail; a parse failure returns null with the code still 0.
		if (resultCode != null) {
			resultCode[0] = 0;
		}
		if(music==null){
			return null;
		}
		if(isManually == true && manuallySong == null) {
			return null;
		}
		LyricsDefine.LyricsInfo info = null;
		String url = null;
		// A manual lookup fetches manuallySong's URL but caches the result under music.
		if(isManually == true) {
			url = UrlManagerUtils.getLyricUrl(manuallySong);
		}
		else {
			url = UrlManagerUtils.getLyricUrl(music);
		}
		Log.d("LyricUrl", url + "");
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Set when data came via the proxy, so a parse failure is not retried through it again.
		int fromProxy = 0;
		byte []data = null;
		HttpSession httpSession = new HttpSession();
		httpSession.setTimeout(15000);
		httpSession.setHeaderMap(UrlManagerUtils.getCommonHeader());
		HttpResult re = httpSession.get(url);
		if(re==null|| !re.isOk()){
			KWTCPProxy.KWTCPProxyResult result = KWTCPProxy.getInstance().syncHTTP(url, null);
			if(result != null && result.success == true) {
				data = result.data;
				fromProxy = 1;
			} else {
				if(resultCode != null) {
					resultCode[0] = 1;
				}
				return null;
			}

		}else {
			data = re.data;
		}

		LyricsProtocolImpl lyricsProtocol = new LyricsProtocolImpl();
		if(lyricsProtocol.analyzeLyrics(data) == false) {
			// Directly fetched data that fails to parse gets one proxy retry; if that also fails,
			// info stays null.
			if(fromProxy == 0) {
				//retry
				KWTCPProxy.KWTCPProxyResult result = KWTCPProxy.getInstance().syncHTTP(url, null);
				if(result != null && result.success == true) {
					if(lyricsProtocol.analyzeLyrics(result.data)) {
						info = getLyricsInfo(lyricsProtocol, music);
						return info;
					}
				}
			}
		} else {
			info = getLyricsInfo(lyricsProtocol, music);
		}
		return info;
	}

	/**
	 * Saves the text under its detected type and removes the other type's entry; otherwise an
	 * older LRCX entry would keep shadowing a new LRC one, since readFromLocalCache checks LRCX
	 * first.
	 */
	private static LyricsDefine.LyricsInfo getLyricsInfo(LyricsProtocolImpl lyricsProtocol, Music music) {
		LyricsDefine.LyricsInfo info = lyricsProtocol.getLyricsInfo();
		if(lyricsProtocol.isLRCX()) {
			saveToLocalCache(music, lyricsProtocol.getLyrics(), LyricsDefine.LyricsType.LRCX);
			deleteLocalCache(music, LyricsDefine.LyricsType.LRC);
		}
		else {
			saveToLocalCache(music, lyricsProtocol.getLyrics(), LyricsDefine.LyricsType.LRC);
			deleteLocalCache(music, LyricsDefine.LyricsType.LRCX);
		}
		return info;
	}

	/**
	 * 从下载到的歌曲文件目录读取歌词
	 */
	public static LyricsDefine.LyricsInfo readFromMusicDir(Music music) {
		if(music == null) {
			return null;
		}

		String data = null;
		LyricsDefine.LyricsType type = LyricsDefine.LyricsType.LRC;
		String musicFileNameNoSuffix = KwFileUtils.getFileNameWithoutSuffix(music.filePath);
		if(!TextUtils.isEmpty(musicFileNameNoSuffix)) {
			String lrcFileName = musicFileNameNoSuffix + ".lrc";
			data = KwFileUtils.fileRead(lrcFileName);
			if(!TextUtils.isEmpty(data)) {
				// A leading "utf8\r\n" marker of 6 characters is stripped; otherwise the file is
				// reread with its detected charset, or plainly when none is found. The type is
				// always LRC.
				if(data.startsWith("utf8\r\n")) {
					data = data.substring(6);
				}
				else {
					String fileCharset = KwFileUtils.getFileCharset(lrcFileName);
					if(TextUtils.isEmpty(fileCharset)) {
						data = KwFileUtils.fileRead(lrcFileName);
					}
					else {
						data = KwFileUtils.fileRead(lrcFileName, fileCharset);
					}
				}
			}
			type = LyricsDefine.LyricsType.LRC;
		}

		if(TextUtils.isEmpty(data)) {
			return null;
		}

		LyricsDefine.LyricsInfo info = new LyricsDefine.LyricsInfo();
		info.isOutTime = false;
		info.lyricsData = data;
		info.lyricsType = type;
		return info;
	}
}
