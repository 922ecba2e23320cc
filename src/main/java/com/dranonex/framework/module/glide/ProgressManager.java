/*
 * Provides an OkHttp interceptor that wraps every response body in a ProgressResponseBody tagged
 * with the request URL and fed the shared LISTENER. LISTENER fans each progress report out to all
 * observers in a static, synchronized list of weak references, pruning cleared references as it
 * walks the list. Observers join through addProgressListener and leave through
 * removeProgressListener. Because the list is static, every interceptor made by init reports to
 * the same observers.
 */
package com.dranonex.framework.module.glide;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProgressManager {

    private ProgressManager() {

    }

    /**
     * Each call builds a new interceptor. Progress only flows for requests made through a client
     * that has this interceptor installed.
     */
    public static Interceptor init() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = chain.request();
                // The request is completed first. The response is then rebuilt with only its body
                // swapped, so status and headers come from the original response.
                Response response = chain.proceed(request);

                return response.newBuilder()
                        .body(new ProgressResponseBody(request.url().toString(), response.body(), LISTENER))
                        .build();
            }
        };

    }

    private static OkHttpClient okHttpClient;
    /**

     * 存放 OnProgressListener 的弱引用, 存储观察者, 当观察者被销毁时不影响他的内存回收

     */

    private static List<WeakReference<OnProgressListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<OnProgressListener>>());
    /**

     * 主要的监听器, 所有的观察者会被注册到这里

     */

    private final static OnProgressListener LISTENER = new OnProgressListener() {

        @Override
        public void onProgress(String url, long bytesRead, long totalBytes, boolean isDone, Exception exception) {

            if (null == listeners || listeners.size() == 0)
                return;

            // The loop holds the list's own lock, so add and remove calls from other threads wait
            // until the fan-out finishes. Observer callbacks therefore run while that lock is
            // held.
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    OnProgressListener onProgressListener = listeners.get(i).get();
                    if (null == onProgressListener) {
                        //listeners 中该对象被回收, 移除该资源
                        listeners.remove(i);
                        // Removal shifts the later entries left, so the index steps back to
                        // recheck the same slot. For example, with three entries where index 1 was
                        // cleared, entry 2 moves to slot 1, and i-- makes the next pass read slot
                        // 1.
                        i--;
                    } else {
                        onProgressListener.onProgress(url, bytesRead, totalBytes, isDone, exception);
                    }
                }
            }
        }
    };


    /**

     * 将观察者注册到目标队列中

     */

    public static void addProgressListener(OnProgressListener onProgressListener) {
        if (null == onProgressListener)
            return;
        // No duplicate check is made. Adding the same observer twice makes it receive every report
        // twice, and one remove call drops only the first match.
        listeners.add(new WeakReference<>(onProgressListener));
    }
    /**

     * 将观察者从目标队列移除

     */
    public static void removeProgressListener(OnProgressListener onProgressListener) {
        if (null == onProgressListener)
            return;
        WeakReference<OnProgressListener> progressListener = findProgressListener(onProgressListener);
        if (null != progressListener) {
            listeners.remove(progressListener);
        }
    }
    /**

     * 查找弱引用中是否含有当前 onProgressListener 对象
     *
     */
    private static WeakReference<OnProgressListener> findProgressListener(OnProgressListener onProgressListener) {

        if (null == onProgressListener)
            return null;
        if (null == listeners || listeners.size() == 0)
            return null;

        for (int i = 0; i < listeners.size(); i++) {

            WeakReference<OnProgressListener> progressListenerWeakReference = listeners.get(i);
            // This compares identity, not equals. A cleared reference yields null and never
            // matches, because null input was rejected above.
            if (progressListenerWeakReference.get() == onProgressListener) {
                return progressListenerWeakReference;
            }
        }
        return null;

    }


}
