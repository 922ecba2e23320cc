/*
 * Lyrics module interface: fetch lyrics for a song, reset them for a manually chosen song, adjust
 * offset and text size, and publish results through setLyrics with a download status.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.IModuleBase;

public interface ILyricsMgr extends IModuleBase {
    void downloadLyrics(Music song);

    void resetLyrics(Music manuallySong);

    void setOffset(long msec);

    long getOffset();

    ILyrics getLyrics();

    Music requestMusic();

    void setTextSize(int size);

    void setLyrics(LyricsDefine.DownloadStatus status, ILyrics lyrics, ILyrics extLyrics, boolean isManually);
}
