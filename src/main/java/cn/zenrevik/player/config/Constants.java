/*
 * String tags for download tips; DOWNLOAD_FIRST_TIP equals
 * ConfigConstant.KEY_DOWNLOAD_FIRST_TIME's value.
 */
package cn.zenrevik.player.config;

public class Constants {
    /** 存储不足显示 */
    public static final String DOWNLOAD_NOSPACE_TIP = "no_space";
    /** 最大保存数显示 */
    public static final String DOWNLOAD_MAXSAVE_TIP = "max_save";
    /** 第一次下载显示 */
    public static final String DOWNLOAD_FIRST_TIP = "first_download";
}
