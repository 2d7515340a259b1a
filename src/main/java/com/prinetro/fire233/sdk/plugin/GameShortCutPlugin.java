package com.prinetro.fire233.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.model.ShortCutData;
import com.prinetro.fire233.sdk.plugin.core.GamePlugin;
import com.prinetro.fire233.sdk.plugin.core.GamePluginCallbackContext;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

/**
 * Handles the "ShortCut" service: asks the launcher for a shortcut that opens the given URL, with
 * the logo at logoUrl as its icon, or the app's icon when there is none.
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

	private void onCreateShortCut(final ShortCutData data) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
		// built in the plugin call, so an empty name or URL fails there and not on the UI thread
		final ShortcutInfo.Builder builder = Build.VERSION.SDK_INT >= 26 ? new ShortcutInfo.Builder(
				mActivityInterface.getActivity(), data.url).setShortLabel(data.name).setIntent(intent) : null;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return downloadLogo(data.logoUrl);
			}

			@Override
			protected void onPostExecute(Bitmap logo) {
				pinShortCut(data, intent, builder, logo);
			}
		}.execute();
	}

	/**
	 * The logo as a bitmap, or null when there is no URL or it can't be loaded.
	 */
	private static Bitmap downloadLogo(String logoUrl) {
		if (TextUtils.isEmpty(logoUrl)) {
			return null;
		}
		AndroidHttpClient hc = AndroidHttpClient.newInstance(null);
		try {
			HttpResponse response = hc.execute(new HttpGet(logoUrl));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && response.getEntity() != null) {
				return BitmapFactory.decodeStream(response.getEntity().getContent());
			}
		} catch (Exception e) {
			// the app icon stays
		} finally {
			hc.close();
		}
		return null;
	}

	private void pinShortCut(ShortCutData data, Intent intent, ShortcutInfo.Builder builder, Bitmap logo) {
		Activity activity = mActivityInterface.getActivity();
		int iconResId = GameSDKAndroid.gethGameIconResId();
		if (builder != null) {
			ShortcutInfo info = builder
					.setIcon(logo != null ? Icon.createWithBitmap(logo) : Icon.createWithResource(activity, iconResId))
					.build();
			activity.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
		} else {
			Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			install.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.name);
			install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			if (logo != null) {
				install.putExtra(Intent.EXTRA_SHORTCUT_ICON, logo);
			} else {
				install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconResId));
			}
			activity.sendBroadcast(install);
		}
	}
}
