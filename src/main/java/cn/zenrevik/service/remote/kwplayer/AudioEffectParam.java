/*
 * Holds equalizer, effect, bass, virtualizer and per-channel volume settings to apply once a
 * player exists; both volumes start at 100.
 */
package cn.zenrevik.service.remote.kwplayer;

import cn.zenrevik.player.bean.EqualizerItem;

/**
 * 音效设置，播放器创建后再应用
 */
public class AudioEffectParam {
    public EqualizerItem eqItem;
    public int effectType;
    public short bassStrength;
    public short virtualStrength;
    public int leftVol = 100;
    public int rightVol = 100;
}
