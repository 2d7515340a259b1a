/*
 * Host callbacks that GameWebView.initPlugins hands to the plugin manager and message queue for
 * posting results, closing, reloading, message routing and Activity access.
 */
package com.prinetro.fire233.sdk.browser;

import android.app.Activity;

import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public interface GameInterface {
    final static String ACTION_CLOSE_APP = "close_app";
    public void onPostResult(String action, GamePluginResult pluginResult);
    public void onCloseApp();

    /**
     * 处理通知
     * @param id
     * @param data
     * @return
     */
    public Object onMessage(String id, Object data);

    public void onReload();

    public Activity getActivity();

}
