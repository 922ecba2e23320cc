/*
 * Shared state for a lyrics background task; cancled is volatile so a flag set from another thread
 * is seen by the running task.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;

/**
 * 歌词线程任务的基类，cancled 由 LyricsMgrImpl 置位
 */
abstract class LyricsBaseRunner implements Runnable {
    Music song;
    boolean isManually;
    Music manuallySong;
    volatile boolean cancled = false;
}
