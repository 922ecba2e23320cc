package cn.zenrevik.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.zenrevik.player.lockscreen.milock.MiLockUtils;

public class LockScreenReceiver extends BroadcastReceiver {
    private ScreenOnAndOffCallback mScreenOnAndOffCallback = null;

    public LockScreenReceiver() {
    }

    public LockScreenReceiver(ScreenOnAndOffCallback screenOnAndOffCallback) {
        mScreenOnAndOffCallback = screenOnAndOffCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MiLockUtils.isUseXiaoMiLockScreen()) {
            return;
        }
        Log.d("","onReceive:%s"+action);
    }


    public static interface ScreenOnAndOffCallback {
        public void whenScreenOffToDo();

        public void whenScreenOnToDo();

        public void whenUserPresentToDo();
    }

}
