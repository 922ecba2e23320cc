/*
 * Static native bindings for a download component with no Java logic of their own. down takes a
 * caller-chosen uid, which cancel later receives.
 */
package cn.zenrevik.p2p;

public class JNIP2P {

    public native static void enableNetwork(boolean state);

    /**
     * 初始化组件
     */
    public native static void init();

    /**
     * The callback is typed as Object, so the compiler does not check its type.
     */
    public native static long down(long uid, long rid, String url, String path, int bitrate, int format, String key,
            long size, String md5, boolean enm, Object callback);
 
    /* 取消任务 */
    public native static void cancel(long uid);
    
    public native static void DeleteCache(long rid, long size);

    public native static void SetCachePath(String cachePath);

    public native static void SetUID(long uid);

    public native static void SetVersion(String version);

    public native static void SetInstallSource(String source);
}
