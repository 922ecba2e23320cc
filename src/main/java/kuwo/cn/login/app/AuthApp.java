/*
 * A singleton giving the login and share module the app's Application through BMWXApplication,
 * together with the platform app id the module uses.
 */
package kuwo.cn.login.app;

import android.app.Application;

import com.dranonex.framework.BMWXApplication;

/**
 * 登录分享模块使用的应用
 */
public class AuthApp {
    // 微信开放平台的应用id（分享、回调、小程序共用）
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final AuthApp sInstance = new AuthApp();

    public static AuthApp getInstance() {
        return sInstance;
    }

    public Application getApplication() {
        return BMWXApplication.getWXApplication();
    }
}
