/*
 * Base settings holder whose sync and change hooks are all empty here, plus a web cache directory
 * suffix.
 */
package com.prinetro.fire233.sdk.browser.base;

public class GameBaseSettings {

    public static final String APP_CACAHE_DIRNAME = "/webcache";

    public void syncSettings() {}

    public void syncSharedSettings() {}

    public void syncStaticSettings() {}
    public void onSettingsChanged() {}

}
