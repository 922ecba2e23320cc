/*
 * Carries the state of one download in the service process as public fields, with no behaviour of
 * its own. AntiStealing.request reads downloadStrategy to build its request, and antiResult has
 * the same type as the result that request hands back.
 */
package cn.zenrevik.service.remote.downloader;

import android.os.Handler;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.antistealing.AntiStealing;
import cn.zenrevik.service.remote.downloader.strategies.IStrategy;

/**
 * 服务进程里的一个下载任务
 */
public final class DownloadTask {
    public int taskID;
    public boolean started;
    public boolean running;
    public AIDLDownloadDelegate delegate;
    public DownType type;
    public Quality quality;
    public Music music;
    public String url;
    public String format;
    public String tempPath;
    public String savePath;
    public int bitrate;
    public Handler targetHandler; // 回调所在线程，null为主线程
    public AntiStealing.AntiStealingResult antiResult;
    public IStrategy downloadStrategy;
    public Sign sign; // CD任务：mid与大小
}
