package kuwo.cn.login.info;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * 保存登录的用户
 */
public class UserInfoManager {
    private static final String KEY_USER_INFO = "user_info";
    private static final UserInfoManager sInstance = new UserInfoManager();
    private LoginInfo mLoginInfo;

    public static UserInfoManager getInstance() {
        return sInstance;
    }

    /**
     * 没有登录时是uid为0的用户
     */
    public synchronized LoginInfo getLoginInfo() {
        if (mLoginInfo == null) {
            String json = MMKV.defaultMMKV().decodeString(KEY_USER_INFO);
            mLoginInfo = json == null ? new LoginInfo() : new Gson().fromJson(json, LoginInfo.class);
        }
        return mLoginInfo;
    }

    public synchronized void saveUserInfo(String json) {
        MMKV.defaultMMKV().encode(KEY_USER_INFO, json);
        mLoginInfo = new Gson().fromJson(json, LoginInfo.class);
    }
}
