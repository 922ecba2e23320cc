/*
 * Keeps a list of observers for each MsgID and runs notifications and other work on PlayerApp's
 * main-thread handler. A notify wraps dispatch in a Runner, which is either posted or run while
 * the caller blocks until it finishes. Dispatch takes a snapshot of the list under the map's lock.
 * It then sets the one shared Caller's ob field to each observer in turn and calls it. Once
 * silence() has set the flag, each later dispatch returns at once.
 */
package cn.zenrevik.player.messagemgr;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.util.KwDebug;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 消息管理：观察者通知都在主线程进行，另提供跨线程执行
 */
public final class MsgMgr {

    public abstract static class Runner {
        public abstract void call();
    }

    public abstract static class Caller<T> extends Runner {
        /**
         * Set by dispatch just before each call(), so it is only meaningful inside call().
         */
        protected T ob;
    }

    private static final EnumMap<MsgID, List<IObserverBase>> observers = new EnumMap<>(MsgID.class);
    /**
     * Volatile so that a flag set on any thread is seen by a dispatch running on the main thread.
     */
    private static volatile boolean silent;

    private MsgMgr() {
    }

    public static void attachMessage(MsgID id, IObserverBase ob) {
        synchronized (observers) {
            List<IObserverBase> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            // Attaching the same observer twice under one id keeps a single entry.
            if (!list.contains(ob)) {
                list.add(ob);
            }
        }
    }

    public static void detachMessage(MsgID id, IObserverBase ob) {
        synchronized (observers) {
            List<IObserverBase> list = observers.get(id);
            if (list != null) {
                list.remove(ob);
            }
        }
    }

    /**
     * 同步通知：在主线程依次调用每个观察者，调用方等待完成
     */
    public static <T> void syncNotify(final MsgID id, final Caller<T> caller) {
        syncRun(new Runner() {
            @Override
            public void call() {
                dispatch(id, caller);
            }
        });
    }

    /**
     * 异步通知：投递到主线程
     */
    public static <T> void asyncNotify(final MsgID id, final Caller<T> caller) {
        asyncRun(new Runner() {
            @Override
            public void call() {
                dispatch(id, caller);
            }
        });
    }

    public static void asyncRun(Runner runner) {
        asyncRun(0, runner);
    }

    /**
     * A delay of 0 still posts, so the runner runs after the current main-thread message and never
     * inline.
     */
    public static void asyncRun(int delayMs, final Runner runner) {
        PlayerApp.getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        }, delayMs);
    }

    public static void syncRun(Runner runner) {
        syncRunTargetHandler(PlayerApp.getMainThreadHandler(), runner);
    }

    public static void asyncRunTargetHandler(Handler handler, final Runner runner) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        });
    }

    /**
     * 在目标线程执行并等待完成；已在目标线程时直接执行
     */
    public static void syncRunTargetHandler(Handler handler, final Runner runner) {
        // Running inline on the handler's own thread is required: posting there and then awaiting
        // would block the only thread able to run it.
        if (Looper.myLooper() == handler.getLooper()) {
            runner.call();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runner.call();
                } finally {
                    // Counted down in finally so the waiting caller is released even if call()
                    // throws.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    /**
     * 退出前静默：之后不再通知观察者
     */
    public static void silence() {
        silent = true;
    }

    @SuppressWarnings("unchecked")
    private static <T> void dispatch(MsgID id, Caller<T> caller) {
        if (silent) {
            return;
        }
        List<IObserverBase> list;
        synchronized (observers) {
            List<IObserverBase> obs = observers.get(id);
            if (obs == null) {
                return;
            }
            // Copied so callbacks can attach or detach observers without disturbing this loop, and
            // so no lock is held while observers run.
            list = new ArrayList<>(obs);
        }
        for (IObserverBase ob : list) {
            // The cast is unchecked, so an observer registered under this id that is not a T fails
            // only inside call().
            caller.ob = (T) ob;
            caller.call();
        }
    }
}
