/*
 * Receives the broadcasts sent from notification buttons and sends each action to the shared play
 * control from ModMgr. Play/pause toggles on the current status, next and previous change track,
 * and exit ends the app through PlayerApp. Each action is compared with equals on the constant, so
 * a null or unknown action does nothing.
 */
package cn.zenrevik.player.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.playcontrol.IPlayControl;
import cn.zenrevik.service.PlayProxy.Status;

public class NotifyReceiver extends BroadcastReceiver {

    public static final String RECEIVER_APP_EXIT = "cn.cover.app.exit";
    public static final String RECEIVER_PLAY_NEXT = "cn.cover.next";
    public static final String RECEIVER_PLAY_PRE = "cn.cover.pre";
    public static final String RECEIVER_PLAY_PLAYING = "cn.cover.playing";
    public static final String GO_LAUNCHER_APP = "cn.zenrevik.cover.launch_app";
    public NotifyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped before getAction, so it cannot throw here.
        if(intent == null) return;
        final String action = intent.getAction();
        if(RECEIVER_PLAY_PLAYING.equals(action)){
            innerPlayChange();
        }else if (RECEIVER_PLAY_NEXT.equals(action)){
            ModMgr.getPlayControl().playNext();
        }else if (RECEIVER_PLAY_PRE.equals(action)){
            ModMgr.getPlayControl().playPre();
        }else if (RECEIVER_APP_EXIT.equals(action)){
            innerExitApp();
        }

    }

    /**
     * 系统通知栏退出app事件
     */
    private void innerExitApp(){
        PlayerApp.exitApp();
    }

    /**
     * The status is read once, before any call, so at most one branch runs even if a call changes
     * the status. PLAYING pauses; PAUSE, STOP and INIT resume through continuePlay; any other
     * status leaves playback unchanged.
     */
    private void innerPlayChange(){
        IPlayControl iPlayControl = ModMgr.getPlayControl();
        Status status = iPlayControl.getStatus();
        if (Status.PAUSE == status) {
            iPlayControl.continuePlay();
        }
        if (Status.PLAYING == status) {
            iPlayControl.pause();
        }
        if (Status.STOP == status) {
            iPlayControl.continuePlay();
        }
        if (Status.INIT == status) {
            iPlayControl.continuePlay();
        }
    }

}
