/*
 * Tagged event bus over one RxJava subject. post wraps tag and event into a pair. register returns
 * a stream that keeps only pairs with the matching tag and an event of the requested class.
 * Subscribers see only events posted after they subscribe.
 */
package com.dranonex.framework.utils.rx;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 按标签收发的事件（在发送的线程上收到）
 */
public class RxBus {
    private static final RxBus sInstance = new RxBus();
    /**
     * toSerialized lets several threads post while delivery stays one event at a time.
     */
    private final Subject<Object[]> mBus = PublishSubject.<Object[]>create().toSerialized();

    public static RxBus getDefault() {
        return sInstance;
    }

    public void post(String tag, Object event) {
        mBus.onNext(new Object[]{tag, event});
    }

    public <T> Observable<T> register(String tag, Class<T> clazz) {
        // isInstance is false for null, so a null event never reaches any subscriber.
        return mBus.filter(e -> tag.equals(e[0]) && clazz.isInstance(e[1])).map(e -> clazz.cast(e[1]));
    }

    /**
     * Skips handles that are null or already disposed.
     */
    public void unregister(Disposable... disposables) {
        for (Disposable d : disposables) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }
}
