/*
 * Defines shared string constants: payment channel identifiers, preference and callback keys, page
 * orientation codes, API domains and log endpoint URLs, plus a few static fields that stay mutable
 * at run time.
 */
package com.prinetro.fire233.sdk.util;

public class Const {
    /**
     * Not final, so these two core type names can be reassigned by any code at run time.
     */
    public static String MC_CORE_NORMAL = "webview";
    public static String MC_CORE_TYPE_XWALK = "xwalk";

    public static final String PAY_WEIXIN_SDK = "pay_weixin_sdk";
    public static final String PAY_WEIXIN = "pay_weixin";
    public static final String PAY_ALIPAY_SDK = "alipay_sdk";
    public static final String PAY_YINLIAN = "pay_yinlian";
    public static final String PAY_APP = "pay_app";
    public static final String PAY_IPAY = "pay_ipay";

    public static final String LAST_NEW_GAME_URL = "last_new_game_url";
    public static final String LAST_NEW_GAME_ID = "last_new_game_id";
    public static final String WX_PAY_APP_ID = "wx_pay_app_id";

    public static final String LAST_CLICK_GAME_ID = "last_click_game_id";
    public static final String LAST_REPORT_INSTALLED_APPS_TIME = "last_report_installed_apps_time";

    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    public static String localProtocol = Const.HTTP;
    public static final String secretHylog = "<HYLOG_SECRET>";
    public static final String protocolRegex = "(http[s]?://)";
    public static final String DOMAIN_API = "api.sample-games.example";

    /**
     * Starts with a dot, unlike DOMAIN_API, which is a complete host name.
     */
    public static final String DOMAIN = ".sample-games.example";
    /**
     * Holds host and path only, with no scheme, unlike the promotion URLs below.
     */
    public static final String urlEnterGameLog = DOMAIN_API + "/log/enterGameLog";

    public static final String urlCpsPromotoExposeSplashLog = localProtocol + DOMAIN_API + "/log/promotoExposeSplashLog";
    public static final String urlCpsPromotoStepLog = localProtocol + DOMAIN_API + "/log/promotoStepLog";
    public static final String urlCpsPromotoReportStepLog = localProtocol + DOMAIN_API + "/log/promotoReportStepLog";
    /**
     * Shared mutable counter that starts at 0; nothing in Const changes it.
     */
    public static int splashExposeCount = 0;

    public static final String GET_MICRO_CLIENT_INFO = "getMicroClientInfo";
    public static final String UPDATE_MC_URL = "update_mc_url";
    public static final String UPDATE_MC_DOWNLOAD_STATUS = "update_mc_download_status";
    public static final String UPDATE_MC_DOWNLOAD_LOCAL_FILE = "update_mc_download_local_file";
    public static final String CREATE_SHORTCUT = "createShortCut";

    public static final String PAY_CALLBACK = "showPayView";
    public static final String BACK_TO_APP = "backToApp";
    public static final String GO_TO_URL = "goToUrl";
    public static final String GAME_INFO = "gameInfo";
    public static final String SHARE_CALLBACK = "showShareView";
    public static final String LOGIN_CALLBACK = "showLoginView";
    public static final String TICKET_CALLBACK = "getTicket";
    public static final String SSO_LOGIN_CALLBACK = "showSSOLoginView";
    public static final String PAGE_CONFIG = "pageConfig";
    public static final String PAGE_CONFIG_DISPLAY_PORTRAIT = "0"; // 竖屏
    public static final String PAGE_CONFIG_DISPLAY_LANDSCAPE = "1"; // 横屏
    public static final String PAGE_CONFIG_DISPLAY_BOTH = "2"; // 横竖屏都支持
    public static final String SHARE_PREFERENCES_CLOSE_NOTIFY = "close_notify";
}
