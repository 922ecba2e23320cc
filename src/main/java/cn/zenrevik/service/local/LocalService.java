package cn.zenrevik.service.local;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.notify.NotifyMgr;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.service.ServiceMgr;

/**
 * 应用进程里供播放服务回调的服务（AIDLLocalInterface）
 */
public class LocalService extends Service {

    private final AIDLLocalInterface.Stub binder = new AIDLLocalInterface.Stub() {
        @Override
        public void onConnect() {
            // 播放服务（重新）启动，应用侧重新连上它
            MsgMgr.asyncRun(new MsgMgr.Runner() {
                @Override
                public void call() {
                    // onConnect arrives on a binder thread, so the reconnect is handed to MsgMgr
                    // instead of being run inside the incoming call.
                    ServiceMgr.connect(null);
                }
            });
        }

        @Override
        public boolean isEarPhone() {
            // Returns the static flag HeadsetControlReceiver keeps in this process. The answer is
            // its last-seen headset state, not a fresh check.
            return HeadsetControlReceiver.IS_EARPHONE;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // 应用进程的前台服务，带播放通知
        NotifyMgr.getInstance().startServiceNotify(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance.
        return binder;
    }
}
