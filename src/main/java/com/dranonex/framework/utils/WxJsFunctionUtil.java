/*
 * Bridges JSON requests from script pages to the native music player, the share screen and the
 * check-in endpoints. playMusic turns a play request into Music objects. It either sends the first
 * track to requestQuickUrl for a one-off quick play, or loads the tracks into one of the temporary
 * playlist managers and starts ModMgr's play control. requestQuickUrl and requestVideoQuickUrl
 * fetch a stream URL through AxiosManager and post playback to the UI thread. share stores the
 * request type in the static field, can load a cover bitmap with Glide, and then hands off to
 * jumpShare, which needs a ShareActivity context. The check-in methods send a devId header and
 * answer through a JsDataResult, and doLike forwards the current track as a global event.
 */
package com.dranonex.framework.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.common.util.RxUtilKt;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.RecentListDatabaseManager;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayList;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.modulemgr.temporary.TemporaryRadioPlayListManager;
import cn.zenrevik.player.util.DeviceIdUtil;
import cn.zenrevik.player.util.UrlManagerUtils;
import cn.zenrevik.service.PlayProxy;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.activity.ShareActivity;
import com.dranonex.framework.bean.CheckAward;
import com.dranonex.framework.http.okhttp.callback.Callback;
import com.dranonex.framework.http.okhttp.utils.L;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.AxiosManager;
import com.dranonex.framework.manager.impl.GlobalEventManager;
import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.model.MusicVoBean;
import com.dranonex.framework.play.DemoQuickPlayInstance;
import com.dranonex.framework.play.QuickPlayInstance;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kuwo.common.MMKVUtils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXLogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kuwo.cn.login.info.ShareResultBean;
import kuwo.cn.login.thrid.share.ShareBean;
import kuwo.cn.login.thrid.share.ShareWxImpl;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The shared mutable state is the type field and the isLocalTest flag, so
 * every caller and callback thread sees the same values.
 */
public class WxJsFunctionUtil {
    /**
     * Written by share on every call. Inside this class only share reads it. share copies it into
     * finalType before the asynchronous image load, so a later share call cannot change the type
     * the pending callback uses.
     */
    public static String type;

    /**
     * Expects a JSON object with the keys type, libpath and musicList; if any of them is missing,
     * the call throws. The optional keys are index, radioInfo, quickListenStatus and loop. Except
     * for audition and the append and insertion early returns, every branch ends at the shared
     * tail. The tail plays temporaryPlayList at index, or reports fail when no list was set.
     */
    public static void playMusic(String s, JsResult jsResult) {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("wq", "playMusic===>" + s);
        }

        TemporaryPlayList temporaryPlayList = null;

        JsonParser jsonParser = new JsonParser();
        // The cast assumes the payload is a JSON object at the top level; an array or a primitive
        // throws ClassCastException.
        JsonObject parse = (JsonObject) jsonParser.parse(s);
        // This local shadows the static type field, so playMusic never changes the value that
        // share stored.
        String type = parse.get("type").getAsString();

        String libPath = parse.get("libpath").getAsString();
        // The source path is handed to FlagUtil before any branch runs, so it is set even when the
        // request later returns early or fails.
        FlagUtil.setMusicPsrc(libPath);
        //播放指定歌曲索引
        int index = parse.has("index") ? parse.get("index").getAsInt() : 0;
        //电台
        Music.RadioInfoBean radioInfo = new Gson().fromJson(parse.get("radioInfo"), Music.RadioInfoBean.class);

        //歌曲列表
        JsonArray musicList = parse.getAsJsonArray("musicList");

        //生成music列表
        List<Music> musicLists = new ArrayList<>();
        // One Gson instance converts every element. Each element is first turned back into text so
        // that the same string can be stored on the Music through setTotalMusicStr.
        Gson gson = new Gson();
        for (int i = 0; i < musicList.size(); i++) {
            JsonElement jsonElement = musicList.get(i);
            String json = jsonElement.toString();
            Music music = gson.fromJson(json, Music.class);
            // The request's libpath replaces whatever source value fromJson read from the element,
            // so every track in one request shares the same source.
            music.setPsrc(libPath);
            //处理电台
            if (radioInfo != null) {
                // Radio data is copied only when the request carried radioInfo. Gson returns null
                // for a missing element, so plain song lists skip this.
                music.setRadio(radioInfo);
                music.setRadioId(radioInfo.getId());
            }
            //处理快速听歌
            if (parse.has("quickListenStatus")) {
                // quickListenStatus is read from the top-level object, so every track in the
                // request gets the same value.
                music.setQuickListenStatus(parse.get("quickListenStatus").getAsInt());
            }
            music.setTotalMusicStr(json);//保存歌曲原字符串

            musicLists.add(music);
        }


        //试听处理
        if ("audition".equalsIgnoreCase(type)) {
            // Audition plays only the first track through requestQuickUrl and never touches a
            // playlist. An empty musicList returns silently, with neither success nor fail.
            if (musicLists.size() > 0) {
                Music music = musicLists.get(0);
                // loop is applied only on this audition path; the playlist branches ignore it.
                if (parse.has("loop")) {
                    music.setLoop(parse.get("loop").getAsBoolean());
                }
                music.setAudition(true);
                requestQuickUrl(music, jsResult);
            }
            return;
        }
        //电台播放类型
        else if ("radio".equalsIgnoreCase(type)) {
            //判定是否为同一个电台， 是的话追加，不是的话直接播放
            if (radioInfo != null) {
                // The existing radio list is appended to only when it exists, has the same radio
                // id, and radioInfo's type is append (any case). In every other case the radio
                // list is rebuilt from recent history plus the new tracks.
                long radioId = radioInfo.getId();
                TemporaryPlayList radioTempoPlaylist = TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList();
                //radioId是否一致，且为电台追加类型

                if (radioTempoPlaylist != null && radioTempoPlaylist.getRadioId() == radioId &&
                        "append".equalsIgnoreCase(radioInfo.getType())) {
                    //追加
                    radioTempoPlaylist.allInsert(musicLists);
                    if (jsResult != null) {
                        jsResult.success();
                    }
                    return;
                } else {
                    //直接播放，拼接最近
                    List<Music> musics = RecentListDatabaseManager.getRecentRadioList(radioId, 9);
                    // The recent tracks are reversed and the new tracks go after them. For
                    // example, 3 recent tracks and 2 new ones give [r, r, r, n1, n2], and index
                    // becomes 3, so playback starts at n1 with the history in front of it.
                    Collections.reverse(musics);
                    //生成临时列表
                    temporaryPlayList = TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList();
                    temporaryPlayList.setRadioId(radioInfo.getId());
                    // This overrides any index sent in the request, because the prepended history
                    // shifts every position.
                    index = musics.size();
                    musics.addAll(musicLists);
                    TemporaryRadioPlayListManager.getInstance().clearAndInsert(musics);
                }
            }
        }
        //插播类型
        else if ("insertPlay".equalsIgnoreCase(type) && musicLists.size() > 0) {
            // The position returned by interCut on the normal list becomes the play index, so the
            // shared tail plays from there.
            index = TemporaryPlayListManager.getInstance().interCut(musicLists.get(0), "");
            temporaryPlayList = TemporaryPlayListManager.getInstance().getTemporaryPlayList();
        } else if ("insertion".equalsIgnoreCase(type) && musicLists.size() > 0) {
            // Unlike insertPlay, insertion starts playback only when the normal list is empty.
            // Otherwise it only interCuts the first track and reports success without calling
            // play.
            temporaryPlayList = TemporaryPlayListManager.getInstance().getTemporaryPlayList();
            //如果当前没有歌曲
            if (temporaryPlayList.size() == 0) {
                TemporaryPlayListManager.getInstance().clearAndInsert(musicLists);
                index = 0;
            } else {
                TemporaryPlayListManager.getInstance().interCut(musicLists.get(0), "");
                if (jsResult != null) {
                    jsResult.success();
                }
                return;
            }
        }
        //电台插播
        else if ("insertRadioPlay".equalsIgnoreCase(type) && musicLists.size() > 0) {
            // Same as insertPlay, but interCut runs on the radio playlist manager, and that list
            // is the one played.
            index =  TemporaryRadioPlayListManager.getInstance().interCut(musicLists.get(0), "");
            temporaryPlayList = TemporaryRadioPlayListManager.getInstance().getTemporaryPlayList();
        }
        //批量播放，全部替换
        else {
            //生成临时列表
            TemporaryPlayListManager.getInstance().clearAndInsert(musicLists);
            // Default branch. It handles any unrecognised type, and also insertPlay, insertion or
            // insertRadioPlay with an empty musicList. The normal list is replaced wholesale and
            // the request's index (default 0) is used unchanged.
            temporaryPlayList = TemporaryPlayListManager.getInstance().getTemporaryPlayList();
        }

        //播放列表
        if (temporaryPlayList != null) {
            // After playing, recommendList_change is set to true. playRecommendList sets it to
            // false, so the flag tells which of the two methods started the current list.
            ModMgr.getPlayControl().play(temporaryPlayList, index, false);
            if (jsResult != null) {
                jsResult.success();
            }
            MMKVUtils.getInstance().putBoolean("recommendList_change", true);
        }
        else {
            // Reached, for example, for type radio without radioInfo, because that path never
            // assigns temporaryPlayList.
            if (jsResult != null) {
                jsResult.fail();
            }
        }
    }


    //播放每日推荐列表
    public static void playRecommendList(ArrayList<MusicVoBean> musicVoBeans, int position, int startPos) {
        //转换歌曲列表
        Gson gson = new Gson();
        // Each MusicVoBean is converted to a Music through a JSON round trip. Only fields whose
        // JSON names match Music's carry over, and the intermediate JSON is kept as the track's
        // full string.
        List<Music> musicLists = new ArrayList<>();
        for (int i = 0; i < musicVoBeans.size(); i++) {
            MusicVoBean musicVoBean = musicVoBeans.get(i);
            String s = gson.toJson(musicVoBean);
            Music music = gson.fromJson(s, Music.class);
            // These tracks get a fixed source label instead of a libpath from a request.
            music.setPsrc("首页->每日推荐详情页");
            music.setTotalMusicStr(s);
            musicLists.add(music);
        }

        // The normal list is replaced before the null check. Conversion keeps the order of
        // musicVoBeans, so position indexes the same track in both lists.
        TemporaryPlayListManager.getInstance().clearAndInsert(musicLists);
        TemporaryPlayList temporaryPlayList = TemporaryPlayListManager.getInstance().getTemporaryPlayList();
        if (temporaryPlayList != null) {
            //负值时沿用当前播放位置
            if (startPos < 0) {
                // A negative startPos, such as -1, reuses the play control's current position,
                // read after the list swap but before the new play call.
                startPos = ModMgr.getPlayControl().getCurrentPos();
            }
            ModMgr.getPlayControl().play(temporaryPlayList, position, startPos);
        }
        // Cleared even when no list was obtained, whereas playMusic sets its flag only after a
        // play call.
        MMKVUtils.getInstance().putBoolean("recommendList_change", false);
    }


    /**
     * 获取播放链接， 播放歌曲
     *
     * @param music
     * @param jsResult
     */
    public static void requestQuickUrl(Music music, JsResult jsResult) {
        // A null music returns without any callback to jsResult.
        if (music == null) {
            return;
        }
        // Current playback is paused before the request is sent. Nothing resumes it if the request
        // later fails.
        if (ModMgr.getPlayControl().isPlaying()) {
            ModMgr.getPlayControl().pause();
        }
        long musicId = music.getMid();
        // Video URLs take the id as text plus a fixed 1. Song URLs take the fixed mp3 format
        // strings and the track type. getSongUrl takes an int, so the long mid is narrowed by the
        // cast.
        String url = music.isVideo() ? UrlManagerUtils.getVideoUrl(musicId + "", "1") :
                UrlManagerUtils.getSongUrl((int) music.getMid(),
                        "mp3",
                        "128kmp3",
                        "", music.getType());
        // All the work happens in parseNetworkResponse; onResponse is left empty. Playback calls
        // are posted with RxUtilKt.runOnUIThread rather than run in the callback directly.
        ManagerFactory.getManagerService(AxiosManager.class).get(url, null, null,
                new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body must be a JSON object holding data.url. A missing key throws
                        // out of parseNetworkResponse, and this method sends no fail for that
                        // case.
                        String jsonApi = response.body().string();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject obj = (JsonObject) jsonParser.parse(jsonApi);

                        String playUrl;
                        //获取试听链接
                        if (!music.isVideo()) {
                            playUrl = obj.get("data").getAsJsonObject().get("url").getAsString();
                            // For audio, the posted task starts a lyrics download and then picks
                            // one of three quick-play paths: demo by mid and URL, audition with
                            // the whole Music, otherwise the URL alone.
                            RxUtilKt.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    //加载歌词
                                    ModMgr.getLyricsMgr().downloadLyrics(music);
                                    //Demo试听
                                    if (music.isDemo()) {
                                        DemoQuickPlayInstance.getInstance().quickPlay(musicId, playUrl, jsResult);
                                    } else if (music.isAudition()) {
                                        QuickPlayInstance.getInstance().quickPlay(music, playUrl, jsResult);
                                    } else {
                                        QuickPlayInstance.getInstance().quickPlay(playUrl, jsResult);
                                    }

                                }
                            });
                        } else {
                            // For video, playback is left to the caller. Only a JsVideoResult
                            // receives the Music and URL; a plain JsResult, or null, gets no
                            // callback at all.
                            playUrl = obj.get("data").getAsJsonObject().get("url").getAsString();
                            RxUtilKt.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsResult instanceof JsVideoResult) {
                                        ((JsVideoResult) jsResult).onPlayVideo(music, playUrl);
                                    }
                                }
                            });
                        }

                        return response;

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // fail is called directly in onError, whereas the check-in methods post
                        // their fail through runOnUIThread.
                        if (jsResult != null) {
                            jsResult.fail();
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }

                }, null, 5000);
    }

    /**
     * 获取视频播放链接， 播放视频
     *
     * @param videoId
     * @param type
     * @param jsResult
     */
    public static void requestVideoQuickUrl(String videoId, String type, JsResult jsResult) {
        // A null id or type returns without any callback.
        if (videoId == null || type == null) {
            return;
        }
        String url = UrlManagerUtils.getVideoUrl(videoId, type);
        ManagerFactory.getManagerService(AxiosManager.class).get(url, null, null,
                new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonApi = response.body().string();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject obj = (JsonObject) jsonParser.parse(jsonApi);
                        //获取链接
                        String playUrl = obj.get("data").getAsJsonObject().get("url").getAsString();
                        RxUtilKt.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the id is known here, so onPlayVideo receives null for the
                                // Music. A jsResult that is not a JsVideoResult gets nothing.
                                if (jsResult instanceof JsVideoResult) {
                                    ((JsVideoResult) jsResult).onPlayVideo(null, playUrl);
                                }
                            }
                        });
                        return response;

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (jsResult != null) {
                            jsResult.fail();
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }

                }, null, 5000);
    }

    public static void share(String s, Context context) {
        // The same string is parsed twice: as a tree for source and type, and straight into
        // ShareBean for the share fields.
        JsonParser jsonParser = new JsonParser();
        JsonObject parse = (JsonObject) jsonParser.parse(s);
        Gson gson = new Gson();
        ShareBean shareBean = gson.fromJson(s, ShareBean.class);
        // source is optional, since Gson yields null when it is absent. A mid of 0 or below also
        // leaves the music link unset.
        Music music = gson.fromJson(parse.get("source"), Music.class);
        // type is required; a request without it throws here, before anything is shared.
        type = parse.get("type").getAsString();
        //获取图片链接
        String imgUrl = shareBean.getImgUrl();
        if (music != null && music.getMid() > 0) {
            String musicurl = UrlManagerUtils.getShareSongUrl((int) music.getMid(), music.getType());
            shareBean.setMusicUrl(musicurl);
        }

        // The two open types launch another app by package name and return before any image
        // loading or jumpShare.
        if ("openWeixin".equalsIgnoreCase(type)) {
            openApp(context, "com.tencent.mm");
            return;
        } else if ("openQQ".equalsIgnoreCase(type)) {
            openApp(context, "com.tencent.mobileqq");
            return;
        }

        // With an image, sharing waits for Glide. Both the success and the failure callback call
        // jumpShare, so a failed load still shares, just without a bitmap.
        if (!TextUtils.isEmpty(imgUrl)) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(BMWXApplication.getWXApplication())
                    .asBitmap();
            // A string starting with http is loaded as a URL; any other string is treated as a
            // local file path and turned into a file Uri.
            if (imgUrl.startsWith("http") || imgUrl.startsWith("https")) {
                requestBuilder.load(imgUrl);

            } else {
                requestBuilder.load(Uri.fromFile(new File(imgUrl)));
            }
            String finalType = type;
            // SIZE_ORIGINAL asks Glide for the bitmap at its full size rather than scaled to a
            // view.
            requestBuilder.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            shareBean.setBitmap(resource);
                            jumpShare(finalType, shareBean, context);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            jumpShare(finalType, shareBean, context);
                        }
                    });
        } else {
            jumpShare(type, shareBean, context);
        }
    }



    /**
     * Same open-app handling as share's early return, for callers that only have the type. Any
     * other type does nothing.
     */
    public static void startShare(Context context, String type) {
        if ("openWeixin".equalsIgnoreCase(type)) {
            openApp(context, "com.tencent.mm");
        } else if ("openQQ".equalsIgnoreCase(type)) {
            openApp(context, "com.tencent.mobileqq");
        }
    }


    // 没有安装时不打开
    private static void openApp(Context context, String packageName) {
        // When no launcher activity matches the package, the lookup returns null and nothing is
        // started.
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 根据包名获取应用的启动Intent，找不到时返回null
     *
     * @param context
     * @param packageName
     * @return
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        //Activity完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMag = context.getPackageManager();
        // Queries every launcher activity on the device and keeps the first one whose package
        // matches. Its class name becomes the explicit component of this same intent.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
        // RESET_TASK_IF_NEEDED brings an existing task forward the way a launcher would.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        // With no match, null is returned rather than an intent with no component.
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }



    public static void jumpShare(String type, ShareBean shareBean, Context context) {
        // The share methods live on ShareActivity, so any other context, or null, only gets a
        // failure toast on the application context.
        if (context == null || !(context instanceof ShareActivity)) {
            ModalManager.BmToast.toast(BMWXApplication.getWXApplication(), "分享失败", 0);
            return;
        }
        // Exceptions thrown by the share methods are printed and swallowed. An unrecognised type
        // does nothing.
        try {
            if ("weixin".equalsIgnoreCase(type)) {
                // For the first two types, when the target app is not installed, a failed
                // ShareResultBean is posted on EventBus instead of sharing.
                if (ShareWxImpl.getInstance().isWxInstalled(true)) {
                    ((ShareActivity) context).shareWx(shareBean);
                } else {
                    EventBus.getDefault().post(new ShareResultBean("wx", false));
                }
            } else if ("weixinFriend".equalsIgnoreCase(type)) {
                if (ShareWxImpl.getInstance().isWxInstalled(true)) {
                    ((ShareActivity) context).shareWxFriend(shareBean);
                } else {
                    EventBus.getDefault().post(new ShareResultBean("wx", false));
                }
            } else if ("qq".equalsIgnoreCase(type)) {
                ((ShareActivity) context).shareQQ(shareBean);
            } else if ("qzone".equalsIgnoreCase(type)) {
                ((ShareActivity) context).shareQzone(shareBean);
            } else if ("sina".equalsIgnoreCase(type)) {
                ((ShareActivity) context).shareWB(shareBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void musicPlayOrPause(String jsonStr) {
        // Only the pause key matters: true (any case) asks to pause, and any other non-empty value
        // asks to play. Invalid JSON or a missing key leaves pause empty, because optString
        // returns an empty string, and the method returns.
        String pause = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            pause = jsonObject.optString("pause");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(pause)) {
            return;
        }

        MusicList nowPlayingList = null;
        PlayProxy.Status status = ModMgr.getPlayControl().getStatus();
        // While playing or buffering, the method can only pause; while paused or stopped, it can
        // only resume.
        if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
            if ("true".equalsIgnoreCase(pause)) {
                ModMgr.getPlayControl().pause();
            }
        } else if (status == PlayProxy.Status.PAUSE || status == PlayProxy.Status.STOP) {
            if (!"true".equalsIgnoreCase(pause)) {
                ModMgr.getPlayControl().continuePlay();
            }
        } else if (!"true".equalsIgnoreCase(pause)) {
            // In any other status, a play request restarts the now-playing list at the current
            // index. An empty or null list does nothing.
            nowPlayingList = ModMgr.getPlayControl().getNowPlayingList();
            if (nowPlayingList != null && nowPlayingList.size() > 0) {
                int nowPlayMusicIndex = ModMgr.getPlayControl().getNowPlayMusicIndex();
                ModMgr.getPlayControl().play(nowPlayingList, nowPlayMusicIndex);
            }
        }
    }

    /**
     * When true, the check-in methods also send canned results before parsing real data: a
     * CheckAward in days, or a count of 999. It is not assigned anywhere in this class.
     */
    static boolean isLocalTest = false;

    /**
     * 请求签到奖励
     */
    public static void reqCheckinAward(long modId, String modType, final JsDataResult jsResult) {
        // modId 0 returns without any callback.
        if (modId == 0) {
            return;
        }

        String url = UrlManagerUtils.getCheckAwardUrl(modId, modType);
        WXLogUtils.d("wq", "reqCheckinAward==>" + url);
        HashMap<String, String> headers = new HashMap<>();
        // The device id is sent as the devId header. String concatenation turns a null id into the
        // text null.
        headers.put("devId", "" + DeviceIdUtil.getDeviceId());
        ManagerFactory.getManagerService(AxiosManager.class).get(url, null, headers,
                new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonApi = response.body().string();
                        final JsonParser jsonParser = new JsonParser();
                        final JsonObject obj = (JsonObject) jsonParser.parse(jsonApi);
                        try {
                            WXLogUtils.d("wq", "reqCheckinAward==>" + obj.toString());
                            if (obj != null) {
                                //--------------------这段只是为了调试，实际上没有---------------------
                                if (WXEnvironment.isApkDebugable() && isLocalTest) {
                                    final String msg = obj.get("msg").getAsString();
                                    if (!TextUtils.isEmpty("msg")) {
                                        RxUtilKt.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShort(msg);
                                            }
                                        });
                                    }
                                }

                                // With isLocalTest, a made-up CheckAward counted in days is posted
                                // first, and real data from the response can follow it.
                                if (isLocalTest) {
                                    final CheckAward checkAward = new CheckAward();
                                    int day = 0;
                                    if (Math.random() * 3 < 1) {
                                        day = 7;
                                    } else if (Math.random() * 3 < 2) {
                                        day = 180;
                                    } else if (Math.random() * 3 < 3) {
                                        day = 30;
                                    }
                                    checkAward.setCardShowCount(day);
                                    checkAward.setCardShowUnit("天");
                                    RxUtilKt.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (jsResult != null) {
                                                jsResult.onResult(checkAward);
                                            }
                                        }
                                    });
                                }
                                //--------------------这段只是为了调试，实际上没有---------------------
                                if (obj.has("data")) {
                                    // A CheckAward is sent only when both data and data.checkAward
                                    // exist. Otherwise the caller can only get success or fail.
                                    JsonObject data = obj.getAsJsonObject("data");
                                    //签到奖励结果
                                    if (data.has("checkAward")) {
                                        JsonObject checkAwardJson = data.get("checkAward").getAsJsonObject();
                                        WXLogUtils.d("wq", "===" + checkAwardJson.toString());
                                        // The award object is rebuilt from its JSON text by
                                        // CheckAward.parse and posted to the UI thread for
                                        // onResult.
                                        final CheckAward checkAward = CheckAward.parse(checkAwardJson.toString());
                                        RxUtilKt.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (jsResult != null) {
                                                    jsResult.onResult(checkAward);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure inside the try is logged and shows a data-error toast. It
                            // does not stop the success callback below.
                            L.e("wq", e.getMessage());
                            RxUtilKt.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort("数据异常");
                                }
                            });
                        }
                        // success depends only on the HTTP status (2xx) and is posted after any
                        // onResult. A caller can therefore get onResult then success, or a toast
                        // then success.
                        if (response.isSuccessful()) {
                            RxUtilKt.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsResult != null) {
                                        jsResult.success();
                                    }
                                }
                            });
                        }
                        return response;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors post fail to the UI thread. Parsing errors never reach
                        // this method.
                        RxUtilKt.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jsResult != null) {
                                    jsResult.fail();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                }, null, 3000);
    }


    /**
     * 查询签到次数
     */
    public static void reqCheckCount(long modId, String modType, final JsDataResult jsResult) {
        // modId 0 returns without any callback.
        if (modId == 0) {
            return;
        }

        String url = UrlManagerUtils.getCheckCountUrl(modId, modType);
        WXLogUtils.d("wq", "reqCheckinAwardDetail==>" + url);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("devId", "" + DeviceIdUtil.getDeviceId());
        ManagerFactory.getManagerService(AxiosManager.class).get(url, null, headers,
                new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String jsonApi = response.body().string();
                        JsonParser jsonParser = new JsonParser();
                        final JsonObject obj = (JsonObject) jsonParser.parse(jsonApi);
                        try {
                            //--------------------这段只是为了调试，实际上没有---------------------
                            if (WXEnvironment.isApkDebugable() && isLocalTest) {
                                final String msg = obj.get("msg").getAsString();
                                if (!TextUtils.isEmpty("msg")) {
                                    RxUtilKt.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(msg);
                                        }
                                    });
                                }
                            }

                            if (isLocalTest) {
                                RxUtilKt.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jsResult != null) {
                                            jsResult.onResult(999);
                                        }
                                    }
                                });

                            }
                            //--------------------这段只是为了调试，实际上没有---------------------
                            JsonObject data = obj.get("data").getAsJsonObject();
                            // A missing data key already throws NullPointerException on the line
                            // above, so that case lands in the catch below. data.checkCount is
                            // also required.
                            if (data != null) {
                                WXLogUtils.d("wq", "reqCheckinAwardDetail==>" + data);
                                // The count is passed to onResult as an int.
                                final int checkCount = data.get("checkCount").getAsInt();
                                RxUtilKt.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jsResult != null) {
                                            jsResult.onResult(checkCount);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Errors are only logged here, with no toast, unlike reqCheckinAward.
                            // success still follows for a 2xx response.
                            WXLogUtils.e("wq", e.getMessage());
                        }

                        if (response.isSuccessful()) {
                            RxUtilKt.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsResult != null) {
                                        jsResult.success();
                                    }
                                }
                            });
                        }
                        return response;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        RxUtilKt.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jsResult != null) {
                                    jsResult.fail();
                                }
                            }
                        });
                        WXLogUtils.d("wq", "onError==>");
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                }, null, 3000);
    }

    /**
     * Serializes the now-playing Music and sends it as data, with the given type, under the
     * tempListCollection global event. The payload is wrapped by WxDataUtil.buildNormalBackJsJson
     * with 0 and an empty string.
     */
    public static void doLike(int type) {
        Music nowPlayingMusic = ModMgr.getPlayControl().getNowPlayingMusic();
        String s = new Gson().toJson(nowPlayingMusic);
        JsonParser jsonParser = new JsonParser();
        // If nothing is playing, Gson writes null. getAsJsonObject then throws
        // IllegalStateException and no event is sent.
        JsonObject object = jsonParser.parse(s).getAsJsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        result.add("data", object);

        GlobalEventManager.doMediatorGlobalEvent("tempListCollection", WxDataUtil.buildNormalBackJsJson(0, "", result.toString()));
    }
}
