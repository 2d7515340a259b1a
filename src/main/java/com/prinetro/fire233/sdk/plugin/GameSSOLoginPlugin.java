/*
 * Routes the page's "SSOLogin" service to a WeChat or QQ login handler, which runs on the UI
 * thread. showSSOLoginView takes the bare login type as its argument. showSSOLoginViewWithExt
 * takes JSON that holds the type plus an extData JSON string carrying an id and key for WeChat.
 * Each recognised action stores its context in mLoginCallbackContext, and onPostResult forwards a
 * "ssoLoginCallback" post to that context.
 */
package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.model.SSOLoginExtData;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.login.QQSSOLoginHandler;
import com.prinetro.fire233.sdk.plugin.ext.login.SSOLoginExtArguments;
import com.prinetro.fire233.sdk.plugin.ext.login.SSOLoginHandler;
import com.prinetro.fire233.sdk.plugin.ext.login.WxSSOLoginHandler;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles the "SSOLogin" service: WeChat or QQ login, answered through ssoLoginCallback.
 */
public class GameSSOLoginPlugin extends GamePlugin {

	/**
	 * Holds only the latest login call's context; if two logins overlap, the result of either goes
	 * to the newer caller.
	 */
	private GamePluginCallbackContext mLoginCallbackContext;

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("showSSOLoginView");
		actions.add("showSSOLoginViewWithExt");
		GamePluginConfig.registerAction("SSOLogin", actions);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		final SSOLoginHandler handler;
		Activity activity = mActivityInterface.getActivity();
		if (action.equals("showSSOLoginView")) {
			// rawArgs itself is the type, so the page sends a plain string such as the WeChat or
			// QQ type, not JSON.
			handler = createHandler(activity, rawArgs, callbackContext, null);
		} else if (action.equals("showSSOLoginViewWithExt")) {
			SSOLoginExtArguments args = new Gson().fromJson(rawArgs, SSOLoginExtArguments.class);
			// extData arrives as a JSON string inside the JSON arguments and is parsed a second
			// time here.
			SSOLoginExtData extData = new Gson().fromJson(args.extData, SSOLoginExtData.class);
			handler = createHandler(activity, args.type, callbackContext, extData);
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		// This runs even when no handler was created, so an unknown type still replaces the stored
		// context.
		callbackContext.setCallbackName("hdJsConn.ssoLoginCallback");
		mLoginCallbackContext = callbackContext;
		// For an unknown type nothing runs and no result is sent, yet execute still returns true.
		if (handler != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handler.login();
				}
			});
		}
		return true;
	}

	private SSOLoginHandler createHandler(Activity activity, String type,
			GamePluginCallbackContext context, SSOLoginExtData extData) {
		if (SSOLoginHandler.SSO_WEIXIN.equals(type)) {
			// Only WeChat uses the id and key from extData; a QQ login ignores extData.
			if (extData != null) {
				return new WxSSOLoginHandler(activity, context, extData.id, extData.key);
			}
			return new WxSSOLoginHandler(activity, context);
		} else if (SSOLoginHandler.SSO_QQ.equals(type)) {
			return new QQSSOLoginHandler(activity, context);
		}
		return null;
	}

	@Override
	public Object onPostResult(String actionName, GamePluginResult message) {
		// The post is forwarded only after at least one login call has stored a context; before
		// that it goes to the base class.
		if (actionName.equals("ssoLoginCallback") && mLoginCallbackContext != null) {
			mLoginCallbackContext.sendPluginResult(message);
			return true;
		}
		return super.onPostResult(actionName, message);
	}
}
