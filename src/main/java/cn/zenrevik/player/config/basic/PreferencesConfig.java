/*
 * Stores configuration values in the private "appconf" SharedPreferences, turning each section and
 * key pair into one flat preference name through makeKey. Lists are stored without a section: an
 * int count under the bare key and one string per element under the key plus its index.
 */
package cn.zenrevik.player.config.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zenrevik.player.PlayerApp;

import java.util.ArrayList;
import java.util.List;

public class PreferencesConfig extends BaseConfig {
    SharedPreferences mSharedPreferences;

    public PreferencesConfig() {
        mSharedPreferences = PlayerApp.getContext().getSharedPreferences("appconf", Context.MODE_PRIVATE);
    }

    @Override
    public boolean contains(String section, String key) {
        return mSharedPreferences.contains(makeKey(section, key));
    }

    @Override
    public String getStringValue(String section, String key, String nDefValue) {
        return mSharedPreferences.getString(makeKey(section, key), nDefValue);
    }

    @Override
    public boolean setStringValue(String section, String key, String value) {
        // apply writes in the background, so true is returned without knowing whether the write
        // succeeded.
        mSharedPreferences.edit().putString(makeKey(section, key), value).apply();
        return true;
    }

    @Override
    public boolean putList(String key, List<String> list) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // 列表长度存于key下，各元素存于key+下标
        editor.putInt(makeKey("", key), list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.remove(makeKey("", key) + i);
            editor.putString(key + i, list.get(i));
        }
        // commit writes synchronously and returns its success.
        return editor.commit();
    }

    @Override
    public List getList(String key) {
        List list = new ArrayList();
        // A missing count reads as 0, giving an empty list.
        int size = mSharedPreferences.getInt(key, 0);
        for (int i = 0; i < size; i++) {
            list.add(getStringValue("", key + i, null));
        }
        return list;
    }


    /**
     * Section and key are lowercased and joined, so ("Player","Vol") gives "player@kuwo@vol".
     */
    protected String makeKey(String section, String key) {
        String skey = "";
        if (TextUtils.isEmpty(section)){
            skey = key;
        }else if (TextUtils.isEmpty(key)){
            skey = "";
        }else {
            skey = section.toLowerCase() + "@kuwo@" + key.toLowerCase();
        }

        return skey;
    }
}
