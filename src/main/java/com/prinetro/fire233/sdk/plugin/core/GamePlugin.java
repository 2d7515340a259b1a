/*
 * Base class for plugins driven by GamePluginManager. The manager injects the web view, activity
 * interface and preferences through privateInitialize, routes page calls into the execute or
 * syncExecute chains, and passes lifecycle events, messages and posted results to every loaded
 * plugin. Each chain turns the raw argument string into a JSONArray and then into GamePluginArgs,
 * so a subclass can override whichever level suits it. The defaults do nothing and report the
 * action as unhandled.
 */
package com.prinetro.fire233.sdk.plugin.core;

import android.content.Intent;

import com.prinetro.fire233.sdk.browser.GameInterface;
import com.prinetro.fire233.sdk.browser.base.GameWebView;
import com.prinetro.fire233.sdk.config.GamePreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class GamePlugin {
    /**
     * Static, so setTAG on any instance changes the tag seen by every plugin.
     */
    public static String TAG = "GamePlugin";

    public GameWebView mWebView;
    public GameInterface mActivityInterface;
    public GamePreferences mPreferences;

    // ///////////////////////////////////////////////////////////////////////
    // Called by the GamePluginManager
    // ///////////////////////////////////////////////////////////////////////

    /**
     * GamePluginManager调用的初始化方法，不用覆盖，覆盖initialize(WebView, GameInterface)和pluginInitialize()即可。
     */
    public final void privateInitialize(GameWebView webView, GameInterface gameInterface, GamePreferences preferences) {
        // This overload only stores the three references; unlike the two-argument one, it does not
        // run initialize or pluginInitialize.
        mWebView = webView;
        mActivityInterface = gameInterface;
        mPreferences = preferences;
    }
    public final void privateInitialize(GameWebView webView, GameInterface gameInterface) {
        mWebView = webView;
        mActivityInterface = gameInterface;
        // Preferences come from the shared GamePreferences instance, and all fields are set before
        // the hooks run so initialize and pluginInitialize can use them.
        mPreferences = GamePreferences.getInstance();
        initialize(mWebView, mActivityInterface);
        pluginInitialize();
    }

    /**
     * 插件初始化调用，在这里执行初始化操作
     */
    public void pluginInitialize() {

    }

    // ///////////////////////////////////////////////////////////////////////
    // Plugin interface methods
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 执行方法 （异步执行）
     * 页面调用jsbridge发送的消息到这里
     */
    public boolean execute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        // Throws JSONException if rawArgs is not a JSON array literal, for example "{}" or an
        // empty string; GamePluginManager.exec answers that with a JSON_EXCEPTION result.
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    /**
     * 执行方法 （异步执行）
     */
    public boolean execute(String action, JSONArray args, GamePluginCallbackContext callbackContext) throws JSONException {
        return execute(action, new GamePluginArgs(args), callbackContext);
    }

    /**
     * 执行方法 （异步执行）
     */
    public boolean execute(String action, GamePluginArgs args, GamePluginCallbackContext callbackContext) throws JSONException {
        // Returning false tells GamePluginManager.exec that the action is unknown, and it sends
        // INVALID_ACTION to the callback.
        return false;
    }

    /**
     * 执行方法 (同步执行)
     */
    public Object syncExecute(String action, String rawArgs, GamePluginCallbackContext callbackContext) throws JSONException {
        return syncExecute(action,new JSONArray(rawArgs), callbackContext);
    }
    /**
     * 执行方法 (同步执行)
     */
    public Object syncExecute(String action, JSONArray args, GamePluginCallbackContext callbackContext) throws JSONException {
        return syncExecute(action,new GamePluginArgs(args), callbackContext);
    }

    /**
     * 执行方法 (同步执行)
     */
    public Object syncExecute(String action, GamePluginArgs args, GamePluginCallbackContext callbackContext) throws JSONException {
        return false;
    }

    /**
     * 设置TAG
     */
    public void setTAG(String TAG){
        GamePlugin.TAG = TAG;
    }

    /**
     * Called when the plugin is created.
     *
     * @param webView
     *            The GameWebView instance.
     * @param gameInterface
     *            The GameInterface instance for the host Activity.
     */
    public void initialize(GameWebView webView, GameInterface gameInterface) {
    }

    /**
     * 消息回调
     */
    public Object onPostResult(String actionName, GamePluginResult message) {
        // A null answer means not handled: GamePluginManager.onPostResult and postMessage move on
        // to the next plugin and return the first non-null answer.
        return null;
    }

    /**
     * 消息回调
     */
    public Object onMessage(String actionName, Object message) {
        return null;
    }

    // -------Platform life cycle notifications-------//

    public void onActivityResult(int requestCode, int resultCode, Intent result) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onReset(){

    }

    public void onDestroy() {
    }
}
