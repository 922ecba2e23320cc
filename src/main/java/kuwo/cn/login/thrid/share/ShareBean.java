/*
 * A Serializable holder for one share's text, links and image; only the music URL and the bitmap
 * have setters, while title, description, link and image URL are only read back.
 */
package kuwo.cn.login.thrid.share;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 页面要分享的内容：标题、描述、链接、图片，分享歌曲时有歌曲页面
 */
public class ShareBean implements Serializable {
    private String title;
    private String content;
    private String url;
    private String imgUrl;
    private String musicUrl;
    /**
     * The field is transient because Bitmap is not Serializable, so after the bean is deserialized
     * it is null until setBitmap is called again.
     */
    private transient Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
