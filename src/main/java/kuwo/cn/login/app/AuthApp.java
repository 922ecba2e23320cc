package kuwo.cn.login.app;

import android.app.Application;

import com.dranonex.framework.BMWXApplication;

/**
 * 登录分享模块使用的应用
 */
public class AuthApp {
    private static final AuthApp sInstance = new AuthApp();

    public static AuthApp getInstance() {
        return sInstance;
    }

    public Application getApplication() {
        return BMWXApplication.getWXApplication();
    }
}
