/*
 * Holds one process-wide flag, shareSuc, for the outcome of a share.
 */
package kuwo.cn.login;

/**
 * 第三方登录与分享的状态
 */
public class ThreePartyLoginUtils {
    public static boolean shareSuc;
}
