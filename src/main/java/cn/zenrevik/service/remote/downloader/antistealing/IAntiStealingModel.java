/*
 * Contract for building a download URL from a task and signature, and for parsing a server reply,
 * as text or bytes, into a result.
 */
package cn.zenrevik.service.remote.downloader.antistealing;

import cn.zenrevik.service.remote.downloader.DownloadTask;

public interface IAntiStealingModel {
	public AntiStealing.AntiStealingResult parseResult(String json);
	public AntiStealing.AntiStealingResult parseResult(byte[] json);
	public String makeUrl(DownloadTask task, String sig);
}
