/*
 * Singleton that owns the default play queue and keeps the temporary play list table in step with
 * it. init reads every row on a pool thread and splits the current user's rows from other users'
 * rows. It then installs them on the main thread and posts a sticky finish event. Each edit goes
 * through asyncDB, which counts the change. Once loading is done, asyncDB snapshots this queue
 * plus the other users' rows and rewrites the whole table on one single-thread executor, so writes
 * land in order. The change count lets init keep a queue edited during loading and write it out
 * afterwards.
 */
package cn.zenrevik.player.modulemgr.temporary;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.ListType;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.event.PlayListLoadDBFinishEvent;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.entity.EntityConvert;
import cn.zenrevik.player.database.entity.TempPlayListEntity;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.IPlayControlObserver;
import cn.zenrevik.player.observers.ITemporaryPlayListChangeObserver;
import cn.zenrevik.player.util.KwThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 普通播放队列，存于表 temporary_play_list（按用户区分）
 */
public final class TemporaryPlayListManager {
    private static TemporaryPlayListManager mTemporaryPlayListManager;
    private final TemporaryPlayList mTemporaryPlayList = new TemporaryPlayList(ListType.LIST_DEFAULT);
    /**
     * Rows that belong to other users, held only so that each full-table rewrite puts them back.
     */
    private final List<Music> mOtherUserPlayList = new ArrayList<>();
    // 按顺序写库
    private final ExecutorService dbThread = Executors.newSingleThreadExecutor();
    // 队列改动次数：载入期间队列已被改过时不再用库里的旧队列覆盖
    private int changes;
    // 载入完成前不写库：其他用户的队列还没读到，整表重写会把它们删掉
    private boolean loaded;

    private TemporaryPlayListManager() {
    }

    public static TemporaryPlayListManager getInstance() {
        synchronized (TemporaryPlayListManager.class) {
            if (mTemporaryPlayListManager == null) {
                mTemporaryPlayListManager = new TemporaryPlayListManager();
            }
            return mTemporaryPlayListManager;
        }
    }

    /**
     * 从数据库载入当前用户的队列，完成后发 PlayListLoadDBFinishEvent
     */
    public void init() {
        // Captured before the read starts and compared later to see whether the queue was edited
        // in the meantime.
        final int changesAtLoad = changes;
        KwThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                final List<Music> musicList = new ArrayList<>();
                final List<Music> otherList = new ArrayList<>();
                long id = PlayerApp.getInstance().getCurrentUserId();
                // If the read throws, the rows collected so far are still installed and loading is
                // still marked done.
                try {
                    for (TempPlayListEntity entry : GreenDaoManager.getTempPlayListEntityDao().queryBuilder().build().list()) {
                        (entry.getUserid() == id ? musicList : otherList).add(EntityConvert.convertToMusic(entry));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MsgMgr.asyncRun(new MsgMgr.Runner() {
                    @Override
                    public void call() {
                        if (changes == changesAtLoad) {
                            mTemporaryPlayList.allClear();
                            mTemporaryPlayList.allInsert(musicList);
                        }
                        mOtherUserPlayList.clear();
                        mOtherUserPlayList.addAll(otherList);
                        loaded = true;
                        // Edits made before loading finished skipped their write in asyncDB, so
                        // the combined state is written now.
                        if (changes != changesAtLoad) {
                            asyncDB();
                        }
                        // Sticky, so a subscriber that registers after loading still receives the
                        // event.
                        EventBus.getDefault().postSticky(new PlayListLoadDBFinishEvent());
                    }
                });
            }
        });
    }

    public TemporaryPlayList getTemporaryPlayList() {
        return mTemporaryPlayList;
    }

    public void clearAndInsert(List<Music> musicList) {
        // Empties the radio queue through clearAll(false) before replacing this one.
        TemporaryRadioPlayListManager.getInstance().clearAll(false);
        mTemporaryPlayList.allClear();
        mTemporaryPlayList.allInsert(musicList);
        saveAndNotify();
    }

    public void clearAll(boolean fromLoginChange) {
        mTemporaryPlayList.allClear();
        asyncDB();
        // The table is always rewritten, but observers are told only when the clear comes from a
        // login change.
        if (fromLoginChange) {
            notifyListChanged();
        }
    }

    /**
     * 删去队列中的一首（其余的插播标记保留）
     */
    public void delSingleMusic(int position) {
        List<Music> remain = mTemporaryPlayList.toList();
        // The removed song loses its mark, and allInsert then re-flags the remaining songs from
        // the kept set.
        mTemporaryPlayList.clearInterCutHashCode(remain.remove(position));
        mTemporaryPlayList.clearExculdeInterCut();
        mTemporaryPlayList.allInsert(remain);
        saveAndNotify();
    }

    /**
     * 插播：放到正在播放的歌之后，返回它在队列中的位置；就是正在播放的歌时返回-1
     */
    public int interCut(Music music, String psrc) {
        if (music == null) {
            return -1;
        }
        music.setPsrc(psrc);
        int insertIndex = 0;
        // An empty queue takes the song at 0 and returns 0.
        if (mTemporaryPlayList.isEmpty()) {
            mTemporaryPlayList.interCut(insertIndex, music);
        } else {
            Music curMusic = ModMgr.getPlayControl().getNowPlayingMusic();
            if (curMusic != null && curMusic.getMid() == music.getMid()) {
                return -1;
            }
            // With nothing playing, or with the playing song not in the queue, curIndex is -1 and
            // the song goes to 0.
            int curIndex = curMusic == null ? -1 : mTemporaryPlayList.getMusicPosById(curMusic.getMid());
            int myIndex = mTemporaryPlayList.getMusicPosById(music.getMid());
            if (myIndex > -1) {
                // A song already in the queue is moved rather than duplicated, and it gets no
                // intercut mark on this path. Example: in [A,B,C,D] with B playing, D moves from 3
                // to target 2, giving [A,B,D,C] and returning 2.
                insertIndex = mTemporaryPlayList.moveCurPlayNext(myIndex, curIndex + 1);
            } else {
                insertIndex = curIndex + 1;
                mTemporaryPlayList.interCut(insertIndex, music);
            }
        }
        saveAndNotify();
        return insertIndex;
    }

    private void saveAndNotify() {
        long id = PlayerApp.getInstance().getCurrentUserId();
        for (Music music : mTemporaryPlayList) {
            // Songs with no user id get the current one, so the rewrite stores them under this
            // user.
            if (music.getUserid() == 0) {
                music.setUserid(id);
            }
        }
        asyncDB();
        notifyListChanged();
    }

    private void notifyListChanged() {
        // syncNotify blocks until the play-control observers have run on the main thread; the
        // list-change observers are only posted.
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
     * 整表重写：当前用户的队列加上其他用户的（载入完成后）
     */
    private void asyncDB() {
        // Counted even before loading ends, so init can tell that an edit happened.
        changes++;
        if (!loaded) {
            return;
        }
        // The snapshot is taken before the handoff, so later edits do not change this write.
        final List<Music> listMusics = new ArrayList<>(mTemporaryPlayList.toList());
        listMusics.addAll(mOtherUserPlayList);
        dbThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole table is replaced, which is why the other users' rows must be part
                    // of the snapshot.
                    GreenDaoManager.getTempPlayListEntityDao().deleteAll();
                    GreenDaoManager.getTempPlayListEntityDao().insertInTx(EntityConvert.convertToTempListEntityList(listMusics));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
