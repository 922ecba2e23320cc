/*
 * Sends named analytics events through Umeng's MobclickAgent. Each public method builds a
 * parameter map and hands it to onEvent. Song-related events start from the map built by song(),
 * which always holds the type name and, when a song is given, its mid and name. onEvent sends
 * nothing when the context is null.
 */
package com.dranonex.framework.utils;

import android.content.Context;

import cn.zenrevik.player.bean.Music;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import kuwo.cn.login.info.LoginInfo;

/**
 * 友盟统计事件
 */
public class UMEventManager {
    private static final UMEventManager sInstance = new UMEventManager();

    public enum Type {
        MUSIC, DEMO
    }

    public static UMEventManager getSingleton() {
        return sInstance;
    }

    /**
     * 有效播放（听够一定时长）
     */
    public void uploadEffectivePlay(Context context, Type type, Music music) {
        onEvent(context, "effective_play", song(type, music));
    }

    public void uploadPlayMusicEnd(Context context, Type type, Music music, long playTime, int duration) {
        Map<String, Object> params = song(type, music);
        // play_time and duration are sent as the caller gives them, with no unit conversion.
        params.put("play_time", playTime);
        params.put("duration", duration);
        onEvent(context, "play_music_end", params);
    }

    public void clickLotteryItem(LoginInfo loginInfo, boolean hasChance) {
        Map<String, Object> params = new HashMap<>();
        // A missing login is recorded as uid 0, so the event is still sent.
        params.put("uid", loginInfo == null ? 0 : loginInfo.getUid());
        params.put("has_chance", hasChance);
        // Uses the application context instead of taking one from the caller.
        onEvent(AppUtils.getContext(), "click_lottery_item", params);
    }

    public void playPageShareSuccess(Context context) {
        onEvent(context, "play_page_share_success", new HashMap<>());
    }

    public void recommendLeftOrRight(Context context, Music music, boolean isLeft) {
        Map<String, Object> params = song(Type.MUSIC, music);
        params.put("direction", isLeft ? "left" : "right");
        onEvent(context, "recommend_left_right", params);
    }

    private static Map<String, Object> song(Type type, Music music) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type.name());
        // A null song still yields the event, carrying only the type.
        if (music != null) {
            params.put("mid", music.getMid());
            params.put("name", music.getName());
        }
        return params;
    }

    private static void onEvent(Context context, String id, Map<String, Object> params) {
        if (context != null) {
            MobclickAgent.onEventObject(context, id, params);
        }
    }
}
