/*
 * Exposes configuration access as static methods. Each method fetches the ConfigManagerImpl
 * singleton and forwards its arguments unchanged, so locking and change notification happen there.
 * Each typed get/set comes in two overloads: one takes an explicit section, and one without it
 * passes "" as the section. The list methods have no section parameter at all. Setters return
 * whether the store accepted the value; write=true additionally posts a change notification, but
 * only when that store succeeded.
 */
package cn.zenrevik.player.config;

import java.util.List;

/**
 * 用户配置信息
 */
@SuppressWarnings("all")
public final class ConfigManager {

    /**
     * Returns defValue when the entry is absent. It also returns defValue when the stored text
     * does not parse as the requested type, except for booleans, which parse any text.
     */
    public static boolean getBoolValue(String section, String key, boolean defValue){
        return ConfigManagerImpl.getInstance().getBoolValue(section,key,defValue);
    }
    /**
     * The write flag gates only the change notification in ConfigManagerImpl. With write=false the
     * value is still stored, but observers are not told.
     */
    public static boolean setBoolValue(String section,String key,boolean value,boolean write){
        return ConfigManagerImpl.getInstance().setBoolValue(section,key,value,write);
    }
    public static String getStringValue(String section,String key,String defValue){
        return ConfigManagerImpl.getInstance().getStringValue(section,key,defValue);
    }
    public static boolean setStringValue(String section,String key,String value,boolean write){
        return ConfigManagerImpl.getInstance().setStringValue(section,key,value,write);
    }
    public static int getIntValue(String section,String key,int defValue){
        return ConfigManagerImpl.getInstance().getIntValue(section,key,defValue);
    }
    public static boolean setIntValue(String section,String key,int value,boolean write){
        return ConfigManagerImpl.getInstance().setIntValue(section,key,value,write);
    }
    public static long getLongValue(String section,String key,long defValue){
        return ConfigManagerImpl.getInstance().getLongValue(section,key,defValue);
    }
    public static boolean setLongValue(String section,String key,long value,boolean write){
        return ConfigManagerImpl.getInstance().setLongValue(section,key,value,write);
    }
    public static float getFloatValue(String section,String key,float defValue){
        return ConfigManagerImpl.getInstance().getFloatValue(section,key,defValue);
    }
    public static boolean setFloatValue(String section,String key,float value,boolean write){
        return ConfigManagerImpl.getInstance().setFloatValue(section,key,value,write);
    }

    /**
     * Section-less overloads start here. getBoolValue("k", d) reads the same entry as
     * getBoolValue("", "k", d), so mixing the two styles for one key is consistent.
     */
    public static boolean getBoolValue(String key, boolean defValue) {
        return ConfigManagerImpl.getInstance().getBoolValue("", key, defValue);
    }

    public static boolean setBoolValue(String key, boolean value, boolean write) {
        return ConfigManagerImpl.getInstance().setBoolValue("", key, value, write);
    }

    public static String getStringValue(String key, String defValue) {
        return ConfigManagerImpl.getInstance().getStringValue("", key, defValue);
    }

    public static boolean setStringValue(String key, String value, boolean write) {
        return ConfigManagerImpl.getInstance().setStringValue("", key, value, write);
    }

    public static int getIntValue(String key, int defValue) {
        return ConfigManagerImpl.getInstance().getIntValue("", key, defValue);
    }

    public static boolean setIntValue(String key, int value, boolean write) {
        return ConfigManagerImpl.getInstance().setIntValue("", key, value, write);
    }

    public static long getLongValue(String key, long defValue) {
        return ConfigManagerImpl.getInstance().getLongValue("", key, defValue);
    }

    public static boolean setLongValue(String key, long value, boolean write) {
        return ConfigManagerImpl.getInstance().setLongValue("", key, value, write);
    }

    public static float getFloatValue(String key, float defValue) {
        return ConfigManagerImpl.getInstance().getFloatValue("", key, defValue);
    }

    public static boolean setFloatValue(String key, float value, boolean write) {
        return ConfigManagerImpl.getInstance().setFloatValue("", key, value, write);
    }

    /**
     * The list is stored under the key alone. A successful store with write=true notifies
     * observers with an empty section.
     */
    public static boolean setListValue(String key, List list,boolean write){
        return ConfigManagerImpl.getInstance().setListValue(key,list,write);
    }

    /**
     * Moves or inserts value at the front and returns the resulting list. A maxSize of 0 or less
     * leaves the length unbounded.
     */
    public static List addList(String key, String value, int maxSize,boolean write){
        return ConfigManagerImpl.getInstance().addList(key,value,maxSize,write);
    }

    /**
     * The list comes straight from the underlying store with no defaulting, unlike the typed
     * getters.
     */
    public static List getListValue(String key){
        return ConfigManagerImpl.getInstance().getListValue(key);
    }



}
