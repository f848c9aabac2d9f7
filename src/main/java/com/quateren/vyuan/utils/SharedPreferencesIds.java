package com.quateren.vyuan.utils;

/**
 * Names used with SharedPreferencesUtils: PREF_FILE_COMMON names the preference file, and each ID_
 * constant is a key whose value is its own name. Interface fields are implicitly public, static
 * and final, so PREF_FILE_COMMON is constant without the modifier. PushUtils.initPushClient reads
 * ID_PRIVIOUS_LOGIN_USER_ID with a null default. Stored entries are found by these strings, so
 * changing a value leaves data saved under the old key unread.
 */
public interface SharedPreferencesIds {

    /**
     * 默认配置文件name
     */
    public static String PREF_FILE_COMMON = "PREF_FILE_COMMON";

    /**
     * 上次登陆的用户Id
     */
    public static final String ID_PRIVIOUS_LOGIN_USER_ID = "ID_PRIVIOUS_LOGIN_USER_ID";

    public static final String ID_TEST_SERVER_URL = "ID_TEST_SERVER_URL";

    /**
     * 保留id，永久保留，当前APP是否支持调试标志，false 为正式环境，true为调试环境
     */
    public static final String ID_APP_DEBUG = "ID_APP_DEBUG";

    /**
     * 记住用户名密码
     */
    public static final String ID_REMMBER_PWD = "ID_REMMBER_PWD";

    /**
     * 消息声音
     */
    public static final String ID_IS_SYSTEM_UI_SOUND_ENABLE = "ID_IS_SYSTEM_UI_SOUND_ENABLE";

    /**
     * 消息震动
     */
    public static final String ID_IS_SYSTEM_UI_VIBRATOR = "ID_IS_SYSTEM_UI_VIBRATOR";

    /**
     * 消息Push状态
     */
    public static final String ID_IS_SYSTEM_UI_ENABLE = "ID_IS_SYSTEM_UI_ENABLE";

    /**
     * 消息push静默是否打开的标识
     */
    public static final String ID_IS_SYSTEM_UI_SLIENT_ENABLE = "ID_IS_SYSTEM_UI_SLIENT_ENABLE";

    /**
     * 消息push静默开启时间
     */
    public static final String ID_IS_SYSTEM_UI_SLIENT_START = "ID_IS_SYSTEM_UI_SLIENT_START";

    /**
     * 消息push静默结束时间
     */
    public static final String ID_IS_SYSTEM_UI_SLIENT_END = "ID_IS_SYSTEM_UI_SLIENT_END";

    /**
     * 注册后需要完善资料的标记
     */
    public static final String ID__REGISTER_NEED_COMPLATE_PRIFILE = "ID__REGISTER_NEED_COMPLATE_PRIFILE";

    /**
     * 用户信息是否不完善
     */
    public static final String ID_Y_IS_NOT_PERFECT_INFORMATION = "ID_Y_IS_NOT_PERFECT_INFORMATION";

    /**
     * APP当前版本号
     */
    public static final String ID_APP_CURRENT_VERSION = "ID_APP_CURRENT_VERSION";

    /**
     * 上次地理位置信息的日期
     */
    public static final String ID_PREVIOUS_LOCATION_DATE = "ID_PREVIOUS_LOCATION_DATE";

    /**
     * 当前位置编码
     */
    public static final String ID_CURRENT_USER_LIVING_IN_CODE = "ID_CURRENT_USER_LIVING_IN_CODE";

    /**
     * APP运行时间
     */
    public static final String ID_APP_RUN_TIME = "ID_APP_RUN_TIME";

    /**
     * Cookie
     */
    public static final String ID_COOKIE_IDS = "ID_COOKIE_IDS";

    /**
     * 上次PUSH标签
     */
    public static final String ID_PREVIOUS_PUSH_ALIAS = "ID_PREVIOUS_PUSH_ALIAS";

    /**
     * 上次的登陆用户的性别
     */
    public static final String ID_LOGIN_USER_SEX = "ID_LOGIN_USER_SEX";

    /**
     * 上次提示升级日期
     */
    public static final String ID_PRIVIOUS_UPGRADE_SHOW_DATE = "ID_PRIVIOUS_UPGRADE_SHOW_DATE";

    /**
     * 字典版本号
     */
    public static final String ID_DICTIONARY_VERSION = "ID_DICTIONARY_VERSION";

    /**
     * 设置中非WIFI环境下图片大小
     */
    public static final String ID_NON_WIFI_PICTURE_SIZE = "ID_NON_WIFI_PICTURE_SIZE";

    /**
     * Search-parameter keys: four end in _TEXT, for age, height, education and living-in, and
     * ID_SEARCH_PARAMS_LIVINGIN_CODE stores a living-in code under a separate key from its text.
     */
    public static final String ID_SEARCH_PARAMS_AGE_TEXT = "ID_SEARCH_PARAMS_AGE_TEXT";

    public static final String ID_SEARCH_PARAMS_HEIGHT_TEXT = "ID_SEARCH_PARAMS_HEIGHT_TEXT";

    public static final String ID_SEARCH_PARAMS_EDUCATION_TEXT = "ID_SEARCH_PARAMS_EDUCATION_TEXT";

    public static final String ID_SEARCH_PARAMS_LIVINGIN_TEXT = "ID_SEARCH_PARAMS_LIVINGIN_TEXT";

    public static final String ID_SEARCH_PARAMS_LIVINGIN_CODE = "ID_SEARCH_PARAMS_LIVINGIN_CODE";
}
