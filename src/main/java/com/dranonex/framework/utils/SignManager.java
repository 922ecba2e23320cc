/*
 * Measures how long music has played toward a server-side daily check-in and submits the check-in
 * once enough listening has accumulated. Playback hooks call startPlay, pause and Continue. A 500
 * ms timer calls signInTimer, which derives elapsed play time, writes it to a local greenDAO table
 * every 10 s, and fires startUploadSignInfo once the target in mNeedPlayTime is met.
 * uploadPlayMusicTime sends the stored time plus unsaved time to the server. The server's reply
 * sets mNeedPlayTime, so a target exists only after an upload has succeeded. The counters and
 * flags are shared across UI, timer and IO-thread callbacks without locking.
 */
package com.dranonex.framework.utils;

import android.text.TextUtils;

import cn.zenrevik.common.util.RxUtilKt;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.database.GreenDaoManager;
import cn.zenrevik.player.database.entity.PlayMusicSigninEntity;
import cn.zenrevik.player.database.entity.PlayMusicSigninEntityDao;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.UrlManagerUtils;

import com.dranonex.framework.WxFrameUrlManagerUtils;
import com.dranonex.framework.http.okhttp.callback.Callback;
import com.dranonex.framework.impl.IQueryPlayMusicInfo;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.AxiosManager;
import com.dranonex.framework.manager.impl.GlobalEventManager;
import com.dranonex.framework.utils.rx.RxBus;
import com.google.gson.JsonObject;
import com.kuwo.common.MMKVUtils;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;

import kuwo.cn.login.info.LoginInfo;
import kuwo.cn.login.info.UserInfoManager;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.greendao.query.QueryBuilder;

public class SignManager {
    /**打卡播放音乐时长**/
    private long mNeedPlayTime = -1l;

    /**是否开启下一首歌曲**/
    private boolean mStartPlayNextMusic = true;

    /**当前日期**/
    private String mTodayFormatDate;

    /**当天是否签到成功**/
    private boolean mSignFlag;

    /**时长更新数据库**/
    public static final int UPDATA_DB_INTERVAL = 1000 * 10;
    /**
     * Added to mUpdataDBTime on each signInTimer call, so a database write happens every 10000 /
     * 500 = 20 ticks.
     */
    public static final int TIMER_INTERVAL = 500;
    /**
     * Play time in milliseconds after which one effective-play event is reported;
     * mStartPlayNextMusic stops repeats until uploadPlayMusicTime re-arms it.
     */
    public static final int MUSIC_PLAY_EFFECTIVE = 1000 * 15;

    /**
     * All in milliseconds: total is time since startPlay minus paused time, mUpdataDBTime is time
     * since the last database write, and mTotalPauseTime is the sum of pause gaps.
     * initPlayMusicTime zeroes all three.
     */
    private int mTotalPlayTime,mUpdataDBTime,mTotalPauseTime;

    /**
     * volatile is required by the double-checked locking in getSingleton, so no thread sees a
     * partly built instance.
     */
    private volatile static SignManager mSignManager;


    /**
     * One entity object is reused and overwritten for every insertOrReplace, instead of allocating
     * one per write.
     */
    private PlayMusicSigninEntity mPlayMusicSigninEntity;

    private SignManager() {
        // Loads today's check-in state for whoever is logged in when the singleton is first
        // created; loginSuccess refreshes it after a user change.
        mSignFlag = isSignByDate();
        LoggerUtil.e("今天是否已经签到===="+mSignFlag);
    }

    /**
     * Lazily creates the instance, with a second null check inside the lock so that two racing
     * threads cannot both construct it.
     */
    public static SignManager getSingleton() {
        if (mSignManager == null) {
            synchronized (SignManager.class) {
                if (mSignManager == null) {
                    mSignManager = new SignManager();
                }
            }
        }
        return mSignManager;
    }
    public void initPlayMusicTime(){
        mTotalPlayTime = 0;
        mUpdataDBTime = 0;
        mTotalPauseTime = 0;
    }

    public void loginSuccess(){
        // Clears counters left from the previous session before the new user's state is read.
        initPlayMusicTime();

        // The previous flag belonged to the previous uid, so it is re-read for the new one.
        mSignFlag = isSignByDate();
        LoggerUtil.e("initPlayMusicTime====是否已经签到====" + mSignFlag);
        try {
            // Runs the playback check on the UI thread; any exception thrown while scheduling is
            // swallowed and the upload is skipped.
            RxUtilKt.runOnUIThread(() -> {
                if (ModMgr.getPlayControl().isPlaying()) {
                    uploadPlayMusicTime();
                }
            });
        }catch (Exception e){}
    }

    private long startPlayTime;
    public int getTotalPlayTime(){
        return mTotalPlayTime;
    }
    //每隔0.5秒听一次听歌时长
    public void signInTimer() {
        // Recomputes elapsed play time every tick, so getTotalPlayTime returns the value from the
        // latest tick.
        mTotalPlayTime = endPlay();
        if (!mSignFlag) {
            // mNeedPlayTime of -1 means no target is known: -1 is never greater than the total,
            // and the else-if also fails, so the tick does nothing.
            if (mNeedPlayTime > mTotalPlayTime) {
                /*缓存播放时长**/
                mUpdataDBTime += TIMER_INTERVAL;
                if (mUpdataDBTime >= UPDATA_DB_INTERVAL) {
                    // Stores the cumulative total, not the delta, with the current track;
                    // uploadPlayMusicTime later adds the unsaved mUpdataDBTime to it.
                    insertPlayMusicInfo(ModMgr.getPlayControl().getNowPlayingMusic(), mTotalPlayTime);
                    mUpdataDBTime = 0;
                }
            } else if (mNeedPlayTime >= 0) {
                LoggerUtil.e("自动签到====");

                // Cleared before uploading so later ticks cannot submit again. Example: with a
                // target of 30000 and a total of 30500, this branch runs once, and later ticks see
                // -1 and skip.
                mNeedPlayTime = -1;
                startUploadSignInfo();
            }
        }

        // Fires once after 15 s of play, then stays off until uploadPlayMusicTime sets the flag
        // again.
        if(mStartPlayNextMusic && mTotalPlayTime >= MUSIC_PLAY_EFFECTIVE){
            Music music = ModMgr.getPlayControl().getNowPlayingMusic();
            UMEventManager.getSingleton().uploadEffectivePlay(AppUtils.getContext(), UMEventManager.Type.MUSIC, music);
            mStartPlayNextMusic = false;
        }

    }

    public boolean isSignByDate(){
        // Side effect: refreshes mTodayFormatDate, which the sign-in success handler later stores
        // as the signed date.
        mTodayFormatDate = CommonUtil.getTodayFormatDate();
        long uid = getUid();
        // A logged-out user (uid 0) always reads as not signed. Otherwise the day counts as signed
        // only if the MMKV value under the uid string equals today's date string.
        if(uid > 0){
            String date = MMKVUtils.getInstance().getString(String.valueOf(uid));
            if(!TextUtils.isEmpty(date) && mTodayFormatDate.equals(date)){
                return true;
            }
        }
        return false;
    }

    /**开始播放**/
    public void startPlay(){
        startPlayTime = System.currentTimeMillis();
    }

    /**停止播放**/
    public int endPlay(){
        // Wall-clock milliseconds since startPlay minus paused time, cast to int; this requires
        // startPlay to have been called first.
        mTotalPlayTime = (int) (System.currentTimeMillis() - startPlayTime - mTotalPauseTime);
        return mTotalPlayTime;
    }

    private long pauseTime;

    public void pause(){
        // Must be paired with a later Continue, which turns the gap into paused time.
        pauseTime = System.currentTimeMillis();
    }

    public void Continue(){
        // Adds the gap since the last pause call to the paused total, so endPlay subtracts it.
        long keepPauseTime = System.currentTimeMillis() - pauseTime;
        mTotalPauseTime += keepPauseTime;
    }

    private long getUid(){
        LoginInfo info  = UserInfoManager.getInstance().getLoginInfo();
        if(info != null){
            return info.getUid();
        }
        // 0 stands for "no logged-in user"; callers test uid > 0.
        return 0;
    }

    public void startUploadSignInfo(){
        final LoginInfo mLoginInfo = UserInfoManager.getInstance().getLoginInfo();
        if (mLoginInfo == null) {
            return;
        }
        final long mUid = mLoginInfo.getUid();
        final String mToken = mLoginInfo.getToken();
        // The sign-in request is sent only with a positive uid and a non-empty token; otherwise
        // nothing happens.
        if (mUid > 0 && !TextUtils.isEmpty(mToken)) {
            AxiosManager axiosManager = ManagerFactory.getManagerService(AxiosManager.class);
            HashMap<String, String> headers = UrlManagerUtils.getCommonHeader();
            JsonObject param = new JsonObject();
            param.addProperty("uid",mUid);
            param.addProperty("token",mToken);

            // PUT with uid and token in both the URL and the JSON body. Only the parse callback
            // acts on the result; errors are just logged.
            axiosManager.put(WxFrameUrlManagerUtils.signUrl(mUid, mToken), param.toString(), headers, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    LoggerUtil.e("签到成功====="+response.toString());
                    // Any non-200 response, or one without a body, leaves the user unsigned, so a
                    // later target hit tries again.
                    if(response.code() == 200 && response.body() != null){
                        String json =  response.body().string();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(json);
                        if(jsonObject.has("data")){
                            JsonObject dataObject =  jsonObject.get("data").getAsJsonObject();
                            if(dataObject.has("awardCount")){
                                int awardCount = dataObject.get("awardCount").getAsInt();
                                // The toast appears only when the server reports a positive award
                                // count, and it is posted to the UI thread because this callback
                                // is not on it.
                                if(awardCount > 0){
                                    RxUtilKt.runOnUIThread(() ->  ToastUtil.getSingleton().ShowToast("打卡成功，恭喜获得" + awardCount + " 次翻卡机会"));
                                }
                            }

                        }
                        GlobalEventManager.doMediatorGlobalEvent("signSuccess", WxDataUtil.buildNormalBackJsJson(0, "", null));
                        RxBus.getDefault().post("signSuccess",true);
                        // Persists today's date under the uid, so isSignByDate returns true for
                        // the rest of the day, including after a restart.
                        MMKVUtils.getInstance().putString(String.valueOf(mUid),mTodayFormatDate);
                        mSignFlag = true;
                        // Once signed in, the cached listening row is no longer needed.
                        delePlayMusicData();
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LoggerUtil.e("签到 error===="+e.toString());
                }

                @Override
                public void onResponse(Object response, int id) {
                }
            },null,5000);

        }

    }

    /** 上传播放时长 **/
    public void putPlayMusicTime(long playMusicTime){
        AxiosManager axiosManager = ManagerFactory.getManagerService(AxiosManager.class);
        HashMap<String, String> headers = UrlManagerUtils.getCommonHeader();
        JsonObject param = new JsonObject();
        // The body carries seconds; uploadPlayMusicTime converts milliseconds before calling here.
        param.addProperty("sec",playMusicTime);
        axiosManager.put(WxFrameUrlManagerUtils.uploadPlayMusicTimeUrl(playMusicTime), param.toString(), headers, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                if(response.code() == 200 && response.body() != null){
                    String json =  response.body().string();
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) jsonParser.parse(json);
                    if(jsonObject.has("data")){
                        // The server's data is a remaining time in seconds, converted to
                        // milliseconds for signInTimer. For example, 120 becomes 120000.
                        int time =  jsonObject.get("data").getAsInt();
                        mNeedPlayTime = time *1000;
                        LoggerUtil.e("还需播======"+mNeedPlayTime);
                        // The uploaded time now lives on the server, so the local row is dropped
                        // to avoid counting it again.
                        delePlayMusicData();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Object response, int id) {
            }
        },null,5000);
    }

    public void insertPlayMusicInfo( Music music, long totalTime){
        // Runs on an IO thread. It writes nothing when logged out, and music must be non-null or
        // getMid fails inside the task.
        RxUtilKt.runOnIOThread(() -> {
            LoggerUtil.e("insertPlayMusicInfo totalTime======" + totalTime);
            LoginInfo info = UserInfoManager.getInstance().getLoginInfo();
            if (info != null && info.getUid() > 0) {
                if (mPlayMusicSigninEntity == null) {
                    mPlayMusicSigninEntity = new PlayMusicSigninEntity();
                }
                mPlayMusicSigninEntity.setDate(CommonUtil.getTodayFormatDate());
                mPlayMusicSigninEntity.setUId(info.getUid());
                mPlayMusicSigninEntity.setPlayTotalTime(totalTime);
                mPlayMusicSigninEntity.setRid(music.getMid());
                GreenDaoManager.getPlayMusicSigninEntityDao().insertOrReplace(mPlayMusicSigninEntity);
            }
        });
    }

    /**
     * Calls the callback on the IO thread with the first row for this uid dated today, or with
     * null if none matches. When logged out, it only resets the counters and never calls the
     * callback.
     */
    public void queryPlayMusicInfo(IQueryPlayMusicInfo iQueryPlayMusicInfo) {
        RxUtilKt.runOnIOThread( () -> {
           if(getUid() > 0){
               QueryBuilder<PlayMusicSigninEntity> builder = GreenDaoManager.getPlayMusicSigninEntityDao().queryBuilder();
               List<PlayMusicSigninEntity> list = builder.where(PlayMusicSigninEntityDao.Properties.UId.eq(getUid())).list();
               if (list != null && list.size() > 0) {
                   LoggerUtil.e("查询出来的数据====" + list.toString());

                   boolean mNext = false;
                   for (PlayMusicSigninEntity playMusicSigninEntity : list) {
                       if (playMusicSigninEntity != null) {
                           // Rows from earlier days are ignored, so yesterday's unsent time never
                           // counts toward today.
                           if (playMusicSigninEntity.getUId() == getUid() && playMusicSigninEntity.getDate().equals(CommonUtil.getTodayFormatDate())) {
                               mNext = true;
                               if (iQueryPlayMusicInfo != null) {
                                   iQueryPlayMusicInfo.onPlayMusicInfo(playMusicSigninEntity);
                               }
                               break;
                           }
                       }
                   }

                   if(!mNext){
                       if (iQueryPlayMusicInfo != null) {
                           iQueryPlayMusicInfo.onPlayMusicInfo(null);
                       }
                   }
               } else {
                   if (iQueryPlayMusicInfo != null) {
                       iQueryPlayMusicInfo.onPlayMusicInfo(null);
                   }
               }
           }else {
               initPlayMusicTime();
           }
        });
    }
    public void delePlayMusicData(){
        // Deletes the row keyed by the current uid on an IO thread; with no login info the
        // resulting exception is swallowed and nothing is deleted.
        RxUtilKt.runOnIOThread(() -> {
            try {
                LoginInfo mLoginInfo = UserInfoManager.getInstance().getLoginInfo();
                PlayMusicSigninEntityDao dao = GreenDaoManager.getPlayMusicSigninEntityDao();
                dao.deleteByKey(mLoginInfo.getUid());
            }catch (Exception e){}
        });

    }

    public void uploadPlayMusicTime(){
        // Re-arms the one-time effective-play report for the next track.
        mStartPlayNextMusic =  true;
        if(!isSignByDate()) {
            queryPlayMusicInfo(playMusicSigninEntity -> {
                final long needUpdataTime;
                if(playMusicSigninEntity != null) {
                    // Stored total plus time not yet written. For example, 40000 + 3500 = 43500
                    // ms, which sends 43 s.
                    needUpdataTime = playMusicSigninEntity.getPlayTotalTime() + mUpdataDBTime;
                }else {
                    needUpdataTime = mUpdataDBTime;
                }
                LoggerUtil.e("需要上传的播放时长====" + needUpdataTime+";;;mUpdataDBTime===="+mUpdataDBTime);
                // Totals of 1000 ms or less send 0 seconds, which still fetches a fresh target
                // from the server.
                long second = needUpdataTime > 1000 ? needUpdataTime / 1000 : 0;
                putPlayMusicTime(second);
                // Runs inside the IO-thread callback, after the request is queued, so unsaved time
                // is not counted twice.
                initPlayMusicTime();
            });
        } else {
            initPlayMusicTime();
        }
    }
}
