/*
 * Starts the app in every process: MMKV storage and the shared player setup always run, and the
 * saved login user id is passed to the player. Only the main process goes further. It loads play
 * lists and modules, connects to the service, and registers the notification, headset and screen
 * receivers. It then starts the Weex engine with its native modules and components and fires the
 * startup requests.
 */
package com.dranonex.framework;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.lockscreen.LockScreenReceiver;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.modulemgr.temporary.TemporaryRadioPlayListManager;
import cn.zenrevik.player.notify.NotifyMgr;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.service.ServiceMgr;

import com.dranonex.framework.extend.comoponents.BMIVideo;
import com.dranonex.framework.extend.comoponents.Cardbag;
import com.dranonex.framework.extend.comoponents.CoverCard;
import com.dranonex.framework.extend.comoponents.KwAudioCountDown;
import com.dranonex.framework.extend.comoponents.KwFullLyric;
import com.dranonex.framework.extend.comoponents.KwLyric;
import com.dranonex.framework.extend.comoponents.KwMarqueeText;
import com.dranonex.framework.extend.comoponents.KwQuickSeekBar;
import com.dranonex.framework.extend.comoponents.KwSeekBar;
import com.dranonex.framework.extend.comoponents.KwVideoSeekBar;
import com.dranonex.framework.extend.comoponents.LotteryCard;
import com.dranonex.framework.extend.comoponents.RecommendListComponent;
import com.dranonex.framework.extend.comoponents.RecordSeek;
import com.dranonex.framework.extend.comoponents.RecordWaveView;
import com.dranonex.framework.extend.module.KwBackModule;
import com.dranonex.framework.extend.module.KwToolModule;
import com.dranonex.framework.extend.module.ModalModule;
import com.dranonex.framework.login.InitRequest;
import com.dranonex.framework.play.PlayAuthMgr;
import com.dranonex.framework.play.RecentPlayListMgr;

import com.taobao.weex.WXSDKEngine;
import com.tencent.mmkv.MMKV;

import kuwo.cn.login.info.UserInfoManager;

/**
 * 应用入口：每个进程初始化播放器公共部分，主进程再启动界面所需的模块
 */
public class BMWXApplication extends Application {
    /**
     * Set at the start of onCreate, so getWXApplication returns null until the application has
     * been created.
     */
    private static BMWXApplication sApplication;

    public static BMWXApplication getWXApplication() {
        return sApplication;
    }

    public static void exit() {
        PlayerApp.exitApp();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // The main process has the same name as the package, and every other process of the app
        // has a different name, so those processes run only the shared part below.
        boolean isMainProcess = getPackageName().equals(getProcessName());
        // MMKV must be initialized before any MMKV instance is used, so it comes before everything
        // else here.
        MMKV.initialize(this);
        PlayerApp.init(this, isMainProcess);
        // 保存的登录用户
        PlayerApp.getInstance().setUserId(UserInfoManager.getInstance().getLoginInfo().getUid());
        if (isMainProcess) {
            TemporaryPlayListManager.getInstance().init();
            TemporaryRadioPlayListManager.getInstance().init();
            RecentPlayListMgr.getInstance();
            PlayAuthMgr.getInstance();
            // ModMgr.initAll is called only on this branch, so code in other processes cannot rely
            // on this method having set up the modules.
            ModMgr.initAll();
            ServiceMgr.connect(null);
            // 通知栏按钮；耳机、线控、IMCS（同一个实例，拔出时才知道之前插着）
            NotifyMgr.getInstance().registerReceiver();
            // Registered as exported so broadcasts from outside the app can reach it; enable is
            // called right after with the application context.
            ContextCompat.registerReceiver(this, new HeadsetControlReceiver(),
                    HeadsetControlReceiver.getRegisterIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
            HeadsetControlReceiver.enable(this);
            // 熄屏/亮屏只能动态注册
            IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screen.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(new LockScreenReceiver(), screen);
            // Set before WXSDKEngine.initialize so the shared context is in place when the engine
            // starts. Modules and components are registered only after the engine has been
            // initialized.
            BMWXEnvironment.mApplicationContext = this;
            WXSDKEngine.initialize(this);
            // 页面用的原生模块和组件，按类名小写注册
            WXSDKEngine.registerModule("modalmodule", ModalModule.class);
            WXSDKEngine.registerModule("kwbackmodule", KwBackModule.class);
            WXSDKEngine.registerComponent("recordwaveview", RecordWaveView.class);
            WXSDKEngine.registerComponent("recordseek", RecordSeek.class);
            WXSDKEngine.registerComponent("kwaudiocountdown", KwAudioCountDown.class);
            WXSDKEngine.registerComponent("kwquickseekbar", KwQuickSeekBar.class);
            WXSDKEngine.registerComponent("kwseekbar", KwSeekBar.class);
            WXSDKEngine.registerComponent("kwlyric", KwLyric.class);
            WXSDKEngine.registerComponent("kwfulllyric", KwFullLyric.class);
            WXSDKEngine.registerComponent("kwmarqueetext", KwMarqueeText.class);
            WXSDKEngine.registerComponent("bmivideo", BMIVideo.class);
            WXSDKEngine.registerComponent("kwvideoseekbar", KwVideoSeekBar.class);
            WXSDKEngine.registerComponent("covercard", CoverCard.class);
            WXSDKEngine.registerModule("kwtoolmodule", KwToolModule.class);
            WXSDKEngine.registerComponent("recommendlistcomponent", RecommendListComponent.class);
            WXSDKEngine.registerComponent("lotterycard", LotteryCard.class);
            WXSDKEngine.registerComponent("cardbag", Cardbag.class);
            // 启动时的请求：自动登录、应用uid、IP
            InitRequest.doAutoLogin();
            InitRequest.fetchAppUid();
            InitRequest.fetchIp();
        }
    }
}
