/*
 * Loads lyrics for one song as a task: run reports BEGIN, then getLyrics tries the local cache,
 * the network and the song's music directory, parses the text with a parser picked by LRC/LRCX
 * type, and reports SUCCESS, FAILED or NONE through LyricsSendNotice. The inherited cancled flag
 * is checked after each slow step, so a cancelled task returns without sending further notices.
 * Manual requests skip the cache and music directory and pass manuallySong to the network query.
 */
package cn.zenrevik.player.lyrics;

import cn.zenrevik.player.bean.Music;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

public final class LyricsRunner extends LyricsBaseRunner {
    /**
     * Automatic load: isManually is false, so the cache and music directory are both searched.
     */
    public LyricsRunner(Music song) {
        this.song = song;
        isManually = false;
        manuallySong = null;
    }

    public LyricsRunner(Music song, boolean isManually, Music manuallySong) {
        this.song = song;
        this.isManually = isManually;
        this.manuallySong = manuallySong;
    }

    @Override
    public void run() {
        if (cancled == false) {
            LyricsSendNotice.sendSyncNotice_LyricFinished(song, LyricsDefine.DownloadStatus.BEGIN, isManually);
        }
        // A null song gets BEGIN and then FAILED, and nothing is fetched.
        if (cancled == false && song == null) {
            LyricsSendNotice.sendSyncNotice_LyricFinished(song, LyricsDefine.DownloadStatus.FAILED, isManually);
            return;
        }
        if (cancled == false) {
            getLyrics();
        }
    }

    /**
     * Cached text marked out of date goes to lyricsOutTime; a fresh entry, or no entry, goes to
     * lyricsCache, which fetches from the network only when lyricsInfo is null.
     */
    private void getLyrics() {
        LyricsDefine.LyricsInfo lyricsInfo = null;

        // 读取本地缓存歌词
        if (isManually == false) {
            lyricsInfo = LyricsStream.readFromLocalCache(song);
        }
        if (cancled == true) {
            return;
        }

        boolean isCacheOutTime = (lyricsInfo != null && lyricsInfo.lyricsData != null && lyricsInfo.isOutTime == true);
        if (isCacheOutTime) {
            lyricsOutTime(lyricsInfo);
        } else {
            lyricsCache(lyricsInfo);
        }
    }

    /**
     * Publishes the out-of-date cached text first; if it does not parse, lyricsCache(null) runs a
     * full network and music-directory search instead. After publishing, it queries the network
     * with the same two-try, 15-second loop as lyricsCache.
     */
    private void lyricsOutTime(LyricsDefine.LyricsInfo lyricsInfo) {
        if (lyricsInfo != null) {
            ILyricsParser lyricsParser = null;
            if (lyricsInfo.lyricsType.isLRCX()) {
                lyricsParser = new VerbatimLyricsParserImpl();
            } else {
                lyricsParser = new LyricsParserImpl();
            }
            ILyrics lyrics = lyricsParser.parseLyrics(lyricsInfo.lyricsData);
            if (cancled == true) {
                return;
            }
            if (lyrics == null) {
                lyricsCache(null);
                return;
            }

            // parse success
            lyrics.setOffset(lyricsInfo.offset);
            // The extra copy is clipped to the width returned by getLyricsViewWidth.
            ILyrics extLyrics = lyrics.getClipLyrics(getLyricsViewWidth());
            LyricsSendNotice.sendSyncNotice_LyricFinished(song, LyricsDefine.DownloadStatus.SUCCESS, lyrics, extLyrics, isManually);
        }

        long startTime = System.currentTimeMillis();
        //1:网络连接不正常；2:服务器错误；3:网络连接正常但是没有歌词
        int[] statusOut = new int[]{0};
        boolean isOutTime = false;
        int tryTimes = 2;
        // Fetch the lyrics from network again; the result itself is not used here
        LyricsDefine.LyricsInfo netLyricsInfo = null;
        do {
            if (netLyricsInfo != null) {
                break;
            }
            if (tryTimes == 0) {
                break;
            }
            tryTimes--;

            if (isOutTime) {
                break;
            }
            // 判断是否需要请求网络歌词（判断是否有网络）
            if (isDownload()) {
                // 读取网络歌词
                netLyricsInfo = LyricsStream.readFromNet(song, isManually, manuallySong, statusOut);
                long time = System.currentTimeMillis();
                if ((time - startTime) > (15 * 1000)) {
                    isOutTime = true;
                    statusOut[0] = 2;
                }
            }
            if (cancled == true) {
                return;
            }
        } while (netLyricsInfo == null);
    }

    private void lyricsCache(LyricsDefine.LyricsInfo lyricsInfo) {
        long startTime = System.currentTimeMillis();
        //1:网络连接不正常；2:服务器错误；3:网络连接正常但是没有歌词
        int[] statusOut = new int[]{0};
        boolean isOutTime = false;
        int tryTimes = 2;
        // At most two passes; the loop leaves on a result, after the second pass, after a timeout
        // or on cancel. With no network nothing is fetched and statusOut stays 0, giving FAILED
        // below.
        do {
            if (lyricsInfo != null) {
                break;
            }
            if (tryTimes == 0) {
                break;
            }
            tryTimes--;

            if (isOutTime) {
                break;
            }
            // 判断是否需要请求网络歌词（判断是否有网络）
            if (isDownload()) {
                // 读取网络歌词
                lyricsInfo = LyricsStream.readFromNet(song, isManually, manuallySong, statusOut);
                long time = System.currentTimeMillis();
                // Fetches that finish more than 15 s after the start end the loop with status 2,
                // e.g. a first fetch taking 16 s stops retrying even though one try remains.
                if ((time - startTime) > (15 * 1000)) {
                    isOutTime = true;
                    statusOut[0] = 2;
                }
            }
            if (cancled == true) {
                return;
            }
        } while (lyricsInfo == null);

        // 从音乐目录读取
        if (isManually == false && lyricsInfo == null) {
            lyricsInfo = LyricsStream.readFromMusicDir(song);
        }
        if (cancled == true) {
            return;
        }

        if (lyricsInfo != null) {
            ILyricsParser lyricsParser = null;
            if (lyricsInfo.lyricsType.isLRCX()) {
                lyricsParser = new VerbatimLyricsParserImpl();
            } else {
                lyricsParser = new LyricsParserImpl();
            }
            ILyrics lyrics = lyricsParser.parseLyrics(lyricsInfo.lyricsData);
            if (cancled == true) {
                return;
            }
            // A null parse result falls through to the failure notices, even when the text came
            // from the cache or the music directory.
            if (lyrics != null) {
                // parse success
                lyrics.setOffset(lyricsInfo.offset);
                ILyrics extLyrics = lyrics.getClipLyrics(getLyricsViewWidth());
                LyricsSendNotice.sendSyncNotice_LyricFinished(song, LyricsDefine.DownloadStatus.SUCCESS, lyrics, extLyrics, isManually);
                return;
            }
        }

        // 没有获取到歌词
        if (statusOut[0] == 0) {
            LyricsSendNotice.sendSyncNotice_LyricFinished(song, LyricsDefine.DownloadStatus.FAILED, isManually);
        } else if (statusOut[0] == 1 || statusOut[0] == 2) {
            LyricsSendNotice.sendSyncNotice_LyricFinished(song, LyricsDefine.DownloadStatus.FAILED, isManually);
        } else if (statusOut[0] == 3) {
            LyricsSendNotice.sendSyncNotice_LyricFinished(song, LyricsDefine.DownloadStatus.NONE, isManually);
        }


    }


    private boolean isDownload() {
        if (!NetworkUtils.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Screen width less 40 dp of margin, in pixels, e.g. 1080 px at a density of 3 gives 1080 -
     * 120 = 960; a zero screen width gives 3000.
     */
    public static int getLyricsViewWidth() {
        int width = 0;

        if (ScreenUtils.getScreenWidth() == 0) {
            width = 3000;
        } else {
            width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(20 * 2);
        }
        return width;
    }
}
