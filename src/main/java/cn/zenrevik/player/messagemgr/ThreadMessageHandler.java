/*
 * Starts its own HandlerThread at construction and hands out a Handler bound to that thread's
 * looper, so work posted through it runs in order on that one background thread.
 */
package cn.zenrevik.player.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 自带Looper线程的消息处理器
 */
public class ThreadMessageHandler {
    private final HandlerThread thread;
    private final Handler handler;

    public ThreadMessageHandler() {
        thread = new HandlerThread("ThreadMessageHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}
