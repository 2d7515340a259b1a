/*
 * Routes the page's "Share" service. showShareView sets the callback name, stores the context,
 * parses ShareData on the calling thread and runs the chosen share handler on the UI thread. A QQ
 * handler is kept in a field because QQ reports back through the activity result, which
 * onActivityResult forwards to it. A "shareCallback" post goes through onPostResult to the last
 * stored context.
 */
package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.share.QQShareHandler;
import com.prinetro.fire233.sdk.plugin.ext.share.ShareData;
import com.prinetro.fire233.sdk.plugin.ext.share.WxShareHandler;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles the "Share" service: "qq" goes to QQ, the rest to WeChat, whose handler takes "wx" and
 * "wxtl" only. Results come back through shareCallback.
 */
public class GameSharePlugin extends GamePlugin {

	/**
	 * Replaced on every showShareView, so results always reach the latest share request.
	 */
	private GamePluginCallbackContext mShareCallbackContext;
	/**
	 * Replaced by each QQ share and never cleared, so activity results keep going to the last QQ
	 * handler even after its share ended.
	 */
	private QQShareHandler mQQShareHandler;

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("showShareView");
		GamePluginConfig.registerAction("Share", actions);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			final GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("showShareView")) {
			callbackContext.setCallbackName("hdJsConn.shareCallback");
			mShareCallbackContext = callbackContext;
			final ShareData shareData = new Gson().fromJson(rawArgs, ShareData.class);
			final Activity activity = mActivityInterface.getActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onShowShareView(activity, shareData, callbackContext);
				}
			});
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		return true;
	}

	private void onShowShareView(Activity activity, ShareData shareData, GamePluginCallbackContext context) {
		// A null ShareData, such as from an empty argument string, takes the WeChat branch and is
		// passed on as null.
		if (shareData != null && "qq".equals(shareData.type)) {
			mQQShareHandler = new QQShareHandler(activity, context);
			mQQShareHandler.share(shareData);
		} else {
			new WxShareHandler(activity, context).share(shareData);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Every activity result is forwarded, whatever its request code; the QQ handler decides
		// whether it applies.
		if (mQQShareHandler != null) {
			mQQShareHandler.onActivityResult(requestCode, resultCode, result);
		}
	}

	@Override
	public Object onPostResult(String actionName, GamePluginResult message) {
		if (actionName.equals("shareCallback") && mShareCallbackContext != null) {
			mShareCallbackContext.sendPluginResult(message);
			return true;
		}
		return super.onPostResult(actionName, message);
	}
}
