/*
 * Stand-in for the Weex Android SDK (not served; the app's SDK fork has copy): writes bytes to a file.
 */
package com.taobao.weex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WXFileUtils {
    public static boolean copy(String path, byte[] content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
            return true;
        } catch (IOException e) {
            WXLogUtils.e("WXFileUtils", e);
            return false;
        }
    }
}
