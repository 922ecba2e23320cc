package cn.zenrevik.service;

/**
 * 与播放服务（RemoteService）的连接
 */
public final class ServiceMgr {
    private ServiceMgr() {
    }

    public static void disconnect() {
    }
}
