package cn.zenrevik.player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.zenrevik.player.bean.event.CopyrightEvent;
import cn.zenrevik.player.http.HttpResult;
import cn.zenrevik.player.http.HttpSession;
import cn.zenrevik.player.messagemgr.MsgID;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.observers.IAppObserver;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwThreadPool;
import cn.zenrevik.player.util.NetworkStateUtil;
import cn.zenrevik.service.ServiceMgr;

import com.fanjun.keeplive.KeepLive;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PlayerApp {

    private static Application sApplication;
    private static PlayerApp playerApp;
    private long mUserId;
    /**
     * Captured at class load from the main Looper, so it is the same whichever thread first
     * touches the class.
     */
    private static long mainThreadID = Looper.getMainLooper().getThread().getId();
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * Every init call writes this, so the last call decides; it is false until init runs.
     */
    private static boolean mainProcess ;

    public static void init(@NonNull Context context,boolean isMainProcess) {
        init((Application) context.getApplicationContext(),isMainProcess);
    }

    private static void init(@NonNull Application application,boolean isMainProcess) {
        mainProcess = isMainProcess;
        if (sApplication == null) {
            sApplication = application;
        }

        if (null == playerApp) {
            playerApp = new PlayerApp();
        }
        if (isMainProcess){
            NetworkStateUtil.getInstance().init(application);
            checkCopyright();
        }
    }

    public static Application getContext() {
        if (sApplication == null) {
            throw new NullPointerException("u should init first");
        }
        return sApplication;
    }

    public static PlayerApp getInstance() {
        return playerApp;
    }

    public long getCurrentUserId(){
        return mUserId;
    }

    public void setUserId(long userId){
        mUserId = userId;
    }


    public static long getMainThreadID() {
        return mainThreadID;
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    //退出程序
    private static volatile boolean isExiting = false;

    public static boolean isExiting() {
        return isExiting;
    }

    /**
     * 退出app
     */
    public static void exitApp() {
        KwDebug.mustMainThread();

        KeepLive.stopService();

        ServiceMgr.disconnect();

        NetworkStateUtil.getInstance().release(getContext());


        // Observers get PrepareExitApp synchronously before any async step is queued. A Throwable
        // from an observer is caught here and reported through classicAssert instead of escaping
        // the notify call.
        MsgMgr.syncNotify(MsgID.OBSERVER_APP, new MsgMgr.Caller<IAppObserver>() {
            public void call() {
                try {
                    ob.IAppObserver_PrepareExitApp();
                } catch (Throwable e) {
                    KwDebug.classicAssert(false, e);
                }
            }
        });

        // Each step is queued from inside the previous one, so the order is fixed: set isExiting,
        // then silence MsgMgr, then kill the process 500 ms later.
        MsgMgr.asyncRun(new MsgMgr.Runner() {
            public void call() {
                isExiting = true;
                MsgMgr.asyncRun(new MsgMgr.Runner() {
                    public void call() {
                        MsgMgr.silence();
                        MsgMgr.asyncRun(500, new MsgMgr.Runner() {
                            public void call() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Starts true; only checkCopyright can set it to false, and nothing here sets it back.
     */
    private static boolean HAS_COPYRIGHT = true;

    public static boolean hasCopyright() {
        return HAS_COPYRIGHT;
    }

    public static String getChannel() {
        return "";
    }

    public static String getInstallSource() {
        return "kuwo";
    }

    public static boolean isCoverInstall() {
        return false;
    }

    public static void checkCopyright(){
        KwThreadPool.runThread(() ->{
            String url = "http://ipdomainserver.example/ip_check_2496";
            HttpResult res = new HttpSession().get(url);

            if (!res.isOk()){
                return;
            }
            String rs = res.dataToString();

            if (rs == null){
                return;
            }

            Map<String,String> map;
            try {
                map = jsonToMap(rs);
            } catch (Exception e) {
                return;
            }

            if (map != null && "deny".equals(map.get("status"))){
                HAS_COPYRIGHT = false;

                EventBus.getDefault().post(new CopyrightEvent());
            }
        });
    }

    /**
     * The TypeToken tells Gson to build a Map<String,String>. Input that does not fit that shape
     * throws, which checkCopyright catches. Empty input makes Gson return null, which is why the
     * caller checks for null.
     */
    public static Map<String,String> jsonToMap(String json){
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json,new TypeToken<Map<String, String>>(){}.getType());
    }
}
