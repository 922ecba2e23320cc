/*
 * Field-less event class whose type alone signals that the playing list finished loading.
 */
package cn.zenrevik.player.bean.event;

public class PlayingListFinishEvent {
    //播放列表加载结束
    public PlayingListFinishEvent(){
    }

}
