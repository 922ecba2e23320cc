package cn.zenrevik.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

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

    /**
     * base64文本解码成图片，不是图片时为null
     */
    public static Bitmap stringToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
