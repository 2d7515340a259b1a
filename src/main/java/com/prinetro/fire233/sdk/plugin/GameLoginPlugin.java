/*
 * Registers a Login service with one action, showLoginView, and answers every call to it with a
 * cancel result sent to the JavaScript function hdJsConn.loginCallback; other actions go to the
 * base GamePlugin.
 */
package com.prinetro.fire233.sdk.plugin;

import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

import java.util.ArrayList;

import org.json.JSONException;

public class GameLoginPlugin extends GamePlugin {

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("showLoginView");
		GamePluginConfig.registerAction("Login", actions);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("showLoginView")) {
			// The callback name is set before onShowLoginView runs, because that call sends its
			// result at once through this context.
			callbackContext.setCallbackName("hdJsConn.loginCallback");
			onShowLoginView(callbackContext);
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		return true;
	}

	private void onShowLoginView(GamePluginCallbackContext context) {
		//这里没有实现登陆,直接所有登陆都是取消
		sendLoginCancelResult(context);
	}

	private void sendLoginSuccessResult(GamePluginCallbackContext context) {
		GamePluginResult result = new GamePluginResult(GamePluginResult.Status.SUCCESS, "success", "登录成功");
		context.sendPluginResult(result);
	}

	private void sendLoginFailResult(GamePluginCallbackContext context) {
		GamePluginResult result = new GamePluginResult(GamePluginResult.Status.ERROR, "fail", "登录失败");
		context.sendPluginResult(result);
	}

	/**
	 * Builds a CANCEL-status result with a cancel code and message; this is the only result that
	 * execute's path sends.
	 */
	private void sendLoginCancelResult(GamePluginCallbackContext context) {
		GamePluginResult result = new GamePluginResult(GamePluginResult.Status.CANCEL, "cancel", "登录取消");
		context.sendPluginResult(result);
	}

}
