package com.prinetro.fire233.sdk.adn;

import android.app.Activity;

/**
 * Ad manager set-up. This build carries no ad SDK, so there is nothing to start; the ids stay in
 * RewardVideo.
 */
public class GMAdManagerHolder {

	public static void init(Activity activity) {
	}
}
