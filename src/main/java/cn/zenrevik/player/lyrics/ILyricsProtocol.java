/*
 * Parses a server lyrics response from bytes with analyzeLyrics and reports whether it is a list,
 * LRC or LRCX, along with its text and info.
 */
package cn.zenrevik.player.lyrics;

import java.util.List;

/**
 * 服务端歌词应答
 */
public interface ILyricsProtocol {
    boolean isLyricsList();

    boolean isLRC();

    boolean isLRCX();

    String getLyrics();

    LyricsDefine.LyricsInfo getLyricsInfo();

    boolean analyzeLyrics(byte[] data);

    List<LyricsDefine.LyricsListItem> getLyricsList();
}
