package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;

/**
 * 歌词搜索列表：服务端没有列表协议（LyricsProtocolImpl.getLyricsList() 为 null），只通知 NONE
 */
final class LyricsListRunner extends LyricsBaseRunner {
    LyricsListRunner(Music song) {
        this.song = song;
    }

    @Override
    public void run() {
        if (!cancled) {
            LyricsSendNotice.sendSyncNotice_SearchListFinished(song, LyricsDefine.DownloadStatus.NONE);
        }
    }
}
