/*
 * Runs background tasks on one shared cached pool, which starts threads as needed, reuses idle
 * ones and sets no upper limit on their number.
 */
package cn.zenrevik.player.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public final class KwThreadPool {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private KwThreadPool() {
    }

    public static void runThread(Runnable runnable) {
        pool.execute(runnable);
    }
}
