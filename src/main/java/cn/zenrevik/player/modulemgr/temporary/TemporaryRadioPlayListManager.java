/*
 * Keeps the current user's radio temporary queue in memory and mirrors it to one database table
 * that also holds other users' queues. init builds the list and reads the table on a pool thread,
 * splitting rows by user id. The result is applied through MsgMgr.asyncRun, which then sets
 * hasInit and posts a sticky finish event. Each mutation edits the in-memory list, stamps missing
 * user ids, and calls asyncDB. asyncDB rewrites the whole table with this user's list plus the
 * other users' rows on a single-thread executor. clearAndInsert, delSingleMusic and addList also
 * notify observers.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.event.PlayRadioListDBFinishEvent;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.entity.EntityConvert;
import cn.zenrevik.player.database.entity.TempPlayRadioListEntity;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.IPlayControlObserver;
import cn.zenrevik.player.observers.ITemporaryPlayListChangeObserver;
import cn.zenrevik.player.util.KwThreadPool;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public final class TemporaryRadioPlayListManager {
    private static TemporaryRadioPlayListManager mTemporaryRadioPlayListManager;
    private TemporaryPlayList mTemporaryRadioPlayList;
    /**
     * Rows loaded for other user ids; every table rewrite appends them, so they survive even
     * though the table is deleted in full each time.
     */
    private List<Music> mOtherUserRadioPlayList;
    /**
     * Set only in saveHasInit, after the load result is applied; until then asyncDB skips writes.
     */
    private boolean hasInit;
    // 按顺序写库：后一次整表重写不会被前一次盖掉
    private final ExecutorService dbThread = Executors.newSingleThreadExecutor();
    // 载入期间队列改过：不再用库里的旧队列覆盖，载入完成后再写库
    private boolean changedInLoad;

    private TemporaryRadioPlayListManager() {
        super();
    }

    /**
     * Locks on the class so concurrent first calls share one instance.
     */
    public static TemporaryRadioPlayListManager getInstance() {
        synchronized (TemporaryRadioPlayListManager.class) {
            if (mTemporaryRadioPlayListManager == null) {
                mTemporaryRadioPlayListManager = new TemporaryRadioPlayListManager();
            }
            return mTemporaryRadioPlayListManager;
        }
    }

    public final void init() {
        // Must run before the manager is used; a new list here replaces any list created lazily
        // earlier.
        mTemporaryRadioPlayList = new TemporaryPlayList(ListType.LIST_RADIO);
        mOtherUserRadioPlayList = new ArrayList<>();
        loadMusicFormDB();
    }

    private TemporaryPlayList getTempRadioList() {
        if (mTemporaryRadioPlayList == null) {
            mTemporaryRadioPlayList = new TemporaryPlayList(ListType.LIST_RADIO);
        }
        return mTemporaryRadioPlayList;
    }

    public final void clearAndInsert(final List<Music> musicList) {
        // Also empties the regular temporary list, with no login-change notifications, so that
        // list and this radio list are not filled at the same time.
        TemporaryPlayListManager.getInstance().clearAll(false);
        getTempRadioList().allClear();
        getTempRadioList().allInsert(musicList);
        setUserID();
        asyncDB(getTempRadioList().toList());
        // Play control is told synchronously that the current list changed; list-change observers
        // are only queued.
        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_ChangeCurList();
            }
        });
        MsgMgr.asyncNotify(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, new MsgMgr.Caller<ITemporaryPlayListChangeObserver>() {
            @Override
            public void call() {
                ob.listChanged();
            }
        });
    }

    /**
     * Writes the table with no rows for this user, but other users' rows stay; the in-memory list
     * is then emptied.
     */
    public final void clearAll(boolean fromLoginChange) {
        clearAllMusicsFromDB();
        clearMusics(fromLoginChange);
    }

    /**
     * Rows with user id 0 get the current user's id, so the next load files them under this user
     * instead of another user.
     */
    private void setUserID() {
        long id = PlayerApp.getInstance().getCurrentUserId();
        for (Music music : getTempRadioList()) {
            if (music.getUserid() == 0) {
                music.setUserid(id);
            }
        }
    }

    private void clearMusics(boolean fromLoginChange) {
        getTempRadioList().allClear();
        // Observers are told only for a login change; other callers, such as clearAndInsert, send
        // their own notifications.
        if (fromLoginChange) {
            MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
                @Override
                public void call() {
                    ob.IPlayControlObserver_ChangeCurList();
                }
            });
            MsgMgr.asyncNotify(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, new MsgMgr.Caller<ITemporaryPlayListChangeObserver>() {
                @Override
                public void call() {
                    ob.listChanged();
                }
            });
        }
    }

    /**
     * position must index both originList and the radio list: the song read from originList has
     * its inter-cut mark cleared, while the removal happens by index on the internal list.
     */
    public final void delSingleMusic(int position, List<Music> originList) {
        if (originList == null || originList.isEmpty()) {
            return;
        }
        Music music = originList.get(position);
        clearInterCutHashCode(music);
        List<Music> remainList = getTempRadioList().delSingleMusic(position);
        asyncDB(remainList);
        MsgMgr.syncNotify(MsgID.OBSERVER_PLAYCONTROL, new MsgMgr.Caller<IPlayControlObserver>() {
            @Override
            public void call() {
                ob.IPlayControlObserver_ChangeCurList();
            }
        });
        MsgMgr.asyncNotify(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, new MsgMgr.Caller<ITemporaryPlayListChangeObserver>() {
            @Override
            public void call() {
                ob.listChanged();
            }
        });
    }

    public void clearInterCutHashCode(Music music) {
        getTempRadioList().clearInterCutHashCode(music);
    }

    public TemporaryPlayList getTemporaryPlayList() {
        return mTemporaryRadioPlayList;
    }


    /**
     * Synchronized so the hasInit check, the changedInLoad flag and the snapshot copy are not
     * interleaved between threads.
     */
    private synchronized void asyncDB(List<Music> currentList) {
        if (!hasInit) {
            // 其他用户的队列还没读到，这时整表重写会把它们删掉
            changedInLoad = true;
            return;
        }
        // A copy is taken now, so later edits to the live list do not change what this write
        // stores.
        List<Music> listMusics = new ArrayList<>();
        listMusics.addAll(currentList);
        listMusics.addAll(mOtherUserRadioPlayList);
        // Both this task and the one it submits run on the same single-thread executor, so
        // snapshots reach the table in the order asyncDB was called.
        dbThread.execute(new Runnable() {
            @Override
            public void run() {
                addBulkMusicsToDB(listMusics);
            }
        });
    }

    private synchronized void loadMusicFormDB() {
        KwThreadPool.runThread(this::getAllMusicsFromDB);
    }

    public int interCut(Music music, String psrc) {
        return interCut(music, psrc, false);
    }

    private TemporaryPlayList getTempList() {
        if (mTemporaryRadioPlayList == null) {
            mTemporaryRadioPlayList = new TemporaryPlayList(ListType.LIST_RADIO);
        }
        return mTemporaryRadioPlayList;
    }

    /**
     * Returns the queue index of the song, or -1 when music is null or already playing (same mid).
     * In an empty list it goes to index 0. Otherwise it goes right after the now-playing song:
     * with [A,B,C] and B playing, a new D lands at 2, giving [A,B,D,C]. If nothing is playing or
     * the playing song is not in the list, curIndex stays -1 and the target is 0.
     */
    public int interCut(Music music, String psrc, boolean replace) {
        if (music == null) {
            return -1;
        }
        music.setPsrc(psrc);
        //替换时先清空列表
        if (replace) {
            getTempList().allClear();
        }
        int insertIndex = 0;
        if (getTempList().toList().isEmpty()) {
            getTempList().interCut(insertIndex, music);
        } else {
            Music curMusic = ModMgr.getPlayControl().getNowPlayingMusic();
            if (curMusic == null || music == null || curMusic.getMid() != music.getMid()) {
                int curIndex = -1;
                if (curMusic != null) {
                    curIndex = getTempList().getMusicPosById(curMusic.getMid());
                }
                insertIndex = curIndex;
                int myIndex = getTempList().getMusicPosById(music.getMid());
                // A song already in the queue is moved rather than inserted twice, and the index
                // comes from moveCurPlayNext.
                if (myIndex > -1) {
                    insertIndex = getTempList().moveCurPlayNext(myIndex, ++insertIndex);
                } else {
                    getTempList().interCut(++insertIndex, music);
                }
            } else {
                return -1;
            }
        }
        List<Music> distinctMusicList = getTempList().toList();
        // Rebuilds and persists the list, but sends no observer notifications, unlike
        // clearAndInsert.
        clearAndInsertEx(distinctMusicList);
        return insertIndex;
    }


    public final void clearAndInsertEx(List<Music> musicList) {
        // Uses clearExculdeInterCut instead of allClear, and does not touch the regular temporary
        // list manager.
        getTempRadioList().clearExculdeInterCut();
        getTempRadioList().allInsert(musicList);
        setUserID();
        asyncDB(getTempRadioList().toList());
    }

    private void saveHasInit() {
        hasInit = true;
        // Edits made during loading were skipped by asyncDB; they are written now, together with
        // the other users' rows just loaded.
        if (changedInLoad) {
            asyncDB(getTempRadioList().toList());
        }
        // Sticky, so a subscriber that registers after loading ends still receives the event.
        EventBus.getDefault().postSticky(new PlayRadioListDBFinishEvent());
    }

    private void getAllMusicsFromDB() {
        final List<Music> musicList = new ArrayList<>();
        final List<Music> otherList = new ArrayList<>();
        try {
            List<TempPlayRadioListEntity> entityList = GreenDaoManager.getTempPlayRadioListEntityDao().queryBuilder()
                    .build()
                    .list();
            // An empty table just marks loading done; the other-user list stays empty.
            if (ObjectUtils.isEmpty(entityList)) {
                MsgMgr.asyncRun(new MsgMgr.Runner() {
                    @Override
                    public void call() {
                        saveHasInit();
                    }
                });
                return;
            }
            long id = PlayerApp.getInstance().getCurrentUserId();
            for (TempPlayRadioListEntity entry : entityList) {
                if (entry.getUserid() == id) {
                    musicList.add(EntityConvert.convertToMusic(entry));
                } else {
                    otherList.add(EntityConvert.convertToMusic(entry));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MsgMgr.asyncRun(new MsgMgr.Runner() {
            @Override
            public void call() {
                // If the queue changed during loading, the in-memory queue wins and the stored
                // rows for this user are dropped; the next write replaces them.
                if (!changedInLoad) {
                    getTempRadioList().allClear();
                    getTempRadioList().allInsert(musicList);
                    if (musicList != null && musicList.size() > 0) {
                        Music music = getTempRadioList().get(0);
                        // The radio id of the restored queue is taken from its first song.
                        getTempRadioList().setRadioId(music.getRadioId());
                    }
                }
                mOtherUserRadioPlayList.clear();
                mOtherUserRadioPlayList.addAll(otherList);
                saveHasInit();
            }
        });
    }

    private void addBulkMusicsToDB(final List<Music> playList) {
        // Deletes the whole table, then inserts all rows in one transaction; an empty list leaves
        // the table empty.
        dbThread.execute(() -> {
                    try {
                        GreenDaoManager.getTempPlayRadioListEntityDao().deleteAll();
                        if (ObjectUtils.isEmpty(playList)) {
                            return;
                        }
                        List<TempPlayRadioListEntity> entityList = EntityConvert.convertToTempListRadioEntityList(playList);
                        GreenDaoManager.getTempPlayRadioListEntityDao().insertInTx(entityList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    private void clearAllMusicsFromDB() {
        // 只清当前用户的：其他用户的电台队列整表重写时保留
        asyncDB(new ArrayList<Music>());
    }

    /**
     * Returns -1 when nothing is playing; otherwise it returns getMusicPosById for the playing
     * song's mid.
     */
    public int getPlayingMusicPosition() {
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        if (music != null) {
            int index = getTempRadioList().getMusicPosById(music.getMid());
            return index;
        }
        return -1;
    }

    /**
     * Appends to the queue and persists it; only list-change observers are told, not play control.
     */
    public void addList(final List<Music> musicList) {
        if (musicList == null || musicList.size() < 1) {
            return;
        }
        getTempRadioList().allInsert(musicList);
        setUserID();
        asyncDB(getTempRadioList().toList());
        MsgMgr.asyncNotify(MsgID.OBSERVER_TEMPORARY_PLAYLIST_CHANGE, new MsgMgr.Caller<ITemporaryPlayListChangeObserver>() {
            @Override
            public void call() {
                ob.listChanged();
            }
        });

    }
}
