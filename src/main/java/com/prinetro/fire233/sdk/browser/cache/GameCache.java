package com.prinetro.fire233.sdk.browser.cache;

import android.content.Context;

import com.prinetro.fire233.sdk.util.ImageCacheLoader;
import com.prinetro.fire233.sdk.util.JavaScriptCacheLoader;

/**
 * Local game cache: the asset manifests (assets/res/resource.xml) of scripts and images.
 */
public class GameCache {
	/**
	 * Cleared when the phone-state permission is denied or only partly granted.
	 */
	public static boolean hasPermission = true;

	/**
	 * Loads both manifests once; the loaders keep the application context for the process.
	 */
	public static void init(Context context) {
		JavaScriptCacheLoader.getInstance(context.getApplicationContext());
		ImageCacheLoader.getInstance(context.getApplicationContext());
	}
}
