/*
 * Callbacks for page loading, JS dialogs, console output, window creation and closing, errors, key
 * and URL overrides, icon, title and focus. GameWebView implements it, turning page callbacks into
 * load state and title-bar updates and returning false from its boolean hooks.
 */
package com.prinetro.fire233.sdk.browser.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

/***
 * WebView 事件回调的公共接口
 */
public interface GameWebViewDelegate {
    /**
     * 直接返回 activity
     *
     * @return
     */
    Activity getActivity();


    /**
     * 页面开始加载
     *
     * @param url
     * @param icon
     */
    void onPageStarted(String url, Bitmap icon);
    void onPageFinished(String url);

    /**
     * GameWebView treats exactly 100 as the end of a load.
     */
    void onProgressChanged(int newProgress);

    boolean onJsAlert(String url, String message, JsResult result);

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    void onCloseWindow();

    void createWindow(boolean isUserGesture, Message resultMsg);

    boolean onJsPrompt(String url, String message, String defaultValue, JsPromptResult result);

    void onReceivedError(int errorCode, String description, String failingUrl);

    boolean shouldOverrideKeyEvent(KeyEvent event);
    boolean shouldOverrideUrlLoading(String url);



    void onReceivedIcon(Bitmap icon);
    void onReceivedTitle(String title);

    boolean onRequestFocus();

    boolean onCreateWindow(boolean isDialog, boolean isUserGesture, Message resultMsg);

    /**
     * The one method GameWebView leaves for its subclasses to implement.
     */
    boolean onJsConfirm(String url, String message, String defaultValue, JsResult result);
}
