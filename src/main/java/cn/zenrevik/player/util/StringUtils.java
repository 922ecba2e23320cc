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
}
