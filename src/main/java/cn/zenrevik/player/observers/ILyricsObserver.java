/*
 * One callback reports a song's lyrics download status with its main and extra lyrics and whether
 * the request was manual. The other delivers a lyrics search result list with its status.
 */
package cn.zenrevik.player.observers;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.messagemgr.IObserverBase;

import java.util.List;

public interface ILyricsObserver extends IObserverBase {
    void ILyricObserver_Lyrics(Music song, LyricsDefine.DownloadStatus status, ILyrics lyrics, ILyrics extLyrics, boolean isManually);

    void ILyricObserver_SearchList(LyricsDefine.DownloadStatus status, List<LyricsDefine.LyricsListItem> lyricsList);
}
