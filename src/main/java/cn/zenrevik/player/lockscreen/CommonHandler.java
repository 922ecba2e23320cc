/*
 * Forwards each message this Handler receives to a MessageHandler held only by weak reference, so
 * pending messages don't keep the receiver alive.
 */
package cn.zenrevik.player.lockscreen;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 一个具有弱引用功能的handler，能一定程度上防止内存泄漏
 */
public class CommonHandler extends Handler {
    //存放外部类实例化对象的弱引用
    private WeakReference<MessageHandler> mMessageHandler=null;
    
    public CommonHandler(MessageHandler handler) {
        // The Handler is bound to the constructing thread's Looper, which must exist.
        this.mMessageHandler = new WeakReference<MessageHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        /*
         * 分发消息
         */
        MessageHandler handler = mMessageHandler.get();
        // Once the receiver has been collected, get() returns null and the message is silently
        // dropped.
        if (null != handler) {
            handler.handleMessage(msg);
        }
    }
    

    public interface MessageHandler {
        void handleMessage(Message msg);
    }
}
