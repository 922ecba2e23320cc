/*
 * Builds key-value maps describing a played song, a lottery card action or a poster-share action,
 * and hands each to LogMgr.sendServicelevelLog with an action code and a result. Song logs all go
 * through sendMusicLog, which assembles track fields, adds bitrate, play mode and buffering stats
 * when available, then merges caller extras over them. Building a song map also records the song
 * id, listen position and current time in static fields. sendStack only writes the current call
 * stack to logcat.
 */
package com.dranonex.framework.log;

import android.util.Log;

import androidx.annotation.Nullable;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.playcontrol.PlayMusicImpl;
import cn.zenrevik.service.ServiceMgr;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;

import java.util.HashMap;

public class LogHelper {


    private static final String KEY_IS_SENDED_INSTALL_LOG="key_is_send_log";

    public static void sendStartLog(){
        LogMgr.sendServicelevelLog(LogDef.ACT_BM_START,LogDef.RESULT_SUCCESS,null);

    }

    /**
     * Does nothing for a null music. Entries in other are merged last, so they replace same-named
     * keys built from the song; e.g. a PSRC in other overrides music.getPsrc().
     */
    public static void sendMusicLog(String act, Music music, int listenPt, PlayMusicImpl.LogInfo info, int result, HashMap<String,Object> other){
        if(music==null) {
            return;
        }
        HashMap<String, Object> hashMap = getMusicLogHashMap(music, listenPt, info);

        if(hashMap==null){
            return;
        }

        if(other!=null&&other.size()>0){
            hashMap.putAll(other);
        }

        LogMgr.sendServicelevelLog(act,result,hashMap);
    }


    @Nullable
    private static HashMap<String, Object> getMusicLogHashMap(Music music, int listenPt, PlayMusicImpl.LogInfo info) {
        // Initial capacity 9 is only a sizing hint; up to 13 entries are put here and the map
        // grows as needed.
        HashMap<String, Object> hashMap = new HashMap<>(9);
        hashMap.put("SOURCEID", "" + music.getMid());
        hashMap.put("SOURCENAME", music.getName());
        hashMap.put("SONGCHARGE", music.getPayStatus());

        int type = music.getType();
        int realType = music.getRealType();


        String resourceType = "";
        // Branches are tried in order 1 to 4, so a song with type 2 and realType 1 is logged as
        // cover. Values outside 1 to 4 on both leave SOURCETYPE empty.
        if (type == 1 || realType == 1) {
            resourceType = "cover";
        } else if (type == 2 || realType == 2) {
            resourceType = "original";
        } else if (type == 3 || realType == 3) {
            resourceType = "audition";
        } else if (type == 4 || realType == 4) {
            resourceType = "demo_review";
        }
        hashMap.put("SOURCETYPE", resourceType);
        // Concatenating with an empty string turns a null name into the text "null" instead of a
        // null value.
        hashMap.put("ARTIST", "" + music.getArtistsName());
        hashMap.put("ALBUM", "" + music.getAlbumName());
        // Integer division truncates; e.g. 215999 becomes "215".
        hashMap.put("TOTALDURATION", "" + music.getDuration() / 1000);
        hashMap.put("LISTENDURATION", "" + listenPt / 1000);
        // Bitrate and play mode come from the play proxy's current log info and are left out when
        // it returns null.
        PlayLogInfo playLogInfo = ServiceMgr.getPlayProxy().getPlayLogInfo();
        if (playLogInfo != null) {
            hashMap.put("BITRATE", "" + playLogInfo.bitrate);
            hashMap.put("PLAYMODE", playLogInfo.download ? "ONLINE" : "LOCAL");
        }
        if (info != null) {
            // Buffer stats are stored as their own values, not converted to strings like the
            // fields above.
            hashMap.put("PLAYBUFFER", info.blockTime);
            hashMap.put("PLAYBUFFERCOUNT", info.blockCount);
        }
        hashMap.put("PSRC", music.getPsrc());


        // Each map build overwrites the last-song fields with this song's id, the passed listen
        // position and the current time in milliseconds.
        lastMusicId = music.getMid();
        lastMusicPt = listenPt;
        lastMusicTime = System.currentTimeMillis();
        return hashMap;
    }


    /**
     * 发送歌曲播放信息
     *
     * @param music
     */
    public static void sendPlayMusicLog(Music music, int listenPt, PlayMusicImpl.LogInfo info) {
        // Logs a successful play with no extra entries.
        sendMusicLog(LogDef.ACT_BM_PLAY_MUSIC,music,listenPt,info,LogDef.RESULT_SUCCESS,null);
    }

    public static void sendPlayMusicLog(Music music, int listenPt, PlayMusicImpl.LogInfo info, HashMap<String, Object> others) {
        sendMusicLog(LogDef.ACT_BM_PLAY_MUSIC,music,listenPt,info,LogDef.RESULT_SUCCESS,others);
    }


    public static void sendPlayFailedMusicLog(Music music, int listenPt, PlayMusicImpl.LogInfo info, HashMap<String, Object> others) {
        // Same song fields as a play log, but under the failure action and the failed result code.
        sendMusicLog(LogDef.ACT_BM_PLAY_MUSIC_FAIL,music,listenPt,info,LogDef.RESULT_FAILED,others);
    }


    /**
     * Static, so shared by all callers; updated each time a song map is built.
     */
    private static long lastMusicId;

    private static int lastMusicPt;
    private static long lastMusicTime;



    public static void sendStack(String tag) {
        // A new Throwable captures the caller's stack. It goes to logcat at debug level only, not
        // through LogMgr.
        Log.d(tag, Log.getStackTraceString(new Throwable()));
    }

    public enum LotteryType{
        CLICK,GET
    }

    public static void sendLotteryLog(LotteryType type){
        HashMap<String,Object> hashMap =new HashMap<>();
        // CLICK selects the first PSRC path; any other value, including null, selects the second,
        // longer one.
        if(type==LotteryType.CLICK){
            hashMap.put("PSRC","福利社详情页->翻卡抽奖");
        }else{
            hashMap.put("PSRC","福利社详情页->翻卡抽奖->翻卡弹出框->领取奖励按钮");
        }
        LogMgr.sendServicelevelLog(LogDef.ACT_FQ_CLICK,LogDef.RESULT_SUCCESS,hashMap);
    }

    public static void shareBitmapType(String templateName,String shareType){
        HashMap<String ,Object> hashMap=new HashMap<>();
        // templateName and shareType are joined into the PSRC path; a null becomes the text
        // "null".
        hashMap.put("PSRC","分享-海报分享区域-" +templateName+"-分享-"+shareType);
        LogMgr.sendServicelevelLog(LogDef.ACT_FQ_CLICK,LogDef.RESULT_SUCCESS,hashMap);
    }

    public static void shareBitmapClose(String templateName){
        HashMap<String ,Object> hashMap=new HashMap<>();
        // Same click action as a share choice, but the path ends at the close button.
        hashMap.put("PSRC","分享-海报分享区域-"+templateName+"-关闭按钮");
        LogMgr.sendServicelevelLog(LogDef.ACT_FQ_CLICK,LogDef.RESULT_SUCCESS,hashMap);
    }
}
