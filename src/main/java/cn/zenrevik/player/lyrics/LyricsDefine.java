/*
 * Groups the status enums, the lyric type and the plain data holders passed between the lyrics
 * parser, protocol and manager.
 */
package cn.zenrevik.player.lyrics;

/**
 * 歌词模块的公共定义
 */
public final class LyricsDefine {

    /**
     * These are the status values passed to ILyricsMgr.setLyrics.
     */
    public enum DownloadStatus {
        BEGIN, SUCCESS, FAILED, NONE
    }

    public enum LyricsSearchStatus {
        INITIALIZATION, SEARCHING, SUCCESS, FAIL, NONE
    }

    public enum LyricsType {
        LRC, LRCX;

        /**
         * Only LRCX returns true.
         */
        public boolean isLRCX() {
            return this == LRCX;
        }

        // 无时间轴的静态歌词；没有哪个解析器产生这种歌词
        public boolean isLRCS() {
            return false;
        }
    }

    // 服务端应答：单首歌词或歌词列表
    public enum ProtocolType {
        NONE, LIST
    }

    /**
     * Lyrics text with its type and offset, as returned by ILyricsProtocol.getLyricsInfo; all
     * fields are public and mutable.
     */
    public static class LyricsInfo {
        public String lyricsData;
        public LyricsType lyricsType;
        public boolean isOutTime;
        public long offset;
    }

    // 歌词搜索列表的一项；服务端没有列表协议，暂无内容
    public static class LyricsListItem {
    }

    /**
     * 逐字歌词的一个字：startPos/endPos 是在句中的字符区间（前闭后开），pos 是句中第几个字，
     * startTime/endTime 是相对本句开始的毫秒数
     */
    public static class OneWord {
        public int startPos;
        public int endPos;
        public int pos;
        public int startTime;
        public int endTime;
    }

    // getNowPlaying 的结果：当前句和本句已唱的百分比
    public static class LyricsPlayInfo {
        public int lineIndex;
        public int percentage;
    }
}
