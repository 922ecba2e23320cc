/*
 * Soft assertions: a false condition is logged at error level with a stack trace and execution
 * always continues, so callers must still handle the failed case themselves.
 */
package cn.zenrevik.player.util;

import android.os.Looper;
import android.util.Log;

/**
 * 调试断言：发布版只记录日志，不中断程序
 */
public final class KwDebug {
    private static final String TAG = "KwDebug";

    private KwDebug() {
    }

    public static void classicAssert(boolean b) {
        if (!b) {
            Log.e(TAG, "assert failed", new Throwable());
        }
    }

    public static void classicAssert(boolean b, String msg) {
        if (!b) {
            Log.e(TAG, "assert failed: " + msg, new Throwable());
        }
    }

    public static void classicAssert(boolean b, Throwable e) {
        if (!b) {
            Log.e(TAG, "assert failed", e);
        }
    }

    public static void mustMainThread() {
        // On a thread without a Looper, myLooper() is null, which also fails the check.
        classicAssert(Looper.myLooper() == Looper.getMainLooper(), "must run on main thread");
    }
}
