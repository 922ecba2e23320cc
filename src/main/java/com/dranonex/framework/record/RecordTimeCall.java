package com.dranonex.framework.record;

/**
 * 录音播放的时间回调
 */
public interface RecordTimeCall {
    /**
     * @param recordTime 播放到的位置，秒
     */
    void onTimeCall(long recordTime);
}
