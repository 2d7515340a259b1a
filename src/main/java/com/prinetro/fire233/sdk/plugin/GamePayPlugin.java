/*
 * Routes the page's "Pay" service. checkPay answers at once with a JSON array of the pay types
 * this build can take, and showPayView parses PayArguments with Gson and starts the matching pay
 * handler on the UI thread. The two kinds of pay return their result in different ways. The Alipay
 * handler gets the callback context directly. For WeChat the context is stored in
 * mPayCallbackContext, and a later "payCallback" post reaches it through onPostResult.
 */
package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.pay.AliPayHandler;
import com.prinetro.fire233.sdk.plugin.ext.pay.PayArguments;
import com.prinetro.fire233.sdk.plugin.ext.pay.WxPayHandler;
import com.prinetro.fire233.sdk.util.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles the "Pay" service: WeChat pay answers through payCallback, Alipay through its handler.
 */
public class GamePayPlugin extends GamePlugin {

	/**
	 * Set only by WeChat pay and never cleared, so each new WeChat request replaces it and a
	 * payCallback always goes to the most recent WeChat caller.
	 */
	private GamePluginCallbackContext mPayCallbackContext;

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("checkPay");
		actions.add("showPayView");
		GamePluginConfig.registerAction("Pay", actions);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			final GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("showPayView")) {
			// Named before the UI-thread work is queued, so every result sent through this
			// context, from either handler, targets the page's payCallback.
			callbackContext.setCallbackName("hdJsConn.payCallback");
			// Parsed on the calling thread, so malformed JSON throws out of execute and nothing is
			// queued on the UI thread.
			final PayArguments args = new Gson().fromJson(rawArgs, PayArguments.class);
			final Activity activity = mActivityInterface.getActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onShowPayView(activity, args, callbackContext);
				}
			});
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		return true;
	}

	@Override
	public Object syncExecute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("checkPay")) {
			// The pay types this build can take
			JSONArray types = new JSONArray();
			// With no WeChat app key configured, the array holds only the Alipay type.
			if (!TextUtils.isEmpty(GameSDKAndroid.gethGameWXAppKey())) {
				types.put(Const.PAY_WEIXIN_SDK);
			}
			types.put(Const.PAY_ALIPAY_SDK);
			return types.toString();
		}
		return super.syncExecute(action, rawArgs, callbackContext);
	}

	private void onShowPayView(Activity activity, PayArguments args, GamePluginCallbackContext context) {
		// A payType that matches neither constant starts no handler and sends no result.
		if (Const.PAY_WEIXIN_SDK.equals(args.payType)) {
			mPayCallbackContext = context;
			new WxPayHandler(activity).pay(args.payData);
		} else if (Const.PAY_ALIPAY_SDK.equals(args.payType)) {
			new AliPayHandler(activity, context).pay(args.payData);
		}
	}

	@Override
	public Object onPostResult(String actionName, GamePluginResult message) {
		// Returning true ends handling here; any other action name, or a payCallback before any
		// WeChat request, goes to the base class.
		if (actionName.equals("payCallback") && mPayCallbackContext != null) {
			mPayCallbackContext.sendPluginResult(message);
			return true;
		}
		return super.onPostResult(actionName, message);
	}
}
