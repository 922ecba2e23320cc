/*
 * Native requests made outside pages. queryLike asks the server whether the logged-in user liked
 * an item and hands the parsed LikeBean to a listener.
 */
package com.dranonex.framework.utils;

import cn.zenrevik.player.util.UrlManagerUtils;

import com.dranonex.framework.activity.LikeBean;
import com.dranonex.framework.http.okhttp.callback.Callback;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.AxiosManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kuwo.cn.login.info.UserInfoManager;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 页面之外原生发起的公共请求
 */
public class HttpCommonManager {

    public interface OnLikeListener {
        void onLike(LikeBean likeBean);
    }

    /**
     * 查询当前用户是否收藏了这首歌，成功时在主线程回调
     */
    public static void queryLike(long id, int type, OnLikeListener listener) {
        // The uid comes from the current login, so the answer is for whoever is logged in at call
        // time.
        long uid = UserInfoManager.getInstance().getLoginInfo().getUid();
        ManagerFactory.getManagerService(AxiosManager.class).get(UrlManagerUtils.getLikeStateUrl(uid, id, type),
                null, UrlManagerUtils.getCommonHeader(), new Callback<LikeBean>() {
                    @Override
                    public LikeBean parseNetworkResponse(Response response, int i) throws Exception {
                        JsonObject obj = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        // getAsString also accepts a numeric 200. Any other code throws, with the
                        // whole JSON as the message.
                        if (!"200".equals(obj.get("code").getAsString())) {
                            throw new IllegalStateException(obj.toString());
                        }
                        // Only the data object is mapped to LikeBean.
                        return new Gson().fromJson(obj.get("data"), LikeBean.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Failures are only logged; the listener is not called, so the caller gets
                        // no answer on error.
                        LoggerUtil.e("queryLike " + id + ": " + e);
                    }

                    @Override
                    public void onResponse(LikeBean likeBean, int i) {
                        listener.onLike(likeBean);
                    }
                }, null, 0);
    }
}
