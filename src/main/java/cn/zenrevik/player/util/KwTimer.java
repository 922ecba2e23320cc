/*
 * Timer built on one Handler and a self-reposting tick runnable; start fixes the Looper, interval
 * and count, each tick reposts itself until the count is used up or stop removes it, and
 * getRemainderTimes reports the firings left.
 */
package cn.zenrevik.player.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 定时器，在启动它的线程的Looper上触发
 */
public class KwTimer {

    public interface Listener {
        void onTimer(KwTimer timer);
    }

    private final Listener listener;
    private Handler handler;
    private int interval;
    private int remainderTimes;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // A negative count is never decremented, so it never reaches 0 and the timer repeats
            // until stopped; with times 3 the count goes 2, 1, 0 and the third firing ends the
            // run.
            if (remainderTimes > 0) {
                remainderTimes--;
            }
            if (remainderTimes == 0) {
                running = false;
            } else {
                handler.postDelayed(this, interval);
            }
            // The listener runs after the next tick is already posted, so calling stop inside
            // onTimer removes that pending tick.
            listener.onTimer(KwTimer.this);
        }
    };

    public KwTimer(Listener listener) {
        this.listener = listener;
    }

    public void start(int intervalMs) {
        start(intervalMs, -1);
    }

    /**
     * @param times 触发次数，小于0为不限次数
     */
    public void start(int intervalMs, int times) {
        stop();
        if (times == 0) {
            return;
        }
        handler = new Handler(Looper.myLooper());
        interval = intervalMs;
        remainderTimes = times;
        running = true;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    public boolean isRunnig() {
        return running;
    }

    public int getRemainderTimes() {
        return remainderTimes;
    }
}
