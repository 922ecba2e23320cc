/*
 * Startup network calls that refresh login and device data. doAutoLogin re-authenticates the
 * stored user with its uid and token through AxiosManager, then rewrites the saved LoginInfo from
 * the reply. fetchAppUid requests an app uid once and keeps it in MMKV under appUid. fetchIp
 * stores the caller's IP, plus province and city when present, in MMKV. LogMgr reads user_ip and
 * appUid from MMKV, so records built before these fetches complete carry null for those fields.
 */
package com.dranonex.framework.login;

import android.text.TextUtils;

import cn.zenrevik.player.util.UrlManagerUtils;

import com.dranonex.framework.BMWXEnvironment;
import com.dranonex.framework.WxFrameUrlManagerUtils;
import com.dranonex.framework.http.okhttp.callback.Callback;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.AxiosManager;
import com.dranonex.framework.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.HashMap;

import kuwo.cn.login.info.LoginInfo;
import kuwo.cn.login.info.UserInfoManager;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class InitRequest {

    /**
     * Expects UserInfoManager to hold a LoginInfo whenever the network is reachable, because its
     * fields are read without a check.
     */
    public static void doAutoLogin(){

        LoginInfo loginInfo = UserInfoManager.getInstance().getLoginInfo();
        // The status is compared ignoring case. When it is NOT_REACHABLE, listeners get the same
        // event as on success, and the stored info is left unchanged.
        if("NOT_REACHABLE".equalsIgnoreCase(NetworkUtil.status(BMWXEnvironment.mApplicationContext))){
            EventBus.getDefault().post(new AutoLoginBean());
            return;
        }
        // The reply parsing below reads no type, so the rebuilt LoginInfo reuses this value.
        String lastType = loginInfo.getType();
        long uid = loginInfo.getUid();
        String token = loginInfo.getToken();

        // A uid of 0 or an empty token returns without sending a request or posting any event.
        if(uid==0||TextUtils.isEmpty(token)){
            return;
        }

        AxiosManager axiosManager = ManagerFactory.getManagerService(AxiosManager.class);
        JsonObject jsonObject =new JsonObject();
        // Body example: {"authType":5,"token":"t","uid":42}.
        jsonObject.addProperty("authType",5);
        jsonObject.addProperty("token",token);
        jsonObject.addProperty("uid",uid);
        HashMap<String, String> headMap = UrlManagerUtils.getCommonHeader();
        axiosManager.post(WxFrameUrlManagerUtils.getAutoLoginUrl(), jsonObject.toString(), headMap, new Callback() {

            // onError and onResponse are empty; all handling happens in parseNetworkResponse,
            // which always returns null.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {

            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read once as a string. A reply that is not a JSON object makes the
                // cast throw, and the exception leaves parseNetworkResponse.
                String body = response.body().string();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(body);

                // Only code 200 counts as success. Any other code, or no code at all, replaces the
                // stored user with an empty LoginInfo.
                if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 200) {
                    // If any field read here is missing, get returns null and the call throws
                    // before anything is saved or posted.
                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                    LoginInfo info =new LoginInfo();
                    info.setUid(data.get("uid").getAsLong());
                    info.setToken(data.get("token").getAsString());

                    JsonObject userInfo = data.get("userInfo").getAsJsonObject();
                    info.setName(userInfo.get("name").getAsString());
                    info.setSex(userInfo.get("sex").getAsInt());
                    info.setHeadPic(userInfo.get("headImg").getAsString());
                    info.setPhoneNumber(userInfo.get("phoneNumber").getAsString());
                    info.setSinger(userInfo.get("singer").getAsInt());
                    info.setSingerId(userInfo.get("singerId").getAsInt());
                    info.setType(lastType);

                    // The info is saved before the event is posted, so listeners that read
                    // UserInfoManager see the new values.
                    UserInfoManager.getInstance().saveUserInfo(new Gson().toJson(info));
                    //登录成功通知
                    EventBus.getDefault().post(new AutoLoginBean());
                }else{
                    UserInfoManager.getInstance().saveUserInfo(new Gson().toJson(new LoginInfo()));
                }


                return null;
            }

        },null,3000L);
    }


    /**
     * Returns at once if an appUid is already stored, so after one successful reply the request is
     * never sent again. Otherwise it posts an empty form body with the common headers, using a new
     * OkHttpClient.
     */
    public static  void fetchAppUid(){
        String appUid = MMKV.defaultMMKV().decodeString("appUid");
        if (!TextUtils.isEmpty(appUid)) {
            return;
        }
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, "");
        //拼接Headers
        HashMap<String, String> headMap = UrlManagerUtils.getCommonHeader();
        Headers headers = Headers.of(headMap);
        Request request = new Request.Builder().url("http://api.example/api/tools/appuid")
                .headers(headers)
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        // Failures and malformed replies are swallowed and leave appUid unset, so a later call
        // retries.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(body);
                    String uid = jsonObject.get("data").getAsJsonObject().get("appuid").getAsString();
                    // An empty uid is not stored, which keeps the early-return check above
                    // meaningful.
                    if (!TextUtils.isEmpty(uid)) {
                        MMKV.defaultMMKV().encode("appUid",uid);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Unlike fetchAppUid, this runs on every call and overwrites user_ip each time it succeeds.
     */
    public static void fetchIp(){
        AxiosManager axiosManager = ManagerFactory.getManagerService(AxiosManager.class);
        HashMap<String, String> headMap = UrlManagerUtils.getCommonHeader();
        axiosManager.get("http://api.example/api/tools/userIp",null,headMap,
                new Callback() {

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Object response, int id) {

            }

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                try {
                    String body = response.body().string();
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(body);
                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                    // The IP is required: if data or ip is missing, the exception is caught and
                    // nothing is stored. Province and city are optional and stored only when
                    // present.
                    String ip = data.get("ip").getAsString();
                    MMKV.defaultMMKV().encode("user_ip",ip);


                    // The key is read as spelled, provience, but stored under user_province.
                    if (data.has("provience")) {
                        String provience = data.get("provience").getAsString();
                        MMKV.defaultMMKV().encode("user_province",provience);
                    }

                    if (data.has("city")) {
                        String city = data.get("city").getAsString();
                        MMKV.defaultMMKV().encode("user_city",city);
                    }
                } catch (Exception e) {
                }

                return null;
            }
        }, null,3000L);
    }

}
