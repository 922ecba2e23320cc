/*
 * Saves the recent-play list to its database whenever real playback starts, through a play-control
 * observer that the single eagerly created instance registers with the message manager.
 */
package com.dranonex.framework.play;

import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.temporary.RecentListDatabaseManager;
import cn.zenrevik.player.observers.ext.PlayControlObserver;

public final class RecentPlayListMgr {

    private static final String TAG="RecentPlayListMgr";

    /**
     * Created when the class initializes, so the observer is registered once the class is first
     * used.
     */
    private static RecentPlayListMgr _instance=new RecentPlayListMgr();
    public static RecentPlayListMgr getInstance(){
        return _instance;
    }

    private PlayControlObserver playControlObserver = new PlayControlObserver() {


        @Override
        public void IPlayControlObserver_Play() {
            // do nothing
        }

        @Override
        public void IPlayControlObserver_RealPlay() {
            //开始实际播放时保存最近播放列表
            RecentListDatabaseManager.saveRecentToDatabase();
        }
    };

    /**
     * Field initializers run before this body, so the attached observer is never null.
     */
    private RecentPlayListMgr(){
        /*
         * 注册播放控制观察者
         */
        MsgMgr.attachMessage(MsgID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

}
