/*
 * Java bindings for a native library named "p2p". The static block loads it once, when the class
 * is first used, and records the result in gbLoadP2PLib. Callers should check that flag before
 * using the native file-sharing, encryption and lookup methods, because calling them without the
 * library fails at call time. isKwmPocoFile is plain Java and needs no library.
 */
package cn.zenrevik.p2p;

public class FileServerJNI {
    /**
     * Set once during class initialization: true only if loadLibrary returned normally.
     */
    public static boolean gbLoadP2PLib;
    static {
        try {
            System.loadLibrary("p2p");
            gbLoadP2PLib = true;
        } catch (Throwable e) {
            gbLoadP2PLib = false;
        }
    }

    /* 初始化 */
    public native static int init(int netMode);

    /* 设置要分享的存储路径和url */
    public native static void setFile(String Url, String path, int offset, int rid, int useRangLow, String vipKey);

    /* 删除分享 */
    public native static void delFile(String path);

    /* 设置本地存储的加密方式 */
    public native static void setEncrypt(String path, int nmask);

    public native static void updateFile(String url, int InCache);

    /**
     * Returns false for every path, including null, without calling native code.
     */
    public static boolean isKwmPocoFile(String path) {
        return false;
    }

    public native static boolean Decrypt(String src, String dst);

    /* kwmpoco */
    public native static boolean Encrypt(String src, String dst, long lrid, long lmask, long lsize, String headMd5);
 
    public native static String getFormat(String path);

    public native static long getRid(String path);
    
    public native static String getUrl(String path);

    public native static void linkFile(String src, String dst);
}
