/*
 * Runs a QQ sign-in through the Tencent SDK and reports its outcome to the game. login shows the
 * base toast, creates a Tencent instance from the SDK's QQ app id, and starts the sign-in with a
 * listener. The listener turns a JSON completion into onSSOLoginSuccess, an error into
 * onSSOLoginFail and a cancel into onSSOLoginCancel. Each of these posts a GameSSOLoginResult
 * under the callback name ssoLoginCallback through GameSDKAndroid.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.util.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSSOLoginHandler extends SSOLoginHandler {
    private GamePluginCallbackContext mCallbackContext;
    private Tencent mTencent;

    public QQSSOLoginHandler(Context context, GamePluginCallbackContext callbackContext) {
        super(context);
        mCallbackContext = callbackContext;
    }

    @Override
    public void onSSOLoginSuccess(String expiretime, String uid, String accesstoken, String unionid) {
        GameSSOLoginResult.HGameSSOLoginResultData data = new GameSSOLoginResult.HGameSSOLoginResultData();
        data.setAccesstoken(accesstoken);
        data.setExpiretime(expiretime);
        data.setUid(uid);
        data.setPlatform(SSO_QQ);
        data.setUnionid(unionid);
        data.setCode(GamePluginResult.RESULT_CODE_SUCCESS);
        GameSSOLoginResult result = new GameSSOLoginResult(GamePluginResult.Status.SUCCESS, data);
        LOG.d("sso", "onSSOLoginSuccess");
        GameSDKAndroid.onPostResult("ssoLoginCallback", result);
    }

    @Override
    public void onSSOLoginFail(String message) {
        // The message is not forwarded; the game receives only RESULT_CODE_FAIL with _from h5app,
        // and a cancel differs only in its code and status.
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

    }

    @Override
    public void login() {
        super.login();
        mTencent = Tencent.createInstance(GameSDKAndroid.gethGameQQAppId(), mContext);
        // The cast requires the context given to the constructor to be an Activity.
        mTencent.login((Activity) mContext, GameSDKAndroid.gethGameQQScope(), new BaseUiListener());
    }

    class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            // A completion that is not a JSONObject posts nothing to the game.
            if (o instanceof JSONObject) {
                JSONObject obj = (JSONObject) o;
                // A missing openid, expires_in or access_token key throws JSONException, which is
                // only printed, so no callback reaches the game.
                try {
                    String openId = obj.getString("openid");
                    String expires = obj.getString("expires_in");
                    String token = obj.getString("access_token");
                    onSSOLoginSuccess(expires, openId, token, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onError(UiError uiError) {
            onSSOLoginFail(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            onSSOLoginCancel("");
        }
    }

}
