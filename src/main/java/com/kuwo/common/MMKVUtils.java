package com.kuwo.common;

import com.tencent.mmkv.MMKV;

public final class MMKVUtils {
    private static final MMKVUtils instance = new MMKVUtils();

    private MMKVUtils() {
    }

    public static MMKVUtils getInstance() {
        return instance;
    }

    public void putInt(String key, int value) {
        MMKV.defaultMMKV().putInt(key, value);
    }

    public int getInt(String key, int def) {
        return MMKV.defaultMMKV().getInt(key, def);
    }

    public void removeKey(String key) {
        MMKV.defaultMMKV().removeValueForKey(key);
    }
}
