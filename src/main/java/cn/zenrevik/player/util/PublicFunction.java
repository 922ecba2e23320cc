/*
 * Turns a byte count into a short size label for display.
 */
package cn.zenrevik.player.util;

import java.util.Locale;

public final class PublicFunction {
    private PublicFunction() {
    }

    /**
     * 字节数格式化为 B/K/M/G
     */
    public static String formatSize(int bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // Locale.US keeps a dot as decimal separator; 1536 gives 1.5K, and anything below
            // 1024, negatives included, is printed as whole bytes.
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fG", bytes / 1024f / 1024f / 1024f);
    }
}
