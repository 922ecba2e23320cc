/*
 * Integer codes for share outcomes and share targets; the two groups reuse values (WX_CHAT equals
 * FAILED), so a code is meaningful only in its context.
 */
package kuwo.cn.login.thrid.share;

public class ShareType {
    public static final int NONE = -1;
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
    /**
     * 微信好友
     */
    public static final int WX_CHAT = 0;
    /**
     * 微信朋友圈
     */
    public static final int WX_TIMELINE = 1;

    public static final int QQ = 3;

    public static final int QZONE = 4;

    public static final int WEIBO = 5;
}
