package cn.zenrevik.player.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;

public final class KwFileUtils {
    private KwFileUtils() {
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 删除文件或目录
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }

    /**
     * 路径的目录部分（不带结尾分隔符）
     */
    public static String getFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int pos = path.lastIndexOf(File.separatorChar);
        return pos < 0 ? "" : path.substring(0, pos);
    }

    public static void mkdir(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).mkdirs();
        }
    }

    public static long getAvailableExternalMemorySize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 目录下只保留最近的maxCount个文件
     */
    public static void deleteInCacheSize(String dir, int maxCount) {
        File[] files = new File(dir).listFiles(File::isFile);
        if (files == null || files.length <= maxCount) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - maxCount; i++) {
            files[i].delete();
        }
    }

    /**
     * 扩展名，不含点
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf(File.separatorChar)) {
            return "";
        }
        return path.substring(dot + 1);
    }

    /**
     * 去掉扩展名，保留目录
     */
    public static String getFileNameWithoutSuffix(String path) {
        String ext = getFileExtension(path);
        return ext.isEmpty() ? path : path.substring(0, path.length() - ext.length() - 1);
    }

    /**
     * 去掉文件名中不能用的字符
     */
    public static String delInvalidFileNameStr(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "");
    }

    /**
     * 显示用文件名：去掉不能用的字符并去掉首尾空白
     */
    public static String delInvalidFileShowNameStr(String name) {
        return delInvalidFileNameStr(name).trim();
    }

    public static String fileRead(String path) {
        return fileRead(path, "UTF-8");
    }

    public static String fileRead(String path, String charset) {
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, Charset.forName(charset));
        } catch (Exception e) {
            return new String(data);
        }
    }

    /**
     * 判断文本文件编码：BOM，其次看是否合法UTF-8，否则GBK
     */
    public static String getFileCharset(String path) {
        byte[] data = readBytes(path);
        if (data == null) {
            return "UTF-8";
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        return isUtf8(data) ? "UTF-8" : "GBK";
    }

    private static boolean isUtf8(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xff;
            int n = b < 0x80 ? 0 : (b >> 5) == 6 ? 1 : (b >> 4) == 14 ? 2 : (b >> 3) == 30 ? 3 : -1;
            if (n < 0 || i + n >= data.length && n > 0) {
                return false;
            }
            for (int k = 1; k <= n; k++) {
                if ((data[i + k] & 0xc0) != 0x80) {
                    return false;
                }
            }
            i += n + 1;
        }
        return true;
    }

    private static byte[] readBytes(String path) {
        if (!isExist(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 目录下所有文件的大小
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /**
     * 字节数换成MB，保留两位小数
     */
    public static double FormatFileSizeMB(long size) {
        return Math.round(size * 100.0 / (1024 * 1024)) / 100.0;
    }

    /**
     * 删除目录里的内容，deleteRoot时连目录一起删
     */
    public static void deleteFolderFile(String path, boolean deleteRoot) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (deleteRoot) {
            new File(path).delete();
        }
    }

    public static boolean fileCopy(File src, File dst) {
        try {
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
