/*
 * Keeps one PreferencesConfig per process behind a lazily created singleton. Every public read and
 * write is a synchronized instance method, so calls on the store never overlap. Each setter stores
 * through PreferencesConfig first. Only when that returns true and the caller passed write=true
 * does it queue a MsgID.OBSERVER_CONF message, which tells observers the section and key that
 * changed. addList builds a most-recent-first list on top of getListValue and setListValue.
 */
package cn.zenrevik.player.config;

import android.text.TextUtils;

import cn.zenrevik.player.config.basic.PreferencesConfig;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.IConfigMgrObserver;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class ConfigManagerImpl {
    /**
     * Created on first getInstance call and never cleared.
     */
    private static ConfigManagerImpl mConfigManagerImpl = null;
    private PreferencesConfig userConfig;//用户配置项

    /**
     * get instance of ConfigManagerImpl
     */
    public static ConfigManagerImpl getInstance() {
        // Every call takes the class lock, not only the first, so creation cannot race between
        // threads.
        synchronized (ConfigManagerImpl.class) {
            if (mConfigManagerImpl == null)
                mConfigManagerImpl = new ConfigManagerImpl();
        }
        return mConfigManagerImpl;
    }

    /**
     * 私有构造方法
     */
    private ConfigManagerImpl() {
        init();
    }

    /**
     * Public, so a later call replaces userConfig with a fresh PreferencesConfig instance.
     */
    public void init() {
        userConfig = new PreferencesConfig();
    }

    /**
     * 获取BoolValue
     */
    public synchronized boolean getBoolValue(String section, String key, boolean defValue) {
        return userConfig.getBoolValue(section, key, defValue);
    }

    /**
     * 设置BoolValue
     */
    public synchronized boolean setBoolValue(String section, String key, boolean value, boolean write) {
        // bOk reflects the store's result; a failed store never notifies, whatever write says.
        boolean bOk = userConfig.setBoolValue(section, key, value);
        if (bOk && write) {
            notifyConfItemChanged(section, key);
        }

        return bOk;
    }

    /**
     * 获取StringValue
     */
    public synchronized String getStringValue(String section, String key, String defValue) {
        return userConfig.getStringValue(section, key, defValue);
    }

    /**
     * 设置StringValue
     */
    public synchronized boolean setStringValue(String section, String key, String value, boolean write) {
        boolean ret = userConfig.setStringValue(section, key, value);
        if (ret && write) {
            notifyConfItemChanged(section, key);
        }
        return ret;
    }

    /**
     * 获取IntValue
     */
    public synchronized int getIntValue(String section, String key, int defValue) {
        return userConfig.getIntValue(section, key, defValue);
    }

    /**
     * 设置IntValue
     */
    public synchronized boolean setIntValue(String section, String key, int value, boolean write) {
        boolean bOk = userConfig.setIntValue(section, key, value);
        if (bOk && write) {
            notifyConfItemChanged(section, key);
        }

        return bOk;
    }

    /**
     * 获取LongValue
     */
    public synchronized long getLongValue(String section, String key, long defValue) {
        return userConfig.getLongValue(section, key, defValue);
    }

    /**
     * 设置LongValue
     */
    public synchronized boolean setLongValue(String section, String key, long value, boolean write) {
        boolean bOk = userConfig.setLongValue(section, key, value);

        if (bOk && write) {
            notifyConfItemChanged(section, key);
        }

        return bOk;
    }

    /**
     * 获取FloatValue
     */
    public synchronized float getFloatValue(String section, String key, float defValue) {
        return userConfig.getFloatValue(section, key, defValue);
    }

    /**
     * 设置FloatValue
     */
    public synchronized boolean setFloatValue(String section, String key, float value, boolean write) {
        boolean bOk = userConfig.setFloatValue(section, key, value);
        if (bOk && write) {
            notifyConfItemChanged(section, key);
        }
        return bOk;
    }

    /**
     *添加数据到列表头部，size大于0时限制列表长度
     */
    public synchronized List<String> addList(String key, String value, int size, boolean write){
        // Reentrant: getListValue and setListValue lock the same monitor this method already
        // holds.
        List list = getListValue(key);
        // Null or empty stored lists become a new ArrayList, so the add below always has a mutable
        // target.
        if (ObjectUtils.isEmpty(list)){
            list = new ArrayList<String>();
        }

        // An empty or null value stores nothing and returns the current list unchanged. If nothing
        // was stored, that is the fresh empty list.
        if (TextUtils.isEmpty(value)){
            return list;
        }

        // Removes the first equal entry so the value appears once. For example, [b, a] plus "a"
        // becomes [b] and then [a, b].
        if (list.contains(value)){
            list.remove(value);
        }

        list.add(0,value);

        if (size > 0 && list.size() > size){
            // The list is copied because subList is a view. With size 2, [c, a, b] becomes [c, a]
            // before it is stored.
            list = new ArrayList<>(list.subList(0,size));
        }

        // The stored list's result flag is ignored; the method returns the trimmed list either
        // way.
        setListValue(key,list,write);

        return list;
    }

    /**
     *添加数据
     */
    public synchronized boolean setListValue(String key, List<String> list,boolean write){
        boolean bOk = userConfig.putList(key,list);
        if (bOk && write){
            // List keys carry no section, so observers receive "" as strSec.
            notifyConfItemChanged("",key);
        }
        return bOk;
    }

    /**
     *获取数据
     */
    public synchronized List getListValue(String key){
        return userConfig.getList(key);
    }

    /**
     * The parameters are final so the anonymous Caller can capture them. MsgMgr.asyncNotify then
     * runs it for IConfigMgrObserver instances registered on MsgID.OBSERVER_CONF.
     */
    private void notifyConfItemChanged(final String strSec, final String strKey) {
        MsgMgr.asyncNotify(MsgID.OBSERVER_CONF, new MsgMgr.Caller<IConfigMgrObserver>() {
            @Override
            public void call() {
                ob.IConfigMgrObserver_ItemChanged(strSec, strKey);
            }
        });
    }
}
