/*
 * Starts playback of a given song or song list by replacing the temporary play list with it and
 * asking the play control to play from a chosen index. The single-song and clicked-song variants
 * only turn their arguments into a list and a position. They then funnel into playOnlineMusicInner
 * or playLocalMusic(List, int). Each of those two runs clearAndInsert first, then reads the
 * rebuilt list, then calls playShowTips.
 */
package cn.zenrevik.player.modulemgr.temporary;

import android.app.Activity;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.KwDebug;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 临时列表播放工具
 */
public class TemporaryPlayUtils {

    /**
     * Wraps the one song in a new list, so it always plays at index 0.
     */
    public static void playOnlineMusic(Activity activity, Music music) {
        if (activity == null || music == null) {
            KwDebug.classicAssert(false, "TemporaryPlayUtils [playOnlineMusic] args is null or empty");
            return;
        }
        List<Music> result = new ArrayList<>();
        result.add(music);
        playOnlineMusic(activity, 0, result);
    }

    /**
     * 简化参数
     */
    public static void playOnlineMusic(Activity activity, int position, List<Music> musicList) {
        playOnlineMusicInner(activity, position, musicList);
    }

    /**
     * 播放在线歌曲（临时列表）
     */
    private static void playOnlineMusicInner(Activity activity, int position, List<Music> musicList) {
        // Accepts only positions from 0 to size-1; with three songs, only 0, 1 and 2 pass. An
        // empty list therefore always fails here.
        if (activity == null || position < 0 || musicList == null || musicList.size() == 0 || position >= musicList.size()) {
            KwDebug.classicAssert(false, "TemporaryPlayUtils [playOnlineMusic] args is null or empty");
            return;
        }
        // The list must be refilled before getTemporaryPlayList is read, because playback is
        // started on that rebuilt list and not on musicList itself.
        TemporaryPlayListManager.getInstance().clearAndInsert(musicList);
        TemporaryPlayList temporaryPlayList = TemporaryPlayListManager.getInstance().getTemporaryPlayList();
        ModMgr.getPlayControl().playShowTips(temporaryPlayList, position,-1);

    }

    /**
     * 播放在线歌曲（临时列表）
     */
    public static void playOnlineMusic(Activity activity, Music clickItemMusic, List<Music> musicList) {
        if (activity == null || ObjectUtils.isEmpty(musicList) || clickItemMusic == null) {
            KwDebug.classicAssert(false, "TemporaryPlayUtils [playOnlineMusic] args is null or empty");
            return;
        }

        // indexOf matches by equals; a song not in the list gives -1, which the inner range check
        // then rejects with an assert.
        int position = musicList.indexOf(clickItemMusic);
        playOnlineMusic(activity, position, musicList);
    }

    /**
     * 播放本地歌曲
     */
    public static void playLocalMusic(List<Music> musicList, int position) {
        // Only emptiness is checked here: no activity is needed, and position is passed on without
        // a range check.
        if (ObjectUtils.isEmpty(musicList)) return;
        TemporaryPlayListManager.getInstance().clearAndInsert(musicList);
        TemporaryPlayList temporaryPlayList = TemporaryPlayListManager.getInstance().getTemporaryPlayList();
        ModMgr.getPlayControl().playShowTips(temporaryPlayList, position,-1);
    }

    /**
     * 播放本地歌曲
     */
    public static void playLocalMusic(Music clickItemMusic) {
        if(clickItemMusic==null){
            return;
        }
        List<Music> result = new ArrayList<>();
        result.add(clickItemMusic);
        TemporaryPlayUtils.playLocalMusic(result, 0);
    }
}
