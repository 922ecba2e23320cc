/*
 * Exposes native helpers to Weex pages: most methods parse a JSON string from the page with Gson,
 * act on the player, saved settings, caches, update files or third-party SDKs, and answer through
 * a JSCallback built by WxDataUtil. The module registers on the default EventBus in initDoSth and
 * unregisters in onActivityDestroy, so the @Subscribe handlers shareCallBack and callJsScreenHei
 * only receive events in between. Those handlers answer callbacks stored earlier by specificShare
 * and getContainerHei, so the page must call those methods first for a later event to reach it.
 * Settings persist in the default MMKV store under flow_play, play_quality and push_open, while
 * FLOW_PLAY is a process-wide flag that is not persisted.
 */
package com.dranonex.framework.extend.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.zenrevik.common.util.RxUtilKt;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.ILikeMgrObserver;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.StringUtils;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.dranonex.framework.BMWXApplication;
import com.dranonex.framework.activity.AbstractWeexActivity;
import com.dranonex.framework.activity.ShareBitmapGalleryActivity;
import com.dranonex.framework.event.router.NativeJump;
import com.dranonex.framework.extend.module.bean.WxNotify;
import com.dranonex.framework.fragment.MainWeexFragment;
import com.dranonex.framework.http.okhttp.callback.FileCallBack;
import com.dranonex.framework.log.LogMgr;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.AxiosManager;
import com.dranonex.framework.manager.impl.ModalManager;
import com.dranonex.framework.manager.impl.dispatcher.DispatchEventManager;
import com.dranonex.framework.manager.impl.dispatcher.bean.ScreenHeiBean;
import com.dranonex.framework.model.WeexEventBean;
import com.dranonex.framework.utils.AppUtils;
import com.dranonex.framework.utils.CommonUtil;
import com.dranonex.framework.utils.ImageUtil;
import com.dranonex.framework.utils.JsResult;
import com.dranonex.framework.utils.UMEventManager;
import com.dranonex.framework.utils.WxCallBackUtils;
import com.dranonex.framework.utils.WxDataUtil;
import com.dranonex.framework.utils.WxJsFunctionUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import cn.zenrevik.player.util.KwDirs;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXFileUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kuwo.cn.login.ThreePartyLoginUtils;
import kuwo.cn.login.app.AuthApp;
import kuwo.cn.login.info.LoginInfo;
import kuwo.cn.login.info.ShareResultBean;
import kuwo.cn.login.thrid.share.ShareBitmapBean;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class KwToolModule extends WXModule {
    /**
     * Cache category codes shared with the page: cacheSize tags its entries with these, and
     * clearCache accepts them in its type array; neither method handles CACHE_OTHER.
     */
    public static final int CACHE_MUSIC = 1;
    public static final int CACHE_PIC = 2;
    public static final int CACHE_LRC = 3;
    public static final int CACHE_OTHER = 4;

    /**
     * Static, so every module instance shares it and it lasts only as long as the process;
     * memoryFlowPlayStatus reads it and changeMemoryFlowPlayStatus sets it.
     */
    public static boolean FLOW_PLAY = false;

    @Override
    public void initDoSth() {
        super.initDoSth();
        // Needed for shareCallBack and callJsScreenHei to receive ShareResultBean and
        // ScreenHeiBean events; it is paired with the unregister in onActivityDestroy so the bus
        // drops this module when the activity goes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 原生弹窗界面跳转
     */
    @JSMethod
    public void openCustomAlert(String params, JSCallback jsCallback) {

        // Expects a JSON object; page, params, options and isRunBackCallback are each optional and
        // default to an empty page name, null objects and false. A params or options value that is
        // not an object throws from getAsJsonObject, and with no catch here the exception leaves
        // this method.
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = (JsonObject) jsonParser.parse(params);
        String page = "";
        if (jsonObject.has("page")) {
            page = jsonObject.get("page").getAsString();
        }
        JsonObject tagObject = null;
        if (jsonObject.has("params")) {
            tagObject = jsonObject.get("params").getAsJsonObject();
        }
        JsonObject optionsObject = null;
        if (jsonObject.has("options")) {
            optionsObject = jsonObject.get("options").getAsJsonObject();
        }
        boolean isRunBackCallback = false;
        if (jsonObject.has("isRunBackCallback")) {
            isRunBackCallback = jsonObject.get("isRunBackCallback").getAsBoolean();
        }

        // The jsCallback is passed straight through, so any reply to the page comes from
        // NativeJump, not from this method.
        NativeJump.jumpTranslatePage(mWXSDKInstance.getContext(), page, optionsObject, tagObject, jsCallback, isRunBackCallback);
    }

    @JSMethod
    public void checkWxInstallStatus(JSCallback callback) {
        Map<String, Object> data = new HashMap<>();
        // Answers type 1 without querying the device, so the page gets the same answer every time.
        data.put("type", 1);
        callback.invoke(WxDataUtil.buildNormalMapBackJsJson(0, "", data));
    }

    /**
     * 页面播放歌曲：列表、电台、插播或试听；播放开始、失败、试听播完时回调
     */
    @JSMethod
    public void playMusic(String params, final JSCallback callback) {
        // Success uses invokeAndKeepAlive so the same callback can still fire later for fail or
        // complete; those two use invoke, which ends the callback after that reply.
        WxJsFunctionUtil.playMusic(params, new JsResult() {
            @Override
            public void success() {
                callback.invokeAndKeepAlive(WxDataUtil.buildNormalSuccessJsJson());
            }

            @Override
            public void fail() {
                callback.invoke(WxDataUtil.buildNormalBackJsJson(-1, "fail", null));
            }

            @Override
            public void complete() {
                callback.invoke(WxDataUtil.buildNormalBackJsJson(0, "complete", null));
            }
        });
    }

    /**
     * 页面暂停或继续主播放器：{pause:"true"|"false"}
     */
    @JSMethod
    public void musicPlayOrPause(String params) {
        WxJsFunctionUtil.musicPlayOrPause(params);
    }

    @JSMethod
    public void specificShare(String paramsStr, JSCallback callback) {
        // Stored before sharing starts because the result arrives later as a ShareResultBean on
        // EventBus; a later specificShare call replaces it, so only the latest callback is
        // answered.
        shareCall = callback;
        WxJsFunctionUtil.share(paramsStr, mWXSDKInstance.getContext());
    }

    private JSCallback shareCall;

    @Subscribe
    public void shareCallBack(ShareResultBean shareResultBean) {
        if (shareCall != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("source", shareResultBean.getType());
            data.put("type", shareResultBean.isSuccess() ? 1 : 0);
            if (shareResultBean.isSuccess()) {
                ModalManager.BmToast.toast(mWXSDKInstance.getContext(), "分享成功", 0);
            } else {
                ModalManager.BmToast.toast(mWXSDKInstance.getContext(), "分享失败", 0);
            }
            shareCall.invoke(WxDataUtil.buildNormalMapBackJsJson(0, "", data));
        }
    }

    @JSMethod
    public void closeCustomAlert(String parmas, JSCallback callback) {

        // Posts the generic back event through the dispatcher bus; the fixed params give the
        // EventBack handler length 1 and type PRESENT.
        WeexEventBean event = new WeexEventBean();
        event.setKey("com.dranonex.framework.event.router.EventBack");
        event.setContext(mWXSDKInstance.getContext());
        String value = "{\"length\":1,\"type\":\"PRESENT\"}";
        event.setJsParams(value);
        DispatchEventManager dispatchEventManager = ManagerFactory.getManagerService(DispatchEventManager.class);
        dispatchEventManager.getBus().post(event);
        // Success is sent right after posting, without waiting for the page to close.
        callback.invoke(WxDataUtil.buildNormalSuccessJsJson());
    }

    @JSMethod
    public void flowPlayStatus(JSCallback callback) {
        JsonObject mixObject = new JsonObject();
        // Defaults to 0 when flow_play was never written; changeFlowPlayStatus writes the same
        // key.
        int status = MMKV.defaultMMKV().decodeInt("flow_play", 0);
        mixObject.addProperty("type", status);
        callback.invoke(WxDataUtil.buildNormalBackJsJson(0, "", mixObject.toString()));
    }

    @JSMethod
    public void changeFlowPlayStatus(String parmas, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(parmas);

            // Stores the integer as given with no range check; a missing type or non-object input
            // throws into the catch, which replies fail.
            MMKV.defaultMMKV().encode("flow_play", jsonObject.get("type").getAsInt());
            callback.invoke(WxDataUtil.buildNormalSuccessJsJson());
        } catch (Exception e) {
            callback.invoke(WxDataUtil.buildNormalBackJsJson(-1, "fail", null));
        }
    }

    @JSMethod
    public void playOnlineToneQuality(JSCallback callback) {
        try {
            JsonObject mixObject = new JsonObject();
            // Defaults to 1 when play_quality was never written; changePlayOnlineToneQuality
            // writes this key.
            int status = MMKV.defaultMMKV().decodeInt("play_quality", 1);
            mixObject.addProperty("type", status);
            callback.invoke(WxDataUtil.buildNormalBackJsJson(0, "", mixObject.toString()));
        } catch (Exception e) {

        }
    }

    @JSMethod
    public void changePlayOnlineToneQuality(String parmas, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(parmas);
            // Unlike the flow and notification setters, a parse failure here sends no reply to the
            // page.
            MMKV.defaultMMKV().encode("play_quality", jsonObject.get("type").getAsInt());
            callback.invoke(WxDataUtil.buildNormalSuccessJsJson());
        } catch (Exception e) {

        }
    }

    @JSMethod
    public void messageNotificationStatus(JSCallback callback) {
        try {
            JsonObject mixObject = new JsonObject();
            // Defaults to 1 when push_open was never written.
            int status = MMKV.defaultMMKV().decodeInt("push_open", 1);
            mixObject.addProperty("type", status);
            callback.invoke(WxDataUtil.buildNormalBackJsJson(0, "", mixObject.toString()));

        } catch (Exception e) {

        }
    }

    @JSMethod
    public void changeMessageNotificationStatus(String parmas, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(parmas);

            // A missing or non-integer type throws into the catch, which replies fail.
            MMKV.defaultMMKV().encode("push_open", jsonObject.get("type").getAsInt());
            callback.invoke(WxDataUtil.buildNormalSuccessJsJson());
        } catch (Exception e) {
            callback.invoke(WxDataUtil.buildNormalBackJsJson(-1, "fail", null));
        }


    }

    @JSMethod
    public void setScreenBright(boolean isBright) {
        Context context = mWXSDKInstance.getContext();
        // Takes effect only when the instance runs inside an AbstractWeexActivity; in any other
        // context the call does nothing. Android keeps the screen on only while that root view is
        // visible.
        if (context instanceof AbstractWeexActivity) {
            AbstractWeexActivity weexActivity = (AbstractWeexActivity) context;
            weexActivity.getRootView().setKeepScreenOn(isBright);
        }
    }

    @JSMethod
    public void homPageBack() {
        if (mWXSDKInstance != null) {
            Context context = mWXSDKInstance.getContext();
            if (context instanceof AbstractWeexActivity) {
                AbstractWeexActivity weexActivity = (AbstractWeexActivity) context;
                // On any page that is not the home page this call has no effect.
                if (weexActivity.isHomePage()) {
                    //首页返回时切到后台，而不关闭页面
                    weexActivity.moveTaskToBack(true);
                }

            }
        }
    }

    @JSMethod
    public void exitApp(JSCallback callback) {
        try {
            // No reply is sent through the callback.
            BMWXApplication.exit();
        } catch (Exception e) {

        }

    }

    @JSMethod
    public void setLoading(boolean isVisibility) {
        if (mWXSDKInstance != null) {
            Context context = mWXSDKInstance.getContext();
            if (context instanceof AbstractWeexActivity) {
                AbstractWeexActivity weexActivity = (AbstractWeexActivity) context;
                weexActivity.showLoading(isVisibility);
            }

            // A MainWeexFragment host only ever has its loading hidden, whatever isVisibility is.
            Fragment fragment = mWXSDKInstance.getFragment();
            if (fragment instanceof MainWeexFragment) {
                ((MainWeexFragment) fragment).showLoading(false);
            }
        }
    }


    /**
     * Runs off the UI thread because it walks the music and picture folders to total their sizes.
     */
    @JSMethod(uiThread = false)
    public void cacheSize(JSCallback callback) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Each size goes through FormatFileSizeMB, so entries carry a Double in megabytes, not
            // bytes.
            Double size = KwFileUtils.FormatFileSizeMB(getMusicSize());
            JSONObject music = new JSONObject();
            music.put("type", CACHE_MUSIC);
            music.put("size", size);

            Double size2 = KwFileUtils.FormatFileSizeMB(getPicSize());
            JSONObject pic = new JSONObject();
            pic.put("type", CACHE_PIC);
            pic.put("size", size2);

            // The lyric entry measures the CacheDiskUtils default disk cache, not a folder;
            // deleteLrcCache clears that same cache.
            Double size3 = KwFileUtils.FormatFileSizeMB(getLrcSize());
            JSONObject lrc = new JSONObject();
            lrc.put("type", CACHE_LRC);
            lrc.put("size", size3);

            // Array order is music, picture, lyric.
            jsonArray.put(music);
            jsonArray.put(pic);
            jsonArray.put(lrc);
            callback.invoke(WxDataUtil.buildNormalBackJsJson(0, "", jsonArray.toString()));
        } catch (Exception e) {

        }
    }

    /**
     * Off the UI thread because deleting folder contents can take time.
     */
    @JSMethod(uiThread = false)
    public void clearCache(String item, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(item);

            // Expects {type:[...]} of cache codes; for {type:[1,3]} the play cache folder and the
            // disk cache are cleared, codes such as 4 are skipped, and a repeated code just
            // deletes again.
            JsonArray jsonArray = jsonObject.get("type").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                int type = jsonArray.get(i).getAsInt();
                if (type == CACHE_MUSIC) {
                    deleteMusicCache();
                }
                if (type == CACHE_PIC) {
                    deletePicCache();
                }
                if (type == CACHE_LRC) {
                    deleteLrcCache();
                }
            }
            // Success is reported only after every listed cache was handled; any exception skips
            // the reply.
            WxCallBackUtils.callBackCallSuccessOneTime(callback);
        } catch (Exception e) {

        }

    }

    @JSMethod(uiThread = false)
    public void downloadAPP(String mixParmas, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(mixParmas);
            String url = jsonObject.get("downloadUrl").getAsString();
            String version = jsonObject.get("version").getAsString();
            // The version names the files, so an empty version answers type 0 and starts nothing.
            if (TextUtils.isEmpty(version)) {
                callback.invoke(WxDataUtil.buildNormalJsJsonByType(0));
                return;
            }
            AxiosManager axiosManager = ManagerFactory.getManagerService(AxiosManager.class);
            // getDir is joined by string concatenation, so it must end in a separator for this
            // path to land inside the update folder; the File(parent, child) forms below do not
            // depend on that.
            File apkTemp = new File(KwDirs.getDir(KwDirs.UPDATE) + version + ".apk");
            // Type 1 tells the page this version's APK is already downloaded; type 0 is sent
            // before any download starts, so the reply never waits for the network.
            if (apkTemp.exists()) {
                callback.invoke(WxDataUtil.buildNormalJsJsonByType(1));
                return;
            } else {
                callback.invoke(WxDataUtil.buildNormalJsJsonByType(0));
            }

            // On mobile data nothing is downloaded, after the page has already been told type 0.
            if (NetworkUtils.isMobileData()) {
                return;
            }

            File fileDowning = new File(KwDirs.getDir(KwDirs.UPDATE), version + ".down");
            File fileApk = new File(KwDirs.getDir(KwDirs.UPDATE), version + ".apk");
            // Downloads to version.down so a partial file is never taken for a finished APK; only
            // onResponse copies it to version.apk and deletes the .down file, which is what lets
            // the exists check above and updateVersion see a completed download.
            axiosManager.download(url, new FileCallBack(KwDirs.getDir(KwDirs.UPDATE), version + ".down") {
                @Override
                public void onResponse(File response, int id) {
                    KwFileUtils.fileCopy(fileDowning, fileApk);
                    KwFileUtils.deleteFile(fileDowning.getPath());
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }
            });


        } catch (Exception e) {

        }
    }


    /**
     * Runs on the UI thread since it may start the installer activity.
     */
    @JSMethod(uiThread = true)
    public void updateVersion(String mixParams, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(mixParams);

            String version = jsonObject.get("version").getAsString();

            String path = KwDirs.getDir(KwDirs.UPDATE) + version + ".apk";
            File apk = new File(path);
            // Type 1 means the installer was launched for an APK that downloadAPP finished; type 0
            // means no file for this version exists yet.
            if (apk.exists()) {
                installApk(path);
                callback.invoke(WxDataUtil.buildNormalJsJsonByType(1));
            } else {
                callback.invoke(WxDataUtil.buildNormalJsJsonByType(0));
            }
        } catch (Exception e) {

        }
    }

    @JSMethod(uiThread = false)
    public void memoryFlowPlayStatus(JSCallback callback) {
        JsonObject mixObject = new JsonObject();
        // Reports the in-memory flag as 1 or 0; after a process restart it reads 0 again.
        mixObject.addProperty("type", FLOW_PLAY ? 1 : 0);
        callback.invoke(WxDataUtil.buildNormalBackJsJson(0, "", mixObject.toString()));
    }

    @JSMethod(uiThread = false)
    public void changeMemoryFlowPlayStatus(String parmas, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(parmas);
            // Any type other than 1 turns the flag off. The success reply below is sent even if
            // parsing failed, and kept alive so the callback stays usable.
            FLOW_PLAY = jsonObject.get("type").getAsInt() == 1;
        } catch (Exception e) {

        }
        callback.invokeAndKeepAlive(WxDataUtil.buildNormalSuccessJsJson());
    }


    @JSMethod
    public void getContainerHei(JSCallback callback) {
        // Kept so callJsScreenHei can push later heights to the page; each reply uses
        // invokeAndKeepAlive for that reason.
        screenHeiCall = callback;
        // Answers at once with the last known height, which is 0 before any ScreenHeiBean for this
        // instance was handled.
        callback.invokeAndKeepAlive(WxDataUtil.buildNormalMapBackJsStr(0, "", mContainerHei + ""));
        // 容器已经排好时，再回答排好的高度
        ScreenHeiBean bean = EventBus.getDefault().getStickyEvent(ScreenHeiBean.class);
        // The sticky event covers a height posted before this callback existed; it still goes
        // through the instance-id check in callJsScreenHei.
        if (bean != null) {
            callJsScreenHei(bean);
        }
    }

    @JSMethod
    public void collectionResult(final String json) {
        // Passes the raw JSON string unparsed to each ILikeMgrObserver through MsgMgr; no reply is
        // sent.
        MsgMgr.asyncRun(new MsgMgr.Runner() {
            @Override
            public void call() {
                MsgMgr.syncNotify(MsgID.OBSERVER_LIKE, new MsgMgr.Caller<ILikeMgrObserver>() {
                    @Override
                    public void call() {
                        ob.ISongLike(json);
                    }
                });
            }
        });
    }

    @JSMethod
    public void log(String mixParams, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(mixParams);
            // Expects {ACT:string, params:object}; params is re-serialised and read back as a
            // HashMap, so with Gson's defaults nested objects become maps and numbers become
            // Double.
            String ACT = jsonObject.get("ACT").getAsString();
            String params = jsonObject.get("params").getAsJsonObject().toString();
            LogMgr.sendServicelevelLog(ACT, 0, new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(params, HashMap.class));
            // Success is sent only after the log call returns; malformed input sends no reply.
            callback.invoke(WxDataUtil.buildNormalSuccessJsJson());
        } catch (Exception e) {

        }
    }

    /**
     * Created lazily and shared by umengLog and posterShare; whichever runs first decides its
     * setup, complex map keys from umengLog or a plain Gson from posterShare.
     */
    private Gson gson;
    /**
     * Common fields built once by CommonUtil and added to every umeng event.
     */
    private HashMap<String, Object> baseUMengLogMap;

    @JSMethod
    public void umengLog(String mixParams, JSCallback callback) {
        // Parsing and sending run on an IO thread via RxUtilKt, and no reply goes to the page.
        RxUtilKt.runOnIOThread(() -> {
            try {
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(mixParams);
                String eventId = jsonObject.get("ID").getAsString();
                String params = jsonObject.get("params").getAsJsonObject().toString();
                if (gson == null) {
                    gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                }
                if(baseUMengLogMap==null)
                    baseUMengLogMap = CommonUtil.baseUMengLogMap();
                HashMap params_hash;
                params_hash = gson.fromJson(params, HashMap.class);
                // Base fields are added after the page's params, so on a key clash the base value
                // wins.
                params_hash.putAll(baseUMengLogMap);
                MobclickAgent.onEventObject(mWXSDKInstance.getContext(), eventId, params_hash);
            } catch (Exception e) {

            }

        });

    }

    @JSMethod
    public void fireWebEvent(String key, String params) {
        try {
            // Only the key loginSuccess, in any letter case, is forwarded: a WxNotify with the raw
            // params, then a newly constructed LoginInfoVO. Other keys are ignored.
            if ("loginSuccess".equalsIgnoreCase(key)) {
                EventBus.getDefault().post(new WxNotify(key, params));
                EventBus.getDefault().post(new LoginInfo.LoginInfoVO());
            }
        } catch (Exception e) {
        }
    }

    @JSMethod
    public void setNativeUserInfo(String mixParams) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(mixParams);
            Gson gson = new Gson();
            // Gson maps the page's JSON fields onto LoginInfoVO by field name; fields the page
            // leaves out keep their defaults before the object is broadcast on EventBus.
            LoginInfo.LoginInfoVO userInfo = gson.fromJson(jsonObject, LoginInfo.LoginInfoVO.class);
            EventBus.getDefault().post(userInfo);
        } catch (Exception e) {

        }
    }

    @JSMethod
    public void openApplet(String mixParams, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(mixParams);
            if (jsonObject != null) {
                // path, userName and miniprogramType are all required; a missing one throws into
                // the catch before any request is built.
                String path = jsonObject.get("path").getAsString();
                String userName = jsonObject.get("userName").getAsString();
                int miniprogramType = jsonObject.get("miniprogramType").getAsInt();
                String appId = AuthApp.WX_APP_ID;
                // The WeChat API object is created with AuthApp's app id on each call; sendReq
                // hands the launch request over and this method sends no reply.
                IWXAPI api = WXAPIFactory.createWXAPI(BMWXApplication.getWXApplication(), appId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;
                if (path == null) {
                    path = "";
                }
                req.path = path;
                req.miniprogramType = miniprogramType;
                api.sendReq(req);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Last callback from getContainerHei and the last height accepted for this instance; they
     * start as null and 0.
     */
    private JSCallback screenHeiCall;
    private int mContainerHei = 0;

    @Subscribe
    public void callJsScreenHei(ScreenHeiBean bean) {
        // Ignored until getContainerHei has stored a callback; getContainerHei also calls this
        // directly with the sticky event.
        if (screenHeiCall != null && mWXSDKInstance != null) {
            // 只处理属于当前实例的通知
            if (bean.getWxId().equalsIgnoreCase(mWXSDKInstance.getInstanceId())) {
                // Stored even on the sticky replay, so a later getContainerHei answers with it at
                // once.
                mContainerHei = bean.getHei();
                screenHeiCall.invokeAndKeepAlive(WxDataUtil.buildNormalMapBackJsStr(0, "", mContainerHei + ""));
            }

        }
    }

    /**
     * Called by updateVersion once the APK file exists.
     */
    public void installApk(String path) {
        File apkFile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android N a file Uri passed to another app throws FileUriExposedException, so a
            // content Uri from FileProvider is used with the read grant added above; the authority
            // must match a provider declared for the app.
            Uri apkUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), "cn.zenrevik.cover.fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before N the plain file Uri is accepted by the installer.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // NEW_TASK lets this start even when the context is not an activity.
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * Size of the CacheDiskUtils default instance, which cacheSize reports as the lyric cache.
     */
    private long getLrcSize() {
        return CacheDiskUtils.getInstance().getCacheSize();
    }

    private long getMusicSize() {
        return KwFileUtils.getFolderSize(new File(KwDirs.getDir(KwDirs.PLAYCACHE)));
    }

    private long getPicSize() {
        return KwFileUtils.getFolderSize(new File(KwDirs.getDir(KwDirs.PICTURE)));
    }

    private void deleteLrcCache() {
        CacheDiskUtils.getInstance().clear();
    }

    private void deleteMusicCache() {
        KwFileUtils.deleteFolderFile(KwDirs.getDir(KwDirs.PLAYCACHE), false);
    }

    private void deletePicCache() {
        KwFileUtils.deleteFolderFile(KwDirs.getDir(KwDirs.PICTURE), false);
    }

    //base64转bitmap
    @JSMethod
    public void saveImage(String mixParams, JSCallback callback) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(mixParams);
            String pic = jsonObject.get("data").getAsString();

            // Strips a data-URL prefix: for "data:image/png;base64,<data>" the index of the
            // 7-character marker plus 7 leaves only <data>; input without the marker is decoded
            // whole.
            int start = pic.indexOf("base64,");
            pic = start < 0 ? pic : pic.substring(start + 7);

            Bitmap bitmap = StringUtils.stringToBitmap(pic);
            String type = jsonObject.get("type").getAsString();
            // Type album saves to the gallery and replies success; type temp writes a JPEG to the
            // temp folder and replies its path; any other type sends no reply.
            if ("album".equalsIgnoreCase(type)) {

                ImageUtil.addBitmapToAlbum(BMWXApplication.getWXApplication(), bitmap);

                callback.invoke(WxDataUtil.buildNormalSuccessJsJson());
                ModalManager.BmToast.toast(BMWXApplication.getWXApplication(), "保存相册成功", 1000);
            } else if ("temp".equalsIgnoreCase(type)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 re-encodes at maximum JPEG quality whatever the source format, and
                // JPEG drops any transparency.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                // The name is the current time in milliseconds with no extension, joined directly
                // onto the temp dir path.
                String fileName = KwDirs.getDir(KwDirs.TEMP) + System.currentTimeMillis();
                WXFileUtils.copy(fileName, bytes);
                Map<String, Object> data = new HashMap<>();
                Map<String, Object> obj = new HashMap<>();
                // The reply is built by hand as {status:0, data:{path}} rather than through
                // WxDataUtil.
                data.put("status", 0);
                obj.put("path", fileName);
                data.put("data", obj);
                callback.invoke(data);
            }


        } catch (Exception e) {

        }
    }

    @JSMethod
    public void posterShare(String params, JSCallback callback) {
        AppUtils.setWXSDKInstance(mWXSDKInstance.getContext());

        if (gson == null) {
            gson = new Gson();
        }
        // Uses the shared gson, which may be the complex-map-key instance if umengLog ran first;
        // the bean travels as an Intent extra, so it must be Parcelable or Serializable.
        ShareBitmapBean bean = gson.fromJson(params, ShareBitmapBean.class);
        Intent intent = new Intent(mWXSDKInstance.getContext(), ShareBitmapGalleryActivity.class);
        intent.putExtra("data", bean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // The static shareSuc flag is reset after the toast so a successful share is announced
        // once, on the next resume of a page using this module, and then counted through
        // UMEventManager.
        if (ThreePartyLoginUtils.shareSuc) {
            ModalManager.BmToast.toast(mWXSDKInstance.getContext(), "分享成功", 0);
            ThreePartyLoginUtils.shareSuc = false;
            UMEventManager.getSingleton().playPageShareSuccess(mWXSDKInstance.getContext());
        }
    }
}
