/*
 * Holds string constants for configuration storage. SECTION_/SEC_ values are group names and KEY_
 * values are entry names, matching the (section, key) pairs that ConfigManager takes. VAL_
 * constants are defaults whose Java types (long, boolean, int, String) match the typed getter a
 * caller would pass them to as defValue. Some keys are list-valued in spirit, such as the search
 * history, and ConfigManager's list methods take no section at all.
 */
package cn.zenrevik.player.config;

/**
 * 配置项
 */
@SuppressWarnings("all")
public class ConfigConstant {

    /** 预缓存大小 */
    public static final String KEY_CACHE_SIZE = "key_cache_size";
    /** 预缓存大小限制 */
    public static final String KEY_VIP_CACHE_LIMIT = "vip_cache_limit";
    /**
     * Default for KEY_VIP_CACHE_LIMIT; declared long so it can be passed straight to getLongValue
     * as the fallback.
     */
    public static final long VAL_VIP_CACHE_LIMIT = 100L;

    /** P2P开关 */
    public static final String KEY_P2P_OPEN = "p2p_open";
    /**
     * Default for KEY_P2P_OPEN, suited to getBoolValue's defValue.
     */
    public static final boolean VAL_P2P_OPEN = true;

    /** P2P概率 */
    public static final String KEY_P2P_PERCENT = "p2p_percent";
    /**
     * Default for KEY_P2P_PERCENT; an int, so it fits getIntValue.
     */
    public static final int VAL_P2P_PERCENT = 100;

    /** 日志打印概率 */
    public static final String KEY_P2P_LOG_PERCENT = "p2p_log_percent";
    /**
     * Default for KEY_P2P_LOG_PERCENT; an int like the P2P percent default.
     */
    public static final int VAL_P2P_LOG_PERCENT = 20;

    /** 判断是否第一次下载 */
    public static final String KEY_DOWNLOAD_FIRST_TIME = "first_download";
    /** 达到下载上限时提醒次数 */
    public static final String KEY_DOWNLOAD_ADD_COUNT = "download_add_count";
    /** 是否提醒最大保存数目*/
    public static final String KEY_DOWNLOAD_MAX_SAVE = "downlaod_max_save";
    /** 下载保存路径 */
    public static final String KEY_PREF_DOWNLOAD_SAVE_PATH = "save_path";
    /** 播放时是否自动下载歌曲 */
    public static final String KEY_PREF_DOWNLOAD_WHEN_PLAY = "download_when_play_setting_enable";
    /** 本地歌曲排序 */
    public static final String KEY_LOCAL_SORT_TYPE = "local_sort_type";


    /** appconfig节点，即每个字段对应的组名 */
    public static final String SECTION_APP = "appconfig";
    /** 下载节点，即每个字段对应的组名 */
    public static final String SECTION_DOWNLOAD = "download";
    /** 播放控制节点，即每个字段对应的组名 */
    public static final String SECTION_PLAYCTRL = "PlayControl";
    /** p2p配置节点 */
    public static final String SEC_P2P = "p2p";

    /**搜索历史集合*/
    public static final String KEY_SEARCH_HISTORY = "key_search_history";

    /** 当前登录用户 */
    public static final String KEY_LOGIN_UID = "login_uid";
    /** 登录方式 */
    public static final String KEY_LOGIN_TYPE = "login_type";
    /** 登录用户名 */
    public static final String KEY_LOGIN_USERNAME = "login_username";
    /** SID */
    public static final String KEY_LOGIN_SID = "login_sid";
    /** 密码 */
    public static final String KEY_LOGIN_PASSWORD = "login_password";
    /** 登录成功的用户id **/
    public static final String KEY_CURRENT_LOGIN_UID = "current_login_uid";
    /** 登录用户头像 **/
    public static final String KEY_LOGIN_HEADPIC = "login_headpic";
    /** 登录用户昵称 **/
    public static final String KEY_LOGIN_NICKNAME = "login_nickname";
    /** 使用资源代理*/
    public static final String KEY_USE_RESOURCE_PROXY = "use_resource_proxy";

    /**
     * Key with no default constant here; callers supply their own fallback when reading it.
     */
    public static final String KEY_ALBUM_DETAIL_FRAGMENT_TIP_VIEW = "album_detail_fragment_tip_view";

    /**
     * Address default with no KEY_ constant of its own in this class.
     */
    public static final String VAL_APP_KWTCPPROXYDNS_SERVER = "203.0.113.13";
    /**
     * Default paired with KEY_APP_KWUDPDNS_SERVER below; it holds the same string as the TCP
     * default above.
     */
    public static final String VAL_APP_KWUDPDNS_SERVER = "203.0.113.13";
    public static final String KEY_APP_KWUDPDNS_SERVER = "kwudpdnsserver";

    /**仅WI-FI默认值*/
    public static final boolean VAL_PREF_WIFI_ONLY = true;
    /**启用手动传感器*/
    public static final String KEY_PREF_SENSOR_ENABLE = "manual_sensor_enable";


    /**
     * Keys under the group named by SECTION_PLAYCTRL. Unlike most keys here, their values are
     * mixed-case words rather than snake_case.
     */
    public static final String KEY_PLAYCTRL_CURPOS = "CurMusicPos";
    public static final String KEY_PLAYCTRL_CURPROGRESS = "CurProgress";
    public static final String KEY_PLAYCTRL_CURLIST = "CurListName";
    public static final String KEY_PLAYCTRL_PLAYMODE = "PlayMode";
    public static final String KEY_PLAYCTRL_CURDURATION = "CurDuration";

}
