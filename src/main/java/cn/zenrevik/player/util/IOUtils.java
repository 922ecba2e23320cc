package cn.zenrevik.player.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {
    private IOUtils() {
    }

    public static void closeIoStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // 已关闭
            }
        }
    }

    /**
     * 读取至多len个字节为字符串
     */
    public static String readString(InputStream in, int len) throws IOException {
        byte[] buf = new byte[len];
        int read = 0;
        while (read < len) {
            int n = in.read(buf, read, len - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return new String(buf, 0, read);
    }
}
