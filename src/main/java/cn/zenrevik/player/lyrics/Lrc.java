/*
 * Immutable pair of a start time and its text; LrcHelper makes new instances instead of changing
 * them when it applies the offset.
 */
package cn.zenrevik.player.lyrics;

/**
 * 一行歌词：开始时间（毫秒）和文字
 */
public class Lrc {
    private final long time;
    private final String text;

    public Lrc(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
