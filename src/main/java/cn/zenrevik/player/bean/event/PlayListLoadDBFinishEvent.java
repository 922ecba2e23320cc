/*
 * Field-less event class whose type alone signals the playlist database load.
 */
package cn.zenrevik.player.bean.event;

public class PlayListLoadDBFinishEvent {
    //加载播放列表数据库
    public PlayListLoadDBFinishEvent(){
    }
}
