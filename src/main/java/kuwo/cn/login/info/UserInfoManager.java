/*
 * Keeps the user both in memory and in MMKV, as JSON under the key user_info. getLoginInfo loads
 * it lazily from MMKV, and saveUserInfo writes the JSON, parses it again and passes the uid to
 * PlayerApp. The singleton registers on EventBus when it is created. LoginInfoVO events with a
 * non-zero uid then become a save followed by login-success notifications.
 */
package kuwo.cn.login.info;

import cn.zenrevik.player.PlayerApp;

import com.dranonex.framework.utils.SignManager;
import com.dranonex.framework.utils.rx.RxBus;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 保存登录的用户
 */
public class UserInfoManager {
    private static final String KEY_USER_INFO = "user_info";
    private static final UserInfoManager sInstance = new UserInfoManager();
    private LoginInfo mLoginInfo;

    private UserInfoManager() {
        EventBus.getDefault().register(this);
    }

    public static UserInfoManager getInstance() {
        return sInstance;
    }

    /**
     * 没有登录时是uid为0的用户
     */
    public synchronized LoginInfo getLoginInfo() {
        if (mLoginInfo == null) {
            String json = MMKV.defaultMMKV().decodeString(KEY_USER_INFO);
            // With nothing stored, a new LoginInfo with uid 0 represents the logged-out state.
            mLoginInfo = json == null ? new LoginInfo() : new Gson().fromJson(json, LoginInfo.class);
        }
        return mLoginInfo;
    }

    public synchronized void saveUserInfo(String json) {
        MMKV.defaultMMKV().encode(KEY_USER_INFO, json);
        // Parsed from the same JSON that was stored, so memory and storage match.
        mLoginInfo = new Gson().fromJson(json, LoginInfo.class);
        PlayerApp.getInstance().setUserId(mLoginInfo.getUid());
    }

    /**
     * 页面交给原生的用户（setNativeUserInfo），先于其他原生部分收到；登录成功的通知（没有用户）不改变用户
     */
    @Subscribe(priority = 1)
    public void onUserInfo(LoginInfo.LoginInfoVO vo) {
        if (vo.getUid() != 0) {
            saveUserInfo(new Gson().toJson(vo));
            // Posted after the save, so receivers that call getLoginInfo see the new user.
            RxBus.getDefault().post("event_login_succ", true);
            SignManager.getSingleton().loginSuccess();
        }
    }
}
