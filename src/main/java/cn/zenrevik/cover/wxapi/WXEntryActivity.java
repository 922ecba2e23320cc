/*
 * Receives callbacks from the WX open SDK, forwards the results to the rest of the app through the
 * default EventBus, then closes itself. onCreate and onNewIntent both hand the launching intent to
 * the IWXAPI, which calls back onReq or onResp on this activity. onResp posts either the raw auth
 * response or a ShareResultBean, then finishes.
 */
package cn.zenrevik.cover.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kuwo.cn.login.app.AuthApp;
import kuwo.cn.login.info.ShareResultBean;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWeixinAPI;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static WXEntryActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mWeixinAPI = WXAPIFactory.createWXAPI(this,AuthApp.WX_APP_ID,true);
        mWeixinAPI.registerApp(AuthApp.WX_APP_ID);
        // handleIntent dispatches the result that started this activity to onReq or onResp, with
        // this activity as the handler.
        mWeixinAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused
        // rather than recreated.
        setIntent(intent);
        mWeixinAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Auth responses are posted unchanged, so subscribers read the code and error fields from
        // SendAuth.Resp themselves.
        if (resp instanceof SendAuth.Resp){
            //发送事件
            EventBus.getDefault().post(resp);
        }
        // Share results become a bean tagged "wx" that is true only when errCode equals ERR_OK, so
        // a cancel or any other code reports false.
        if (resp instanceof SendMessageToWX.Resp){
            //分享的状态
            if (resp.errCode == BaseResp.ErrCode.ERR_OK ){
                //成功
                EventBus.getDefault().post(new ShareResultBean("wx", true));
            }else {
                //失败
                EventBus.getDefault().post(new ShareResultBean("wx", false));
            }
        }
        String extMsg = "";
        // 从小程序返回
        if(resp != null && resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            extMsg = launchMiniProgramResp.extMsg;
        }
        // finish runs for every response type, so the activity does not stay open after the SDK
        // returns.
        finish();

    }


}
