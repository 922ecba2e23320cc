/*
 * Shares text, images, music, video and web pages to the WeChat client through its open SDK and
 * reports outcomes as ShareResultBean events on the default EventBus. A lazily created singleton
 * shares one static IWXAPI, which initWXAPI creates and registers once. initWXAPI also caches the
 * client's supported API version for the chat and timeline capability checks. Each public share
 * method builds a media object and hands it to shareWxCommon, which validates it, attaches a JPEG
 * thumbnail, tags a transaction id and sends the request. doResponse turns the client's later
 * result code into a success or failure event.
 */
package kuwo.cn.login.thrid.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import cn.zenrevik.player.util.IOUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kuwo.cn.login.ThreePartyLoginUtils;
import kuwo.cn.login.app.AuthApp;
import kuwo.cn.login.info.ShareResultBean;

import org.greenrobot.eventbus.EventBus;

public class ShareWxImpl {

    private static final String TAG = "ShareWxImpl";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ShareWxImpl instance;
    /**
     * Static, so it is shared across calls. It stays null until creation succeeds, so a failed
     * creation is retried on the next initWXAPI call.
     */
    private static IWXAPI api;
    // 微信SDK将被支持的版本号
    private static int mWxSdkVersion;

    private ShareWxImpl() {

    }

    public static ShareWxImpl getInstance() {
        if (instance == null) {
            instance = new ShareWxImpl();
        }

        return instance;
    }

    /**
     * On the first successful call it creates the API with the application context and app id,
     * registers the app and caches the supported API version. Later calls return true at once.
     * Returns false when creation yields null or anything throws.
     */
    private boolean initWXAPI() {
        try {
            if (api == null) {
                api = WXAPIFactory.createWXAPI(AuthApp.getInstance().getApplication(), AuthApp.WX_APP_ID);
                if (api != null) {
                    api.registerApp(AuthApp.WX_APP_ID);
                    mWxSdkVersion = api.getWXAppSupportAPI();
                }else{
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Toast texts for a missing client, a client that is too old, and a failed API setup.
     */
    private static final String FAILED_NOT_INSTALL  = "未检测到微信客户端，请先安装最新版本";
    private static final String FAILED_NOT_SUPPORT  = "您的微信版本太低，请先安装最新版本";
    private static final String FAILED_INITAPI = "初始化微信分享失败";

    /**
     * Minimum API versions compared against the cached client value; chat and timeline sharing
     * have separate thresholds.
     */
    private static final int SESSION_SUPPORTED_VERSION  = 0x21010001;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Fails with the init message if the API can't be created, and with the not-installed message
     * if the client is absent. Toasts appear only when showFailed is true.
     */
    public boolean isWxInstalled(final boolean showFailed) {
        if (!initWXAPI()) {
            if (showFailed) {
                showFailedDialog(FAILED_INITAPI);
            }
            return false;
        }
        if (!api.isWXAppInstalled()) {
            if (showFailed) {
                showFailedDialog(FAILED_NOT_INSTALL);
            }
            return false;
        }
        return true;
    }

    /**
     * Requires an installed client whose cached API version reaches the chat threshold. The empty
     * if branch means only the lower-version case changes the result.
     */
    public boolean canShareInChat(final boolean showFailed) {
        if (!isWxInstalled(showFailed)) {
            return false;
        }

        boolean result = true;
        if (mWxSdkVersion >= SESSION_SUPPORTED_VERSION) {
        } else {
            result = false;
            if (showFailed) {
                showFailedDialog(FAILED_NOT_SUPPORT);
            }
        }

        return result;
    }

    /**
     * Same check as canShareInChat against the higher timeline threshold, so a client can pass the
     * chat check and still fail this one.
     */
    public boolean canShareInTimeLine(final boolean showFailed) {
        if (!isWxInstalled(showFailed)) {
            return false;
        }

        boolean result = true;
        if (mWxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
        } else {
            result = false;
            if (showFailed) {
                showFailedDialog(FAILED_NOT_SUPPORT);
            }
        }
        return result;
    }

    /**
     * Shows a short toast through the application context, so no activity is needed.
     */
    private void showFailedDialog(final String text) {
        Toast.makeText(AuthApp.getInstance().getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Text shares carry no title and no thumbnail; the text doubles as the description.
     */
    public void shareWxText(final int type, final String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        shareWxCommon(type, textObj, "", text, null);
    }

    public void shareWxPictureBmp(final int type,
                                  final Bitmap picture) {
        // The bitmap serves as both the image content and the thumbnail source. It isn't recycled
        // here, so the caller keeps ownership.
        WXImageObject imgObj = new WXImageObject(picture);
        shareWxCommon(type, imgObj, "", "", picture);
    }

    /**
     * Shares by file path. The decoded bitmap is only the thumbnail source, and it can be recycled
     * right after shareWxCommon because resize has already encoded it into JPEG bytes. If decoding
     * fails, bmp is null and no thumbnail is attached.
     */
    public void shareWxPictureFile(final int type,
                                   final String picturePath) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = picturePath;
        Bitmap bmp = BitmapFactory.decodeFile(picturePath);
        shareWxCommon(type, imgObj, "", "", bmp);
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * For this and the other share methods, type becomes the SDK scene of the request.
     */
    public void shareWxMusic(final int type,
                             final String title,
                             final String descript,
                             final String musicDataUrl,
                             final String musicUrl,
                             final Bitmap bitmap) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicDataUrl = musicDataUrl;
        shareWxCommon(type, music, title, descript, bitmap);
    }

    /**
     * Sets only the low-bandwidth URL, unlike shareWxMusic.
     */
    public void shareWxMusicLowBand(final int type,
                                    final String title,
                                    final String descript,
                                    final String musicUrlLowBand,
                                    final Bitmap bitmap) {
        WXMusicObject music = new WXMusicObject();
        music.musicLowBandUrl = musicUrlLowBand;
        shareWxCommon(type, music, title, descript, bitmap);
    }

    public void shareWxVideo(final int type,
                             final String title,
                             final String descript,
                             final String videoUrl,
                             final Bitmap bitmap) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        shareWxCommon(type, video, title, descript, bitmap);
    }

    public void shareWxVideoLowBand(final int type,
                                    final String title,
                                    final String descript,
                                    final String videoUrlLowBand,
                                    final Bitmap bitmap) {
        WXVideoObject video = new WXVideoObject();
        video.videoLowBandUrl = videoUrlLowBand;
        shareWxCommon(type, video, title, descript, bitmap);
    }

    public void shareWxWebPage(final int type,
                               final String title,
                               final String descript,
                               final String webPageUrl,
                               final Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webPageUrl;
        shareWxCommon(type, webpage, title, descript, bitmap);
    }

    /**
     * Unlike shareWxWebPage, this takes a thumbnail URL and returns at once. Download and send run
     * on a new thread, so any events from shareWxCommon are posted from that thread.
     */
    public void shareWxWebPageEx(final int type,
                                 final String title,
                                 final String descrpt,
                                 final String webPageUrl,
                                 final String thumbUrl) {
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webPageUrl;

        // 缩略图需从网络下载，放到子线程中执行
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bmp = returnBitmap(thumbUrl);
                // If the download fails, bmp is null and the page is shared without a thumbnail.
                shareWxCommon(type, webpage, title, descrpt, bmp);
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }).start();
    }


    /**
     * Posts a failure event and returns false if the API can't be set up, the media object is
     * null, or its checkArgs rejects it. Otherwise the sendReq result is returned and stored in
     * ThreePartyLoginUtils.shareSuc. A true result only means sendReq accepted the request.
     */
    private boolean shareWxCommon(int scene,
                                  WXMediaMessage.IMediaObject mediaObject,
                                  String title,
                                  String descript, Bitmap bitmap) {
        if (!initWXAPI()) {
            EventBus.getDefault().post(new ShareResultBean("wx",false));
            return false;
        }

        // Checked before the switch below, which dereferences mediaObject.
        final boolean checkArgs = mediaObject != null && mediaObject.checkArgs();
        if (!checkArgs) {
            EventBus.getDefault().post(new ShareResultBean("wx",false));
            return false;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.title = title;
        msg.description = descript;

        if (bitmap != null) {
            // If encoding throws, a failure event is posted, but execution continues and the
            // request is still sent without thumbData.
            try {
                msg.thumbData = ShareUtil.resize(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new ShareResultBean("wx",false));
            }
        }

        // The prefix tags the transaction by media type; any type outside the switch keeps the
        // unknown prefix.
        String prefix = "wx_unknown_";
        switch (mediaObject.type()) {
            case WXMediaMessage.IMediaObject.TYPE_TEXT:
                prefix = "wx_text_";
                break;
            case WXMediaMessage.IMediaObject.TYPE_IMAGE:
                prefix = "wx_img_";
                break;
            case WXMediaMessage.IMediaObject.TYPE_MUSIC:
                prefix = "wx_music_";
                break;
            case WXMediaMessage.IMediaObject.TYPE_VIDEO:
                prefix = "wx_video_";
                break;
            case WXMediaMessage.IMediaObject.TYPE_URL:
                prefix = "wx_webpage_";
                break;
            default:
                break;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(prefix);
        req.message = msg;
        req.scene = scene;
        boolean result = api.sendReq(req);
        //记录是否成功了
        if (!result){
            EventBus.getDefault().post(new ShareResultBean("wx",false));

        }
        // Written only on paths that reach sendReq; the early returns leave the previous value in
        // place.
        ThreePartyLoginUtils.shareSuc=result;
        return result;
    }

    /**
     * ERR_OK posts success. Sent-failed, user-cancel and unsupported fall through to a single
     * failure event, and any other code posts nothing.
     */
    public void doResponse(int errCode){
        switch (errCode){
            case BaseResp.ErrCode.ERR_OK:
                //成功
                EventBus.getDefault().post(new ShareResultBean("wx",true));
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                //失败
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //取消
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                //不支持
                EventBus.getDefault().post(new ShareResultBean("wx",false));
                break;
            default:
                break;
        }
    }

    /**
     * Appends the current epoch milliseconds to the prefix, so "wx_img_" becomes "wx_img_"
     * followed by the time. A null prefix gives the bare timestamp.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Downloads and decodes an image. Returns null for a malformed URL, an I/O error, or data that
     * BitmapFactory can't decode.
     */
    private Bitmap returnBitmap(final String url) {
        URL fileUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (fileUrl == null) {
            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeIoStream(is);
        }

        return bitmap;
    }
}
