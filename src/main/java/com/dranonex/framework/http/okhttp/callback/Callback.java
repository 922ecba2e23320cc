/*
 * The callback contract used by AxiosManager, which always passes id 0.
 */
package com.dranonex.framework.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * AxiosManager的回调：parseNetworkResponse在OkHttp的工作线程上执行，onError/onResponse在主线程上
 */
public abstract class Callback<T> {

    /**
     * Any exception thrown here is passed to onError instead of onResponse.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
