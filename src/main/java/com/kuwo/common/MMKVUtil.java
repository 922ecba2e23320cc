/*
 * Opens the MMKV instance with the id multi_process in multi-process mode, so several processes
 * see the same data.
 */
package com.kuwo.common;

import com.tencent.mmkv.MMKV;

public final class MMKVUtil {
    private MMKVUtil() {
    }

    /**
     * 多进程共用的实例
     */
    public static MMKV getDefaultMultiProcess() {
        return MMKV.mmkvWithID("multi_process", MMKV.MULTI_PROCESS_MODE);
    }
}
