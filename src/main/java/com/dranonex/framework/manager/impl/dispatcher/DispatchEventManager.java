/*
 * Routes page events to native handler classes. Callers post a WeexEventBean on the bus from
 * getBus(); the manager registers itself on that bus in its constructor and receives the event. It
 * loads the class named by the event key, builds a fresh instance with the no-argument constructor
 * and calls its perform(Context, WeexEventBean). When no class has that name, the page callback
 * gets an error reply instead.
 */
package com.dranonex.framework.manager.impl.dispatcher;

import android.content.Context;

import com.dranonex.framework.model.WeexEventBean;
import com.dranonex.framework.utils.WxDataUtil;
import com.taobao.weex.utils.WXLogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 页面事件总线：按事件的key找到处理类，调用它的perform(Context, WeexEventBean)
 */
public class DispatchEventManager {
    /**
     * A private EventBus instance, not the default one, so only events posted through getBus()
     * reach this manager.
     */
    private final EventBus mBus = EventBus.builder().build();

    public DispatchEventManager() {
        mBus.register(this);
    }

    public EventBus getBus() {
        return mBus;
    }

    /**
     * Runs on the posting thread, the default thread mode. The key needs a public no-arg
     * constructor and a public perform(Context, WeexEventBean), and each event gets a new handler
     * instance.
     */
    @Subscribe
    public void onWeexEvent(WeexEventBean event) throws ReflectiveOperationException {
        Class<?> clazz;
        try {
            clazz = Class.forName(event.getKey());
        } catch (ClassNotFoundException e) {
            WXLogUtils.e("DispatchEventManager", "no handler for " + event.getKey());
            if (event.getJscallback() != null) {
                // Replies with status -1, the same message and null data.
                event.getJscallback().invoke(WxDataUtil.buildNormalBackJsJson(-1, "no handler for " + event.getKey(), null));
            }
            return;
        }
        clazz.getMethod("perform", Context.class, WeexEventBean.class)
                .invoke(clazz.getConstructor().newInstance(), event.getContext(), event);
    }
}
