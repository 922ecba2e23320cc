/*
 * Small shared helpers: common analytics parameters, the player position, lyric line count,
 * percent progress, random numbers, today's date text and a floating animation.
 */
package com.dranonex.framework.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.DeviceIdUtil;

import com.kuwo.common.CoverAppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import kuwo.cn.login.info.UserInfoManager;

public class CommonUtil {
    /**
     * 友盟事件都带的参数
     */
    public static HashMap<String, Object> baseUMengLogMap() {
        HashMap<String, Object> map = new HashMap<>();
        // Each call reads the logged-in uid, the device id and the version afresh, so the map
        // follows the current login.
        map.put("uid", UserInfoManager.getInstance().getLoginInfo().getUid());
        map.put("device", DeviceIdUtil.getDeviceId());
        map.put("version", CoverAppInfo.VERSION_TOTAL_PATH);
        return map;
    }

    /**
     * 主播放器当前的播放位置（毫秒）
     */
    public static int getCurrentTime() {
        return ModMgr.getPlayControl().getCurrentPos();
    }

    /**
     * 一块高度能放下的歌词行数
     */
    public static int getLrcCount(int height, float lineHeight, int lineSpace) {
        // Float division, then truncated. Height 300, lineHeight 20 and lineSpace 10 give 300 / 30
        // = 10 lines.
        return (int) (height / (lineHeight + lineSpace));
    }

    /**
     * 进度条的进度（0到100）
     */
    public static int getProgress(int pos, int duration) {
        // The 100L makes the product a long, so large positions don't overflow int; pos 30000 of
        // 240000 gives 12. A zero or negative duration returns 0.
        return duration <= 0 ? 0 : (int) (pos * 100L / duration);
    }

    public static int getRandomNum(int bound) {
        // Returns 0 to bound - 1. bound must be positive, or Random throws
        // IllegalArgumentException.
        return new Random().nextInt(bound);
    }

    public static String getTodayFormatDate() {
        // Uses the device's default time zone; month and day are zero-padded to two digits.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 上下浮动的动画
     */
    public static Animation getTranslateAnimation() {
        // Moves from 0 up to -20 pixels and back, 500 ms each way, and repeats forever.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -20);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
