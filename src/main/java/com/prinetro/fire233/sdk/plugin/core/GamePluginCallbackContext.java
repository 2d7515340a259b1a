/*
 * Carries one page call's callback id, web view and JS callback name, and delivers at most one
 * result for that call to the web view.
 */
package com.prinetro.fire233.sdk.plugin.core;

import com.prinetro.fire233.sdk.browser.base.GameWebView;

public class GamePluginCallbackContext {

    private static final String TAG = "GamePluginCallbackContext";

    private String mCallbackId;


    private GameWebView mWebView;
    private boolean isFinished;
    /**
     * Null after the two-argument constructor; it is read only when a result is sent, so setting
     * it beforehand is enough.
     */
    private String mCallbackName;

    private int changeThreads;




    public GamePluginCallbackContext(String callbackId, GameWebView webView) {
        super();
        mCallbackId = callbackId;
        mWebView = webView;
    }
    public GamePluginCallbackContext(String callbackId, GameWebView webView,String callbackName) {
        this(callbackId,webView);
        this.mCallbackName = callbackName;
    }

    public String getCallbackName() {
        return mCallbackName;
    }

    public void setCallbackName(String callbackName) {
        this.mCallbackName = callbackName;
    }

    public boolean isFinished() {
        return isFinished;
    }


    public boolean isChangeingThreads() {
        return changeThreads > 0;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    public void sendPluginResult(GamePluginResult pluginResult) {
        synchronized (this) {
            // The check and the flag share one lock, so only the first result is delivered: if a
            // plugin sends SUCCESS and then throws, the manager's later ERROR result is dropped.
            if (isFinished) {
                return;
            }
            mWebView.sendPluginResult(pluginResult, mCallbackName, mCallbackId);
            isFinished = true;
        }
    }
}
