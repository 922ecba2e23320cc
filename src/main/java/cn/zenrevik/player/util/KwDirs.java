/*
 * Maps an integer directory id to an absolute path, either under external storage or under the
 * app's private files area, and makes sure that directory exists before returning it. Resolved
 * paths for ids below 100 are cached in a static array. An id of 100 or more resolves like the id
 * minus 100 but skips the cache, so it is worked out fresh on every call. Every non-empty path
 * returned ends with a separator.
 */
package cn.zenrevik.player.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.config.ConfigManager;

import java.io.File;

/**
 * 管理app内部相关的各个目录
 */
public final class KwDirs {

    public static final int SD_ROOT = 0;
    public static final int HOME = 2;


    public static final int LIBS = 3;
    public static final int CACHE = 4;
    public static final int LYRICS = 5;
    public static final int PLAYCACHE = 7;
    public static final int CRASH = 8;
    public static final int TEMP = 9;
    public static final int LOG = 10;
    public static final int PICTURE = 12;
    public static final int UPDATE = 13;
    public static final int CRASHBAK = 14;
    public static final int CONFIG = 15;
    public static final int SETTING = 16;
    public static final int GIFT = 17; // 礼物功能储存路径
    public static final int AST_MUSIC = 18;
    public static final int AST_INAL_MUSIC = 19;
    public static final int SCREEN_IMGS = 20; // 锁屏功能下载图片路径
    public static final int SCREEN_INAL_IMGS = 21; // 锁屏功能下载图片路径

    public static final int AUTODOWN_CACHE = 22;

    public static final int DOWNLOAD = 23;

    public static final int DATABASE = 24;

    public static final int OFFLINE_CACHE = 25;

    public static final int KSING = 26; // K歌的伴奏、录音等

    public static final int MAX_ID = 27;

    /**
     * Cache indexed by directory id and sized MAX_ID, so an effective id must lie between 0 and
     * MAX_ID - 1 or the array access throws.
     */
    private static String[] dirs = new String[MAX_ID];
    private static final String SD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator;
    private static final String HOME_PATH = SD_ROOT_PATH + "cover" + File.separator;
    /**
     * Checked once at class load: if the marker file exists at the storage root, these directories
     * sit directly in HOME_PATH; otherwise their names get a leading dot, such as ".data", which
     * marks them hidden by the usual Unix convention.
     */
    private static final String HOME_PATH_FOR_HIDE = HOME_PATH + (new File(SD_ROOT_PATH + File.separator + "kuwo.zhp").exists() ? "": ".") ;
    private KwDirs() {

    }

    /**
     * 根据标识，获取路径.
     *
     * @return dir path.
     */
    public static String getDir(int dirId) {
        // Keeps the id as passed so later steps can still tell whether it was a cache-bypassing
        // id; for example, 123 becomes DOWNLOAD (23) here but is never read from or written to the
        // cache.
        int iId = dirId;
        if (dirId >= 100) {
            dirId = dirId - 100;
        }
        // Even on a cache hit the directory is created again if needed, so a directory deleted
        // since the first lookup is rebuilt.
        if (iId < 100 && dirs[dirId] != null) { // 100以上的标识不用缓存
            createIfNotExists(dirs[dirId]);
            return dirs[dirId];
        }
        String dir = "";
        switch (dirId) {
            case SD_ROOT:
                dir = SD_ROOT_PATH;
                break;
            case HOME:
                dir = HOME_PATH;
                break;
            // Tries the app files directory first, then a private "lib" directory from the
            // context, and only then a folder under the home path.
            case LIBS:
                File filesDir = PlayerApp.getContext().getFilesDir();
                if (filesDir != null) {
                    dir = KwFileUtils.getFilePath(filesDir.getAbsolutePath()) + File.separator + "lib";
                    break;
                }
                File libDir = PlayerApp.getContext().getDir("lib", Context.MODE_PRIVATE);
                if (libDir != null) {
                    dir = KwFileUtils.getFilePath(libDir.getAbsolutePath()) + File.separator + "lib";
                    break;
                }
                dir = HOME_PATH_FOR_HIDE + "lib";
                break;
            case CACHE:
                dir = HOME_PATH_FOR_HIDE + "data";
                break;
            case LYRICS:
                dir = HOME_PATH + "lyrics";
                break;
            case PLAYCACHE:
                dir = HOME_PATH_FOR_HIDE + "playcache";
                break;
            case AUTODOWN_CACHE:
                dir = HOME_PATH_FOR_HIDE + "playcache" + File.separator + "autodown";
                break;
            case OFFLINE_CACHE:
                dir = HOME_PATH_FOR_HIDE + "playcache" + File.separator + "offline";
                break;
            case CRASH:
                dir = HOME_PATH_FOR_HIDE + "crash";
                break;
            case TEMP:
                dir = HOME_PATH_FOR_HIDE + "temp";
                break;
            case LOG:
                dir = HOME_PATH + "log";
                break;
            case PICTURE:
                dir = HOME_PATH + "picture";
                break;
            case UPDATE:
                dir = HOME_PATH + "download";
                break;
            case DOWNLOAD:
                // A user-configured save path takes precedence. Because the result is cached under
                // id 23, a later change to the setting is only seen through id 123.
                dir = ConfigManager.getStringValue("download", "save_path", null);
                if (TextUtils.isEmpty(dir)) {
                    dir = HOME_PATH + "music";
                }
                break;
            case CRASHBAK:
                dir = HOME_PATH + "crashbak";
                break;
            case CONFIG:
                dir = HOME_PATH_FOR_HIDE + "config";
                break;
            case SETTING:
                dir = HOME_PATH_FOR_HIDE + "setting";
                break;
            case GIFT:
                dir = HOME_PATH_FOR_HIDE + "gift";
                break;
            case AST_MUSIC:
                dir = HOME_PATH + "astong";
                break;
            case AST_INAL_MUSIC:
                dir = PlayerApp.getContext().getFilesDir().getAbsolutePath() + File.separator + "sound";
                break;
            case SCREEN_IMGS:// 锁屏功能下载图片路径
                dir = HOME_PATH + "screenImgs";
                break;
            case SCREEN_INAL_IMGS:// 锁屏功能下载图片路径
                dir = PlayerApp.getContext().getFilesDir().getAbsolutePath() + File.separator + "screenImgs";
                break;
            case DATABASE:
                dir = HOME_PATH_FOR_HIDE + "database";
                break;
            case KSING:
                dir = HOME_PATH_FOR_HIDE + "ksing";
                break;
            // An id with no case, such as 1 or 6, leaves dir empty after the assertion.
            default:
                KwDebug.classicAssert(false);
                break;
        }
        // Adding a trailing separator lets callers append a file name directly.
        if (!TextUtils.isEmpty(dir) && !dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        // Ids of 100 or more are never stored, so their resolution is repeated on every call.
        if (iId < 100) {
            dirs[dirId] = dir;
        }
        createIfNotExists(dir);
        return dir;
    }

    /**
     * mkdirs also creates any missing parent directories. Its boolean result is not checked, and
     * any exception is only printed, so callers get the path back even when creation fails.
     */
    private static void createIfNotExists(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
