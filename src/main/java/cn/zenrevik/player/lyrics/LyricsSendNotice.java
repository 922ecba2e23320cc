/*
 * Reports the results of lyric loads and lyric-list searches. Each send runs a MsgMgr.syncRun
 * task, which for lyrics passes the result to the lyrics manager and then logs it. It then calls
 * ILyricsObserver instances through MsgMgr.syncNotify under OBSERVER_LYRICS. The short overloads
 * pass null lyrics or a null list, as for BEGIN, FAILED and NONE.
 */
package cn.zenrevik.player.lyrics;

import android.util.Log;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.lyrics.LyricsDefine.DownloadStatus;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsListItem;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ILyricsObserver;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;

public final class LyricsSendNotice {
    /**
     * Used for results that carry no lyrics, so both lyrics arguments are null.
     */
    public static void sendSyncNotice_LyricFinished(Music song,
                                                    DownloadStatus status,
                                                    boolean isManually) {
        sendSyncNotice_LyricFinished(song, status, null, null, isManually);
    }

    /**
     * Parameters are final so the anonymous runners can capture them.
     */
    public static void sendSyncNotice_LyricFinished(final Music song,
                                                    final DownloadStatus status,
                                                    final ILyrics lyrics,
                                                    final ILyrics extLyrics,
                                                    final boolean isManually) {
        MsgMgr.syncRun(new MsgMgr.Runner() {
            public void call() {
                // While isLoadListenMusicData is set, the manager's lyrics are left unchanged, but
                // observers are still notified below.
                if (!LyricsMgrImpl.isLoadListenMusicData) {
                    ModMgr.getLyricsMgr().setLyrics(status, lyrics, extLyrics, isManually);
                }
                // song can be null, e.g. when LyricsRunner reports FAILED for a missing song, so
                // the log then omits the names.
                if (song != null) {
                    Log.i("LyricsMgr", "下载歌曲歌词" + status + "：" + song.getArtistsName() + "--" + song.getName());
                } else {
                    Log.i("LyricsMgr", "下载歌曲歌词" + status);
                }
            }
        });
        MsgMgr.syncNotify(MsgID.OBSERVER_LYRICS, new MsgMgr.Caller<ILyricsObserver>() {
            public void call() {
                ob.ILyricObserver_Lyrics(song, status, lyrics, extLyrics, isManually);
            }
        });
    }

    public static void sendSyncNotice_SearchListFinished(Music song, DownloadStatus status) {
        sendSyncNotice_SearchListFinished(song, status, null);
    }

    /**
     * Unlike lyric results, search lists go only to the log and the observers; the lyrics manager
     * is not updated.
     */
    public static void sendSyncNotice_SearchListFinished(final Music song,
                                                         final DownloadStatus status,
                                                         final List<LyricsListItem> lyricsList) {
        MsgMgr.syncRun(new MsgMgr.Runner() {
            public void call() {
                if (song != null) {
                    Log.i("LyricsMgr", "下载歌词列表" + status + "：" + song.getArtistsName() + "--" + song.getName());
                } else {
                    Log.i("LyricsMgr", "下载歌词列表" + status);
                }
            }
        });
        LogUtils.d("wq", "LyricsSendNotice==");
        MsgMgr.syncNotify(MsgID.OBSERVER_LYRICS, new MsgMgr.Caller<ILyricsObserver>() {
            public void call() {
                ob.ILyricObserver_SearchList(status, lyricsList);
            }
        });
    }
}
