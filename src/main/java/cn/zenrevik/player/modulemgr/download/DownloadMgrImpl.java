/*
 * Keeps the current user's download queue and finished-song list, runs at most one download at a
 * time through the download service proxy, and writes added, deleted and updated songs to the
 * download table. On init it reads the table on a pool thread, splits rows into finished,
 * unfinished and other users' songs, and rebuilds the queue as paused tasks. Adding, pausing,
 * resuming and deleting change task states and then call startNextTask, which hands the first
 * waiting task that fits in free space to the service and records it in curTask and
 * downloadingCount. Service callbacks for that task update its size, progress and final state,
 * move successful songs to the finished list, trim that list to 30, and start the next task.
 * Observers hear of every state, progress, list and tip change through MsgMgr.
 */
package cn.zenrevik.player.modulemgr.download;

import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.config.ConfigManager;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.entity.DownloadEntity;
import cn.zenrevik.player.database.entity.EntityConvert;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.AppObserver;
import cn.zenrevik.player.observers.IDownloadMgrObserver;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.KwThreadPool;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.ServiceMgr;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Finished tasks leave the queue at once, so the queue holds only Waiting, Downloading, Paused and
 * Failed entries, and at most one of them is the running curTask.
 */
public class DownloadMgrImpl implements IDownloadMgr {

    /* 数据库表级别操作 */
    private static final int DB_NULL = 0;
    /**
     * Operation codes handed to asyncSaveDB through notifyListChange; calls with needSaveDB false
     * pass 0, which is never read.
     */
    private static final int DB_INSERT = 1;
    private static final int DB_DELETE = 2;
    private static final int DB_UPDATE = 3;

    //同时下载的任务数
    private static final int MAX_DOWNLOAD_COUNT = 1;
    //最大重试次数
    private static final int MAX_RETRY_TIMES = 3;
    //最大缓存多少文件
    private static final int MAX_SAVE_COUNT = 30;

    //排序方式
    private static final int SORT_CREATEDATE = 1;
    /**
     * Sort types accepted by sortFinished and stored under the local_sort_type setting.
     */
    private static final int SORT_MUSICNAME = 2;

    private static final String TAG = "DownloadMgrImpl";
    //当前正在下载的
    private static DownloadTask curTask = null;

    //当前用户id
    private long mCurrentUserID = 0;

    //下载列表
    private ArrayList<DownloadTask> tasks = new ArrayList<>();
    //完成列表
    private ArrayList<Music> finishedList = new ArrayList<>();
    //其他人的列表
    private ArrayList<Music> otherList = new ArrayList<>();
    //正在下载的任务数
    private int downloadingCount = 0;

    /**
     * Starts listening for network changes, then loads asynchronously, so getAllTasks and
     * getFinishedList return empty lists until the load's runner replaces them.
     */
    @Override
    public final void init() {
        MsgMgr.attachMessage(MsgID.OBSERVER_APP, appObserver);
        loadMusicFromDB();
    }

    /**
     * Resets the download_add_count setting to 0 and stops listening for network changes; queued
     * tasks and any running download are not touched.
     */
    @Override
    public final void release() {
        ConfigManager.setIntValue("download", "download_add_count", 0, false);
        MsgMgr.detachMessage(MsgID.OBSERVER_APP, appObserver);
    }

    //从数据库加载任务
    private void loadTasks() {
        ArrayList<Music> finishList = new ArrayList<>();
        ArrayList<Music> downingList = new ArrayList<>();
        ArrayList<Music> oList = new ArrayList<>();
        try {
            // Reads every row of the download table, for all users, so other users' songs land in
            // otherList.
            List<DownloadEntity> entities = GreenDaoManager.getDownloadEntityDao().queryBuilder().build().list();
            // On an empty table the method returns here, before the runner below is posted, so no
            // list-change notice goes out and the in-memory lists keep their contents.
            if (ObjectUtils.isEmpty(entities)) {
                return;
            }
            long currentUserId = PlayerApp.getInstance().getCurrentUserId();
            for (DownloadEntity entity : entities) {
                // Rows with user id 0 go into no list, though they stay in the table.
                if (entity.getUserid() == 0) continue;
                if (entity.getUserid() == currentUserId) {
                    // A row is finished only when some bytes were written and they equal the file
                    // size: 4,000,000 of 4,000,000 is finished, while 0 of 0 or 1,000 of 4,000,000
                    // returns to the queue.
                    if (entity.getDownsize() > 0 && entity.getFilesize() == entity.getDownsize()) {
                        finishList.add(EntityConvert.convertToMusic(entity));
                    } else {
                        downingList.add(EntityConvert.convertToMusic(entity));
                    }
                } else {
                    oList.add(EntityConvert.convertToMusic(entity));
                }
            }
        } catch (Exception e) {
            // A read failure is printed and the lists gathered so far are still published.
            e.printStackTrace();
        }

        // Sorting happens on the worker thread before the list is shared, in the order last chosen
        // in sortFinished, newest first by default.
        sortInnerList(finishList, ConfigManager.getIntValue("download", "local_sort_type", SORT_CREATEDATE));
        // The shared fields are replaced in a runner posted through MsgMgr.asyncRun instead of
        // directly from the pool thread.
        MsgMgr.asyncRun(new MsgMgr.Runner() {
            @Override
            public void call() {
                finishedList = finishList;
                otherList = oList;
                // The queue is rebuilt from scratch; each unfinished song returns as a Paused task
                // with automatic quality, so none goes to the service until something marks it
                // Waiting.
                tasks.clear();
                for (Music music : downingList) {
                    tasks.add(music2Task(music, Quality.Q_AUTO, DownloadState.Paused));
                }
                // needSaveDB is false because these lists came from the table itself.
                notifyListChange(false, new ArrayList<Music>(), 0);
            }
        });
    }

    /**
     * synchronized only guards scheduling; the load runs later on a KwThreadPool thread.
     */
    private synchronized void loadMusicFromDB() {
        KwThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                loadTasks();
            }
        });
    }

    /**
     * Writes happen on a pool thread after the caller returns, so memory changes first and the
     * table follows; a failed write is printed and not retried.
     */
    private synchronized void asyncSaveDB(final List<Music> musics, final int type) {
        // Null or empty lists schedule nothing, so a call that queued no songs costs no pool job.
        if (ObjectUtils.isEmpty(musics)) return;
        KwThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (type) {
                        case DB_INSERT:
                            for (Music music : musics) {
                                // Each insert stores the new row id back on the Music as its
                                // storage id.
                                music.setStorageId(
                                        GreenDaoManager.getDownloadEntityDao().insert(EntityConvert.convertToDownloadEntity(music)));
                            }
                            break;
                        case DB_DELETE:
                            // Deletes and updates each run as one transaction over the converted
                            // entity list.
                            GreenDaoManager.getDownloadEntityDao().deleteInTx(EntityConvert.convertToDownloadEntityList(musics));
                            break;
                        case DB_UPDATE:
                            GreenDaoManager.getDownloadEntityDao().updateInTx(EntityConvert.convertToDownloadEntityList(musics));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also writes to the Music itself: its download quality becomes the chosen quality and its
     * user id becomes the current user, so the row later saved belongs to whoever is logged in
     * now.
     */
    private DownloadTask music2Task(Music music, Quality quality, DownloadState state) {
        DownloadTask task = new DownloadTask();
        music.setDownQuality(quality);
        task.state = state;
        task.progress = 0;
        task.quality = quality;

        if (music.getFileSize() != 0) {
            // Progress resumes from earlier bytes: downSize 3,000,000 of fileSize 12,000,000 gives
            // 0.25; a zero file size leaves it at 0 instead of dividing by zero.
            task.progress = (float) music.downSize / music.getFileSize();
        }

        music.setUserid(PlayerApp.getInstance().getCurrentUserId());
        task.music = music;

        return task;
    }

    /**
     * New tasks start as Waiting so the next startNextTask call can pick them up.
     */
    private DownloadTask music2Task(Music music, Quality quality) {
        return music2Task(music, quality, DownloadState.Waiting);
    }

    //开始下一个等待中的任务
    private void startNextTask() {
        Log.d(TAG, "开始下一个下载任务");
        // MAX_DOWNLOAD_COUNT is 1, so while one download is counted this returns at once and the
        // rest stay Waiting.
        if (downloadingCount >= MAX_DOWNLOAD_COUNT) return;

        boolean isNoSpace = false;
        // Tasks are tried in queue order; a Waiting task larger than free space is paused with
        // StateEx 1 and skipped, and the first that fits is started and ends the scan. With 50 MB
        // free and waiting tasks of 80 MB and 10 MB, the first is paused and the second starts.
        for (DownloadTask task : tasks) {
            if (task.state == DownloadState.Waiting) {
                if (!isNoSpace(task.music.getDownloadResource().getFilesize())) {
                    startInnerTask(task);
                    downloadingCount++;
                    break;
                } else {
                    justPauseTask(task, true);
                    isNoSpace = true;
                }
            }
        }

        // The no-space tip is sent once per scan, however many tasks were paused.
        if (isNoSpace) {
            notifyShowTip("no_space");
        }
    }

    //可用空间是否小于所需大小
    private boolean isNoSpace(int size) {
        // True when free external storage is below the size the song's download resource reports.
        return KwFileUtils.getAvailableExternalMemorySize() < size;
    }

    //暂停任务
    private final void justPauseTask(DownloadTask task, boolean check) {
        // Failed tasks keep their state so startAllTasks can still retry them; any other state,
        // Waiting included, becomes Paused.
        if (task.state != DownloadState.Failed) {
            stopInnerTask(task);
            task.state = DownloadState.Paused;
            // StateEx 1 marks an automatic pause (no space or a non-Wi-Fi network) that
            // startAllTasks(false) retries; 0 marks a manual pause that only startTask or
            // startAllTasks(true) resumes.
            task.StateEx = (check ? 1 : 0);
            notifyStateChanged(task);
        }
    }

    //交给下载服务开始下载
    private void startInnerTask(DownloadTask task) {
        Log.d(TAG, "向缓存模块发消息开始下载,当前歌曲：" + task.music.getName());

        // The service returns the id it uses in its callbacks; the delegate drops any callback
        // whose id differs from curTask.id.
        task.id = ServiceMgr.getDownloadProxy().addTask(
                task.music,
                task.isAddByClick,
                DownloadProxy.DownType.SONG,
                task.quality,
                downloadDelegate);


        // curTask is set before Downloading is published; startNextTask, not this method,
        // increments downloadingCount.
        curTask = task;
        curTask.state = DownloadState.Downloading;

        ModMgr.getLyricsMgr().downloadLyrics(task.music);

        notifyStateChanged(curTask);
        logDownAction();
    }

    /**
     * Reads name, album and artist from curTask, so it needs curTask set, which startInnerTask
     * does just before calling it.
     */
    private void logDownAction() {
        Properties properties = new Properties();
        properties.setProperty("NAME", curTask.music.getName());
        properties.setProperty("ALBUM", curTask.music.getAlbumName());
        properties.setProperty("ARTIST", curTask.music.getArtistsName());
    }

    private void stopInnerTask(DownloadTask task) {
        // Only the running task is stopped at the service; for any other task this does nothing,
        // so callers can pass any task. Clearing curTask and decrementing downloadingCount frees
        // the single slot for startNextTask.
        if (curTask != null && task.id == curTask.id && task.state == DownloadState.Downloading) {
            Log.d(TAG, "向缓存模块发消息停止缓存,当前歌曲：" + task.music.getName());
            ServiceMgr.getDownloadProxy().removeTask(task.id);

            downloadingCount--;
            curTask = null;
        }
    }








    /**
     * Returns -3 for a null or local song, -1 when already queued, -2 when a finished copy still
     * exists on disk, and 0 when queued. A finished record whose file is gone is deleted first so
     * the song downloads again.
     */
    @Override
    public final int addTask(Music music, boolean isAddByClick) {
        if ((music == null) || music.isLocalFile()) {
            return -3;
        }

        //已经存在
        if (getTask(music.getMid()) != null) {
            return -1;
        }

        Quality quality = Quality.Q_AUTO;

        // 如果下载目录已有该歌曲，检查文件是否存在
        Music oldMusic = getDownloadedMusic(music.getMid());
        if (oldMusic != null) {
            if (KwFileUtils.isExist(oldMusic.getFilePath())) {
                return -2;//已经下载过
            } else {
                deleteFinished(oldMusic);
            }
        }

        onAddShowTip();

        // Reset so the new task starts at progress 0 even if the Music carries an old byte count.
        music.downSize = 0;
        DownloadTask task = music2Task(music, quality);
        tasks.add(task);
        // The task may start before its row exists, since notifyListChange only queues the insert
        // on a pool thread.
        startNextTask();
        notifyListChange(true, music, DB_INSERT);

        return 0;
    }

    /**
     * Runs addTask's checks but skips failing songs silently, queues the rest with the given
     * quality, and starts the queue once at the end; returns true when at least one song was
     * queued. A song listed twice is queued once, because getTask sees tasks added earlier in the
     * loop.
     */
    @Override
    public final boolean addTasks(List<Music> musics, Quality quality) {
        int resultCount = 0;
        List<Music> dbList = new ArrayList<>();
        for (Music music : musics) {
            if (music.isLocalFile()) {
                // 本地歌曲
                continue;
            }
            // 已经在队列中的歌曲
            if (getTask(music.getMid()) != null) {
                continue;
            }
            // 如果下载目录已有该歌曲
            Music oldMusic = getDownloadedMusic(music.getMid());
            if (oldMusic != null) {
                if (KwFileUtils.isExist(oldMusic.getFilePath())) {
                    // 如果文件已存在，则不下载
                    continue;
                } else {
                    // 如果文件不存在，先删除数据库记录
                    deleteFinished(oldMusic);
                }
            }

            // Called per queued song, but settings guard both tips so each appears at most once.
            onAddShowTip();

            DownloadTask task = music2Task(music, quality);
            dbList.add(music);
            tasks.add(task);
            resultCount++;
        }
        startNextTask();
        // dbList holds only songs actually queued; when empty, no write is scheduled but observers
        // still hear of a list change.
        notifyListChange(true, dbList, DB_INSERT);

        return resultCount > 0;
    }

    @Override
    public final boolean deleteTask(DownloadTask task) {
        Log.d(TAG, "下载：deleteTask");
        // The service download stops first and frees the slot; then the task, its cache and its
        // row go, and only then does the next waiting task start.
        stopInnerTask(task);
        tasks.remove(task);
        ServiceMgr.getDownloadProxy().deleteDownloadCache(task.music);
        notifyListChange(true, task.music, DB_DELETE);
        startNextTask();
        return true;
    }

    @Override
    public final boolean deleteAllTasks() {
        Log.d(TAG, "下载：deleteAllTasks");
        List<Music> deletedList = new ArrayList<>();

        // Each running task is stopped and every task's cache deleted; no next task is started
        // since the queue ends empty.
        for (DownloadTask task : tasks) {
            deletedList.add(task.music);
            stopInnerTask(task);
            ServiceMgr.getDownloadProxy().deleteDownloadCache(task.music);
        }

        tasks.clear();
        notifyListChange(true, deletedList, DB_DELETE);
        return true;
    }

    /**
     * A new list keeps callers from changing the queue's order or membership, though its
     * DownloadTask objects are the live ones the manager keeps updating.
     */
    @Override
    public final List<DownloadTask> getAllTasks() {
        ArrayList<DownloadTask> result = new ArrayList<>();
        if (tasks != null) {
            result.addAll(tasks);
        }
        return result;
    }

    /**
     * Marks the task Waiting rather than starting it; it begins only when the single slot is free
     * and otherwise waits its turn in queue order.
     */
    @Override
    public final void startTask(DownloadTask task, boolean nowStart) {
        Log.d(TAG, "下载：startTask");
        task.state = DownloadState.Waiting;
        notifyStateChanged(task);
        startNextTask();
    }

    @Override
    public final boolean startAllTasks(boolean resetAll) {
        Log.d(TAG, "下载：startAllTasks");
        // resetAll marks every task except the running one Waiting, Failed ones included, without
        // touching retry counts.
        if (resetAll) {
            for (DownloadTask task : tasks) {
                if (task.state == DownloadState.Downloading) continue;
                task.state = DownloadState.Waiting;
                notifyStateChanged(task);
            }
        } else {
            for (DownloadTask task : tasks) {
                // Without resetAll only Failed and automatically paused (StateEx 1) tasks are
                // retried, each at most MAX_RETRY_TIMES (3) times; a task whose retryTimes is
                // already 3 keeps its state.
                if (task.retryTimes < MAX_RETRY_TIMES) { // 重试次数控制
                    // 重试只针对失败和网络断开
                    if (task.state == DownloadState.Failed) {
                        task.retryTimes++;
                        task.state = DownloadState.Waiting;
                        notifyStateChanged(task);
                    } else if (task.state == DownloadState.Paused && task.StateEx == 1) {
                        task.retryTimes++;
                        task.state = DownloadState.Waiting;
                        notifyStateChanged(task);
                    }
                    // StateEx is cleared for every task under the limit, so a later call won't
                    // retry the same pause unless the task is paused automatically again.
                    task.StateEx = 0;
                }
            }
        }
        startNextTask();
        return true;
    }

    @Override
    public final boolean pauseTask(DownloadTask task) {
        Log.d(TAG, "下载：pauseTask");
        // A manual pause (StateEx 0), so a Wi-Fi reconnect won't resume it; the freed slot goes to
        // the next waiting task.
        justPauseTask(task, false);
        startNextTask();
        return true;
    }

    @Override
    public final boolean pauseAllTasks(boolean check) {
        Log.d(TAG, "下载：pauseAllTasks");
        // No next task is started, since every entry is now Paused or Failed.
        for (DownloadTask task : tasks) {
            justPauseTask(task, check);
        }
        return true;
    }

    @Override
    public final List<Music> getFinishedList() {
        List<Music> result = new ArrayList<>();
        if (finishedList != null) {
            result.addAll(finishedList);
        }
        return result;
    }

    /**
     * Removes each song from the finished list, deletes its file and queues its row deletion; the
     * argument may be a view of a copy, as in checkSaveCount, but must not be finishedList itself,
     * which is modified while iterating.
     */
    @Override
    public void deleteFinished(List<Music> musics) {
        for (Music music : musics) {
            finishedList.remove(music);
            KwFileUtils.deleteFile(music.getFilePath());
        }
        notifyListChange(true, musics, DB_DELETE);
    }

    /**
     * Null is ignored; otherwise the song is wrapped in a one-item list.
     */
    @Override
    public void deleteFinished(Music music) {
        if (music == null) return;
        List<Music> musics = new ArrayList<>();
        musics.add(music);
        deleteFinished(musics);
    }

    @Override
    public void sortFinished(int sortType) {
        // Unknown sort types return without sorting or saving.
        if (sortType != SORT_CREATEDATE && sortType != SORT_MUSICNAME) {
            return;
        }

        sortInnerList(finishedList, sortType);
        // Saved so loadTasks sorts the same way next time; the list change carries no table write.
        ConfigManager.setIntValue("download", "local_sort_type", sortType, false);
        notifyListChange(false, new ArrayList<Music>(), 0);
    }

    private void sortInnerList(List<Music> musics, int sortType) {
        switch (sortType) {
            case SORT_CREATEDATE:
                Collections.sort(musics, new CreateTimeComparator());
                break;
            case SORT_MUSICNAME:
                Collections.sort(musics, new MusicNameComparator());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isDownloaded(Music music) {
        if (music == null) return false;
        if (getDownloadedMusic(music.getMid()) != null) {
            return true;
        } else {
            // A song counts as downloaded once it is queued in any state, not only after it
            // finishes.
            return getTask(music.getMid()) != null;
        }
    }

    @Override
    public boolean isDownloading() {
        for (DownloadTask task : tasks) {
            // Waiting counts too, so this stays true while tasks are queued to start.
            if (task.state == DownloadState.Downloading || task.state == DownloadState.Waiting) {
                return true;
            }
        }
        return false;
    }

    // 按歌曲id查找任务并删除
    @Override
    public void deleteTask(int musicId) {
        // Unknown ids do nothing.
        DownloadTask task = getTask(musicId);
        if (task != null) {
            deleteTask(task);
        }
    }

    class MusicNameComparator implements Comparator<Music> {

        @Override
        public int compare(Music music, Music t1) {
            // Case-sensitive String order by name; a song whose name is null throws here.
            return music.getName().compareTo(t1.getName());
        }

    }

    class CreateTimeComparator implements Comparator<Music> {

        @Override
        public int compare(Music music, Music t1) {
            // Arguments are reversed so newer songs sort first: create dates 100 and 200 end up
            // ordered 200, 100.
            return Long.compare(t1.getCreateDate(), music.getCreateDate());
        }

    }

    //记录下载完成的歌曲信息
    private void logDownMusic(Music music) {
        Properties properties = new Properties();
        properties.setProperty("NAME", music.getName());
        properties.setProperty("ALBUM", music.getAlbumName());
        properties.setProperty("ARTIST", music.getArtistsName());

    }

    //检查缓存数量
    private void checkSaveCount() {
        // Up to MAX_SAVE_COUNT (30) finished songs are kept.
        if (finishedList.size() <= MAX_SAVE_COUNT) return;

        List<Music> musics = new ArrayList<>(finishedList);
        // Sorting a copy newest first leaves finishedList's order alone; with 32 songs, positions
        // 30 and 31, the two oldest, lose their entries, files and rows.
        Collections.sort(musics, new CreateTimeComparator());

        deleteFinished(musics.subList(MAX_SAVE_COUNT, finishedList.size()));
    }

    //add提示
    private void onAddShowTip() {
        // 弹出首次下载提示框
        if (ConfigManager.getBoolValue("download", "first_download", true)) {
            // The setting is cleared before the tip goes out, so the first-download tip shows once
            // until the setting is reset.
            ConfigManager.setBoolValue("download", "first_download", false, false);
            notifyShowTip("first_download");
        }

        // 本地缓存达到30首时提示一次
        if ((finishedList.size() >= MAX_SAVE_COUNT)&& !ConfigManager.getBoolValue("download", "downlaod_max_save", false)) {
            // Fires once, the first time a song is added while 30 or more are finished.
            ConfigManager.setBoolValue("download", "downlaod_max_save", true, false);
            notifyShowTip("max_save");
        }
    }

    //=================================================通知======================================//
    //通知状态变化
    private void notifyStateChanged(final DownloadTask task) {
        // Observers run synchronously through MsgMgr.syncNotify; the progress and tip notices
        // below follow the same pattern and do no table work.
        MsgMgr.syncNotify(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {

            @Override
            public void call() {
                ob.IDownloadObserver_OnStateChanged(task);
            }

        });
    }

    //通知进度变化
    private void notifyProgressChanged(final DownloadTask task) {
        MsgMgr.syncNotify(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {

            @Override
            public void call() {
                ob.IDownloadObserver_OnProgressChanged(task);
            }

        });
    }

    //通知列表变化
    private void notifyListChange(boolean needSaveDB, final List<Music> musics, int opType) {
        // Observers are told first and the table write is queued after, so they may read lists the
        // table doesn't yet reflect.
        MsgMgr.syncNotify(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {

            @Override
            public void call() {
                ob.IDownloadObserver_OnListChanged();
            }

        });

        if (needSaveDB) { // 更新数据库表
            asyncSaveDB(musics, opType);
        }
    }

    /**
     * Single-song form of the call above.
     */
    private void notifyListChange(boolean needSaveDB, Music music, int opType) {
        List<Music> musics = new ArrayList<>();
        musics.add(music);
        notifyListChange(needSaveDB, musics, opType);
    }

    //通知弹窗
    private void notifyShowTip(final String tipMode) {
        MsgMgr.syncNotify(MsgID.OBSERVER_DOWNLOAD, new MsgMgr.Caller<IDownloadMgrObserver>() {

            @Override
            public void call() {
                ob.IDownloadObserver_OnShowTip(tipMode);
            }

        });
    }
    //=================================================数据查询获取==============================//
    //获取已下载的音乐
    private Music getDownloadedMusic(long musicId) {
        // Linear scan by mid; the first match wins, null when none.
        for (Music music : finishedList) {
            if (music.getMid() == musicId)
                return music;
        }
        return null;
    }

    //获取任务
    private DownloadTask getTask(long music_id) {
        // Linear scan of the queue by mid; returns the first match or null.
        for (DownloadTask task : tasks) {
            if (task.music.getMid() == music_id)
                return task;
        }
        return null;
    }

    //===========================================监听器=====================================//
    //app监听器
    private AppObserver appObserver = new AppObserver() {
        @Override
        public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isWifi) {
            // Any non-Wi-Fi state, mobile data or no connection, pauses every task with StateEx 1
            // so it can be retried later.
            if (!isWifi) {
                pauseAllTasks(true);
            } else if (isWifi) {
                // On Wi-Fi only failed or automatically paused tasks under the retry limit resume;
                // manual pauses stay paused.
                startAllTasks(false);
            }
        }
    };
    //下载状态监听
    private DownloadDelegate downloadDelegate = new DownloadDelegate() {
        // Callbacks run through MsgMgr.syncRun and are checked against curTask.id, so those for a
        // stopped or replaced download are dropped.
        @Override
        public final void DownloadDelegate_Start(int id, String url, String savePath, int totalLen, int curLen, int bitrate, DataSrc dataSrc) {
            MsgMgr.syncRun(new MsgMgr.Runner() {

                @Override
                public void call() {
                    if ((curTask != null) && (curTask.id == id)) {
                        curTask.music.setFileSize(totalLen);
                        // The bitrate the service reports replaces the requested quality on the
                        // song.
                        curTask.music.setDownQuality(Quality.bitrate2Quality(bitrate));
                        curTask.state = DownloadState.Downloading;
                        notifyStateChanged(curTask);
                    }
                }

            });
        }

        @Override
        public final void DownloadDelegate_Progress(int id, int totalLen, int curLen, float speed) {
            MsgMgr.syncRun(new MsgMgr.Runner() {

                @Override
                public void call() {
                    // progress is curLen / totalLen, so 1,500,000 of 6,000,000 gives 0.25; a zero
                    // total keeps the old progress while downSize and speed still update.
                    if ((curTask != null) && (curTask.id == id)) {
                        curTask.music.downSize = curLen;
                        curTask.speed = speed;
                        if (totalLen != 0)
                            curTask.progress = (float) curLen / totalLen;
                        notifyProgressChanged(curTask);
                    }
                }

            });
        }

        @Override
        public final void DownloadDelegate_Finish(int id, ErrorCode error, String savePath) {
            MsgMgr.syncRun(new MsgMgr.Runner() {

                @Override
                public void call() {
                    if ((curTask != null) && (curTask.id == id)) {
                        if (error == ErrorCode.SUCCESS) {
                            // Matching downSize to fileSize makes loadTasks treat this row as
                            // finished after a restart, once the update below is written.
                            curTask.music.downSize = curTask.music.getFileSize();
                            curTask.progress = 1;
                            curTask.state = DownloadState.Finished;
                            curTask.music.filePath = savePath;    // 完成时更新最终的文件路径
                            curTask.music.fileFormat = KwFileUtils.getFileExtension(savePath);  // 获取文件后缀名
                            // Songs without an album name get a placeholder album name when an
                            // album object exists.
                            if (TextUtils.isEmpty(curTask.music.getAlbumName())) {  // 没有专辑名的改为未知专辑
                                if ((curTask.music.getAlbum() != null))
                                    curTask.music.getAlbum().setName("未知专辑");
                            }
                            curTask.music.setLocalFileState(1);
                            // The create date becomes now, so the song sorts newest and is trimmed
                            // last by checkSaveCount.
                            curTask.music.setCreateDate(System.currentTimeMillis());    // 插入时本地时间

                            // After removal getTask finds an entry only if the same mid was queued
                            // twice, and then the song isn't added to the finished list.
                            tasks.remove(curTask);
                            if (getTask(curTask.music.getMid()) == null) {
                                finishedList.add(0, curTask.music);
                                ToastUtils.showShort("《" + curTask.music.getName() + "》已下载");
                            }

                            // Trimming runs after the new, newest song is in place, so it survives
                            // even when the list exceeds 30.
                            checkSaveCount();
                            logDownMusic(curTask.music);
                        } else {
                            curTask.state = DownloadState.Failed;

                            // Errors not listed give 1; listed ones map to the fixed codes below,
                            // e.g. NO_NET gives 10 and NOSPACE gives 203.
                            curTask.downFailedResult = 1;
                            if (error == ErrorCode.NO_AUTH_COST_NOT_ENOUGH_UPGRADE_VIP || error == ErrorCode.NO_AUTH_NEED_RENEW_VIP_NEXT || error == ErrorCode.NO_AUTH_NEED_RENEW_VIP_OUTTIME) {
                                curTask.downFailedResult = 201;
                            } else if (error == ErrorCode.NO_NET) {
                                curTask.downFailedResult = 10;
                            } else if (error == ErrorCode.IO_ERROR) {
                                curTask.downFailedResult = 205;
                            } else if (error == ErrorCode.NO_SDCARD) {
                                curTask.downFailedResult = 202;
                            } else if (error == ErrorCode.NOSPACE) {
                                curTask.downFailedResult = 203;
                            } else if (error == ErrorCode.ONLYWIFI) {
                                curTask.downFailedResult = 206;
                            } else if (error == ErrorCode.ANTISTEALING_FAILED) {
                                curTask.downFailedResult = 204;
                            } else if (error == ErrorCode.NET_ERROR) {
                                curTask.downFailedResult = 8;
                            }

                        }
                        // Both outcomes free the slot; a failed task stays queued for retry, and
                        // curTask keeps pointing at this task until startNextTask replaces it.
                        downloadingCount--;
                        notifyStateChanged(curTask);
                        // The row gets the final size, path and state on success, or the partial
                        // byte count on failure.
                        notifyListChange(true, curTask.music, DB_UPDATE);
                        startNextTask();
                    }
                }
            });
        }
    };
}
