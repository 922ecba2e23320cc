/*
 * Shares a link to QQ or QZone through the Tencent SDK and posts each outcome to the default
 * EventBus as a ShareResultBean tagged "qq" or "qzone". Callers get the instance from getInstance
 * with the current Activity and call a share method. They must pass the host Activity's
 * onActivityResult to the matching onActivityResult method so that the SDK can reach the right
 * listener. The SDK client is created on the first share and reused for as long as the instance
 * lives.
 */
package kuwo.cn.login.thrid.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import kuwo.cn.login.R;
import kuwo.cn.login.app.AuthApp;
import kuwo.cn.login.info.ShareResultBean;

import org.greenrobot.eventbus.EventBus;

public class ShareQQImpl {
    private static final String TAG = "ShareQQImpl";
    private static final String TAG_ZONE = "ShareQZoneImpl";

    private static ShareQQImpl instance;

    public static final int REQUEST_CODE_QQ_SHARE = 10103;
    public static final int REQUEST_CODE_QZONE_SHARE = 10104;

    /**
     * This is read once, when the class loads, so AuthApp must already hold its Application before
     * ShareQQImpl is first used.
     */
    private static final String APP_NAME = AuthApp.getInstance().getApplication().getString(R.string.app_name);


    /**
     * Each QQ outcome becomes one event, and both error and cancel report false, so subscribers
     * cannot tell those two apart.
     */
    private static IUiListener uiListenerQQ = new IUiListener() {
        // 不论 data 是否有值均标识成功
        @Override
        public void onComplete(Object o) {
            EventBus.getDefault().post(new ShareResultBean("qq",true));
        }

        @Override
        public void onError(UiError e) {

            EventBus.getDefault().post(new ShareResultBean("qq",false));
        }

        @Override
        public void onCancel() {

            EventBus.getDefault().post(new ShareResultBean("qq",false));
        }
    };
    private static IUiListener uiListenerQZone = new IUiListener() {
        // 不论 data 是否有值均标识成功
        @Override
        public void onComplete(Object o) {
            EventBus.getDefault().post(new ShareResultBean("qzone",true));
        }

        @Override
        public void onError(UiError e) {
            EventBus.getDefault().post(new ShareResultBean("qzone",false));
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new ShareResultBean("qzone",false));
        }
    };


    private Tencent mTencent = null;
    /**
     * This field is static, so every instance shares it, and getInstance replaces it together with
     * the instance.
     */
    static Activity mActivity;

    public static ShareQQImpl getInstance(Activity activity) {
        // A different Activity discards the old instance and its Tencent client, so the next share
        // call creates a new client.
        if (instance == null || activity != mActivity) {
            instance = new ShareQQImpl();
            mActivity = activity;
        }

        return instance;
    }


    private void initQQAPI() {
        try {
            // Any exception during creation is swallowed and mTencent stays null, so the share
            // calls below do nothing and post no event.
            if (mTencent == null && AuthApp.getInstance().getApplication() != null) {

                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AuthApp.getInstance().getApplication());
            }
        } catch (Exception e) {
        }
    }

    public void shareQQNomal(String title, String targetUrl,
                             String summary, String imageUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", APP_NAME);
        params.putInt("cflag", 2);
        shareQQCommon(params);
    }

    private void shareQQCommon(Bundle params) {
        initQQAPI();
        if (mTencent != null) {

            mTencent.shareToQQ(mActivity, params, uiListenerQQ);
        }
    }

    public void shareQzoneNomal(String title, String targetUrl,
                                String summary, String imageUrl) {

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        // QZone takes its images as a list, so the single URL is wrapped in a list of one element,
        // even when imageUrl is null.
        ArrayList<String> imageUrls = new ArrayList<>();

        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);

        shareQzoneCommon(params);

    }

    private void shareQzoneCommon(Bundle params) {
        initQQAPI();
        if (mTencent != null) {

            mTencent.shareToQzone(mActivity, params, uiListenerQZone);
        }
    }


    public void onActivityResultQQ(int requestCode, int resultCode, Intent data) {
        // The SDK handles the returned result and reports it to uiListenerQQ, so callers must pick
        // this method or the QZone one to match the share they started.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListenerQQ);

    }
    public void onActivityResultQZone(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListenerQZone);
    }
}
