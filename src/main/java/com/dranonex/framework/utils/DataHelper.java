/*
 * One shared instance holds the card-pack component's ref string, null until set; because the
 * field is public and static, any page component can read or replace it.
 */
package com.dranonex.framework.utils;

/**
 * 页面组件间共用的数据：卡包组件的ref
 */
public class DataHelper {
    public static DataHelper sInstance = new DataHelper();

    private String ref;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
