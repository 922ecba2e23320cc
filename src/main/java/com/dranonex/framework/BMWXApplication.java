package com.dranonex.framework;

import android.app.Application;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.modulemgr.temporary.TemporaryPlayListManager;
import cn.zenrevik.player.modulemgr.temporary.TemporaryRadioPlayListManager;
import cn.zenrevik.player.notify.NotifyMgr;
import cn.zenrevik.player.playcontrol.HeadsetControlReceiver;
import cn.zenrevik.service.ServiceMgr;

import com.dranonex.framework.play.RecentPlayListMgr;

import androidx.core.content.ContextCompat;

import com.tencent.mmkv.MMKV;

/**
 * 应用入口：每个进程初始化播放器公共部分，主进程再启动界面所需的模块
 */
public class BMWXApplication extends Application {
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
        boolean isMainProcess = getPackageName().equals(getProcessName());
        MMKV.initialize(this);
        PlayerApp.init(this, isMainProcess);
        if (isMainProcess) {
            TemporaryPlayListManager.getInstance().init();
            TemporaryRadioPlayListManager.getInstance().init();
            RecentPlayListMgr.getInstance();
            ModMgr.initAll();
            ServiceMgr.connect(null);
            // 通知栏按钮；耳机、线控、IMCS（同一个实例，拔出时才知道之前插着）
            NotifyMgr.getInstance().registerReceiver();
            ContextCompat.registerReceiver(this, new HeadsetControlReceiver(),
                    HeadsetControlReceiver.getRegisterIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
            HeadsetControlReceiver.enable(this);
        }
    }
}
