package com.dranonex.framework.record;

/**
 * 录音数据回调：录音机每读到一段PCM（16位）就交给它
 */
public interface RecordDataCall {
    /**
     * @param data  这段录音的采样
     * @param clear 重新开始录音，清掉已画的波形
     */
    void onDataCall(short[] data, boolean clear);
}
