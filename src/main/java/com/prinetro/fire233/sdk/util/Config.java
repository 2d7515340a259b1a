/*
 * Server endpoints for the WeChat callback and the device and installed-app reports. Each is built
 * once, when the class loads, from Const.localProtocol and Const.DOMAIN_API plus a fixed path.
 */
package com.prinetro.fire233.sdk.util;

/**
 * Portal URLs, built like the ones in Const.
 */
public class Config {
    public static final String APP_WEIXIN_CALLBACK_URL = Const.localProtocol + Const.DOMAIN_API + "/weixin/callback";
    public static final String APP_REPORT_DEVICE_INFO_URL = Const.localProtocol + Const.DOMAIN_API + "/report/deviceInfo";
    public static final String APP_REPORT_INSTALLED_APPS_URL = Const.localProtocol + Const.DOMAIN_API + "/report/installedApps";
}
