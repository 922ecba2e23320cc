/*
 * Meant for compose: upstream work subscribes on the IO scheduler, and results arrive on the
 * Android main thread.
 */
package com.dranonex.framework.utils.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换：在IO线程上做，在主线程上收结果
 */
public class RxUtil {

    public static <T> ObservableTransformer<T, T> netUI() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
