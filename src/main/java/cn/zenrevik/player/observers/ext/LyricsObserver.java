/*
 * Empty ILyricsObserver with both callbacks doing nothing, so a subclass can override only the
 * download result or only the search list result it needs.
 */
package cn.zenrevik.player.observers.ext;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.lyrics.ILyrics;
import cn.zenrevik.player.lyrics.LyricsDefine;
import cn.zenrevik.player.observers.ILyricsObserver;

import java.util.List;

public class LyricsObserver implements ILyricsObserver {
    @Override
    public void ILyricObserver_Lyrics(Music song, LyricsDefine.DownloadStatus status, ILyrics lyrics, ILyrics extLyrics, boolean isManually) {
    }

    @Override
    public void ILyricObserver_SearchList(LyricsDefine.DownloadStatus status, List<LyricsDefine.LyricsListItem> lyricsList) {
    }
}
