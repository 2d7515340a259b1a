package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;
import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;
import com.prinetro.fire233.sdk.plugin.ext.app.AppResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles the "App" service, and pushes the key messages the activity posts to the page.
 */
public class GameAppPlugin extends GamePlugin {

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("backToApp");
		actions.add("checkInterface");
		actions.add("goToUrl");
		actions.add("screenshot");
		actions.add("channelDataSend");
		GamePluginConfig.registerAction("App", actions);
	}

	@Override
	public boolean execute(String action, final String rawArgs,
			final GamePluginCallbackContext callbackContext) throws JSONException {
		final Activity activity = mActivityInterface.getActivity();
		if (action.equals("backToApp")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mActivityInterface.onCloseApp();
				}
			});
		} else if (action.equals("goToUrl")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl(rawArgs);
				}
			});
		} else if (action.equals("screenshot")) {
			callbackContext.setCallbackName("hdJsConn.screenshotCallback");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onScreenshot(activity, callbackContext);
				}
			});
		} else if (action.equals("channelDataSend")) {
			GameCpsPromotoReport.sendReportLog(activity, "channelDataSend", rawArgs);
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		return true;
	}

	@Override
	public Object syncExecute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("checkInterface")) {
			return new Gson().toJson(GamePluginConfig.getActions());
		}
		return super.syncExecute(action, rawArgs, callbackContext);
	}

	/**
	 * Draws the activity's window into a PNG in the app's pictures folder and answers its path.
	 */
	private void onScreenshot(Activity activity, GamePluginCallbackContext context) {
		View view = activity.getWindow().getDecorView();
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			bitmap.recycle();
			context.sendPluginResult(new AppResult(GamePluginResult.Status.SUCCESS, file.getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
			context.sendPluginResult(new AppResult(GamePluginResult.Status.ERROR, ""));
		}
	}

	/**
	 * The key messages GameBaseActivity posts go to the page as hdJsConn calls, e.g.
	 * hdJsConn.backButton() or hdJsConn.volumeButton('up').
	 */
	@Override
	public Object onMessage(String id, Object data) {
		if (id.equals("backButton") || id.equals("menuButton") || id.equals("searchButton")
				|| id.equals("volumeButton")) {
			new GamePluginCallbackContext(id, mWebView, "hdJsConn." + id)
					.sendPluginResult(new AppResult(GamePluginResult.Status.SUCCESS, (String) data));
			return true;
		}
		return super.onMessage(id, data);
	}
}
