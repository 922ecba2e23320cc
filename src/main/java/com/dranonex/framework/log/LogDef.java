/*
 * Constants for service log records: string action codes in the form taken by the act argument of
 * LogMgr.sendServicelevelLog, and int codes in the form taken by its result argument.
 */
package com.dranonex.framework.log;

public final class LogDef {

    /**
     * 播放器启动
     */
    public static final String ACT_BM_START = "FQ_AppStart";
    /**
     * 播放音乐
     */
    public static final String ACT_BM_PLAY_MUSIC = "FQ_PLAYMUSIC";

    /**
     * 播放失败
     */
    public static final String ACT_BM_PLAY_MUSIC_FAIL = "FQ_PLAYMUSIC_FAIL";

    /**
     * These end up as the RESULT field of a log record.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = -1;

    /**
     * 点击事件统计
     */
    public static final String ACT_FQ_CLICK="FQ_CLICK";
}
