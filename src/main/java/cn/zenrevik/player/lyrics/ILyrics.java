/*
 * Read-side contract for parsed lyrics: sentences with start times and per-word timing, tag
 * fields, an offset, a type, and the list of Lrc lines used for display.
 */
package cn.zenrevik.player.lyrics;

import java.util.List;

/**
 * 解析后的歌词
 */
public interface ILyrics {
    List<String> getAllSentences();

    List<Integer> getSenStartTime();

    List<List<LyricsDefine.OneWord>> getSenWordTime();

    /**
     * Reports the line and progress for a playback time through playInfo.
     */
    boolean getNowPlaying(long time, LyricsDefine.LyricsPlayInfo playInfo);

    String getSongName();

    String getAlbum();

    String getArtist();

    String getBy();

    void setOffset(long offset);

    long getOffset();

    LyricsDefine.LyricsType getType();

    boolean isOriginal();

    // 按宽度折行后的歌词，不能折行时返回 null
    ILyrics getClipLyrics(int lyricsWidthPixel);

    List<String> getLyricByTime(long start, long end);

    // 各界面显示用的歌词行
    List<Lrc> getNewTypeList();

    void setNewTypeList(List<Lrc> lrcs);
}
