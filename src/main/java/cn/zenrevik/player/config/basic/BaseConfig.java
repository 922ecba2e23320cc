/*
 * Implements typed configuration access on top of string storage. Subclasses supply only string
 * get/set, list get/put and contains. Typed getters fetch with a null default, trim, parse, and
 * fall back to the caller's default when the entry is missing or does not parse. Typed setters
 * format with String.valueOf and delegate to setStringValue, so every value is stored as text.
 */
package cn.zenrevik.player.config.basic;

import java.util.List;

/**
 * 配置信息基类
 */
public abstract class BaseConfig {

    /**
     * Trimming lets " 42 " parse to 42. Text such as "4.2", or "3000000000" (beyond int range),
     * throws NumberFormatException and yields nDefValue.
     */
    public int getIntValue(String section, String key, int nDefValue) {
        String s = this.getStringValue(section, key, null);
        if (s == null) {
            return nDefValue;
        }

        s = s.trim();

        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return nDefValue;
        }
    }

    /**
     * 根据键值，设置信息
     *
     * @param section
     * @param key
     * @param value
     * @return
     */
    public abstract boolean setStringValue(String section, String key, String value);

    /**
     * 根据键值，获取信息
     *
     * @param section
     * @param key
     * @param nDefValue
     * @return
     */
    public abstract String getStringValue(String section, String key, String nDefValue);

    /**
     * Lists are addressed by key only, with no section.
     */
    public abstract boolean putList(String key,List<String> list);

    public abstract List getList(String key);

    public abstract boolean contains(String section, String key);

    /**
     * 获得浮点型信息值
     *
     * @param section
     * @param key
     * @param nDefValue
     * @return
     */
    public float getFloatValue(String section, String key, float nDefValue) {
        // Float.parseFloat also accepts forms like "1e3" and "NaN", so those return parsed values
        // rather than the default.
        String s = this.getStringValue(section, key, null);
        if (s == null) {
            return nDefValue;
        }

        s = s.trim();

        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException ex) {
            return nDefValue;
        }
    }

    /**
     * A stored value like "12.0" fails Long.parseLong and falls back to nDefValue.
     */
    public long getLongValue(String section, String key, long nDefValue) {
        String s = this.getStringValue(section, key, null);
        if (s == null) {
            return nDefValue;
        }

        s = s.trim();

        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ex) {
            return nDefValue;
        }
    }

    /**
     * Unlike the numeric getters, this never falls back once text exists. Any text other than
     * "true" (ignoring case) gives false, so a stored "yes" returns false even if bDefValue is
     * true.
     */
    public boolean getBoolValue(String section, String key, boolean bDefValue) {
        String s = this.getStringValue(section, key, null);
        if (s == null) {
            return bDefValue;
        }

        s = s.trim();

        return Boolean.parseBoolean(s);
    }

    /**
     * Decimal text from String.valueOf round-trips through getLongValue's Long.parseLong.
     */
    public boolean setLongValue(String section, String key, long lValue) {
        return setStringValue(section, key, String.valueOf(lValue));
    }

    public boolean setIntValue(String section, String key, int nValue) {
        return setStringValue(section, key, String.valueOf(nValue));
    }

    /**
     * 设置浮点值信息
     *
     * @param section
     * @param key
     * @param fValue
     */
    public boolean setFloatValue(String section, String key, float fValue) {
        // For example, 0.1f is stored as "0.1", which Float.parseFloat reads back as the same
        // float.
        return this.setStringValue(section, key, String.valueOf(fValue));
    }

    /**
     * Stores "true" or "false", which getBoolValue parses back exactly.
     */
    public boolean setBoolValue(String section, String key, boolean bValue) {
        return this.setStringValue(section, key, String.valueOf(bValue));
    }
}
