/*
 * Reacts to screen-off, screen-on and user-present broadcasts. It forwards each one to an optional
 * callback, then decides whether to show a lock screen. A lock screen appears only when the screen
 * turns off while music is playing. When MiLockUtils says to use its lock screen, it starts
 * MiLockUtils' service instead and never opens LockScreenActivity.
 */
package cn.zenrevik.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.zenrevik.player.lockscreen.milock.MiLockUtils;
import cn.zenrevik.player.modulemgr.ModMgr;

public class LockScreenReceiver extends BroadcastReceiver {
    private ScreenOnAndOffCallback mScreenOnAndOffCallback = null;

    /**
     * The no-argument form leaves the callback null, so only the lock-screen logic below runs.
     */
    public LockScreenReceiver() {
    }

    public LockScreenReceiver(ScreenOnAndOffCallback screenOnAndOffCallback) {
        mScreenOnAndOffCallback = screenOnAndOffCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (mScreenOnAndOffCallback != null) {
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenOnAndOffCallback.whenScreenOffToDo();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenOnAndOffCallback.whenScreenOnToDo();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenOnAndOffCallback.whenUserPresentToDo();
            }
        }
        // 熄屏时正在播放：小米用系统锁屏的播放控制，其他显示锁屏页
        boolean show = Intent.ACTION_SCREEN_OFF.equals(action) && ModMgr.getPlayControl().isPlaying();
        if (MiLockUtils.isUseXiaoMiLockScreen()) {
            if (show) {
                MiLockUtils.startMiLockService(context);
            }
            return;
        }
        Log.d("","onReceive:%s"+action);
        if (show) {
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
            context.startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


    public static interface ScreenOnAndOffCallback {
        public void whenScreenOffToDo();

        public void whenScreenOnToDo();

        public void whenUserPresentToDo();
    }

}
