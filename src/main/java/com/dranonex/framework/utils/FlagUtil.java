/*
 * Process-wide flags shared between pages: play list changed, came from recommend, demo play
 * ended, seeking allowed, user changed the song, the music source string and one stored player
 * observer. All are plain static fields with no locking or volatile.
 */
package com.dranonex.framework.utils;

import cn.zenrevik.player.messagemgr.IObserverBase;

/**
 * 页面之间共用的状态
 */
public class FlagUtil {
    private static boolean sPlayListChange;
    private static boolean sFromRecommed;
    private static boolean sDemoPlayEnd;
    /**
     * Seeking is allowed until something sets this to false.
     */
    private static boolean sSpeed = true;
    private static boolean sInitiativeChangeMusic;
    private static String sMusicPsrc;
    /**
     * Held by a strong static reference until it is replaced or set to null.
     */
    private static IObserverBase sObserverBase;

    public static boolean isPlayListChange() {
        return sPlayListChange;
    }

    public static void setPlayListChange(boolean playListChange) {
        sPlayListChange = playListChange;
    }

    public static boolean isFromRecommed() {
        return sFromRecommed;
    }

    public static void setFromRecommed(boolean fromRecommed) {
        sFromRecommed = fromRecommed;
    }

    public static boolean isDemoPlayEnd() {
        return sDemoPlayEnd;
    }

    public static void setDemoPlayEnd(boolean demoPlayEnd) {
        sDemoPlayEnd = demoPlayEnd;
    }

    /**
     * 是否可以拖动进度
     */
    public static boolean isSpeed() {
        return sSpeed;
    }

    public static void setSpeed(boolean speed) {
        sSpeed = speed;
    }

    /**
     * 是否用户主动切歌
     */
    public static boolean getInitiativeChangeMusic() {
        return sInitiativeChangeMusic;
    }

    public static void setMusicPsrc(String psrc) {
        sMusicPsrc = psrc;
    }

    public static IObserverBase getiObserverBase() {
        return sObserverBase;
    }

    public static void setiObserverBase(IObserverBase observerBase) {
        sObserverBase = observerBase;
    }
}
