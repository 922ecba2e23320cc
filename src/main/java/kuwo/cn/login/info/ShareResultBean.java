/*
 * The fixed result of a share attempt: which channel was used and whether it succeeded, both set
 * at construction.
 */
package kuwo.cn.login.info;

/**
 * 分享结果（EventBus）：type为wx、qq、qzone
 */
public class ShareResultBean {
    private final String type;
    private final boolean success;

    public ShareResultBean(String type, boolean success) {
        this.type = type;
        this.success = success;
    }

    public String getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }
}
