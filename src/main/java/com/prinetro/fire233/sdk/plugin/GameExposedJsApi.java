/*
 * Exposes Java methods to page JavaScript in a WebView, and each one turns a call into a plugin
 * request on the shared GameBridge. Every public method generates a fresh callback id, then passes
 * a service name, an action name, that id and a single argument string to the bridge. Methods that
 * return nothing use jsExec, while those that return a value use jsExecSync and hand its string,
 * or a value parsed from it, back to JavaScript. Calls with several parameters first pack them
 * into one JSON string with Gson or JSONObject. The service and action pairs must match what
 * plugins register, such as Info/pageInfo and Login/showLoginView.
 */
package com.prinetro.fire233.sdk.plugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.model.ShortCutData;
import com.prinetro.fire233.sdk.plugin.core.GameBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameExposedJsApi {
    /**
     * Set once by the constructor; every exposed method dispatches through it, so it must be
     * non-null before the page calls in.
     */
    private GameBridge mBridge;

    public GameExposedJsApi(GameBridge bridge) {
        mBridge = bridge;
    }

    @JavascriptInterface
    public void backToApp() throws JSONException {
        // The id is generated and passed along but not stored here, and the argument is the empty
        // string when the call has nothing to send.
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("App", "backToApp", callbackId, "");
    }

    @JavascriptInterface
    public String checkInterface() throws JSONException {
        String callbackId = genRandomCallbackId();
        // The string that jsExecSync returns goes straight back to JavaScript as this method's
        // return value, so the page gets the answer within the same call.
        return mBridge.jsExecSync("App", "checkInterface", callbackId, "");
    }

    @JavascriptInterface
    public String checkPay() throws JSONException {
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync("Pay", "checkPay", callbackId, "");
    }

    @JavascriptInterface
    public void createShortCut(String name, String url, String logoUrl) throws JSONException {
        String callbackId = genRandomCallbackId();
        // The three parameters are copied into a ShortCutData and serialised with Gson, so the
        // plugin receives one JSON object instead of three strings.
        ShortCutData data = new ShortCutData();
        data.name = name;
        data.logoUrl = logoUrl;
        data.url = url;
        String jsonValue = new Gson().toJson(data);
        mBridge.jsExec("ShortCut", "createShortCut", callbackId, jsonValue);
    }

    @JavascriptInterface
    public void gameInfo(String gameInfo) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Info", "gameInfo", callbackId, gameInfo);
    }

    @JavascriptInterface
    public void getTicket() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Ticket", "getTicket", callbackId, "");
    }

    @JavascriptInterface
    public void goToUrl(String url) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("App", "goToUrl", callbackId, url);
    }

    @JavascriptInterface
    public void screenshot() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("App", "screenshot", callbackId, "");
    }

    @JavascriptInterface
    public void channelDataSend(String params) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("App", "channelDataSend", callbackId, params);
    }

    @JavascriptInterface
    public void pageConfig(String data) throws JSONException {
        String callbackId = genRandomCallbackId();
        // The exposed name is pageConfig but the action sent is pageInfo, which is the name
        // GameInfoPlugin registers under the Info service and handles by parsing page display
        // settings.
        mBridge.jsExec("Info", "pageInfo", callbackId, data);
    }

    @JavascriptInterface
    public void showLoginView() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Login", "showLoginView", callbackId, "");
    }

    @JavascriptInterface
    public void showSSOLoginView(String jsCallArgument) throws JSONException {
        Log.e("TEST", "showSSOLoginView");
        String callbackId = genRandomCallbackId();
        Log.e("jsCallArgument:", jsCallArgument);
        mBridge.jsExec("SSOLogin", "showSSOLoginView", callbackId, jsCallArgument);
    }

    @JavascriptInterface
    public void showSSOLoginViewWithExt(String type, String extData) throws JSONException {
        String callbackId = genRandomCallbackId();
        // type and extData are wrapped in one JSON object with those two keys, because jsExec
        // takes only one argument string.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type);
        map.put("extData", extData);
        JSONObject jsonData = new JSONObject(map);
        mBridge.jsExec("SSOLogin", "showSSOLoginViewWithExt", callbackId, jsonData.toString());
    }

    @JavascriptInterface
    public void showShareView(String shareData) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("Share", "showShareView", callbackId, shareData);
    }


    @JavascriptInterface
    public void showPayView(String data, String type) throws JSONException {
        String callbackId = genRandomCallbackId();
        // Same packing as showSSOLoginViewWithExt, here under the keys payData and payType.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("payData", data);
        map.put("payType", type);
        JSONObject jsonData = new JSONObject(map);
        mBridge.jsExec("Pay", "showPayView", callbackId, jsonData.toString());
    }

    @JavascriptInterface
    public String getMicroClientInfo() throws JSONException {
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync("MC", "getMicroClientInfo", callbackId, "");
    }

    @JavascriptInterface
    public void onUpdateMicroClient(String jsCallArgument) throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("MC", "onUpdateMicroClient", callbackId, jsCallArgument);
    }

    @JavascriptInterface
    public void onClearMicroClientCache(boolean callArgument) throws JSONException {
        String callbackId = genRandomCallbackId();
        // String.valueOf turns the boolean into the text true or false, because the bridge only
        // takes strings.
        String jsonArgument = String.valueOf(callArgument);
        mBridge.jsExec("MC", "onClearMicroClientCache", callbackId, jsonArgument);
    }

    @JavascriptInterface
    public void onInstallMicroClient() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("MC", "onInstallMicroClient", callbackId, "");
    }

    @JavascriptInterface
    public void isMicroClientXWalkCore() throws JSONException {
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("MC", "isMicroClientXWalkCore", callbackId, "");
    }

    @JavascriptInterface
    public String getUmengToken() throws JSONException {
        String callbackId = genRandomCallbackId();
        return mBridge.jsExecSync("MC", "getUmengToken", callbackId, "");
    }

    @JavascriptInterface
    public boolean isSupportForceLogin() throws JSONException {
        String callbackId = genRandomCallbackId();
        // Boolean.parseBoolean yields true only for the text true in any letter case; any other
        // reply, including null, gives false.
        return Boolean.parseBoolean(mBridge.jsExecSync("MC", "isSupportForceLogin", callbackId, ""));
    }

    @JavascriptInterface
    public String getDeviceInfo() throws JSONException {
        String callbackId = genRandomCallbackId();
        // jsExecSync returns a String, so this resolves to String.valueOf(Object), and a null
        // reply becomes the four-letter text null rather than null itself.
        return String.valueOf(mBridge.jsExecSync("MC", "getDeviceInfo", callbackId, ""));
    }

    @JavascriptInterface
    public String getInstalledApp() throws JSONException {
        String callbackId = genRandomCallbackId();
        return String.valueOf(mBridge.jsExecSync("MC", "getInstalledApp", callbackId, ""));
    }

    /**
     * Builds a 10-character id by drawing each character independently from the 36 lowercase
     * letters and digits, giving 36 to the power 10 possible ids; a new Random is created per call
     * and issued ids are not remembered.
     */
    private String genRandomCallbackId() {
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        String source = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 10; i++) {
            buffer.append(source.charAt(random.nextInt(source.length())));
        }
        return buffer.toString();
    }

    /**
     * Two overloads share one action: this one sends an empty argument, and the one below forwards
     * the page's string as is.
     */
    @JavascriptInterface
    public void cpsPromotoVideoExpose() throws JSONException{
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("CpsPromoto", "cpsPromotoVideoExpose", callbackId, "");
    }

    @JavascriptInterface
    public void cpsPromotoVideoExpose(String param) throws JSONException{
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("CpsPromoto", "cpsPromotoVideoExpose", callbackId, param);
    }

    @JavascriptInterface
    public void cpsPromotoGcInit(String param) throws JSONException{
        String callbackId = genRandomCallbackId();
        mBridge.jsExec("CpsPromoto", "cpsPromotoGcInit", callbackId, param);
    }

    @JavascriptInterface
    public void cpsPromotoSetUser(String userId, String openId) throws JSONException{
        String callbackId = genRandomCallbackId();
        // userId and openId go into the Gson-built JSON under the snake_case keys user_id and
        // open_id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", userId);
        map.put("open_id", openId);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        mBridge.jsExec("CpsPromoto", "cpsPromotoSetUser", callbackId, jsonStr);
    }
}
