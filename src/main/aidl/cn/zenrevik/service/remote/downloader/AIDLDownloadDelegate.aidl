package cn.zenrevik.service.remote.downloader;

import cn.zenrevik.player.bean.Music;

interface AIDLDownloadDelegate {
    void DownloadDelegate_Start(int taskId, String url, String tempPath, int totalLen, int currentLen, int bitrate, int dataSrc);
    void DownloadDelegate_Progress(int taskId, int totalLen, int currentLen, float speed);
    void DownloadDelegate_Finish(int taskId, int errCode, String savePath);
    void MusicChanged(in Music music);
}
