package cn.zenrevik.player.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static String getNotNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * 是否拉丁字母（折行时不在单词中间断开）
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * 毫秒数写成"分:秒"，如65000为"01:05"
     */
    public static String getTimeFormat(int ms) {
        int s = ms / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
