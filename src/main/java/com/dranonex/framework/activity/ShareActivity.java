/*
 * Shares a ShareBean from a page to WeChat through shareWx or shareWxFriend, or to QQ or Qzone,
 * and reports Weibo sharing as failed at once. QQ and Qzone shares finish through
 * onActivityResult, which routes each request code to the matching ShareQQImpl handler.
 */
package com.dranonex.framework.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import kuwo.cn.login.info.ShareResultBean;
import kuwo.cn.login.thrid.share.ShareBean;
import kuwo.cn.login.thrid.share.ShareQQImpl;
import kuwo.cn.login.thrid.share.ShareWxImpl;

import org.greenrobot.eventbus.EventBus;

/**
 * 能把页面的内容分享到微信、QQ的界面；QQ的结果经onActivityResult交回ShareQQImpl
 */
public class ShareActivity extends AppCompatActivity {
    public void shareWx(ShareBean bean) {
        shareWx(0, bean);
    }

    public void shareWxFriend(ShareBean bean) {
        shareWx(1, bean);
    }

    /**
     * 歌曲、网页、图片或文字
     */
    private void shareWx(int type, ShareBean bean) {
        ShareWxImpl wx = ShareWxImpl.getInstance();
        // Picks the first content present: a music URL, then a page URL, then a bitmap, else plain
        // text. A bean with both a music URL and a page URL is shared as music.
        if (!TextUtils.isEmpty(bean.getMusicUrl())) {
            // The music URL fills both URL arguments of shareWxMusic.
            wx.shareWxMusic(type, bean.getTitle(), bean.getContent(), bean.getMusicUrl(), bean.getMusicUrl(), bean.getBitmap());
        } else if (!TextUtils.isEmpty(bean.getUrl())) {
            wx.shareWxWebPage(type, bean.getTitle(), bean.getContent(), bean.getUrl(), bean.getBitmap());
        } else if (bean.getBitmap() != null) {
            wx.shareWxPictureBmp(type, bean.getBitmap());
        } else {
            wx.shareWxText(type, bean.getContent());
        }
    }

    public void shareQQ(ShareBean bean) {
        ShareQQImpl.getInstance(this).shareQQNomal(bean.getTitle(), link(bean), bean.getContent(), bean.getImgUrl());
    }

    public void shareQzone(ShareBean bean) {
        ShareQQImpl.getInstance(this).shareQzoneNomal(bean.getTitle(), link(bean), bean.getContent(), bean.getImgUrl());
    }

    /**
     * 没有微博的SDK，分享失败
     */
    public void shareWB(ShareBean bean) {
        // Listeners on the default EventBus receive a failed result tagged sina.
        EventBus.getDefault().post(new ShareResultBean("sina", false));
    }

    private static String link(ShareBean bean) {
        // QQ and Qzone link to the music URL when one is present, otherwise to the page URL.
        return TextUtils.isEmpty(bean.getMusicUrl()) ? bean.getUrl() : bean.getMusicUrl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are handled only by the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareQQImpl.REQUEST_CODE_QQ_SHARE) {
            ShareQQImpl.getInstance(this).onActivityResultQQ(requestCode, resultCode, data);
        } else if (requestCode == ShareQQImpl.REQUEST_CODE_QZONE_SHARE) {
            ShareQQImpl.getInstance(this).onActivityResultQZone(requestCode, resultCode, data);
        }
    }
}
