/*
 * Holds the state shared by concrete web views: a vertical layout with a title bar on top, the
 * current page's URL, title and favicon, load progress, and the plugin manager and JS bridge. Page
 * callbacks from the delegate interface update that state and the title bar. Lifecycle,
 * activity-result and message calls are forwarded to the plugin manager once initPlugins has
 * created it. initPlugins must run before sendPluginResult, and onPageStarted or an accepted
 * loadUrl must run before the URL and title getters. Being abstract, it leaves onJsConfirm,
 * initWebView, exposeJsInterface and onHandleClearCache to subclasses.
 */
package com.prinetro.fire233.sdk.browser.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.views.NavigationBarBase;
import com.prinetro.fire233.sdk.browser.utils.UrlHandler;
import com.prinetro.fire233.sdk.plugin.core.GameBridge;
import com.prinetro.fire233.sdk.plugin.core.GamePluginEntry;
import com.prinetro.fire233.sdk.plugin.core.GamePluginManager;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.core.NativeToJsMessageQueue;
import com.prinetro.fire233.sdk.plugin.ext.info.PageInfo;

import java.util.List;
import java.util.Map;

/**
 * 提供 系统 WebView 和 X5 WebView 等接口，隔离系统和底层差异
 * <p>
 * 对应 webview 的 基础共同 UI （界面和交互） ，连接 Plugin 与 Activity
 */
public abstract class GameWebView implements GameWebViewDelegate {

    /**
     * Progress value meaning loaded; getLoadProgress reports it whenever no load is running.
     */
    private static final int FINISH_PROGRESS = 100;
    /**
     * Progress value assigned when a load begins, before any onProgressChanged call.
     */
    private static final int INITIAL_PROGRESS = 5;

    /**
     * arg1 values for the clear-cache message, mapped by mHandler to the two flags of
     * onHandleClearCache.
     */
    private static final int CLEAR_CACHE_WITH_NORMAL = 0;
    private static final int CLEAR_CACHE_WITH_RELOAD_WEBVIEW = 1;
    private static final int CLEAR_CACHE_WITH_CLOSE_APP = 2;

    /**
     * what code of the clear-cache message; mHandler ignores all other codes.
     */
    private static final int CLEAR_WEBVIEW_CACHE = 4;


    protected static final String JAVASCRIPT_OBJECT_NAME = "AppExt";

    protected static final LinearLayout.LayoutParams COVER_SCREEN_PARAMS =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    /**
     * Host callbacks set by initPlugins; null until then.
     */
    protected GameInterface mActivityInterface;

    protected Activity mContext;

    private NavigationBarBase mTitleBar;

    /**
     * Mirrors the title bar's visibility, kept in step by the constructor, showTitleBar and
     * hideTitleBar.
     */
    private boolean showldShowTitleBar;

    /**
     * Created in initPlugins and null before it, which is why the forwarding methods check
     * mPluginManager for null.
     */
    public GamePluginManager mPluginManager;
    protected GameBridge mBridge;

    protected LinearLayout mMainContentView;

    /** 进度条 */
    protected int mPageLoadProgress;

    /**
     * True from load start until onProgressChanged reports 100; it selects between
     * mPageLoadProgress and 100 in getLoadProgress.
     */
    protected boolean mInPageLoad;
    /** 加载开始  */
    protected long mLoadStartTime;

    /** 记录当前页面相关的数据 */
    protected PageState mCurrentState;

    /** 处理 url */
    private UrlHandler mUrlHandler;

    /** 处理 “重定向”的 url */
    private boolean mDisableOverrideUrlLoading;

    private PageInfo mCurrentPageInfo;

    /**
     * Only stored and read through setCloseOnBack and isCLoseOnBack here.
     */
    protected boolean mCloseOnBack;

    /**
     * The field initializer creating mHandler runs before this body, so construction needs a
     * thread with a Looper; the title bar is built at once with this as its owner.
     */
    public GameWebView(Activity activity, boolean showTitlebar) {
        mContext = activity;
        showldShowTitleBar = showTitlebar;
        initBaseUi(showldShowTitleBar);
    }

    /***
     *
     * 发送结果给 JS 端 （走 Bridge 的消息队列）
     *
     * @param pluginResult
     * @param callbackName
     * @param callbackId
     */
    public void sendPluginResult(GamePluginResult pluginResult, String callbackName, String callbackId) {
        // Needs mBridge from initPlugins; the result is queued on the bridge's message queue
        // rather than delivered here.
        mBridge.getMessageQueue().addPluginResult(pluginResult, callbackName, callbackId);
    }

    /**
     * 创建主布局并添加 TitleBar
     */
    private void initBaseUi(boolean isShowTitleBar) {
        mMainContentView = new LinearLayout(mContext);
        mMainContentView.setLayoutParams(COVER_SCREEN_PARAMS);
        mMainContentView.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = new NavigationBarBase(mContext, this);
        // Starts full because no page is loading yet.
        mTitleBar.setProgress(FINISH_PROGRESS);
        if(isShowTitleBar) {
            mTitleBar.setVisibility(View.VISIBLE);
        }else{
            mTitleBar.setVisibility(View.GONE);
        }
        mMainContentView.addView(mTitleBar);
    }

    public LinearLayout getMainContentView() {
        return mMainContentView;
    }

    public int getLoadProgress() {
        if (mInPageLoad) {
            return mPageLoadProgress;
        }
        return FINISH_PROGRESS;
    }
    public boolean inPageLoad() {
        return mInPageLoad;
    }

    /**
     * Always false here, so the base loadUrl(url, header) returns at once unless a subclass
     * overrides this.
     */
    public boolean isWebViewInitComplete(){
        return false;
    }

    /**
     * The header map is not read here; when init is complete, this resets progress to 5, marks a
     * load and starts a fresh PageState for url with no favicon.
     */
    public void loadUrl(String url, Map<String, String> header) {
        if (!isWebViewInitComplete()) {
            return;
        }
        mPageLoadProgress = INITIAL_PROGRESS;
        mInPageLoad = true;
        mCurrentState = new PageState(mContext, url, null);
    }
    /**
     * Empty here and does not go through the two-argument overload.
     */
    public void loadUrl(String url) {

    }

    /**
     * Forwards only after initPlugins; before that, each of these calls does nothing.
     */
    public void destroy() {
        if(mPluginManager != null){
            mPluginManager.onDestroy();
        }
    }

    public void resume() {
        if(mPluginManager != null) {
            mPluginManager.onResume(true);
        }
    }
    public void pause() {
        if(mPluginManager != null){
            mPluginManager.onPause(true);
        }
    }

    /** 通过 Handler 异步清理缓存 */
    public void clearCache(boolean reloadWebView) {
        // Message.obtain leaves arg1 at 0, the normal case; reloadWebView true sets 1, which
        // mHandler turns into onHandleClearCache(true, false).
        Message msg = Message.obtain(mHandler, CLEAR_WEBVIEW_CACHE);
        if (reloadWebView) {
            msg.arg1 = CLEAR_CACHE_WITH_RELOAD_WEBVIEW;
        }
        mHandler.sendMessage(msg);
    }

    abstract public void onHandleClearCache(boolean reloadWebView, boolean closeApp);


    /**
     * Bound to the constructing thread's Looper, so onHandleClearCache runs later on that thread,
     * not inside clearCache.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CLEAR_WEBVIEW_CACHE) {
                boolean reloadWebview = false, closeApp = false;
                // arg1 0 or any other value leaves both flags false.
                if (msg.arg1 == CLEAR_CACHE_WITH_RELOAD_WEBVIEW) {
                    reloadWebview = true;
                } else if (msg.arg1 == CLEAR_CACHE_WITH_CLOSE_APP) {
                    closeApp = true;
                }
                onHandleClearCache(reloadWebview, closeApp);
            }
        }
    };

    public void onPostResult(String action, GamePluginResult pluginResult) {
        if(mPluginManager != null) {
            mPluginManager.onPostResult(action, pluginResult);
        }
    }


    public void setCloseOnBack(boolean close) {
        this.mCloseOnBack = close;
    }

    public boolean isCLoseOnBack() {
        return mCloseOnBack;
    }

    public void onReload() {

    }

    public boolean canGoBack() {
        return false;
    }

    public void goBack() {

    }

    public boolean canGoForward() {
        return false;
    }

    public void goForward() {

    }

    public void onStopLoading() {

    }

    /**
     * mCurrentState is null until onPageStarted or an accepted loadUrl, so these getters need one
     * of those first.
     */
    public String getUrl() {
        return mCurrentState.mUrl;
    }

    /**
     * PageState gives both fields the same url, so the fallback to getUrl applies only when
     * mOriginalUrl is null.
     */
    public String getOriginalUrl() {
        if (mCurrentState.mOriginalUrl == null) {
            return getUrl();
        }
        return mCurrentState.mOriginalUrl;
    }

    /**
     * New PageState objects leave mTitle null and onReceivedTitle here does not set it; during a
     * load this returns the fixed loading text, otherwise the stored title, possibly null.
     */
    public String getTitle() {
        if (mCurrentState.mTitle == null) {
            if (mInPageLoad) {
                return "加载中";
            }
        }
        return mCurrentState.mTitle;
    }
    public Bitmap getFavicon() {
        if (mCurrentState.mFavicon != null) {
            return mCurrentState.mFavicon;
        }
        return null;
    }

    @Override
    public void onReceivedIcon(Bitmap icon) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    /**
     * 页面开始加载
     *
     * @param url
     * @param icon
     */
    @Override
    public void onPageStarted(String url, Bitmap icon) {
        // Resets progress and state for the new url, discarding the previous title and favicon,
        // and records the start time on the uptime clock.
        mInPageLoad = true;
        mPageLoadProgress = INITIAL_PROGRESS;
        mCurrentState = new PageState(mContext, url, icon);
        mLoadStartTime = SystemClock.uptimeMillis();
        /** 手动通知，给出场景标识 */
        postMessage("cleanPageInfo", null);
        // The title bar shows the raw url at load start.
        mTitleBar.setDisplayTitle(url);

    }

    @Override
    public void onPageFinished(String url) {
        // Re-enables redirect handling for the next page; syncCurrentState is an empty hook here.
        mDisableOverrideUrlLoading = false;
        syncCurrentState();
    }

    protected void syncCurrentState() {
    }

    @Override
    public void onProgressChanged(int newProgress) {

        // Values other than 100 leave mInPageLoad unchanged, so a load stays marked until exactly
        // 100 is reported.
        mPageLoadProgress = newProgress;
        if(newProgress == FINISH_PROGRESS) mInPageLoad = false;

        if(mTitleBar != null) {
            mTitleBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onJsAlert(String url, String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * 1. 绑定 plugin manager
     * 2. 暴露 JS 接口
     *
     * @param activityInterface
     */
    public void initPlugins(GameInterface activityInterface, List<GamePluginEntry> pluginEntries) {

        // Order matters: the manager and message queue both take the host interface, the bridge
        // needs the manager, and exposeJsInterface runs last so subclasses see both.
        this.mActivityInterface = activityInterface;

        /**
         * 1. 构造 manager
         * 2. 构造 bridge
         */
        this.mPluginManager = new GamePluginManager(this, this.mActivityInterface, pluginEntries);
        this.mBridge = new GameBridge(this.mPluginManager,
                new NativeToJsMessageQueue(this.mActivityInterface, this));
        exposeJsInterface();
    }

    /**
     * 子类实现，暴露对象给 js 调用
     */
    public abstract void exposeJsInterface();


    /**
     * Returns the manager's answer, or null when initPlugins has not run.
     */
    public Object postMessage(String id, Object data) {
        if(mPluginManager != null){
            return mPluginManager.postMessage(id, data);
        }
        return null;
    }

    public Activity getActivity() {
        return mContext;
    }


    public void onActivityResult(int requstCode, int resultCode, Intent intent) {
        if(mPluginManager != null){
            mPluginManager.onActivityResult(requstCode, resultCode, intent);
        }
    }

    public void onNewIntent(Intent intent) {
        if(mPluginManager != null){
            mPluginManager.onNewIntent(intent);
        }
    }

    /**
     * Updates the flag together with visibility so isTitleShowing stays accurate.
     */
    public void showTitleBar() {
        showldShowTitleBar = true;
        mTitleBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        showldShowTitleBar = false;
        mTitleBar.setVisibility(View.GONE);
    }

    public boolean isTitleShowing() {
        return showldShowTitleBar;
    }


    public abstract void initWebView();

    @Override
    public void onCloseWindow() {

    }

    @Override
    public void createWindow(boolean isUserGesture, Message resultMsg) {

    }

    @Override
    public boolean onJsPrompt(String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }
    @Override
    public boolean shouldOverrideKeyEvent(KeyEvent event) {
        return false;
    }
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public boolean onRequestFocus() {
        return false;
    }

    @Override
    public boolean onCreateWindow(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }


    /**
     * Per-page snapshot; the Context argument of both constructors is not used.
     */
    public static class PageState {
        public String mUrl;
        public String mOriginalUrl;
        public String mTitle;
        public Bitmap mFavicon;

        /**
         * Empty url and original url, the default new-tab title and no favicon.
         */
        PageState(Context ctx) {
            // Default title
            mUrl = "";
            mOriginalUrl = "";
            mTitle = "新建标签";
        }
        /**
         * Sets the current and original url to the same value and leaves mTitle null.
         */
        PageState(Context ctx, String originalUrl, Bitmap favicon) {
            mUrl = originalUrl;
            mOriginalUrl = originalUrl;
            mFavicon = favicon;
        }
    }


}
