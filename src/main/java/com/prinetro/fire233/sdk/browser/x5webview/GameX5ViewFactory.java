package com.prinetro.fire233.sdk.browser.x5webview;

import android.app.Activity;

import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.browser.base.GameWebView;

/**
 * 创建 X5 内核的 GameWebView
 */
public class GameX5ViewFactory extends GameBaseFactory {

    public GameX5ViewFactory(Activity activity) {
        super(activity);
    }

    @Override
    public GameWebView createWebView(HGameCoreType coreType, boolean showTitle) {
        GameX5WebView webView = new GameX5WebView(mContext, this, showTitle);
        webView.initWebView();
        return webView;
    }
}
