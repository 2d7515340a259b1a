package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.model.ShortCutData;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles the "ShortCut" service: asks the launcher for a shortcut that opens the given URL, with
 * the app's icon.
 */
public class GameShortCutPlugin extends GamePlugin {

	@Override
	public void pluginInitialize() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("createShortCut");
		GamePluginConfig.registerAction("ShortCut", actions);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			GamePluginCallbackContext callbackContext) throws JSONException {
		if (action.equals("createShortCut")) {
			onCreateShortCut(new Gson().fromJson(rawArgs, ShortCutData.class));
		} else {
			return super.execute(action, rawArgs, callbackContext);
		}
		return true;
	}

	private void onCreateShortCut(ShortCutData data) {
		Activity activity = mActivityInterface.getActivity();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
		int iconResId = GameSDKAndroid.gethGameIconResId();
		if (Build.VERSION.SDK_INT >= 26) {
			ShortcutInfo info = new ShortcutInfo.Builder(activity, data.url)
					.setShortLabel(data.name)
					.setIcon(Icon.createWithResource(activity, iconResId))
					.setIntent(intent)
					.build();
			activity.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
		} else {
			Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			install.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.name);
			install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconResId));
			activity.sendBroadcast(install);
		}
	}
}
