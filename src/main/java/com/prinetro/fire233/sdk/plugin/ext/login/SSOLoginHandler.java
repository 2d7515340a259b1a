/*
 * Base for third-party sign-in handlers. Subclasses implement the result hooks and override login,
 * calling super first so a short toast appears before the other app opens.
 */
package com.prinetro.fire233.sdk.plugin.ext.login;

import android.content.Context;
import android.widget.Toast;

/**
 * 用第三方 app 进行登录
 * */
public abstract class SSOLoginHandler {
	public Context mContext;
	/**
	 * Platform tags written into result payloads; the QQ and WeChat handlers use SSO_QQ and
	 * SSO_WEIXIN.
	 */
	public static final String SSO_WEIXIN = "WEIXIN";
	public static final String SSO_QQ = "QQ_APP";
	public static final String SSO_TENCENT = "TENCENT";
	public static final String SSO_WEIBO = "WEIBO_APP";

	public SSOLoginHandler(Context context) {
		mContext = context;
	}

	public abstract void onSSOLoginSuccess(String expiretime, String uid, String accesstoken, String unionid);
	public abstract void onSSOLoginFail(String message);
	public abstract void onSSOLoginCancel(String message);
	public abstract void onHandleAuthResponse(Object obj);

	public void login() {
		Toast.makeText(mContext, "正在跳至第三方登录", Toast.LENGTH_SHORT).show();
	}
	 
}
