/*
 * Builds one pipe-delimited service log record and posts it asynchronously over HTTP.
 * sendServicelevelLog first has loadBaseInfo write a header and the fixed fields (action, app
 * source, device, OS, time, stored source, optional login uid, result, network type, device ids,
 * stored IP and app uid). It then has loadExtContent append the caller's key:value pairs and
 * closes the record with '>'. The finished text is also printed to logcat at debug level before it
 * is sent.
 */
package com.dranonex.framework.log;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.http.HttpSession;
import cn.zenrevik.player.util.DeviceIdUtil;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.dranonex.framework.extend.module.KwBackModule;
import com.kuwo.common.CoverAppInfo;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kuwo.cn.login.info.LoginInfo;
import kuwo.cn.login.info.UserInfoManager;

public class LogMgr {

    /**
     * Example: act FQ_CLICK, result 0 and others {id=3} give
     * "2%09<ACT:FQ_CLICK|SRC:...|U:<appUid>|id:3>". others may be null or empty, in which case the
     * record closes right after the U field.
     */
    public static void sendServicelevelLog(String act, int result, HashMap<String, Object> others) {

        StringBuilder builder = loadBaseInfo(act, result);
        loadExtContent(builder, others);
        //消息结束标识
        builder.append(">");
        Log.d("-ServiceLog-", builder.toString());
        HttpSession httpSession = new HttpSession();
        // The two branches differ in encoding: a configured LOG_HOST receives the raw record
        // bytes, while the default endpoint receives them Base64-encoded.
        if(!TextUtils.isEmpty(KwBackModule.LOG_HOST)){
            httpSession.asyncPost(KwBackModule.LOG_HOST,null,builder.toString().getBytes());
        }else{
            httpSession.asyncPost("http://log.example/music.yl",null,EncodeUtils.base64Encode(builder.toString().getBytes()));
        }

    }

    private static void loadExtContent(StringBuilder builder, HashMap<String, Object> others) {
        // An empty map or a null argument adds nothing and leaves the record valid.
        if(builder==null||others==null||others.size()<=0){
            return;
        }
        // Pairs come out in HashMap iteration order, not insertion order.
        Iterator<Map.Entry<String, Object>> iterator = others.entrySet().iterator();
        while (iterator.hasNext()) {
            // Each pair starts with '|' because the base fields end without a separator; a null
            // value is appended as the text null.
            builder.append("|");
            Map.Entry<String, Object> next = iterator.next();
            builder.append(next.getKey());
            builder.append(":");
            builder.append(next.getValue());
        }
    }


    /**
     * Fields are separated by '|' with no trailing separator; 1024 is only an initial capacity,
     * and the builder grows as needed.
     */
    private static StringBuilder loadBaseInfo(String act, int result) {
        StringBuilder builder = new StringBuilder(1024);
        //报文头标识
        builder.append("2%09<");
        builder.append("ACT:");
        builder.append(act);
        builder.append("|");
        builder.append("SRC:");
        builder.append(CoverAppInfo.VERSION_TOTAL_PATH);
        builder.append("|");
        //产品名称
        builder.append("PROD:");
        builder.append("kwplayer");
        builder.append("|");

        builder.append("FROM:");
        builder.append("cover");
        builder.append("|");
        //应用来源
        builder.append("SOURCE:");
        builder.append(CoverAppInfo.VERSION_SOURCE);
        builder.append("|");

        builder.append("PLAT:");
        builder.append("ar");
        builder.append("|");
        //设备信息
        builder.append("DEV:");
        builder.append(Build.MANUFACTURER);
        builder.append(" ");
        builder.append(Build.MODEL);
        builder.append(" ");
        builder.append(Build.DEVICE);
        builder.append("|");
        //操作系统信息
        builder.append("OSV:");
        builder.append(DeviceUtils.getSDKVersionName());
        builder.append("|");
        //报文生成时间
        builder.append("CT:");
        builder.append(TimeUtils.getNowString());
        builder.append("|");


        //首次应用来源
        builder.append("OLDFROM:");
        // MMKV keys that were never stored decode to null, which is appended as the text null;
        // user_ip and appUid are written by InitRequest.fetchIp and fetchAppUid.
        builder.append(MMKV.defaultMMKV().decodeString("first_source"));
        LoginInfo loginInfo = UserInfoManager.getInstance().getLoginInfo();
        // The separator and LOGINUID are written only when a LoginInfo exists, which is why the
        // '|' before RESULT is added unconditionally below.
        if (loginInfo != null) {
            builder.append("|");
            builder.append("LOGINUID:");
            builder.append(loginInfo.getUid());
        }

        builder.append("|");
        builder.append("RESULT:");
        builder.append(result);
        builder.append("|");

        builder.append("NE_TYPE:");
        builder.append(NetworkUtils.getNetworkType());
        builder.append("|");

        builder.append("UUID:");
        builder.append(DeviceIdUtil.getUUID());
        builder.append("|");

        builder.append("UDID:");
        builder.append(DeviceIdUtil.getDeviceId());


        builder.append("|");
        builder.append("IP:");
        builder.append(MMKV.defaultMMKV().decodeString("user_ip"));

        builder.append("|");
        builder.append("U:");
        builder.append(MMKV.defaultMMKV().decodeString("appUid"));
        return builder;
    }
}
