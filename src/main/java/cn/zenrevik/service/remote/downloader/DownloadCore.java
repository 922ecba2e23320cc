/*
 * Drives one download at a time through a step machine on a single handler thread. start() picks
 * the first Step, and process() keeps calling processStep() until a step returns WAITING. The
 * HTTP, anti-stealing and P2P callbacks later set currentStep and call process() again. A task
 * with music data first looks for a finished or partial cache file, then asks AntiStealing for a
 * URL and sign, then downloads by P2P or HTTP with retries. At the end the task's strategy builds
 * the save path before the delegate is told of success or failure. The task, transfer handles,
 * retry counters and progress fields are shared by all these paths and reset together by clear().
 */
package cn.zenrevik.service.remote.downloader;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.p2p.FileServerJNI;
import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.http.HttpResult;
import cn.zenrevik.player.http.HttpSession;
import cn.zenrevik.player.http.IHttpNotify;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.IOUtils;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.remote.downloader.antistealing.AntiStealing;
import cn.zenrevik.service.remote.downloader.strategies.StrategyCreator;

import com.blankj.utilcode.util.NetworkUtils;
import com.kuwo.common.MMKVUtils;

import java.io.File;
import java.io.FileInputStream;

public final class DownloadCore implements IHttpNotify, AntiStealing.AntiStealingDelegate, KwTimer.Listener {
    /**
     * Number of progress samples kept in speedSlot; the speed comes from the gap between the
     * newest sample and the oldest one still in the ring.
     */
    private static final int SPEEDSLOT_SIZE = 5;

    /**
     * Music types 5 and 6 are recorded in MMKV per mid, so a later request can tell that an
     * earlier one for the same mid had one of these types.
     */
    private static final int TYPE_TRY1 = 5;
    private static final int TYPE_TRY2 = 6;
    /**
     * Type read back from MMKV for the current mid in findFinishedFile, 0 when nothing was
     * recorded; onAntiStealingFinished reuses it to decide whether a finished cache file may be
     * used.
     */
    private int mLastType;

    public interface OnTaskFinishedListener {
        public void onTaskFinished(DownloadTask task);
    }

    public DownloadTask task;

    private ThreadMessageHandler threadHandler;
    /**
     * Id of the looper thread behind threadHandler; the entry points assert they run there, so the
     * fields below are touched from one thread only.
     */
    private long threadID;

    private String TAG = "DownloadCore";
    private int takeOfCostTryCount = 0;
    private OnTaskFinishedListener onFinishedListener;

    private AntiStealing antiStealing;

    private HttpSession currentHttp;
    /**
     * Handle returned by JNIP2P.down, 0 when no P2P transfer is active; P2P callbacks compare
     * their handle against it to drop events from cancelled or replaced transfers.
     */
    private long currentP2PTask;

    private Step currentStep;
    private Step lastStep = null;

    private DownloadDelegate.ErrorCode errorCode;

    /**
     * retryTimes counts every failed attempt, HTTP or P2P, and is compared with maxRetryTimes;
     * httpRetryTimes counts only HTTP failures and selects the resource-proxy attempt.
     */
    private int retryTimes;
    private int httpRetryTimes;
    /**
     * Limits the start notification to one per run of this core; reset in clear().
     */
    private boolean sendStartNotify;
    /**
     * Byte sizes of the current file: totalSize as reported when a transfer starts, currentSize as
     * the resume point or the latest saved position.
     */
    private int totalSize;
    private int currentSize;
    private int[] speedSlot = new int[SPEEDSLOT_SIZE];
    private int nextSpeedSlotPos;

    private KwTimer progressNotifyTimer;

    /**
     * Info file holding the resume position for task.tempPath; created in the start callbacks when
     * none exists.
     */
    private File infoFile;

    /**
     * Steps handled by processStep(); CHECK_AUTH runs the same anti-stealing request as
     * ANTISTEALING, and TAKEOFF_COST runs the same downFinish() as DOWNFINISH, so each pair
     * differs only in what is logged.
     */
    private static enum Step {
        FIND_FINISHED_FILE,
        FIND_PART_FILE,
        CHECK_AUTH,
        ANTISTEALING,
        REALDOWNLOAD,
        TAKEOFF_COST,
        DOWNFINISH,
        NOTIFYSUCCESS,
        FAILED,

        WAITING, // 正在等待antistealing或者http请求
        AUTOSTOP, // 自动调用stop()
    }

    /**
     * Must be given the handler whose thread will call start() and stop() and receive callbacks,
     * because threadID is taken from that handler's looper. A non-empty TAGAppend prefixes the log
     * tag and is also passed to AntiStealing.
     */
    protected DownloadCore(ThreadMessageHandler handler, OnTaskFinishedListener onFinishedListener, String TAGAppend) {
        threadHandler = handler;
        threadID = threadHandler.getHandler().getLooper().getThread().getId();
        this.onFinishedListener = onFinishedListener;

        if (!TextUtils.isEmpty(TAGAppend)) {
            TAG = TAGAppend + "_" + TAG;
        }
        antiStealing = new AntiStealing(this, TAGAppend);
        progressNotifyTimer = new KwTimer(this);
    }

    /**
     * Requires the core to be idle, with task null because it was never started or was cleared by
     * stop or autoStop. A task with music begins at the cache lookup. A task with only a URL, or a
     * CD task, skips cache and anti-stealing and goes straight to REALDOWNLOAD with a temp path
     * from its strategy. Retry counters restart at 0, and process() runs the first steps
     * synchronously.
     */
    protected void start(DownloadTask task) {
        KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
        KwDebug.classicAssert(this.task == null, "没stop就sart");
        Log.i(TAG, "start");

        this.task = task;

        this.task.running = true;
        // A strategy chosen by type is created only when the caller supplied none; it later builds
        // the temp and save paths and finishes the file.
        if (this.task.downloadStrategy == null) {
            this.task.downloadStrategy = StrategyCreator.createStrategy(this.task.type);
        }

        if (this.task.music != null) {
            Log.i(TAG, "start:" + this.task.music.getName());
            currentStep = Step.FIND_FINISHED_FILE;
        } else if (this.task.url == null && this.task.type != DownType.CD) {
            KwDebug.classicAssert(false);
        } else {
            if (TextUtils.isEmpty(this.task.tempPath)) {
                this.task.tempPath = this.task.downloadStrategy.createTempPath(this.task);
            }
            currentStep = Step.REALDOWNLOAD;
        }

        retryTimes = 0;
        httpRetryTimes = 0;
        process();
    }


    /**
     * keepP2PCache is passed on to clear(), which consults it only when a P2P transfer is active.
     */
    protected void stop(boolean keepP2PCache) {
        KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
        Log.i(TAG, "stop");
        this.clear(keepP2PCache);
    }

    /**
     * MIN stands for no running task.
     */
    protected DownType getCurrentDownType() {
        if (task == null) {
            return DownType.MIN;
        }
        return task.type;
    }

    /**
     * Cancels everything in flight (timer, HTTP session, P2P transfer, anti-stealing request)
     * before dropping the task. P2P callbacks that still arrive are ignored because currentP2PTask
     * is now 0. The error code goes back to SUCCESS, which downFailed() turns into OTHERS when no
     * later cause was set.
     */
    private void clear(boolean keepP2PCache) {
        progressNotifyTimer.stop();
        if (currentHttp != null) {
            currentHttp.cancel();
            currentHttp = null;
        }

        if (currentP2PTask != 0) {
            JNIP2P.cancel(currentP2PTask);
            currentP2PTask = 0;
            if (!keepP2PCache) {
                deleteP2PCache();
            }
        }

        antiStealing.cancel();

        if (task != null) {
            task.running = false;
            task = null;
        }
        infoFile = null;

        this.setError(DownloadDelegate.ErrorCode.SUCCESS);
        totalSize = 0;
        currentSize = 0;
        currentStep = Step.WAITING;
        sendStartNotify = false;
    }

    /**
     * Runs steps back to back on the calling thread. A step that starts asynchronous work returns
     * WAITING, and the callback that ends that work sets currentStep and calls process() again.
     */
    private void process() {
        while(true) {
            Step next = processStep();
            if (next == Step.WAITING) {
                break;
            }
            currentStep = next;
        }
    }

    /**
     * Looks for a fully downloaded file for this type, quality and mid. If that file may be used,
     * the task finishes at once through onImmediatelyFinish; otherwise it moves on to the
     * partial-file search.
     */
    private Step findFinishedFile() {
        long mid = task.music.getMid();
        // A mid of 0 or less falls back to the sign parsed as a long; a sign that is not a number
        // makes Long.parseLong throw NumberFormatException.
        if (mid <= 0) {
            mid = Long.parseLong(task.music.getSign());
        }
        DownloadSongInfo downloadSongInfo = DownCacheMgr.getFinishedSong(task.type, task.quality, mid);
        // For playback with no network, or on mobile data other than 4G, a song from the download
        // list is accepted when no finished cache entry exists, so the song can play without
        // streaming.
        if (downloadSongInfo == null && 
        		task.type == DownType.PLAY) {
        	if (!NetworkUtils.isConnected() || (NetworkUtils.isMobileData() && !NetworkUtils.is4G())) {
        		downloadSongInfo = DownCacheMgr.getDownloadSong(task.music);
        	}
        }

        // Types 5 and 6 are stored under the mid, and the stored value is then read back into
        // mLastType; for other types the value left by an earlier request, or 0, is read.
        if(task.music.getType() == TYPE_TRY1 || task.music.getType() == TYPE_TRY2) {
            MMKVUtils.getInstance().putInt(String.valueOf(task.music.getMid()),task.music.getType());
        }
        mLastType = MMKVUtils.getInstance().getInt(String.valueOf(task.music.getMid()),0);

        // Example: an earlier request stored type 5 and this one has type 1, so the finished file
        // is skipped, the key is removed and the search moves to partial files. If this request is
        // also type 5 or 6, or nothing was stored, the file is used.
        if (downloadSongInfo != null && !TextUtils.isEmpty(downloadSongInfo.path)) {
			// 上次记录的类型为5或6而当前类型不是时，不直接使用已完成的文件
    		if((mLastType != TYPE_TRY1 && mLastType != TYPE_TRY2) || ((task.music.getType() == TYPE_TRY1 || task.music.getType() == TYPE_TRY2))){
                return onImmediatelyFinish(downloadSongInfo);
        	}else{
        		MMKVUtils.getInstance().removeKey(String.valueOf(task.music.getMid()));
        		return Step.FIND_PART_FILE;
        	}
        }

        return Step.FIND_PART_FILE;
    }

    /**
     * Needs a network, because every later path fetches data. Chooses which temp file to resume:
     * the cache manager's unfinished file for this type, quality and mid, or the temp path already
     * on the task.
     */
    private Step findPartFile() {
        if (!NetworkUtils.isConnected()) {
            setError(DownloadDelegate.ErrorCode.NO_NET);
            return Step.FAILED;
        }

        long mid = task.music.getMid();
        if (mid <= 0) {
            mid = Long.parseLong(task.music.getSign());
        }

        String path = DownCacheMgr.getUnFinishedSong(task.type, task.quality, mid);
        if (TextUtils.isEmpty(path)) {
            path = task.tempPath;
        } else {
            // When both files exist and differ, an empty task temp file loses at once; otherwise
            // the one with the larger downloaded fraction wins. Example: continue position
            // 3,000,000 in a 4,000,000-byte temp file (0.75) beats 1,000,000 of 5,000,000 (0.2),
            // so tempPath is kept.
            if (!TextUtils.isEmpty(task.tempPath) && !task.tempPath.equals(path)) {
                long tempSize = KwFileUtils.getFileSize(task.tempPath);
                if (tempSize == 0) {
                    // The anti-stealing result is cleared whenever the cache file replaces the
                    // task's temp file, so it is not carried over to a different file.
                    task.antiResult = null;
                } else {
                    long foundSize = KwFileUtils.getFileSize(path);
                    // 保留已下载比例更高的临时文件
                    if (DownCacheMgr.getContinuePos(DownCacheMgr.findInfoFile(task.tempPath)) / ((float) tempSize) >
                            DownCacheMgr.getContinuePos(DownCacheMgr.findInfoFile(path)) / ((float) foundSize)) {
                        path = task.tempPath;
                    } else {
                        task.antiResult = null;
                    }
                }
            }
        }

        task.tempPath = path;

        // Format and bitrate are read from the chosen file, so they match the file that will be
        // resumed.
        if (!TextUtils.isEmpty(task.tempPath)) {
            task.format = DownCacheMgr.getSongFormat(task.tempPath);
            task.bitrate = DownCacheMgr.getBitrateFromCacheFileName(task.tempPath);
        }

        // SONG and WIFIDOWN go through CHECK_AUTH, which processStep serves with the same
        // anti-stealing request as ANTISTEALING.
        if (task.type == DownType.SONG || task.type == DownType.WIFIDOWN) {
            return Step.CHECK_AUTH;
        }
        return Step.ANTISTEALING;
    }

    /**
     * P2P is allowed only when four conditions hold: the native library is loaded, Wi-Fi is
     * connected, the p2p_open config is on (default true) and the user falls inside p2p_percent
     * (default 100). Example: with percent 30, user id 1234 gives 1234 % 100 = 34, which is not
     * below 30, so P2P is off. With the default of 100, every remainder passes.
     */
    private boolean IsOpenP2P(int retrytimes) {
        if (!FileServerJNI.gbLoadP2PLib) {
            return false;
        }

		boolean config = ConfigManager.getBoolValue("p2p", "p2p_open", true);
		int percent = ConfigManager.getIntValue("p2p", "p2p_percent", 100);
		try {

			if (PlayerApp.getInstance().getCurrentUserId() % 100 >= percent) {
				config = false;
			}
		} catch (NumberFormatException e) {
			config = false;
		}

		if (!NetworkUtils.isWifiConnected()) { // 非wifi下不使用p2p
			return false;
		}

		return config;
	}

    /**
     * Passes the signature stored with the current temp file, or null when there is no temp path.
     * The answer arrives later in onAntiStealingFinished, so this step returns WAITING.
     */
    private Step antiStealing() {
        String sig = null;
        if (task.tempPath != null) {
            sig = DownCacheMgr.getAntiStealingSig(task.tempPath);
        }

        antiStealing.request(task, sig);
        return Step.WAITING;
    }

    /**
     * Starts or resumes the transfer into task.tempPath at the position saved in its info file,
     * choosing P2P or HTTP by type, config and attempt number. Once a transfer is started it
     * returns WAITING, and the HTTP or P2P callbacks choose the next step.
     */
    private Step realDownload() {
        if (!NetworkUtils.isConnected()) {
            setError(DownloadDelegate.ErrorCode.NO_NET);
            return Step.FAILED;
        }
        int continuePoint = 0;
        infoFile = DownCacheMgr.findInfoFile(task.tempPath);
        if (infoFile != null) {
            continuePoint = DownCacheMgr.getContinuePos(infoFile);
            currentSize = continuePoint;

            // A saved position equal to the saved total size means the temp file is already
            // complete, so no transfer starts. SONG goes to TAKEOFF_COST and other types go to
            // DOWNFINISH; processStep handles both the same way.
            if (task.type == DownloadProxy.DownType.SONG) {
                if (continuePoint > 0 && continuePoint == DownCacheMgr.getSavedTotalSize(task.tempPath)) {
                    return Step.TAKEOFF_COST;
                }
            } else if (continuePoint > 0 && continuePoint == DownCacheMgr.getSavedTotalSize(task.tempPath)) {
                return Step.DOWNFINISH;
            }
        }

        String path = KwFileUtils.getFilePath(task.tempPath);
        if (!KwFileUtils.isExist(path)) {
            KwFileUtils.mkdir(path);
        }

        // At least 1 MiB (1024 * 1024 bytes) of external storage must be free before any transfer
        // starts; the exact check against the file size happens in the start callbacks.
        if (isNoSpace(1024 * 1024)) {
            setError(DownloadDelegate.ErrorCode.NOSPACE);
            return Step.FAILED;
        }

        if (task.type == DownType.CD) {
            if (!FileServerJNI.gbLoadP2PLib) { // CD只能走P2P，库不在时失败
                return Step.FAILED;
            }
            // CD uses the sign carried on the task and the FILE type string; the last flag is true
            // only for retryTimes 0 or 1.
            currentP2PTask = JNIP2P.down(task.sign.s1, task.sign.s2,
                    task.tempPath, DownType.FILE.toString(),
                    0,
                    continuePoint, "", 0, "", retryTimes <= 1, this);
            return Step.WAITING;
        }

        Sign sign = null;
        boolean openp2p = false;
        // A P2P sign exists only when the anti-stealing result allows P2P.
        if (task != null && task.antiResult != null && task.antiResult.openp2p) {
            sign = task.antiResult.getSign();
        }
        // P2P is chosen by attempt. For SONG only the first and the last attempt (retryTimes 0 and
        // 3) use P2P, so attempts 1 and 2 go over HTTP. PREFETCH uses P2P only on attempt 0, and
        // other types except KSING and FILE use it from retryTimes 2 on. When openp2p stays false,
        // or JNIP2P.down returns a zero handle, the code below falls back to HTTP.
        if ((IsOpenP2P(retryTimes)) && (sign != null)) {
            openp2p = false;
            if (retryTimes > 1 && task.type != DownType.KSING && task.type != DownType.FILE) {
                openp2p = true;
            }

            if (task.type == DownloadProxy.DownType.SONG) {
                if (retryTimes == 0 || retryTimes == maxRetryTimes(task.type)) {
                    openp2p = true;
                } else {
                    openp2p = false;
                }
            } else if (task.type == DownloadProxy.DownType.PREFETCH) {
				// 仅第一次使用p2p
				if (retryTimes != 0) {
					openp2p = false;
				} else {
					openp2p = true;
				}
			}
        } else {
            openp2p = false;
        }

        currentP2PTask = 0;
        if (openp2p) {
            // Bitrate is passed multiplied by 1024; the last flag is true only on the first
            // attempt of a SONG download.
            currentP2PTask = JNIP2P.down(sign.s1, sign.s2,
                    task.tempPath, task.type.toString(), task.bitrate*1024,
                    continuePoint, task.url, task.music.getMid(), task.music.getName(),
                    task.type == DownloadProxy.DownType.SONG && retryTimes == 0, this);
        }

        if (currentP2PTask == 0) {
            // The resource-proxy setting is consulted only for the HTTP attempt that follows
            // exactly one HTTP failure, and never for KSING or FILE; P2P failures do not advance
            // httpRetryTimes.
            boolean useResourceProxy = (httpRetryTimes == 1 &&
                    task.type != DownType.KSING && task.type != DownType.FILE) ?
                    ConfigManager.getBoolValue("download", "use_resource_proxy", true) : false;

            currentHttp = new HttpSession();
            // Session callbacks are delivered on this core's handler thread, which the thread
            // assertions in the IHttpNotify methods rely on.
            currentHttp.setNotitfyHandler(threadHandler.getHandler());
            if (useResourceProxy) { // 资源代理没有单独的地址：带原Host向同一服务重试
                currentHttp.setRequestHeader("Host", getUrlHost());
            }
            currentHttp.asyncDownload(task.url, continuePoint, task.tempPath, this);
        }

        return Step.WAITING;
    }

    /**
     * Asks the strategy for the final path, creates its directory and lets the strategy finish the
     * file. A false return is reported as IO_ERROR, which downFailed may turn into NOSPACE.
     */
    private Step downFinish() {
        task.savePath = task.downloadStrategy.createSavePath(task);
        String path = KwFileUtils.getFilePath(task.savePath);
        if (!KwFileUtils.isExist(path)) {
            KwFileUtils.mkdir(path);
        }

        if (!task.downloadStrategy.onSuccess(task)) {
            setError(DownloadDelegate.ErrorCode.IO_ERROR);
            return Step.FAILED;
        }

        return Step.NOTIFYSUCCESS;
    }

    /**
     * The task is captured in t because autoStop, the next step, clears the task field. Exceptions
     * from the delegate are swallowed, so they cannot break the step loop.
     */
    private Step notifySuccess() {
        if (task.delegate != null) {
            final DownloadTask t = task;
            notifyDelegate(new MsgMgr.Runner() {
                @Override
                public void call() {
                    try {
                        t.delegate.DownloadDelegate_Finish(t.taskID, DownloadDelegate.ErrorCode.SUCCESS.ordinal(), t.savePath);
                    } catch (Throwable throwable) {
                    }
                }
            });
        }
        return Step.AUTOSTOP;
    }

    /**
     * An IO error with under 16384 bytes free is reported as NOSPACE. A SUCCESS code left by
     * clear(), meaning no cause was recorded, becomes OTHERS, so the delegate never receives
     * SUCCESS with a failure.
     */
    private Step downFailed() {
        if (errorCode == DownloadDelegate.ErrorCode.IO_ERROR) {
            if (this.isNoSpace(16384)) {
                errorCode = DownloadDelegate.ErrorCode.NOSPACE;
            }
        }

        if (errorCode == DownloadDelegate.ErrorCode.SUCCESS) {
            errorCode = DownloadDelegate.ErrorCode.OTHERS;
        }

        if (task.delegate != null) {
            final DownloadTask t = task;
            final DownloadDelegate.ErrorCode err = errorCode;
            notifyDelegate(new MsgMgr.Runner() {
                @Override
                public void call() {
                    try {
                        t.delegate.DownloadDelegate_Finish(t.taskID, err.ordinal(), null);
                    } catch (Throwable throwable) {
                    }
                }
            });
        }
        return Step.AUTOSTOP;
    }

    /**
     * Tells the owner the task is done before clear() nulls the field, so the listener still
     * receives the task. clear(false) then cancels any P2P transfer without keeping its cache.
     */
    private Step autoStop() {
        onFinishedListener.onTaskFinished(task);
        clear(false);
        return Step.WAITING;
    }

    /**
     * Logs only when the step changes, then runs one step and returns the next; an unknown step
     * asserts and stops the task.
     */
    private Step processStep() {
        if (lastStep != currentStep) {
            Log.i(TAG, "Step " + currentStep);
            lastStep = currentStep;
        }

        switch (currentStep) {
            case FIND_FINISHED_FILE:
                return findFinishedFile();
            case FIND_PART_FILE:
                return findPartFile();
            case CHECK_AUTH:
            case ANTISTEALING:
                return antiStealing();
            case REALDOWNLOAD:
                return realDownload();
            case TAKEOFF_COST:
            case DOWNFINISH:
                return downFinish();
            case NOTIFYSUCCESS:
                return notifySuccess();
            case FAILED:
                return downFailed();
            case AUTOSTOP:
                return autoStop();
            default:
                KwDebug.classicAssert(false);
                return Step.AUTOSTOP;
        }
    }

    /**
     * The start callback is sent at most once per task, guarded by task.started, which stays true
     * across retries; sendStartNotify adds a second guard for each run of this core.
     */
    private void notifyStart(final int size, final int currentLen, final int bitrate, final DownloadDelegate.DataSrc dataSrc) {
        if (!task.started) {
            if (task.delegate != null) {
                final DownloadTask t = task;
                notifyDelegate(new MsgMgr.Runner() {
                    @Override
                    public void call() {
                        try {
                            t.delegate.DownloadDelegate_Start(t.taskID, t.url, t.tempPath, size, currentLen, bitrate, dataSrc.ordinal());
                        } catch (Throwable throwable) {
                        }
                    }
                });
            }
        }
        task.started = true;
    }

    /**
     * Uses the task's own handler when it has one, otherwise the application's main-thread
     * handler.
     */
    private void notifyDelegate(final MsgMgr.Runner runner) {
            MsgMgr.syncRunTargetHandler(task.targetHandler == null ? PlayerApp.getMainThreadHandler() : task.targetHandler, runner);
    }

    /**
     * Compares free external storage, in bytes, with needSpace.
     */
    private boolean isNoSpace(int needSpace) {
        return KwFileUtils.getAvailableExternalMemorySize() < needSpace;
    }

    private void setError(DownloadDelegate.ErrorCode errorCode) {
        this.errorCode = errorCode;
        Log.w(TAG, "down failed,err=" + errorCode);
    }

    /**
     * Rejects an HTTP result that looks like a text or web page instead of media: one where
     * 'html', 'http' or 'style' appears in the first 50 bytes, or fewer when the file is shorter.
     * Tasks with a music sign skip the check, and any error while reading counts as valid data.
     */
    private boolean checkData() {
        if (task.music != null && !TextUtils.isEmpty(task.music.getSign())) {
            return true;
        }

        try {
            FileInputStream fis = new FileInputStream(new File(task.tempPath));
            try {
                int len = fis.available();
                len = Math.min(len, 50);
                String head = IOUtils.readString(fis, len);
                if (head.indexOf("html") != -1 || head.indexOf("http") != -1) {
                    return false;
                }
                if (head.indexOf("style") != -1) {
                    return false;
                }
            } finally {
                fis.close();
            }
        } catch (Throwable th) {
        }

        return true;
    }

    /**
     * Serves a song from a finished cache file without downloading; the cached path becomes the
     * source for downFinish. The format comes from the native reader for kwm files and from the
     * file name otherwise, or is fixed to kwm for encrypted music. The whole file size is reported
     * as both total and current length, with source LOCAL_FULL.
     */
    private Step onImmediatelyFinish(DownloadSongInfo downloadSongInfo) {
        if (downloadSongInfo == null) {
            return Step.FAILED;
        }

        task.tempPath = downloadSongInfo.path;
        task.bitrate = downloadSongInfo.bitrate;
        if (task.music.encryptType == 0) {
            if (FileServerJNI.isKwmPocoFile(task.tempPath)) {
                task.format = FileServerJNI.getFormat(task.tempPath);
            } else {
                task.format = DownCacheMgr.getSongFormat(task.tempPath);
            }
        } else {
            task.format = "kwm";
        }
        totalSize = (int) KwFileUtils.getFileSize(task.tempPath);

        if (downFinish() == Step.FAILED) {
            return Step.FAILED;
        } else {
            // After finishing, the save path becomes the temp path, so the start notification
            // points at the final file.
            task.tempPath = task.savePath;
            notifyStart(totalSize, totalSize, task.bitrate, DownloadDelegate.DataSrc.LOCAL_FULL);
            return Step.NOTIFYSUCCESS;
        }
    }

    /**
     * Runs on the core thread once the anti-stealing request ends. On success the URL, format,
     * bitrate, play range and, when unknown, duration are copied onto the task. The finished-file
     * cache is then checked again with the final values, and the result picks the next step.
     * Failure ends the task with ANTISTEALING_FAILED.
     */
    @Override
    public void onAntiStealingFinished(final AntiStealing.AntiStealingResult antiResult, boolean succ) {
        KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
        if (task == null) {
            KwDebug.classicAssert(false, "step=" + currentStep + ",http=" + (currentHttp == null ? "null" : currentHttp) + ",anti=" + antiStealing.isRunning() + ",retry=" + retryTimes + ",timer=" + progressNotifyTimer.isRunnig());
            return;
        }

        if (succ) {
            Log.i(TAG, "Antistealing success");
            task.antiResult = antiResult;
            if (task.antiResult.sig == null) {
                // 如果antistealing给出的sig为null
                task.antiResult.sig = task.music.getSign();
            }
            task.url = antiResult.url;
            task.format = antiResult.format;
            task.bitrate = antiResult.bitrate;
            task.music.startTime = antiResult.start;
            task.music.endTime = antiResult.end;


            if (task.music.getDuration() <= 0) {
                task.music.setDuration(antiResult.duration);
            }

            long mid = task.music.getMid();
            if (mid <= 0) {
                mid = Long.parseLong(task.music.getSign());
            }
            DownloadSongInfo downloadSongInfo = DownCacheMgr.getFinishedSong(task.type, task.quality, mid);
            // Unlike findFinishedFile, a finished file is accepted here only when the stored type
            // is neither 5 nor 6, whatever the current type.
            if (downloadSongInfo != null && !TextUtils.isEmpty(downloadSongInfo.path) &&
                    (mLastType != TYPE_TRY1 && mLastType != TYPE_TRY2)) {
                currentStep = onImmediatelyFinish(downloadSongInfo);
            } else {
                // Otherwise the task resumes the unfinished file that matches this result, or a
                // new temp path. A different old temp file is deleted, so the task keeps only one
                // partial file.
                String unFinishedSong = DownCacheMgr.getUnFinishedSong(task.music.getMid(), task.antiResult, task.type);
                if (TextUtils.isEmpty(unFinishedSong)) {
                    unFinishedSong = task.downloadStrategy.createTempPath(task);
                }
                if (!TextUtils.isEmpty(task.tempPath) && !unFinishedSong.equals(task.tempPath)) {
                    DownCacheMgr.deleteTempFile(task.tempPath);
                }
                task.tempPath = unFinishedSong;
                currentStep = Step.REALDOWNLOAD;
            }

            // The delegate hears about the updated music fields before process() runs the chosen
            // step.
            notifyMusicChanged();
        } else {
            Log.w(TAG, "Antistealing failed");
            setError(DownloadDelegate.ErrorCode.ANTISTEALING_FAILED);
            currentStep = Step.FAILED;
        }
        process();
    }

    private void notifyMusicChanged() {
        if (task.delegate != null) {
            final DownloadTask t = task;
            notifyDelegate(new MsgMgr.Runner() {
                @Override
                public void call() {
                    try {
                        t.delegate.MusicChanged(t.music);
                    } catch (Throwable throwable) {
                    }
                }
            });
        }
    }

    /**
     * Called when the HTTP response starts. totalSize is checked against free space before
     * anything is written, and the info file is created with that size only when none exists, so a
     * resumed file keeps its stored position.
     */
    @Override
    public void IHttpNotifyStart(HttpSession httpSession, int totalSize, HttpResult httpResult) {
        KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
        KwDebug.classicAssert(currentHttp != null);

        if (task == null) {
            KwDebug.classicAssert(false, "step=" + currentStep + ",http=" + (currentHttp == null ? "null" : currentHttp) + ",anti=" + antiStealing.isRunning() + ",retry=" + retryTimes + ",timer=" + progressNotifyTimer.isRunnig());
            setError(DownloadDelegate.ErrorCode.OTHERS);
            currentStep = Step.FAILED;
            process();
            return;
        }

        Log.i(TAG, "http down start retryTimes:" + retryTimes);
        if (isNoSpace(totalSize)) {
            setError(DownloadDelegate.ErrorCode.NOSPACE);
            currentStep = Step.FAILED;
            process();
        } else {
            if (infoFile == null || !infoFile.exists()) {
                infoFile = DownCacheMgr.createInfoFile(task.tempPath, task.type, totalSize);
            }

            // DataSrc is LOCAL_PART when realDownload loaded a positive resume position and NET
            // when starting from zero. KSING always reports the task bitrate; other types report 0
            // while no anti-stealing result exists.
            if (task.delegate != null && !sendStartNotify) {
                DownloadDelegate.DataSrc ds;
                if (currentSize > 0) {
                    ds = DownloadDelegate.DataSrc.LOCAL_PART;
                } else {
                    ds = DownloadDelegate.DataSrc.NET;
                }
                KwDebug.classicAssert(!TextUtils.isEmpty(DownCacheMgr.getSongFormat(task.tempPath)), task.tempPath);
                sendStartNotify = true;
                if (task.type == DownType.KSING) {
                    notifyStart(totalSize, currentSize, task.bitrate, ds);
                } else {
                    notifyStart(totalSize, currentSize, task.antiResult == null ? 0 : task.bitrate, ds);
                }
            }

            // Speed slots restart at zero for each new transfer, so the first speeds are measured
            // from 0 until the ring fills.
            this.totalSize = totalSize;

            // 重置测速槽，之后用它计算速度
            for (int i = 0; i < SPEEDSLOT_SIZE; ++i) {
                speedSlot[i] = 0;
            }
            nextSpeedSlotPos = 0;
        }
    }

    @Override
    public void onTimer(KwTimer kwTimer) {
        notifyDownloadProgress();
    }

    /**
     * A single instance per core is repacked for every progress tick instead of allocating a new
     * runner. It skips delivery while the app is exiting and swallows delegate exceptions.
     */
    static final class ProgressRunner extends MsgMgr.Runner{
        DownloadTask task;
        int totalSize;
        int currentSize;
        float speed;

        // 复用同一个Runner对象
        public ProgressRunner pack(DownloadTask task, int totalSize, int currentSize, float speed) {
            this.task = task;
            this.totalSize = totalSize;
            this.currentSize = currentSize;
            this.speed  = speed;
            return this;
        }
        @Override
        public void call() {
            if (PlayerApp.isExiting()) {
                return;
            }

            try {
                task.delegate.DownloadDelegate_Progress(task.taskID, totalSize, currentSize, speed);
            } catch (Throwable th) {
            }
        }
    }

    private ProgressRunner progressRunner = new ProgressRunner();

    /**
     * Records currentSize in the ring buffer and derives the speed from the oldest sample still
     * stored, which sits at the next write position. The factor is ticks per second: P2P ticks
     * every 500 ms (2 per second) and HTTP every 100 ms (10 per second). Example over HTTP: newest
     * 1,126,400 and oldest 1,024,000 give 102,400 * 10 / 5 / 1024 = 200 KB/s. Negative results are
     * clamped to 0.
     */
    private void notifyDownloadProgress() {
        if (task.delegate != null) {
            speedSlot[nextSpeedSlotPos] = currentSize;
            nextSpeedSlotPos++;
            if (nextSpeedSlotPos >= SPEEDSLOT_SIZE) {
                nextSpeedSlotPos = 0;
            }

            int averageDownSize = currentSize - speedSlot[nextSpeedSlotPos];
            // P2P每500ms一次，HTTP每100ms一次
            float 	fSpeed = averageDownSize * (currentP2PTask != 0 ? 2.0f : 10.0f) / SPEEDSLOT_SIZE / 1024.0f; // KB/s
            if (fSpeed < 0) {
                fSpeed = 0.0f;
            }
            notifyDelegate(progressRunner.pack(task, totalSize, currentSize, fSpeed));
        }

    }

    /**
     * Saves the resume position on every HTTP chunk. During the first 5% of the file, progress is
     * sent on every chunk; after that the 100 ms timer takes over. Example: with 4,000,000 bytes
     * total, 200,000 * 20 = 4,000,000 is not above the total, so progress goes out directly, while
     * 200,001 starts the timer. The 20L keeps the product in long arithmetic, so large sizes
     * cannot overflow int.
     */
    @Override
    public void IHttpNotifyProgress(HttpSession httpSession, final int totalSize, final int downloadedSize, byte[] data, int dataLen) {
        if (PlayerApp.isExiting()) {
            return ;
        }
        DownCacheMgr.saveContinuePos(infoFile, task.type, downloadedSize);
        this.currentSize = downloadedSize;
        if ((downloadedSize * 20L) <= totalSize) {
            notifyDownloadProgress();
        } else {
            if (!progressNotifyTimer.isRunnig() && currentHttp != null) {
                progressNotifyTimer.start(100);
            }
        }
    }

    /**
     * A finished HTTP body that fails checkData is deleted and handled as a failure, so it counts
     * against the normal retry limit. A good body goes to TAKEOFF_COST for SONG and WIFIDOWN, else
     * to DOWNFINISH.
     */
    @Override
    public void IHttpNotifyFinish(HttpSession httpSession, HttpResult result) {
        KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
        KwDebug.classicAssert(currentHttp != null);

        Log.i(TAG, "http down finish retryTimes:" + retryTimes);
        if (!checkData()) {
            KwFileUtils.deleteFile(task.tempPath);
            IHttpNotifyFailed(httpSession, result);
        } else {
            currentHttp = null;
            if (task.type == DownType.SONG || task.type == DownType.WIFIDOWN) {
                currentStep = Step.TAKEOFF_COST;
            } else {
                currentStep = Step.DOWNFINISH;
            }
            process();
        }
    }

    /**
     * Retries from REALDOWNLOAD while at least 16384 bytes are free and retryTimes is below
     * maxRetryTimes, so a SONG gets up to four attempts and other types three. The resume position
     * saved in the info file lets the next attempt continue. Otherwise the task fails with NOSPACE
     * or NET_ERROR.
     */
    @Override
    public void IHttpNotifyFailed(HttpSession httpSession, HttpResult result) {
        KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
        KwDebug.classicAssert(currentHttp != null);

        currentHttp = null;
        boolean nospace = isNoSpace(16384);

        if (!nospace && retryTimes < maxRetryTimes(task.type)) {
            progressNotifyTimer.stop();
            retryTimes++;
            httpRetryTimes++;
            Log.i(TAG, "http down failed retryTimes:" + retryTimes);
                currentStep = Step.REALDOWNLOAD;
        } else {
            if (nospace) {
                setError(DownloadDelegate.ErrorCode.NOSPACE);
            } else {
                setError(DownloadDelegate.ErrorCode.NET_ERROR);
            }
            currentStep = Step.FAILED;
        }
        process();
    }

    /**
     * Logs the handle once on the calling thread and once more after a hop onto the core thread.
     */
    public void OnJniTest(long p2pTask) {
        Log.e("DownloadCore", "JniTest:" + p2pTask);

        MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                Log.e("DownloadCore", "JniTestCall:" + p2pTask);
            }
        });
    }

    // on p2p thread
    public void OnStart(final long p2pTask, final int totalSize) {
        // Each P2P callback moves onto the core thread before touching state and drops events
        // whose handle no longer matches currentP2PTask. This start handling mirrors
        // IHttpNotifyStart. It also starts the 500 ms progress timer, because P2P progress only
        // saves the position and never starts the timer.
        MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                KwDebug.classicAssert(Thread.currentThread().getId() == threadID);

                Log.i(TAG, "p2p down start111");
                if (p2pTask != currentP2PTask) {
                    return;
                }

                KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
                KwDebug.classicAssert(currentP2PTask != 0);

                if (task == null) {
                    KwDebug.classicAssert(false, "step=" + currentStep + ",http=" + (currentHttp == null ? "null" : currentHttp) + ",anti=" + antiStealing.isRunning() + ",retry=" + retryTimes + ",timer=" + progressNotifyTimer.isRunnig());
                    return;
                }

                Log.i(TAG, "p2p down start222");
                if (isNoSpace(totalSize)) {
                    setError(DownloadDelegate.ErrorCode.NOSPACE);
                    currentStep = Step.FAILED;
                    process();
                } else {
                    if (infoFile == null || !infoFile.exists()) {
                        infoFile = DownCacheMgr.createInfoFile(task.tempPath, task.type, totalSize);
                    }

                    if (task.delegate != null && !sendStartNotify) {
                        DownloadDelegate.DataSrc ds;
                        if (currentSize > 0) {
                            ds = DownloadDelegate.DataSrc.LOCAL_PART;
                        } else {
                            ds = DownloadDelegate.DataSrc.NET;
                        }
                        KwDebug.classicAssert(!TextUtils.isEmpty(DownCacheMgr.getSongFormat(task.tempPath)), task.tempPath);
                        sendStartNotify = true;
                        notifyStart(totalSize, currentSize, task.antiResult == null ? 0 : task.bitrate, ds);
                    }

                    DownloadCore.this.totalSize = totalSize;
                    progressNotifyTimer.start(500);
                    // 重置测速槽，之后用它计算速度
                    for (int i = 0; i < SPEEDSLOT_SIZE; ++i) {
                        speedSlot[i] = 0;
                    }
                    nextSpeedSlotPos = 0;
                }
            }
        });
    }

    // on p2p thread
    public void OnProgress(final long p2pTask, int total, final int currentSize) {
        MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                KwDebug.classicAssert(Thread.currentThread().getId() == threadID);

                if (PlayerApp.isExiting()) {
                    return;
                }

                if (p2pTask != currentP2PTask) {
                    return;
                }
                // Only the resume position and currentSize change here; the 500 ms timer started
                // in OnStart reports the progress.
                DownCacheMgr.saveContinuePos(infoFile, task.type, currentSize);
                DownloadCore.this.currentSize = currentSize;
            }
        });
    }

    // on p2p thread
    public void OnComplete(final long p2pTask, final int state, final String log) {
        MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                KwDebug.classicAssert(Thread.currentThread().getId() == threadID);

                if (p2pTask != currentP2PTask) {
                    return;
                }
                KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
                KwDebug.classicAssert(currentP2PTask != 0);

                Log.i(TAG, "p2p down finish retryTimes:" + retryTimes);

                Log.d(TAG, "P2P OnComplete:" + log);

                deleteP2PCache();
                currentP2PTask = 0;

                // Routes by type to TAKEOFF_COST or DOWNFINISH, as the HTTP finish does.
                if (task.type == DownType.SONG || task.type == DownType.WIFIDOWN) {
                    currentStep = Step.TAKEOFF_COST;
                } else {
                    currentStep = Step.DOWNFINISH;
                }
                process();
            }
        });
    }

    // on p2p thread
    public void OnFailed(final long p2pTask, final String log) {
        MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                KwDebug.classicAssert(Thread.currentThread().getId() == threadID);

                if (p2pTask != currentP2PTask) {
                    return;
                }
                KwDebug.classicAssert(Thread.currentThread().getId() == threadID);
                KwDebug.classicAssert(currentP2PTask != 0);
                currentP2PTask = 0;

                boolean nospace = isNoSpace(16384);
                // Same retry rule as IHttpNotifyFailed, but only retryTimes advances, so the
                // resource-proxy choice for a later HTTP attempt depends on HTTP failures alone.
                if (!nospace && retryTimes < maxRetryTimes(task.type)) {
                    progressNotifyTimer.stop();
                    retryTimes++;
                    Log.i(TAG, "p2p down failed retryTimes:" + retryTimes);

                    Log.d(TAG, "P2P OnFailed:" + log);
                        currentStep = Step.REALDOWNLOAD;
                } else {
                    if (nospace) {
                        setError(DownloadDelegate.ErrorCode.NOSPACE);
                    } else {
                        setError(DownloadDelegate.ErrorCode.NET_ERROR);
                    }
                    deleteP2PCache();
                    currentStep = Step.FAILED;
                }
                process();
            }
        });
    }

    @Deprecated
    private void deleteP2PCache() {
        return;
    }

    /**
     * Retries allowed after the first attempt: 3 for SONG and 2 for every other type.
     */
    private int maxRetryTimes(DownType type) {
        return type == DownType.SONG ? 3 : 2;
    }


    /**
     * Returns the part of task.url between the first "//" and the next "/". It returns the whole
     * URL when either is missing and an empty string for a null URL. The result is used as the
     * Host header on the resource-proxy attempt.
     */
    private String getUrlHost() {
        String url = task.url;
        if (url == null) {
            return "";
        }

        try {
            int httpIndex = url.indexOf("//");
            if (httpIndex == -1) {
                return task.url;
            }

            httpIndex += 2;
            int endIndex = url.indexOf("/", httpIndex);
            if (endIndex == -1) {
                return task.url;
            }

            url = url.substring(httpIndex, endIndex);
        } catch (Exception e) {
            Log.d(TAG, "getUrlHost error: " + task.url);
        }
        return url;
    }
}
