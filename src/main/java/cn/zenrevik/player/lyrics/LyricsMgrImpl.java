/*
 * Fetches and holds the lyrics for the current song by reacting to play-control, app and config
 * events and running a LyricsRunner on the thread pool whenever a song is played, readied or
 * chosen manually. Starting a download flags any previous runner as cancelled and replaces it, so
 * only the newest runner is referenced. setLyrics takes a download status with the main and
 * clipped lyrics and turns the status into a search status. init attaches the three observers and
 * release detaches them.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.lyrics.LyricsDefine.DownloadStatus;
import cn.zenrevik.player.lyrics.LyricsDefine.LyricsSearchStatus;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.AppObserver;
import cn.zenrevik.player.observers.IConfigMgrObserver;
import cn.zenrevik.player.observers.ext.PlayControlObserver;
import cn.zenrevik.player.util.KwThreadPool;

public final class LyricsMgrImpl implements ILyricsMgr, IConfigMgrObserver {
    /**
     * Volatile, as the runner references are replaced from observer callbacks that may run on
     * other threads.
     */
    private volatile LyricsRunner lyricsRunner = null;
    private volatile LyricsListRunner lyricsListRunner = null;
    private ILyrics lyrics = null;
    private ILyrics extLyrics = null;
    private LyricsSearchStatus lyricsSearchStatus = LyricsSearchStatus.INITIALIZATION;
    private Music song;
    /**
     * Static, so it is shared by every instance; 15 is also the fallback for a non-positive size.
     */
    static int textSize = 15;
    /**
     * Cleared on every play, ready-play and list change before anything else happens.
     */
    public static boolean isLoadListenMusicData = false;

    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        public void IPlayControlObserver_Play() {
            Music song = ModMgr.getPlayControl().getNowPlayingMusic();
            isLoadListenMusicData = false;
            // Automatic download: not manual and no manual song; the song field is left as it was.
            Download_Lyrics(song, false, null);
        }

        public void IPlayControlObserver_ReadyPlay() {
            Music song = ModMgr.getPlayControl().getNowPlayingMusic();
            isLoadListenMusicData = false;
            Download_Lyrics(song, false, null);
        }

        /**
         * 切换列表
         */
        @Override
        public void IPlayControlObserver_ChangeCurList() {
            isLoadListenMusicData = false;
            // A list change only stops the current runner; no new download starts.
            stopAll();
            super.IPlayControlObserver_ChangeCurList();
        }

        ;
    };

    boolean bShowNowPlay = false;
    private AppObserver appObserver = new AppObserver() {
        @Override
        public void IAppObserver_PrepareExitApp() {
            stopAll();
            super.IAppObserver_PrepareExitApp();
        }

        @Override
        public void IAppObserver_OnForground() {

        }

        @Override
        public void IAppObserver_OnBackground() {

        }
    };

    public void init() {
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        MsgMgr.attachMessage(MsgID.OBSERVER_APP, appObserver);
        MsgMgr.attachMessage(MsgID.OBSERVER_CONF, this);
    }

    public void release() {
        MsgMgr.detachMessage(MsgID.OBSERVER_APP, appObserver);
        MsgMgr.detachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
        MsgMgr.detachMessage(MsgID.OBSERVER_CONF, this);
    }

    public void downloadLyrics(Music song) {
        this.song = song;
        // The same song is passed as both the target and the manual song, but the call is still
        // not manual.
        Download_Lyrics(song, false, song);
    }

    @Override
    public void resetLyrics(Music manuallySong) {
        this.song = manuallySong;
        // Downloads for the now-playing music in manual mode, while requestMusic will now return
        // the manually chosen song.
        Download_Lyrics(ModMgr.getPlayControl().getNowPlayingMusic(), true, manuallySong);
    }


    @Override
    public void setOffset(long msec) {
        if (lyrics != null) {
            lyrics.setOffset(msec);
        }
        if (extLyrics != null) {
            extLyrics.setOffset(msec);
        }
    }

    @Override
    public long getOffset() {
        if (lyrics != null) {
            return lyrics.getOffset();
        }
        // The offset is read from the main lyrics only; it is 0 when none are loaded.
        return 0;
    }

    @Override
    public ILyrics getLyrics() {
        return lyrics;
    }

    @Override
    public Music requestMusic() {
        return song;
    }

    @Override
    public void setTextSize(int size) {
        if (textSize == size) {
            return;
        }
        // Example: size 0 sets textSize to 15 and leaves extLyrics alone; size 18 stores 18 and
        // re-clips extLyrics from the main lyrics to the view width.
        if (size <= 0) {
            textSize = 15;
        } else {
            textSize = size;
            if (extLyrics != null) {
                extLyrics = lyrics.getClipLyrics(LyricsRunner.getLyricsViewWidth());
            }
        }
    }

    public void setLyrics(DownloadStatus status,
                          ILyrics lyrics,
                          ILyrics extLyrics,
                          boolean isManually) {
        // Automatic path: both lyrics are always overwritten, even with null, and BEGIN leaves the
        // status as it was (SEARCHING from Download_Lyrics).
        if (isManually == false) {
            this.lyrics = lyrics;
            this.extLyrics = extLyrics;
            if (status == DownloadStatus.SUCCESS) {
                lyricsSearchStatus = LyricsSearchStatus.SUCCESS;
            } else if (status == DownloadStatus.FAILED) {
                lyricsSearchStatus = LyricsSearchStatus.FAIL;
            } else if (status == DownloadStatus.NONE) {
                lyricsSearchStatus = LyricsSearchStatus.NONE;
            }
        } else {
            // Manual path: only SUCCESS replaces the lyrics, so a failed manual search keeps the
            // old ones.
            if (status == DownloadStatus.SUCCESS) {
                this.lyrics = lyrics;
                this.extLyrics = extLyrics;
            }
            // Any status but BEGIN sets the search status from whether lyrics are held, e.g.
            // FAILED with older lyrics kept still gives SUCCESS.
            if (status != DownloadStatus.BEGIN) {
                if (this.lyrics == null) {
                    lyricsSearchStatus = LyricsSearchStatus.INITIALIZATION;
                } else {
                    lyricsSearchStatus = LyricsSearchStatus.SUCCESS;
                }
            }
        }
    }

    public void Download_Lyrics(Music song, boolean isManually, Music manuallySong) {
        // Stop exist lyricsRunner
        if (lyricsRunner != null) {
            // The old runner is only flagged through cancled and then dropped; nothing here waits
            // for it to end.
            lyricsRunner.cancled = true;
            lyricsRunner = null;
        }

        // Start new lyricsRunner
        lyricsSearchStatus = LyricsSearchStatus.SEARCHING;
        lyricsRunner = new LyricsRunner(song, isManually, manuallySong);
        KwThreadPool.runThread(lyricsRunner);
    }

    private void Download_LyricsList(Music song) {
        // Stop exist LyricsListRunner
        if (lyricsListRunner != null) {
            // Same replace-and-cancel pattern as Download_Lyrics, applied to the list runner.
            lyricsListRunner.cancled = true;
            lyricsListRunner = null;
        }
        // Start new LyricsListRunner
        lyricsListRunner = new LyricsListRunner(song);
        KwThreadPool.runThread(lyricsListRunner);
    }

    public void stopAll() {
        if (lyricsRunner != null) {
            lyricsRunner.cancled = true;
            lyricsRunner = null;
        }
        // Sends a finished notice with null lyrics and status NONE, not manual.
        LyricsSendNotice.sendSyncNotice_LyricFinished(null, DownloadStatus.NONE, false);
    }

    @Override
    public void IConfigMgrObserver_ItemChanged(String section, String key) {

    }

    @Override
    public void IConfigMgrObserver_VipUpdateFinish(boolean result, String sig, boolean isFromServer) {

    }

    @Override
    public void IConfigMgrObserver_OtherUpdateFinish(boolean result, String header, boolean isList) {

    }

    @Override
    public void IConfigMgrObserver_UpdateFinish(boolean result) {

    }
}
