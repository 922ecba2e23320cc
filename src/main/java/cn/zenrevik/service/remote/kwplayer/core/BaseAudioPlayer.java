/*
 * Keeps the current equalizer setting in one static field that every player in the process shares.
 */
package cn.zenrevik.service.remote.kwplayer.core;

import cn.zenrevik.player.bean.EqualizerItem;

/**
 * 播放器公共部分：当前均衡器设置
 */
public class BaseAudioPlayer {
    public static EqualizerItem mEQItem;
}
