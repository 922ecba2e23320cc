/*
 * Wraps a Runnable in an RxJava Completable and subscribes at once, so the task runs on the
 * Android main thread or the RxJava IO pool; no completion or error callback is given.
 */
package cn.zenrevik.common.util;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 在UI线程或IO线程执行（RxUtil.kt 的顶层函数）
 */
public final class RxUtilKt {
    private RxUtilKt() {
    }

    public static void runOnUIThread(Runnable runnable) {
        Completable.fromRunnable(runnable).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    public static void runOnIOThread(Runnable runnable) {
        Completable.fromRunnable(runnable).subscribeOn(Schedulers.io()).subscribe();
    }
}
