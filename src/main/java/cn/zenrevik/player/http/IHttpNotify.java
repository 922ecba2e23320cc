/*
 * Callbacks that an asynchronous HttpSession request reports to: start, progress with each
 * received chunk, and finish or failure, each carrying the session and the data it reports.
 */
package cn.zenrevik.player.http;

/**
 * 异步请求的通知，都在setNotitfyHandler给的线程上回调
 */
public interface IHttpNotify {
    // totalSize为整个文件的大小（含续传起点之前的部分），未知时为-1
    void IHttpNotifyStart(HttpSession session, int totalSize, HttpResult result);

    // downloadedSize为已下载的总字节数（含续传起点），data为本次收到的数据
    void IHttpNotifyProgress(HttpSession session, int totalSize, int downloadedSize, byte[] data, int dataLen);

    void IHttpNotifyFinish(HttpSession session, HttpResult result);

    void IHttpNotifyFailed(HttpSession session, HttpResult result);
}
