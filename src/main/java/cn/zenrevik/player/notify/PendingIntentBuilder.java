/*
 * Turns one of the id constants into the PendingIntent that a notification button fires. The
 * previous, next, play/pause and exit ids build broadcasts carrying NotifyReceiver's action
 * strings, so they arrive in its onReceive. The go-main id starts an activity by action instead.
 * Any other id returns null, so callers must pass one of these constants.
 */
package cn.zenrevik.player.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentBuilder {
    /**
     * 跳转到主界面
     */
    public static final int PENDING_INTENT_GO_MAIN = 0x20105;

    /**
     * 下一首
     */
    public static final int PENDING_INTENT_NEXT = 0x20107;

    /**
     * 上一首
     */
    public static final int PENDING_INTENT_PRE = 0x20106;

    /**
     * 播放/暂停
     */
    public static final int PENDING_INTENT_PALYING = 0x20108;

    /**
     * 退出应用
     */
    public static final int PENDING_INTENT_APP_EXIT = 0x2010f;

    public static PendingIntent buildIntent(int intentId, Context mContext) {
        PendingIntent tagPendingIntent = null;
        // All broadcasts share request code 0, but PendingIntent matching compares the action too.
        // Their different actions keep them as separate entries, so FLAG_UPDATE_CURRENT does not
        // overwrite one button with another.
        switch (intentId) {
            case PENDING_INTENT_GO_MAIN:
                Intent goMainIntent = new Intent(NotifyReceiver.GO_LAUNCHER_APP);
                // Request code 1 with no package set, so the action string alone picks the target
                // activity.
                tagPendingIntent = PendingIntent.getActivity(mContext, 1, goMainIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case PENDING_INTENT_PRE:
                Intent preIntent = new Intent(NotifyReceiver.RECEIVER_PLAY_PRE);
                // Limits the broadcast to this app's own package, so only its receiver sees the
                // action.
                preIntent.setPackage(mContext.getPackageName());
                tagPendingIntent = PendingIntent.getBroadcast(mContext, 0, preIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case PENDING_INTENT_NEXT:
                Intent nextIntent = new Intent(NotifyReceiver.RECEIVER_PLAY_NEXT);
                nextIntent.setPackage(mContext.getPackageName());
                tagPendingIntent = PendingIntent.getBroadcast(mContext, 0, nextIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case PENDING_INTENT_PALYING:
                Intent playintent = new Intent(NotifyReceiver.RECEIVER_PLAY_PLAYING);
                playintent.setPackage(mContext.getPackageName());
                tagPendingIntent = PendingIntent.getBroadcast(mContext, 0, playintent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case PENDING_INTENT_APP_EXIT:
                Intent exitIntent = new Intent(NotifyReceiver.RECEIVER_APP_EXIT);
                exitIntent.setPackage(mContext.getPackageName());
                tagPendingIntent = PendingIntent.getBroadcast(mContext, 0, exitIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
        }
        // Null here means the id matched no case.
        return tagPendingIntent;
    }
}
