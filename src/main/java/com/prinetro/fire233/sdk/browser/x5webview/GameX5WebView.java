package com.prinetro.fire233.sdk.browser.x5webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.prinetro.fire233.sdk.browser.base.GameBaseFactory;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.plugin.GameExposedJsApi;
import com.prinetro.fire233.sdk.util.ImageCacheLoader;
import com.prinetro.fire233.sdk.util.JavaScriptCacheLoader;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * X5 内核的 GameWebView：页面事件交给 GameWebViewDelegate 的方法处理
 */
public class GameX5WebView extends GameWebView {

    private final GameBaseFactory mFactory;

    private WebView mWebView;

    public GameX5WebView(Activity activity, GameBaseFactory factory, boolean showTitlebar) {
        super(activity, showTitlebar);
        mFactory = factory;
    }

    @Override
    public void initWebView() {
        mWebView = new WebView(mContext);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(mFactory.getCustomUserAgent(settings.getUserAgentString()));
        mWebView.setWebViewClient(new GameX5WebViewClient());
        mWebView.setWebChromeClient(new GameX5WebChromeClient());
        // 放在 TitleBar 下面
        mMainContentView.addView(mWebView, COVER_SCREEN_PARAMS);
    }

    @Override
    public boolean isWebViewInitComplete() {
        return mWebView != null;
    }

    @Override
    public void exposeJsInterface() {
        mWebView.addJavascriptInterface(new GameExposedJsApi(mBridge), JAVASCRIPT_OBJECT_NAME);
    }

    @Override
    public void loadUrl(String url) {
        // javascript: 只在当前页面执行，不是新的页面加载
        if (!url.startsWith("javascript:")) {
            super.loadUrl(url, null);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onHandleClearCache(boolean reloadWebView, boolean closeApp) {
        mWebView.clearCache(true);
        if (reloadWebView) {
            onReload();
        } else if (closeApp) {
            mActivityInterface.onCloseApp();
        }
    }

    @Override
    public void onReload() {
        mWebView.reload();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    protected void syncCurrentState() {
        mCurrentState.mUrl = mWebView.getUrl();
        mCurrentState.mTitle = mWebView.getTitle();
    }

    @Override
    public void resume() {
        super.resume();
        mWebView.onResume();
    }

    @Override
    public void pause() {
        super.pause();
        mWebView.onPause();
    }

    @Override
    public void destroy() {
        super.destroy();
        mWebView.destroy();
    }

    @Override
    public boolean onJsConfirm(String url, String message, String defaultValue, final JsResult result) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }

    /**
     * 资源清单（assets/res/resource.xml）里的脚本和图片从 assets 读取，其它的走网络
     */
    private WebResourceResponse loadFromCache(WebResourceRequest request) {
        Context context = mContext.getApplicationContext();
        try {
            JavaScriptCacheLoader jsLoader = JavaScriptCacheLoader.getInstance(context);
            if (jsLoader.shouldLoadFromCache(request)) {
                JavaScriptCacheLoader.JSCacheItem item = jsLoader.getJSCacheItem(request.getUrl());
                InputStream in = jsLoader.new JSDownloader(context).getStream(item.jsLocalPath, null);
                if (in != null) {
                    return new WebResourceResponse("application/javascript", "UTF-8", in);
                }
            }
            ImageCacheLoader imageLoader = ImageCacheLoader.getInstance(context);
            if (imageLoader.shouldLoadFromCache(request)) {
                ImageCacheLoader.ImageCacheItem item = imageLoader.getImageCacheItem(request.getUrl());
                InputStream in = new BaseImageDownloader(context).getStream(item.imageLocalPath, null);
                String mimeType = item.imageLocalPath.endsWith(".png") ? "image/png" : "image/jpeg";
                return new WebResourceResponse(mimeType, null, in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class GameX5WebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            GameX5WebView.this.onPageStarted(url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            GameX5WebView.this.onPageFinished(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return GameX5WebView.this.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            GameX5WebView.this.onReceivedError(errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return GameX5WebView.this.shouldOverrideKeyEvent(event);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return loadFromCache(request);
        }
    }

    private class GameX5WebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            GameX5WebView.this.onProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            GameX5WebView.this.onReceivedTitle(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            GameX5WebView.this.onReceivedIcon(icon);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return GameX5WebView.this.onJsAlert(url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return GameX5WebView.this.onJsConfirm(url, message, null, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return GameX5WebView.this.onJsPrompt(url, message, defaultValue, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return GameX5WebView.this.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onCloseWindow(WebView window) {
            GameX5WebView.this.onCloseWindow();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return GameX5WebView.this.onCreateWindow(isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onRequestFocus(WebView view) {
            GameX5WebView.this.onRequestFocus();
        }
    }
}
