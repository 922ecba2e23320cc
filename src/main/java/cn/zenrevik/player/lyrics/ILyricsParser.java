/*
 * Turns raw lyrics text into an ILyrics object.
 */
package cn.zenrevik.player.lyrics;

public interface ILyricsParser {
    // 解析失败返回 null
    ILyrics parseLyrics(String lyricsData);
}
