/*
 * Keeps only a list of Lrc lines and an offset; every sentence, word-timing, tag, clip and
 * time-range query returns null or false, and the type is always LRC.
 */
package cn.zenrevik.player.lyrics;

import java.util.List;

/**
 * LRC 歌词：LyricsParserImpl 只给出歌词行（getNewTypeList，时间已含 [offset:]），各界面也只读这份列表；
 * 分句、逐字、标签和折行是 LRCX（VerbatimLyricsImpl）的，这里没有
 */
public final class LyricsImpl implements ILyrics {
    private List<Lrc> lrcList = null;
    /**
     * setOffset does not shift lrcList; the value is only stored and returned by getOffset.
     */
    private long offset = 0;

    @Override
    public List<String> getAllSentences() {
        return null;
    }

    @Override
    public List<Integer> getSenStartTime() {
        return null;
    }

    @Override
    public List<List<LyricsDefine.OneWord>> getSenWordTime() {
        return null;
    }

    @Override
    public boolean getNowPlaying(long time, LyricsDefine.LyricsPlayInfo playInfo) {
        // Returns false without touching playInfo, so playInfo holds nothing from this call.
        return false;
    }

    @Override
    public String getSongName() {
        return null;
    }

    @Override
    public String getAlbum() {
        return null;
    }

    @Override
    public String getArtist() {
        return null;
    }

    @Override
    public String getBy() {
        return null;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public LyricsDefine.LyricsType getType() {
        return LyricsDefine.LyricsType.LRC;
    }

    @Override
    public boolean isOriginal() {
        return true;
    }

    @Override
    public ILyrics getClipLyrics(int lyricsWidthPixel) {
        // null is the contract's value for lyrics that cannot be re-wrapped.
        return null;
    }

    @Override
    public List<String> getLyricByTime(long start, long end) {
        return null;
    }

    @Override
    public List<Lrc> getNewTypeList() {
        return lrcList;
    }

    @Override
    public void setNewTypeList(List<Lrc> lrcs) {
        // Stores the caller's list reference, so later changes to that list show through
        // getNewTypeList.
        lrcList = lrcs;
    }
}
