/*
 * Answers the player's auth check for pay songs. The single instance is built when the class
 * loads, and its constructor attaches the observer to play-control messages, so the class must be
 * touched, for example through getInstance(), before any check is answered. A song with trial
 * status 1 is played again at the same list position and progress with checking turned off. Every
 * checked song is then posted on RxBus under "recommend_item".
 */
package com.dranonex.framework.play;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.MusicList;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.observers.ext.PlayControlObserver;

import com.dranonex.framework.utils.rx.RxBus;

/**
 * 回答播放器的版权判断（付费歌曲）：应用里没有用户对付费歌曲的权限，总是"没有付费"。
 * 有试听的歌（quickListenStatus 1）按试听播放，没有试听的不播；每日推荐卡片（"recommend_item"）显示提示
 */
public final class PlayAuthMgr {

    private static PlayAuthMgr _instance = new PlayAuthMgr();

    public static PlayAuthMgr getInstance() {
        return _instance;
    }

    private PlayControlObserver playControlObserver = new PlayControlObserver() {

        @Override
        public void IPlayControlObserver_checkAuth(final MusicList list, final int index, final int progress) {
            // The checked song is taken by its index in the list the player handed over.
            final Music music = list.get(index);
            // 等这次播放的通知都发完
            MsgMgr.asyncRun(new MsgMgr.Runner() {
                @Override
                public void call() {
                    if (music.getQuickListenStatus() == 1) {
                        // Cleared before play is called, so play runs with checking already off.
                        ModMgr.getPlayControl().setNeedCheck(false);
                        ModMgr.getPlayControl().play(list, index, progress);
                    }
                    // Posted for trial and non-trial songs alike; subscribers registered for this
                    // tag with class Music receive it.
                    RxBus.getDefault().post("recommend_item", music);
                }
            });
        }
    };

    private PlayAuthMgr() {
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }
}
