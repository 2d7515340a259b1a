/*
 * Runs a WeChat sign-in and reports the result to the game. login registers an app id and sends an
 * auth request with scope snsapi_userinfo. WeChat answers in a separate step, where a handler
 * built with the one-argument constructor receives the response in onHandleAuthResponse. A granted
 * code is exchanged for a token through ApiRequest, and success, failure or cancel each post a
 * GameSSOLoginResult under ssoLoginCallback. The static sLoginWxId and sLoginWxKey carry a custom
 * id and key from the sending handler to the answering one, so a sign-in started with explicit
 * credentials finishes with the same ones.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.util.ApiRequest;
import com.prinetro.fire233.sdk.util.Config;
import com.prinetro.fire233.sdk.util.LOG;

public class WxSSOLoginHandler extends SSOLoginHandler {
    /**
     * Fixed state value sent with each auth request.
     */
    private static final String AUTH_STATE = "prinetro";
    private GamePluginCallbackContext mCallbackContext;
    private IWXAPI mWXApi;
    private String wxKey;
    private String wxId;
    private boolean isSSOExt;
    // id and key of the last sign-in sent to WeChat (null for config.xml's), for the handler of its answer
    private static String sLoginWxId;
    private static String sLoginWxKey;

    /**
     * Takes the id and key stored by the last login; a null id means the configured id and secret
     * apply, so isSSOExt is false. The IWXAPI is still created with the configured key.
     */
    public WxSSOLoginHandler(Context context) {
        super(context);
        isSSOExt = sLoginWxId != null;
        wxId = sLoginWxId;
        wxKey = sLoginWxKey;
        mWXApi = WXAPIFactory.createWXAPI(context, GameSDKAndroid.gethGameWXAppKey());
    }

    /**
     * Uses the app's configured WeChat key and secret throughout.
     */
    public WxSSOLoginHandler(Context context, GamePluginCallbackContext callbackContext) {
        super(context);
        isSSOExt = false;
        mWXApi = WXAPIFactory.createWXAPI(context, GameSDKAndroid.gethGameWXAppKey());
        mCallbackContext = callbackContext;
    }

    /**
     * Uses the given id for the API and the token exchange, and the given key as the secret.
     */
    public WxSSOLoginHandler(Context context, GamePluginCallbackContext callbackContext, String wxId, String wxKey) {
        super(context);
        isSSOExt = true;
        mWXApi = WXAPIFactory.createWXAPI(context, wxId);
        mCallbackContext = callbackContext;
        this.wxKey = wxKey;
        this.wxId = wxId;
    }


    @Override
    public void onSSOLoginSuccess(String expiretime, String uid, String accesstoken, String unionid) {
        GameSSOLoginResult.HGameSSOLoginResultData data = new GameSSOLoginResult.HGameSSOLoginResultData();
        data.setAccesstoken(accesstoken);
        data.setExpiretime(expiretime);
        data.setUid(uid);
        data.setPlatform(SSO_WEIXIN);
        data.setUnionid(unionid);
        data.setCode(GamePluginResult.RESULT_CODE_SUCCESS);
        GameSSOLoginResult result = new GameSSOLoginResult(GamePluginResult.Status.SUCCESS, data);
        GameSDKAndroid.onPostResult("ssoLoginCallback", result);
    }

    @Override
    public void onSSOLoginFail(String message) {
        GameSSOLoginResult.HGameSSOLoginFailData data = new GameSSOLoginResult.HGameSSOLoginFailData("h5app", GamePluginResult.RESULT_CODE_FAIL);
        GameSDKAndroid.onPostResult("ssoLoginCallback", new GameSSOLoginResult(GamePluginResult.Status.ERROR, data));
    }

    @Override
    public void onSSOLoginCancel(String message) {
        GameSSOLoginResult.HGameSSOLoginFailData data = new GameSSOLoginResult.HGameSSOLoginFailData("h5app", GamePluginResult.RESULT_CODE_CANCEL);
        GameSDKAndroid.onPostResult("ssoLoginCallback", new GameSSOLoginResult(GamePluginResult.Status.CANCEL, data));
    }

    @Override
    public void onHandleAuthResponse(Object obj) {
        BaseResp resp = (BaseResp) obj;
        // Responses of any other type are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp respReal = (SendAuth.Resp) resp;
            if (respReal.errCode == BaseResp.ErrCode.ERR_OK) {
                requestWXAccessTocken(respReal.code);
            } else if (respReal.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                // denied, or any error code: the game is told the sign-in failed
                LOG.d("sso", "weixin sso login error");
                onSSOLoginFail("weixin sso login error");
            } else if (respReal.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                LOG.d("sso", "weixin sso login cancel");
                onSSOLoginCancel("weixin sso login cancel");
            }
        }
    }

    @Override
    public void login() {
        super.login();
        // With no API or an empty app id, login returns after the toast and the game gets no
        // callback.
        if (mWXApi == null) {
            return;
        }
        String AppId = isSSOExt ? wxId : GameSDKAndroid.gethGameWXAppKey();
        if (TextUtils.isEmpty(AppId)) {
            return;
        }
        // Written before sending so the handler created for the answer picks up the same
        // credentials; a default sign-in resets them to null.
        sLoginWxId = isSSOExt ? wxId : null;
        sLoginWxKey = isSSOExt ? wxKey : null;
        mWXApi.registerApp(AppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AUTH_STATE;
        mWXApi.sendReq(req);
    }

    public void requestWXAccessTocken(String code) {
        // An empty code posts nothing to the game.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        ApiRequest<WXAuthToken> request = new ApiRequest<WXAuthToken>(mContext, new ApiRequest.WXTokenParser()) {
            @Override
            protected void onSuccess(WXAuthToken result) {
                super.onSuccess(result);
                String accessToken = result.getAccess_token();
                String openId = result.getOpenid();
                String expiresTime = result.getExpires_in();
                String unionid = result.getUnionid();
                // Arguments are reordered to fit onSSOLoginSuccess: expires_in, openid as the uid,
                // access_token, unionid.
                WxSSOLoginHandler.this.onSSOLoginSuccess(expiresTime, openId, accessToken, unionid);
            }

            @Override
            protected void onFail(int httpCode, String wholeResult, String message) {
                super.onFail(httpCode, wholeResult, message);
                // The HTTP code and message are dropped, so the game sees only the generic fail
                // code.
                WxSSOLoginHandler.this.onSSOLoginFail("weixin sso login error");
            }
        };
        WXAuthToken.Input input = new WXAuthToken.Input();
        // Id and secret follow the same isSSOExt choice as login, so the exchange uses the id the
        // auth request was sent with.
        input.setAppid(isSSOExt ? wxId : GameSDKAndroid.gethGameWXAppKey());
        input.setSecret(isSSOExt ? wxKey : GameSDKAndroid.gethGameWXAppSecret());
        input.setGrant_type("authorization_code");
        input.setCode(code);
        // The parsed WXAuthToken reaches onSuccess, whose openid becomes the uid of the success
        // payload.
        request.callApi(Config.APP_WEIXIN_CALLBACK_URL, input, WXAuthToken.class);
    }
}
