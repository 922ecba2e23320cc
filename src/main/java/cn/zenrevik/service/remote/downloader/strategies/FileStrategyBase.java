/*
 * Handles plain file downloads: the temp file is the save path plus ".dat", and on success
 * DownCacheMgr moves it to the save path. No anti-stealing model is supplied, so
 * createUrlAndParser returns null.
 */
package cn.zenrevik.service.remote.downloader.strategies;

import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.service.remote.downloader.DownCacheMgr;
import cn.zenrevik.service.remote.downloader.DownloadTask;
import cn.zenrevik.service.remote.downloader.antistealing.IAntiStealingModel;

public class FileStrategyBase implements IStrategy {

	@Override
	public String createTempPath(DownloadTask task) {
		return createTempPath_s(task.savePath);
	}

	@Override
	public String createSavePath(DownloadTask task) {
		KwDebug.classicAssert(task.savePath != null);
		return task.savePath;
	}

	@Override
	public boolean onSuccess(DownloadTask task) {
		return DownCacheMgr.moveTempFile2SavePath(task.tempPath, task.savePath,
				task.music);
	}

	@Override
	public IAntiStealingModel createUrlAndParser(DownloadTask task) {
		return null;
	}

    /**
     * Static, so the temp path can be derived from a save path without a strategy instance; for
     * example "/a/b.mp3" gives "/a/b.mp3.dat".
     */
    public static String createTempPath_s(String savePath) {
        return String.format("%s.dat", savePath);
    }

}
