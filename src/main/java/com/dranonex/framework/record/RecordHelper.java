/*
 * Process-wide holder of the current recording data callback. Each setDataCall replaces the
 * previous one, and null clears it.
 */
package com.dranonex.framework.record;

/**
 * 录音的界面入口：录音数据经它的数据回调交给正在显示的波形
 */
public class RecordHelper {
    private static final RecordHelper sInstance = new RecordHelper();

    /**
     * volatile, so a callback set on one thread is seen by a reader on another.
     */
    private volatile RecordDataCall mDataCall;

    public static RecordHelper getInstance() {
        return sInstance;
    }

    public void setDataCall(RecordDataCall dataCall) {
        mDataCall = dataCall;
    }

    public RecordDataCall getRecordDataCall() {
        return mDataCall;
    }
}
