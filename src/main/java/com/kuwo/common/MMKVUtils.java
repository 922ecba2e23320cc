/*
 * A singleton that wraps the default MMKV instance with typed get and put calls. Each call fetches
 * MMKV.defaultMMKV() afresh, so MMKV must be initialised before the first use. When a key is
 * missing, the getters return the given default, or null for strings.
 */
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

    public boolean getBoolean(String key, boolean def) {
        return MMKV.defaultMMKV().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        MMKV.defaultMMKV().putBoolean(key, value);
    }

    public String getString(String key) {
        return MMKV.defaultMMKV().decodeString(key);
    }

    public void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public void removeKey(String key) {
        MMKV.defaultMMKV().removeValueForKey(key);
    }
}
