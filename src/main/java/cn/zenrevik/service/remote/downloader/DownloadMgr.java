package cn.zenrevik.service.remote.downloader;

import android.os.Handler;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每个下载分组一个：排队，在下载线程上用DownloadCore一次执行一个任务
 */
public final class DownloadMgr implements DownloadCore.OnTaskFinishedListener {
    /**
     * Set once by init. Every method that posts to the download thread needs init to have run
     * first.
     */
    private static ThreadMessageHandler threadHandler;
    /**
     * init fills one manager per DownGroup. Before init, getInstance returns null.
     */
    private static final EnumMap<DownGroup, DownloadMgr> instances = new EnumMap<>(DownGroup.class);
    /**
     * IDs are shared by all groups and start at 1, so -1 never names a task and no two groups hold
     * the same ID.
     */
    private static final AtomicInteger lastTaskID = new AtomicInteger();

    private final DownloadCore core;
    private final LinkedList<DownloadTask> tasks = new LinkedList<>(); // 只在下载线程上访问

    private DownloadMgr(DownGroup group) {
        core = new DownloadCore(threadHandler, this, group.toString());
    }

    public static void init(ThreadMessageHandler handler) {
        threadHandler = handler;
        for (DownGroup group : DownGroup.values()) {
            instances.put(group, new DownloadMgr(group));
        }
    }

    public static DownloadMgr getInstance(DownGroup group) {
        return instances.get(group);
    }

    public int addTask(Music music, boolean isOrigSongUrl, DownType type, Quality quality, AIDLDownloadDelegate delegate, Handler targetHandler) {
        // The ID is returned before the task is queued. A removeTask posted later goes to the same
        // handler and runs after this add, so it still finds the task.
        return add(createTask(music, type, quality, delegate, targetHandler), false);
    }

    public int addTaskFirst(Music music, boolean isOrigSongUrl, DownType type, Quality quality, AIDLDownloadDelegate delegate, Handler targetHandler) {
        return add(createTask(music, type, quality, delegate, targetHandler), true);
    }

    // CD任务：经P2P按mid和大小取文件，存到savePath
    public int addTask(long mid, long size, String savePath, int downType, AIDLDownloadDelegate delegate, Handler targetHandler) {
        // downType is a DownType ordinal. A value out of range throws
        // ArrayIndexOutOfBoundsException.
        DownloadTask task = createTask(null, DownType.values()[downType], null, delegate, targetHandler);
        task.sign = new Sign(mid, size);
        task.savePath = savePath;
        return add(task, false);
    }

    public int addTask(String url, String savePath, DownType type, AIDLDownloadDelegate delegate, Handler targetHandler) {
        DownloadTask task = createTask(null, type, null, delegate, targetHandler);
        task.url = url;
        task.savePath = savePath;
        return add(task, false);
    }

    public int getCurrentTaskID() {
        // Copied to a local so the null check and the ID read see the same task.
        DownloadTask task = core.task;
        return task == null ? -1 : task.taskID;
    }

    // deletePlayed：连已下载的部分一起删
    public static void removeTask(final int taskId, final boolean deletePlayed) {
        MsgMgr.asyncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                // Task IDs are unique across groups, so only the manager holding the task matches.
                for (DownloadMgr mgr : instances.values()) {
                    mgr.remove(taskId, deletePlayed);
                }
            }
        });
    }

    // 排在下载线程所有消息之前：停下正在下载的，丢掉排队的
    public static void stopNow() {
        // This runs ahead of add and remove messages already posted. Adds posted before this call
        // but not yet run still queue and start afterwards.
        threadHandler.getHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                for (DownloadMgr mgr : instances.values()) {
                    mgr.tasks.clear();
                    mgr.core.stop(false);
                }
            }
        });
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        // DownloadCore清理完之后再开始下一个
        MsgMgr.asyncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                startNext();
            }
        });
    }

    private static DownloadTask createTask(Music music, DownType type, Quality quality, AIDLDownloadDelegate delegate, Handler targetHandler) {
        DownloadTask task = new DownloadTask();
        task.taskID = lastTaskID.incrementAndGet();
        task.music = music;
        task.type = type;
        task.quality = quality;
        task.delegate = delegate;
        task.targetHandler = targetHandler;
        return task;
    }

    private int add(final DownloadTask task, final boolean first) {
        MsgMgr.asyncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
            @Override
            public void call() {
                if (first) {
                    tasks.addFirst(task);
                } else {
                    tasks.addLast(task);
                }
                startNext();
            }
        });
        return task.taskID;
    }

    private void startNext() {
        // Each group runs one task at a time. A new task starts only when the core is idle.
        if (core.task == null && !tasks.isEmpty()) {
            core.start(tasks.poll());
        }
    }

    private void remove(int taskId, boolean deletePlayed) {
        // Drops the task if it is still queued. Otherwise, if it is the running one, it is stopped
        // below.
        tasks.removeIf(t -> t.taskID == taskId);
        DownloadTask task = core.task;
        if (task != null && task.taskID == taskId) {
            core.stop(false);
            if (deletePlayed) {
                // Only the running task's temp file is deleted. Queued tasks are just dropped.
                DownCacheMgr.deleteTempFile(task.tempPath);
            }
            // startNext does nothing while core.task is still set.
            startNext();
        }
    }
}
