/*
 * Field-less event class whose type alone signals the radio-list database load.
 */
package cn.zenrevik.player.bean.event;

public class PlayRadioListDBFinishEvent {
    //加载电台播放列表数据库
    public PlayRadioListDBFinishEvent(){

    }
}
