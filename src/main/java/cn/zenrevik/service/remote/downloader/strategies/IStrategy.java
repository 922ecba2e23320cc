/*
 * Per-download-type policy for a task: where its temp and final files go, what happens when it
 * succeeds, and which anti-stealing model builds its URL and parses replies.
 */
package cn.zenrevik.service.remote.downloader.strategies;

import cn.zenrevik.service.remote.downloader.DownloadTask;
import cn.zenrevik.service.remote.downloader.antistealing.IAntiStealingModel;

public interface IStrategy {

	public abstract String createTempPath(DownloadTask task);

	public abstract String createSavePath(DownloadTask task);

	public abstract boolean onSuccess(DownloadTask task);

	public abstract IAntiStealingModel createUrlAndParser(DownloadTask task);
}
